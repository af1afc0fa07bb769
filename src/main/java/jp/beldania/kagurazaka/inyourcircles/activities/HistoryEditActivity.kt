/*
 * Shows the saved histories of one account as a checkable list and deletes the checked ones.
 * onCreate reads the account from the launch intent, then sets up the toolbar, the list and the
 * delete button, and subscribes to the delete event. onResume builds a new adapter from the DAO,
 * and onPause drops it. The button only asks for confirmation. Confirming posts a StartDeleteEvent
 * on RxBus, and the subscriber for that event shows a progress dialog, deletes the checked ids on
 * a new thread, reports the result and reloads the list.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import butterknife.bindView

import javax.inject.Inject

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.fragments.AlertDialogFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.BubbleProgressDialogFragment
import jp.beldania.kagurazaka.inyourcircles.models.HistoryWithStringDate
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.asObservable
import jp.beldania.kagurazaka.inyourcircles.utils.Utils
import jp.beldania.kagurazaka.inyourcircles.views.adapters.HistoryEditAdapter

import kotlin.properties.Delegates

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HistoryEditActivity: BaseActivity() {

    /**
     * Null from onPause until the next load finishes, so most uses go through a safe call.
     */
    var adapter: HistoryEditAdapter? = null
    var bubble: BubbleProgressDialogFragment? = null

    @set:Inject
    var errorLogUtils: ErrorLogUtils by Delegates.notNull()

    @set:Inject
    var migiueDao: MigiueDao by Delegates.notNull()

    /**
     * Set only when the intent has extras. Reading it while unset throws, and reloadRecyclerView
     * reads it on every resume. Intents made by createIntent always carry it.
     */
    var account: String by Delegates.notNull()

    val rootLayout: View by bindView(R.id.root_layout)
    val toolbar: Toolbar by bindView(R.id.toolbar)
    val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    val emptyLayout: LinearLayout by bindView(R.id.empty_layout)
    val fab: FloatingActionButton by bindView(R.id.fab)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_edit)
        // Injection has to come before anything reads errorLogUtils or migiueDao, because their
        // notNull delegates throw until they are set.
        App.getComponent(applicationContext).inject(this)

        intent.extras?.let {
            account = it.getString(ARG_ACCOUNT)
        }

        setSupportActionBar(toolbar)
        supportActionBar.setDisplayHomeAsUpEnabled(true)

        setupRecyclerView()
        fab.setOnClickListener {
            // A missing adapter counts as zero checked items, so the user gets the snackbar
            // instead of the dialog.
            if ((adapter?.getCheckedIdList()?.count() ?: 0) != 0) {
                val title = resources.getString(R.string.confirm_delete_history_title)
                val content = resources.getString(R.string.confirm_delete_history_content)
                val alert = AlertDialogFragment.newInstance(title, content)
                alert.setOnOkButtonClickListener {
                    // The deletion runs in the bus subscription set up in subscribeDeleteEvent,
                    // not in this listener.
                    RxBus.send(StartDeleteEvent())
                }
                alert.show(supportFragmentManager)
            } else {
                showSnackbar(R.string.no_selected_message)
            }
        }

        subscribeDeleteEvent()
    }

    override fun onResume() {
        super.onResume()
        reloadRecyclerView()
    }

    override fun onPause() {
        // Each resume builds a fresh adapter from a new query, so checked state does not survive a
        // pause.
        recyclerView.adapter = null
        adapter = null
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.history_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            R.id.menu_check_all -> {
                adapter?.checkAll()
                true
            }

            R.id.menu_uncheck_all -> {
                adapter?.uncheckAll()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        adapter?.handleOnContextMenuClick(item)
        return super.onContextItemSelected(item)
    }

    fun setupRecyclerView() {
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        registerForContextMenu(recyclerView)
    }

    fun reloadRecyclerView() {
        val context = applicationContext
        // Each history becomes one HistoryWithStringDate made from its iycId and a display date.
        // toList gathers them, so three stored histories reach the handler as a single list of
        // three.
        val source = migiueDao.findAllHistories(account)
                .flatMap { it.asObservable() }
                .map { HistoryWithStringDate(it.iycId, Utils.getDateText(context, it.fetchedTime.time)) }
                .toList()
                .subscribeOn(Schedulers.newThread())
        subscribe(source, {
            // An empty result hides the list and the delete button and shows the empty layout. A
            // non-empty result does the reverse. The adapter is replaced in both cases.
            if (it.size == 0) {
                recyclerView.visibility = View.GONE
                emptyLayout.visibility = View.VISIBLE
                fab.visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
                emptyLayout.visibility = View.GONE
                fab.visibility = View.VISIBLE
            }
            adapter = HistoryEditAdapter(it)
            recyclerView.adapter = adapter
        }, {
            errorLogUtils.writeErrorLog(it)
            showSnackbar(R.string.failed_to_load_histories)
        })
    }

    // Deletes the checked histories whenever a StartDeleteEvent arrives on the bus.
    fun subscribeDeleteEvent() {
        val source = RxBus.asObservable()
                .filter { it is StartDeleteEvent }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val message = resources.getString(R.string.deleting)
                    bubble = BubbleProgressDialogFragment.newInstance(message).apply {
                        show(supportFragmentManager, BubbleProgressDialogFragment.TAG)
                    }
                }
                .observeOn(Schedulers.newThread())
                // A failed deletion comes back as false, so it does not end the subscription.
                .flatMap {
                    // Because of defer, the checked ids are read when each event arrives, not when
                    // the subscription is built.
                    Observable.defer { migiueDao.deleteHistories(adapter?.getCheckedIdList()!!) }
                            .doOnError { errorLogUtils.writeErrorLog(it) }.onErrorReturn { false }
                }
        subscribe(source, {
            // The progress dialog is dismissed and cleared before reporting. The reload then
            // rebuilds the list so deleted rows disappear.
            bubble?.dismiss()
            bubble = null
            showSnackbar(if (it == true) R.string.success_delete_histories else R.string.failed_to_delete_histories)
            reloadRecyclerView()
        }, {
            errorLogUtils.writeErrorLog(it)
            bubble?.dismiss()
            bubble = null
            showSnackbar(R.string.failed_to_delete_histories)
            reloadRecyclerView()
        })
    }

    fun showSnackbar(id: Int) {
        Snackbar.make(rootLayout, id, Snackbar.LENGTH_LONG).show()
    }

    /**
     * The class is private, so only this activity can post the event that starts a deletion.
     */
    private class StartDeleteEvent


    companion object {
        private val ARG_ACCOUNT = "arg_account"

        /**
         * ARG_ACCOUNT is private, so this is the way to pass the account in. The email becomes the
         * account that onCreate reads.
         */
        fun createIntent(activity: Activity, email: String): Intent {
            val intent = Intent(activity, HistoryEditActivity::class.java)
            val args = Bundle()
            args.putString(ARG_ACCOUNT, email)
            intent.putExtras(args)
            return intent
        }
    }
}
