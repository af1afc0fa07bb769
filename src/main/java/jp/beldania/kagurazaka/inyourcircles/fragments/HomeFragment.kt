/*
 * Shows an account's image grid: a header picture, up to 100 profile images, the last fetch time,
 * and buttons to fetch anew or share the grid as one image. Injection in onAttach and the
 * arguments read in onCreate must happen before any view work, because the notNull delegates throw
 * when read while unset. Fetching runs in an intent service, and a FetchMigiueEvent on RxBus makes
 * the fragment reload and refresh its buttons. Loading and sharing build Rx chains on a new thread
 * and pass them to the base class subscribe, and dispose drops listeners and drawables when the
 * view goes away.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import butterknife.bindView
import butterknife.bindViews

import java.util.Date

import javax.inject.Inject

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.rx.FetchMigiueEvent
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.IntentServiceUtils
import jp.beldania.kagurazaka.inyourcircles.utils.MigiueUtils
import jp.beldania.kagurazaka.inyourcircles.utils.NotificationUtils
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.Utils
import jp.beldania.kagurazaka.inyourcircles.views.MigiueLayout

import kotlin.properties.Delegates

import rx.Observable
import rx.schedulers.Schedulers

/**
 * "Home" view
 */
class HomeFragment : ToolbarFragment(), View.OnClickListener {

    /**
     * The progress dialog on screen, or null; showDialog and dismissDialog keep at most one such
     * reference.
     */
    var dialog: BubbleProgressDialogFragment? = null

    /**
     * Set by the injection in onAttach; reading it before that throws IllegalStateException.
     */
    @set:Inject
    var migiueDao: MigiueDao by Delegates.notNull()

    @set:Inject
    var errorLogUtils: ErrorLogUtils by Delegates.notNull()

    val lastUpdateText: TextView by bindView(R.id.last_update_text)

    val migiueHeader: ImageView by bindView(R.id.migiue_header)

    /**
     * One view per grid cell, in cell order; loadMigiue fills cells by list index, and onClick
     * passes the index plus one to DetailsFragment.
     */
    val profileImageList: List<ImageView> by bindViews(
        R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5, R.id.p6, R.id.p7, R.id.p8, R.id.p9, R.id.p10,
        R.id.p11, R.id.p12, R.id.p13, R.id.p14, R.id.p15, R.id.p16, R.id.p17, R.id.p18, R.id.p19, R.id.p20,
        R.id.p21, R.id.p22, R.id.p23, R.id.p24, R.id.p25, R.id.p26, R.id.p27, R.id.p28, R.id.p29, R.id.p30,
        R.id.p31, R.id.p32, R.id.p33, R.id.p34, R.id.p35, R.id.p36, R.id.p37, R.id.p38, R.id.p39, R.id.p40,
        R.id.p41, R.id.p42, R.id.p43, R.id.p44, R.id.p45, R.id.p46, R.id.p47, R.id.p48, R.id.p49, R.id.p50,
        R.id.p51, R.id.p52, R.id.p53, R.id.p54, R.id.p55, R.id.p56, R.id.p57, R.id.p58, R.id.p59, R.id.p60,
        R.id.p61, R.id.p62, R.id.p63, R.id.p64, R.id.p65, R.id.p66, R.id.p67, R.id.p68, R.id.p69, R.id.p70,
        R.id.p71, R.id.p72, R.id.p73, R.id.p74, R.id.p75, R.id.p76, R.id.p77, R.id.p78, R.id.p79, R.id.p80,
        R.id.p81, R.id.p82, R.id.p83, R.id.p84, R.id.p85, R.id.p86, R.id.p87, R.id.p88, R.id.p89, R.id.p90,
        R.id.p91, R.id.p92, R.id.p93, R.id.p94, R.id.p95, R.id.p96, R.id.p97, R.id.p98, R.id.p99, R.id.p100)

    val fetchButton: Button by bindView(R.id.fetch_button)

    val shareButton: Button by bindView(R.id.share_button)

    var account: String by Delegates.notNull()

    /**
     * Read from the arguments: -1 when made by newInstance, the given id when made through
     * createArgs; loading and sharing pass it unchanged to MigiueUtils.
     */
    var diffTargetId: Long by Delegates.notNull()

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Runs before onCreate, so the injected fields are set before later lifecycle methods read
        // them; a null activity throws here.
        App.getComponent(activity!!).inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, account and diffTargetId stay unset, and the first read of either, as
        // in onViewCreated, throws.
        if (arguments != null) {
            account = arguments.getString(ARG_ACCOUNT)
            diffTargetId = arguments.getLong(ARG_HISTORY_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = activity.applicationContext
        toolbar.setTitle(R.string.action_home)
        // The button stays disabled from fetchMigiue until a FetchMigiueEvent arrives in the
        // subscription below.
        fetchButton.setOnClickListener { fetchMigiue() }
        // disable "Share" button if there are no circle members
        if (SettingsUtils.getCountCircleMembers(context, account) < 1)
            shareButton.isEnabled = false
        shareButton.setOnClickListener { shareMigiue() }
        for (image in profileImageList)
            image.setOnClickListener(this)
        // On each fetch event the grid and time text are redrawn and the fetch button is enabled
        // again.
        subscribe(RxBus.asObservable()) {
            if (it is FetchMigiueEvent) {
                loadMigiue()
                setLastFetchTime()
                fetchButton.isEnabled = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadMigiue()
        setLastFetchTime()
        // Member counts can change while paused, so the share state is recomputed here: enabled
        // only with at least one member.
        shareButton.isEnabled = SettingsUtils.getCountCircleMembers(activity.applicationContext, account) > 0
        // Handles the same event as the view subscription, adding the notification clearing and
        // the share button update.
        subscribe(RxBus.asObservable()) {
            if (it is FetchMigiueEvent) {
                val context = activity.applicationContext
                NotificationUtils.clear(context, NotificationUtils.Mode.FETCH_SUCCESS)
                shareButton.isEnabled = SettingsUtils.getCountCircleMembers(context, account) > 0
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps the progress dialog from outliving the visible fragment; a pending share still
        // re-enables its button when it finishes.
        dismissDialog()
    }

    override fun onDestroyView() {
        // Runs before super so the bound views are still reachable while their listeners and
        // images are cleared.
        dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the destroyed fragment to the app's ref watcher.
        App.getRefWatcher(activity).watch(this)
    }

    override fun onClick(v: View) {
        // a clicked profile image with a picture opens its details
        val pos: Int = profileImageList.indices.firstOrNull { profileImageList[it].id == v.id } ?: -1
        // Ids not in the grid give -1, and empty cells have no drawable; both are ignored. For
        // example, a click on p3 with a picture gives pos 2 and opens details for 3.
        if (pos < 0 || profileImageList[pos].drawable == null)
            return
        val args = DetailsFragment.createArgs(account, pos + 1)
        RxBus.send(MainActivity.SwitchSectionEvent(MainActivity.Section.DETAILS, args))
    }

    /**
     * Removes listeners and images
     */
    fun dispose() {
        fetchButton.setOnClickListener(null)
        shareButton.setOnClickListener(null)

        migiueHeader.setOnClickListener(null)
        migiueHeader.setImageDrawable(null)
        for (imageView in profileImageList) {
            imageView.setOnClickListener(null)
            imageView.setImageDrawable(null)
        }
    }

    /**
     * Shows progress dialog
     */
    fun showDialog(id: Int) {
        // Dismissing first keeps a single dialog on screen when calls overlap.
        dismissDialog()
        val message = resources.getString(id)
        dialog = BubbleProgressDialogFragment.newInstance(message)
        dialog?.show(fragmentManager, BubbleProgressDialogFragment.TAG)
    }

    /**
     * Dismiss progress dialog
     */
    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * Set last-fetch time
     */
    fun setLastFetchTime() {
        val context = activity.applicationContext
        // A failed last fetch shows the failure text and skips formatting the time.
        if (!SettingsUtils.isLastFetchSucceeded(context, account)) {
            lastUpdateText.setText(R.string.fetching_failed)
            return
        }
        val timeText = Utils.getDateText(context, SettingsUtils.getLastFetchTime(context, account))
        if (timeText == "")
            lastUpdateText.setText(R.string.unexecuted)
        else
            lastUpdateText.setText(timeText)
    }

    /**
     * Load Migiue
     */
    fun loadMigiue() {
        val context = activity.applicationContext
        // A negative last fetch time means there is nothing to load, so the header and every cell
        // are blanked instead.
        if (SettingsUtils.getLastFetchTime(context, account) < 0) {
            // no migiue, clear
            migiueHeader.setImageDrawable(null)
            for (imageView in profileImageList)
                imageView.setImageDrawable(null)
            return
        }
        // The load runs on a new thread; its result reaches the views through subscribe.
        val source = MigiueUtils.loadMigiue(context, account, diffTargetId, migiueDao).subscribeOn(Schedulers.newThread())
        val src: Observable<HeaderListPair> = if (SettingsUtils.isMigiueHeaderShown(context))
            // zipWith pairs each list with the header emitted at the same position, so the header
            // observable must emit once for each list.
            source.zipWith(MigiueUtils.createHeaderBitmap(context, account, diffTargetId, migiueDao))
                // create pair
                { list, header -> HeaderListPair(header, list) }
        else
            // no header
            source.map { HeaderListPair(null, it) }
        subscribe(src, {
            // A null header clears the header view; the header view's parent must be a
            // MigiueLayout, or the cast below throws.
            migiueHeader.setImageBitmap(it.header)
            // With the header setting off the grid gives up the header's row too.
            (migiueHeader.parent as MigiueLayout).setShowHeader(it.header != null)
            // draw Migiue
            for (i in it.list.indices) {
                // Cells are filled by index, so the list may hold at most 100 entries; cells past
                // the list's end keep their previous drawable.
                val drawable = MigiueUtils.createDrawable(resources, it.list[i])
                profileImageList[i].setImageDrawable(drawable)
            }
        }, {
            // Load errors go to the error log and a toast, and the grid keeps what it showed
            // before.
            errorLogUtils.writeErrorLog(it)
            showToast(R.string.failed_to_load_migiue)
        })
    }

    /**
     * Fetch Migiue
     */
    fun fetchMigiue() {
        fetchButton.isEnabled = false
        val context = activity.applicationContext
        // Only starts the service; the result arrives later as a FetchMigiueEvent, which
        // re-enables the button.
        IntentServiceUtils.startFetchMigiue(context, account)
    }

    /**
     * Share Migiue
     */
    fun shareMigiue() {
        // Stays disabled until the share chain ends either way, so a second tap cannot start a
        // parallel share.
        shareButton.isEnabled = false
        val context = activity.applicationContext
        showDialog(R.string.preparing_share)
        // get header
        val header = if (migiueHeader.drawable != null)
            (migiueHeader.drawable as BitmapDrawable).bitmap
        else
            null
        // The header comes from the view as currently shown, on the calling thread, while the list
        // is loaded again off the main thread, tiled with that header, and saved under a name
        // built from the account and the current date.
        MigiueUtils
            .loadMigiue(context, account, diffTargetId, migiueDao)
            // combine bitmaps
            .map { MigiueUtils.createTiledBitmap(activity.applicationContext, account, header, it) }
            .map {
                val filename = MigiueUtils.getSharedFilename(account, Date())
                Utils.saveBitmapToPublic(context, it, filename)
            }
            .subscribeOn(Schedulers.newThread())
            .let {
                // A null uri means the save failed; every outcome, including errors, re-enables
                // the share button and dismisses the dialog.
                subscribe(it, { uri ->
                        if (uri != null)
                            MigiueUtils.shareMigiue(activity, uri)
                        else
                            showToast(R.string.failed_to_save_image)
                        shareButton.isEnabled = true
                        dismissDialog()
                    }, {
                        errorLogUtils.writeErrorLog(it)
                        showToast(R.string.failed_to_share)
                        shareButton.isEnabled = true
                        dismissDialog()
                    })
            }
    }

    /**
     * Carries one load result to the UI; header is null when the header setting is off, and list
     * entries may be null.
     */
    private data class HeaderListPair(val header: Bitmap?, val list: List<Bitmap?>)

    companion object {

        private val ARG_ACCOUNT = "arg_account"
        private val ARG_HISTORY_ID = "arg_history_id"

        /**
         * Factory method
         */
        fun newInstance(account: String): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putString(ARG_ACCOUNT, account)
            // -1 is the history id for the plain home view.
            args.putLong(ARG_HISTORY_ID, -1)
            fragment.arguments = args
            return fragment
        }

        /**
         * Builds the same arguments as newInstance, but with a history id chosen by the caller.
         */
        fun createArgs(account: String, id: Long): Bundle {
            val args = Bundle()
            args.putString(ARG_ACCOUNT, account)
            args.putLong(ARG_HISTORY_ID, id)
            return args
        }
    }
}
