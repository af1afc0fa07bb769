/*
 * Fetches and stores a ranked snapshot of the Google+ people visible to one account, running on
 * IntentService's worker thread. startFetchMigiue builds the intent; onHandleIntent creates a
 * Volley queue, runs handleFetchMigiue, and turns its outcome into a FetchMigiueEvent on RxBus and
 * a notification, stopping the queue either way. handleFetchMigiue connects with the account
 * email, loads at most 100 people best-first, downloads their profile images concurrently and
 * saves them as files by rank. It then records the ranking through MigiueDao, may back up to
 * Dropbox, and updates per-email settings.
 */
package jp.beldania.kagurazaka.inyourcircles.utils

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.NoCache
import com.android.volley.toolbox.RequestFuture
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.plus.People
import com.google.android.gms.plus.Plus
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.Constants
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.managers.DropboxManager
import jp.beldania.kagurazaka.inyourcircles.models.Migiue
import jp.beldania.kagurazaka.inyourcircles.models.RankedPlusUser
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.rx.FetchMigiueEvent
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus

class IntentServiceUtils : IntentService("TaskManager") {

    /**
     * Saved in place of a profile image for any person whose image URL is missing; it may stay
     * null.
     */
    @set:Inject @setparam:Named("default profile bitmap") var defaultProfileBitmap: Bitmap? = null
    @Inject lateinit var errorLogUtils: ErrorLogUtils
    @Inject lateinit var userDao: MigiueDao
    @Inject lateinit var dropboxManager: DropboxManager

    override fun onCreate() {
        super.onCreate()
        // Injection must happen here, before any intent is handled, because onHandleIntent and
        // handleFetchMigiue read the injected fields.
        App.getComponent(applicationContext).inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            // A null intent is ignored; an intent with another action throws before the try, so no
            // fail event, failure setting or notification is produced for it.
            if (it.action != ACTION_FETCH){
                throw IllegalStateException()
            }
            val email = intent.getStringExtra(PARAM_EMAIL)
            val queue = getRequestQueue()
            try {
                handleFetchMigiue(email, queue)
                SettingsUtils.setIsLastFetchSucceeded(applicationContext, email, true)
                sendSuccessEvent()
            } catch (e: Exception) {
                errorLogUtils.writeErrorLog(e)
                SettingsUtils.setIsLastFetchSucceeded(applicationContext, email, false)
                sendFailEvent(e.message ?: "")
            } finally {
                queue.stop()
            }
        }
    }

    private fun handleFetchMigiue(email: String, queue: RequestQueue) {
        val context = applicationContext

        // notify start fetching
        NotificationUtils.send(context, NotificationUtils.Mode.FETCHING)

        // connect to Google Plus
        val options = Plus.PlusOptions.Builder()
                .addActivityTypes("http://schemas.google.com/AddActivity",
                        "http://schemas.google.com/CreateActivity")
                .build()
        val apiClient = GoogleApiClient.Builder(context)
                .addApi(Plus.API, options)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .setAccountName(email)
                .build()
        // Blocks the worker thread for up to 20 seconds; a failed connection aborts the fetch with
        // its error code in the message.
        val connectionResult = apiClient.blockingConnect(20, TimeUnit.SECONDS)

        if (!connectionResult.isSuccess) {
            val message = "Error Code: ${connectionResult.errorCode} ${resources.getString(R.string.failed_to_sign_in)}"
            throw Exception(message)
        }

        val loadPeopleResult = Plus.PeopleApi.loadVisible(apiClient, People.OrderBy.BEST, null)
                .await(30, TimeUnit.SECONDS)
        apiClient.disconnect()

        if (!loadPeopleResult.status.isSuccess) {
            val message = "Error Code: ${loadPeopleResult.status.statusCode} " +
                    resources.getString(R.string.failed_to_fetch_circle_members)
            throw Exception(message)
        }

        val personBuffer = loadPeopleResult.personBuffer
        // Caps the ranking at 100: 250 visible people give count 100, while 42 give 42, and each
        // person's rank is index + 1.
        val count = if (personBuffer.count > 100) 100 else personBuffer.count
        val users = arrayListOf<RankedPlusUser>()
        // Kept index-aligned with users; a null entry marks a person whose image URL is missing.
        val imageFutureList = arrayListOf<RequestFuture<Bitmap>?>()

        // enqueue image fetching request for each user
        for (i in 0 until count) {
            val person = personBuffer.get(i)
            val id = person.id
            users.add(RankedPlusUser(id, i + 1))

            val url = person.image?.url?.let {
                Utils.addImageSize(it, Constants.PROFILE_TILE_WIDTH)
            }
            if (url == null) {
                imageFutureList.add(null)
            } else {
                val future = RequestFuture.newFuture<Bitmap>()
                // The future is both the success and the error listener, so get() later either
                // returns the bitmap or throws.
                val request = ImageRequest(url, future,
                                Constants.PROFILE_TILE_WIDTH, Constants.PROFILE_TILE_WIDTH,
                                ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, future)
                queue.add(request)
                imageFutureList.add(future)
            }
        }
        // Released only after the loop, since every person is read from this buffer.
        personBuffer.release()

        // fetch image and store to local
        for (i in 0 until count) {
            // For a null entry, !! throws NullPointerException, which is caught to use the default
            // bitmap; any other failure, including the 10-second timeout, aborts the whole fetch.
            val bitmap = try {
                imageFutureList[i]!!.get(10, TimeUnit.SECONDS)
            } catch (e: NullPointerException) {
                defaultProfileBitmap
            } catch (e: Exception) {
                val message = resources.getString(R.string.failed_to_download_images)
                throw Exception(message)
            }
            val filename = MigiueUtils.getFilename(email, i+1)
            Utils.saveBitmapToLocal(context, bitmap, filename)
        }
        // delete stale files of ranks beyond the current member count
        for (i in count until 100) {
            val filename = MigiueUtils.getFilename(email, i+1)
            Utils.deleteLocalFile(context, filename)
        }

        // The same timestamp is stored with the ranking and saved as the last fetch time below.
        val now = Date()
        val user = User.createFromEmail(email)
        val migiue = Migiue(user, users, now)
        userDao.registerMigiue(migiue).execute()

        // back up to Dropbox if auto backup is enabled
        if (SettingsUtils.isAutoBackupUsed(context)){
            BackupUtils.backupToDropbox(context, dropboxManager).getNow()
        }
        // These settings are written only after every earlier step has succeeded.
        SettingsUtils.setCountCircleMembers(context, email, count)
        SettingsUtils.setLastFetchTime(context, email, now.time)
    }

    /**
     * A fresh, started, cache-less queue per intent; the caller must stop it, which onHandleIntent
     * does in its finally block.
     */
    fun getRequestQueue(): RequestQueue {
        val requestQueue =
                RequestQueue(NoCache(), BasicNetwork(HurlStack()))
        requestQueue.start()
        return requestQueue
    }

    /**
     * Replaces the fetching notification posted at the start of handleFetchMigiue with a success
     * notification.
     */
    fun sendSuccessEvent(){
        RxBus.send(FetchMigiueEvent(true, "success"))
        val context = applicationContext
        NotificationUtils.clear(context, NotificationUtils.Mode.FETCHING)
        NotificationUtils.send(context, NotificationUtils.Mode.FETCH_SUCCESS)
    }

    /**
     * Replaces the fetching notification with a failure notification after posting the failed
     * event.
     */
    fun sendFailEvent(message: String){
        RxBus.send(FetchMigiueEvent(false, message))
        val context = applicationContext
        NotificationUtils.clear(context, NotificationUtils.Mode.FETCHING)
        NotificationUtils.send(context, NotificationUtils.Mode.FETCH_FAILED)
    }

    companion object{

        private const val ACTION_FETCH = "action_fetch"

        private const val PARAM_EMAIL = "param_email"

        /**
         * Sets the action and email extra that onHandleIntent requires; onHandleIntent passes the
         * email on to handleFetchMigiue as a non-null String.
         */
        fun startFetchMigiue(context: Context, email: String){
            val intent = Intent(context, IntentServiceUtils::class.java)
            intent.action = ACTION_FETCH
            intent.putExtra(PARAM_EMAIL, email)
            context.startService(intent)
        }
    }
}
