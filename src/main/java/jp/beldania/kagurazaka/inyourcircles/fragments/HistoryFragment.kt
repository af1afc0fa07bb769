/*
 * Shows the account's saved histories as a list and lets the user open one or add a new one. After
 * injection in onAttach and reading the account in onCreate, each onResume reloads the list from
 * the DAO and listens on RxBus for history clicks. A click posts an event that switches the main
 * screen to the home section for that history id. The floating button opens the history editor for
 * the same account.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import butterknife.bindView

import javax.inject.Inject

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.activities.HistoryEditActivity
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.models.HistoryWithStringDate
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.Utils
import jp.beldania.kagurazaka.inyourcircles.utils.asObservable
import jp.beldania.kagurazaka.inyourcircles.views.adapters.HistoryAdapter

import kotlin.properties.Delegates

import rx.schedulers.Schedulers

class HistoryFragment : ToolbarFragment() {

    /**
     * The annotation targets the setter so the injector can assign these delegated properties;
     * reading either before injection throws.
     */
    @set:Inject var errorLogUtils: ErrorLogUtils by Delegates.notNull()
    @set:Inject var migiueDao: MigiueDao by Delegates.notNull()

    /**
     * Only set from arguments in onCreate, so the fragment must be built through newInstance or
     * createArgs, or the first read in reloadRecyclerView throws.
     */
    var account: String by Delegates.notNull()

    val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    val emptyLayout: LinearLayout by bindView(R.id.empty_layout)
    val fab: FloatingActionButton by bindView(R.id.fab)

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Injection runs here so the DAO and error logger are set before onResume reads them.
        App.getComponent(activity!!).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { account = it.getString(ARG_ACCOUNT) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        return view
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.action_history)
        setupRecyclerView()
        fab.setOnClickListener { startActivity(HistoryEditActivity.createIntent(activity, account)) }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up histories added in the edit activity.
        reloadRecyclerView()
        // Listen for history item clicks posted on the bus
        subscribe(RxBus.asObservable()) { event -> if (event is HistoryAdapter.OnHistoryClickEvent) { onHistoryClick(event.id) } }
    }

    override fun onDestroyView() {
        // Clears the click listener, because the lambda captures this fragment, before the view is
        // torn down.
        fab.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        App.getRefWatcher(activity).watch(this)
    }

    fun setupRecyclerView() {
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    fun reloadRecyclerView() {
        // The application context is captured so the background mapping does not hold the
        // activity.
        val context = activity.applicationContext
        // flatMap splits the loaded collection into single histories, each becomes an id plus
        // formatted fetch date, and toList regathers them into one list emitted once, with the
        // query run on a new thread.
        val source = migiueDao.findAllHistories(account)
                .flatMap { it.asObservable() }
                .map { HistoryWithStringDate(it.iycId, Utils.getDateText(context, it.fetchedTime.time)) }
                .toList()
                .subscribeOn(Schedulers.newThread())
        subscribe(source,
                { result ->
                    if (result.size == 0) {
                        recyclerView.visibility = View.GONE
                        emptyLayout.visibility = View.VISIBLE
                        fab.visibility = View.GONE
                    } else {
                        recyclerView.visibility = View.VISIBLE
                        emptyLayout.visibility = View.GONE
                        fab.visibility = View.VISIBLE
                    }
                    recyclerView.adapter = HistoryAdapter(result)
                },
                {
                    // On failure the error is logged and a toast is shown, and the previous
                    // adapter stays in place.
                    errorLogUtils.writeErrorLog(it)
                    showToast(R.string.failed_to_load_histories)
                }
        )
    }

    fun onHistoryClick(id: Long) {
        // Hands navigation to MainActivity via the bus, passing this account and the clicked id as
        // home arguments.
        RxBus.send(MainActivity.SwitchSectionEvent(MainActivity.Section.HOME, HomeFragment.createArgs(account, id)))
    }

    companion object {
        private val ARG_ACCOUNT = "arg_account"

        /**
         * The key written here is the one onCreate reads back.
         */
        fun createArgs(account: String): Bundle {
            val args = Bundle()
            args.putString(ARG_ACCOUNT, account)
            return args
        }

        fun newInstance(account: String) = HistoryFragment().apply { arguments = createArgs(account) }
    }
}
