package jp.beldania.kagurazaka.inyourcircles.views.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailFragment

/**
 * A [FragmentStatePagerAdapter] for instances of [DetailFragment] with different Google+ user
 * IDs.
 *
 * @constructor
 * Creates new [DetailFragmentStatePagerAdapter].
 *
 *
 * @param fm
 * The [FragmentManager] for this adapter.
 *
 * @param context
 * A [Context] used to load a page template.
 *
 * @param email
 * A Google account name such as `"foo@example.com"`.
 *
 * @param plusIdList
 * A list of Google+ user IDs such as
 * `arrayListOf("#10000000000000000001", "#10000000000000000002")`
 */
class DetailFragmentStatePagerAdapter(
    fm: FragmentManager,
    context: Context,
    private val email: String,
    private val plusIdList: List<String>
) : FragmentStatePagerAdapter(fm) {

  /**
   * A page title template.
   */
  val titleTemplate: String

  init {
    // Read once here so the adapter keeps no reference to the context.
    this.titleTemplate = context.resources.getString(R.string.details_tabs_title_template)
  }

  override fun getCount(): Int {
    // One page per ID, so an empty list shows no pages.
    return this.plusIdList.size
  }

  override fun getItem(position: Int): Fragment? {
    var fragment: Fragment? = null
    // A position at or past the end of the list yields null instead of throwing.
    if (position < this.plusIdList.size) {
      val plusId = this.plusIdList[position]
      fragment = DetailFragment.newInstance(this.email, plusId)
    }
    return fragment
  }

  override fun getPageTitle(position: Int): String {
    // Pages are numbered from one for display, so position 0 fills the template with 1 and
    // position 2 with 3.
    return String.format(this.titleTemplate, position + 1)
  }
}
