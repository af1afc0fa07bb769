/*
 * Shows an account's details as pages in a ViewPager with linked tabs, or shows a placeholder when
 * the account has no recorded fetch time. The account and a 1-based starting rank come from
 * arguments; a saved rank overrides them. setupViewPager loads the plusId values of the account's
 * latest Migiue record off the main thread and builds the pager adapter from them. After the tabs
 * are laid out, onGlobalLayout moves the pager and tabs to the starting rank once.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import butterknife.bindView
import javax.inject.Inject
import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.asObservable
import jp.beldania.kagurazaka.inyourcircles.views.adapters.DetailFragmentStatePagerAdapter
import rx.schedulers.Schedulers

/**
 * ViewPagerに切り替えボタンをつけた詳細画面を表示する[Fragment]です。
 */
class DetailsFragment : ToolbarFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    companion object {

        private const val ARG_ACCOUNT = "arg_account"
        private const val ARG_INITIAL_SHOW_RANK = "arg_initial_show_rank"

        /**
         * Saved rank is 1-based, matching ARG_INITIAL_SHOW_RANK.
         */
        private const val STATE_CURRENT_RANK = "state_current_rank"

        /**
         * [DetailsFragment]へ渡す引数のBundleを作成します。
         *
         * @param email 表示するアカウントのメールアドレス
         * @param rank このFragmentの最初の表示位置
         *
         * @return 作成した引数のBundle
         */
        fun createArgs(email: String, rank: Int): Bundle {
            val args = Bundle()
            args.putString(ARG_ACCOUNT, email)
            // Rank is 1-based; onGlobalLayout shows page rank - 1, so rank 3 opens page index 2.
            args.putInt(ARG_INITIAL_SHOW_RANK, rank)
            return args
        }

        /**
         * [DetailsFragment]のインスタンスを生成します。
         *
         * @param email 表示するアカウントのメールアドレス
         */
        fun newInstance(email: String): DetailsFragment {
            // No rank is stored here, so initialRank keeps its default of 1 and the first page is
            // shown.
            val fragment = DetailsFragment()
            val args = Bundle()
            args.putString(ARG_ACCOUNT, email)
            fragment.arguments = args
            return fragment
        }
    }

    var account: String = ""
    /**
     * Lets onGlobalLayout apply the starting position only once; it is set to true again when
     * state is restored.
     */
    var initial = true
    /**
     * 1-based page rank, converted to a pager index by subtracting 1.
     */
    var initialRank: Int = 1

    /**
     * [ErrorLog]情報の書き込みのためのクラスを設定します。
     */
    @Inject
    lateinit var errorLogUtils: ErrorLogUtils

    /**
     * Migiue情報をDBから取得するためのクラスを設定します。
     */
    @Inject
    lateinit var migiueDao: MigiueDao

    /**
     * 内容表示用のVIew([R.id.details_container])を取得します。
     */
    val detailsContainer: View by bindView(R.id.details_container)

    /**
     * 表示するものなし用のView([R.id.no_details_container])を取得します。
     */
    val noDetailsContainer: View by bindView(R.id.no_details_container)

    /**
     * [ViewPager]を取得します。
     */
    val viewPager: ViewPager by bindView(R.id.viewpager)

    /**
     * [TabLayout]を取得します。
     */
    val tabs: TabLayout by bindView(R.id.tabs)

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Injection must run before setupViewPager uses migiueDao and errorLogUtils.
        App.getComponent(activity!!).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            account = it.getString(ARG_ACCOUNT)
            // Without this check, getInt would return 0 for a missing key and replace the default
            // of 1.
            if (it.containsKey(ARG_INITIAL_SHOW_RANK)) {
                initialRank = it.getInt(ARG_INITIAL_SHOW_RANK)
            }
        }
        // A saved rank takes priority over the argument rank, so the page shown before recreation
        // is restored.
        savedInstanceState?.let {
            initialRank = it.getInt(STATE_CURRENT_RANK)
            initial = true
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_details, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.action_details)
        val context = activity!!.applicationContext
        // A negative last fetch time is treated as "no data", so the placeholder is shown instead
        // of the pager.
        if (SettingsUtils.getLastFetchTime(context, account) < 0) {
            val color = context.resources.getColor(R.color.primary)
            toolbar.setBackgroundColor(color)
            detailsContainer.visibility = View.GONE
            noDetailsContainer.visibility = View.VISIBLE
        } else {
            tabs.tabMode = TabLayout.MODE_SCROLLABLE
            tabs.tabGravity = TabLayout.GRAVITY_CENTER
            setupViewPager()
        }
    }

    override fun onDestroyView() {
        // The layout listener added in setupViewPager is removed here, together with the view.
        super.onDestroyView()
        //noinspection deprecation
        tabs.viewTreeObserver.removeGlobalOnLayoutListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getRefWatcher(activity!!).watch(this)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // currentItem is 0-based, so index 2 is saved as rank 3.
        outState?.putInt(STATE_CURRENT_RANK, viewPager.currentItem + 1)
    }

    override fun onGlobalLayout() {
        // Global layout fires on every layout pass; only the first pass after setup moves the
        // pager.
        if (!initial) {
            return
        }
        initial = false
        // initialRank 1 maps to index 0, the first page.
        viewPager.setCurrentItem(initialRank - 1, true)
        tabs.setScrollPosition(initialRank - 1, 0f, true)
    }

    /**
     * [viewPager]にデータソースを設定します。
     */
    fun setupViewPager() {
        // Flattens the latest Migiue record for the account into its list entries and keeps each
        // entry's plusId. It collects these into one list, produced on a new thread; a null record
        // throws inside flatMap and ends in the error callback.
        val source = migiueDao.getLastMigiueByEmail(account)
                .flatMap { it!!.list.asObservable() }
                .map { it.plusId }
                .toList()
                .subscribeOn(Schedulers.newThread())
        val fragmentManager = childFragmentManager
        val context = activity!!.applicationContext
        // On success the id list becomes the adapter data. On failure the error is logged and a
        // toast is shown.
        subscribe(source, {
            val adapter = DetailFragmentStatePagerAdapter(fragmentManager, context, account, it)
            viewPager.adapter = adapter
            tabs.setupWithViewPager(viewPager)
            // Registered after the adapter is set, so onGlobalLayout selects a page that exists.
            tabs.viewTreeObserver.addOnGlobalLayoutListener(this)
        }, {
            errorLogUtils.writeErrorLog(it)
            showToast(R.string.failed_to_load_details)
        })
    }
}
