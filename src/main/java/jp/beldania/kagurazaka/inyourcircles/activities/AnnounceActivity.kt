/*
 * Shows the first announcement page that says it should be displayed, and links the activity's two
 * buttons to that page through RxBus. Button clicks go out on the bus as click events. The page
 * sends back events that enable or disable the buttons or show a snackbar, and the subscription
 * here applies them. If no page qualifies, the activity finishes at once.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Button

import butterknife.bindView

import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.fragments.AccountFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.AnnounceFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.CautionFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.DBMigrationFragment
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.rx.ShowSnackbarEvent

class AnnounceActivity : BaseActivity() {

    class OnPositiveButtonClickedEvent

    class OnNegativeButtonClickedEvent

    data class SetPositiveButtonEnabledEvent(val enable: Boolean)

    data class SetNegativeButtonEnabledEvent(val enable: Boolean)

    val rootLayout: View by bindView(R.id.root_layout)

    val positiveButton: Button by bindView(R.id.positive_button)

    val negativeButton: Button by bindView(R.id.negative_button)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_announce)

        val contents = createContents()

        /**
         * find returns the first page, in array order, whose shouldDisplay is true. If none is,
         * finish() runs and return skips all the wiring below, so no fragment is added.
         */
        val content = contents.find { it.shouldDisplay(applicationContext) }
                ?: run { finish(); return }

        positiveButton.setText(content.getPositiveButtonTextStringId())
        positiveButton.setOnClickListener {
            RxBus.send(OnPositiveButtonClickedEvent())
        }

        if (content.isNegativeButtonVisible()) {
            negativeButton.setText(content.getNegativeButtonTextStringId())
            negativeButton.setOnClickListener {
                RxBus.send(OnNegativeButtonClickedEvent())
            }
            negativeButton.visibility = View.VISIBLE
        } else {
            // GONE removes the button from the layout rather than leaving an empty gap.
            negativeButton.visibility = View.GONE
        }

        /**
         * The bus carries events of every type, so anything not handled here falls through to
         * Unit.
         */
        subscribe(RxBus.asObservable()) {
            when (it) {
                is SetPositiveButtonEnabledEvent -> positiveButton.isEnabled = it.enable
                is SetNegativeButtonEnabledEvent -> negativeButton.isEnabled = it.enable
                is ShowSnackbarEvent -> showSnackbar(it.messageStringRes)
                else -> Unit
            }
        }

        /**
         * On recreation the fragment manager restores the earlier fragment itself, so adding it
         * again would stack a second copy.
         */
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.announce_content, content)
                    .commit()
        }
    }

    companion object {
        /**
         * The pages in their order; MainActivity checks the same list before handing over.
         */
        fun createContents() = arrayOf<AnnounceFragment>(
                CautionFragment(),
                DBMigrationFragment(),
                AccountFragment()
        )
    }

    /**
     * id is a string resource, shown on rootLayout.
     */
    fun showSnackbar(id: Int) {
        Snackbar.make(rootLayout, id, Snackbar.LENGTH_LONG).show()
    }
}
