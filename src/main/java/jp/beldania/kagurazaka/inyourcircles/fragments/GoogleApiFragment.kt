/*
 * Holds one retained, headless fragment that owns a GoogleApiClient for the Plus API, bound to a
 * single account name. The companion factory finds or adds the fragment under a per-account tag.
 * onCreate builds the client and onStart connects it. Connection callbacks, error resolution and
 * its activity result all end in one report to the host activity, which gets the client only when
 * it is connected and null otherwise. The resolvingError flag is shared by these paths so that
 * only one resolution runs at a time.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.plus.Plus
import jp.beldania.kagurazaka.inyourcircles.App
import kotlin.properties.Delegates

class GoogleApiFragment : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    interface OnSignedInListener {
        fun onSignedIn(client: GoogleApiClient?)
    }

    /**
     * True while a resolution is outstanding or has failed. connect() and onConnectionFailed() do
     * nothing while it is set, and only onActivityResult() with REQUEST_RESOLVE_ERROR clears it.
     */
    private var resolvingError = false
    /**
     * Reading this before it is set throws IllegalStateException, so building the client needs the
     * account argument that the factory supplies.
     */
    private var accountName by Delegates.notNull<String>()
    var client: GoogleApiClient by Delegates.notNull(); private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            accountName = arguments.getString(ARG_ACCOUNT_NAME)
        }
        // Keeps this instance, and so the same client, across configuration changes instead of
        // building a new one.
        setRetainInstance(true)
        val options = Plus.PlusOptions.Builder().addActivityTypes(
                "http://schemas.google.com/AddActivity",
                "http://schemas.google.com/CreateActivity"
        ).build()
        client = GoogleApiClient.Builder(activity.applicationContext)
                .addApi(Plus.API, options)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .setAccountName(accountName)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
    }

    override fun onStart() {
        super.onStart()
        connect()
    }

    override fun onDestroy() {
        if (client.isConnected())
            client.disconnect()
        super.onDestroy()
        App.getRefWatcher(activity).watch(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the resolution started in onConnectionFailed is handled here. RESULT_OK retries the
        // connection, and any other result reports null.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            resolvingError = false
            if (resultCode == Activity.RESULT_OK)
                connect()
            else
                callOnSignedInListener(null)
        }
    }

    override fun onConnected(bundle: Bundle?) {
        callOnSignedInListener(client)
    }

    override fun onConnectionSuspended(cause: Int) {
        callOnSignedInListener(null)
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true
                    result.startResolutionForResult(activity, REQUEST_RESOLVE_ERROR)
                } catch (e: IntentSender.SendIntentException) {
                    // If the resolution intent cannot be sent, the client connects again directly
                    // while resolvingError stays true.
                    client.connect()
                }

            } else {
                // With no resolution available the failure is final: null is reported and
                // connect() stays blocked until resolvingError is cleared.
                resolvingError = true
                callOnSignedInListener(null)
            }
        }
    }

    private fun connect() {
        if (!client.isConnected() && !resolvingError)
            client.connect()
    }

    private fun callOnSignedInListener(client: GoogleApiClient?) {
        val activity = activity
        if (activity is OnSignedInListener) {
            // Nothing is reported if the host does not implement the listener. A passed client is
            // forwarded only if it is still connected, so listeners never receive a disconnected
            // one.
            activity.onSignedIn(if (client != null && client.isConnected()) client else null)
        }
    }

    companion object {
        private val ARG_ACCOUNT_NAME = "account_name"
        private val REQUEST_RESOLVE_ERROR = 1001
        // Prefix of the fragment tag; the account name is appended per instance
        private val TAG_BASE = toString() + "."

        fun getGoogleApiFragment(activity: FragmentActivity, accountName: String): GoogleApiFragment {
            if (activity !is OnSignedInListener)
                throw IllegalArgumentException(activity.toString() + " must implement OnSignedInListener.")
            // One fragment per account: accounts "a" and "b" give different tags, so each gets its
            // own fragment and client.
            val tag = TAG_BASE + accountName
            val fm = activity.supportFragmentManager
            val existing = fm.findFragmentByTag(tag)
            if (existing is GoogleApiFragment) {
                return existing
            } else {
                val transaction = fm.beginTransaction()
                // Something else stored under the same tag is replaced within the same
                // transaction.
                if (existing != null) transaction.remove(existing)
                val args = Bundle()
                args.putString(ARG_ACCOUNT_NAME, accountName)
                val fragment = GoogleApiFragment()
                fragment.arguments = args
                transaction.add(fragment, tag)
                // commit() only schedules the add, so the returned fragment's client is not set
                // until its onCreate runs, and reading it earlier throws.
                transaction.commit()
                return fragment
            }
        }
    }
}
