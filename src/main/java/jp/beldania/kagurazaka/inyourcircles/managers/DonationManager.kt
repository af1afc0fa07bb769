/*
 * service is set only from the connection callback, so purchase reports SETUP_FAILED until the
 * store has connected. payload links purchase to handleActivityResult: each purchase replaces it,
 * and the next result is checked against the latest value. dispose unbinds only when the bind call
 * succeeded, and the owner has to call it once done with the manager.
 */
package jp.beldania.kagurazaka.inyourcircles.managers

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import java.util.UUID

/**
 * Donations through Google Play's in-app billing (API version 3): binds the store's service when
 * built, consumes the items already owned so each can be bought again, buys through the store's
 * purchase screen and reads its answer. Every outcome goes to the listener.
 */
class DonationManager(context: Context, private val listener: OnPurchaseCompleteListener) {

    /**
     * Both callbacks can also come from setup, not only from a purchase; a store that cannot be
     * bound gives onPurchaseFailed(SETUP_FAILED) during construction.
     */
    interface OnPurchaseCompleteListener {
        fun onPurchaseSucceeded()
        fun onPurchaseFailed(state: ErrorState)
    }

    /**
     * sku is the product id sent to getBuyIntent.
     */
    enum class Item(val sku: String) { JUICE("donate_juice"), BEER("donate_beer"), LUNCH("donate_lunch") }

    /**
     * SETUP_FAILED covers a failed bind, no billing support or a purchase before connection;
     * QUERY_INVENTORY_FAILED an unreadable owned list; PURCHASE_FAILED a refused buy intent or a
     * bad result; AUTH_FAILED a payload mismatch.
     */
    enum class ErrorState { SETUP_FAILED, QUERY_INVENTORY_FAILED, PURCHASE_FAILED, AUTH_FAILED }

    /**
     * The application context is used for binding, unbinding and the package name, so the binding
     * does not depend on the caller's Activity.
     */
    private val context = context.applicationContext

    /**
     * Null until the store is connected and supports in-app items, and after dispose.
     */
    private var service: IInAppBillingService? = null

    /**
     * Sent with each purchase; the store's answer must carry it back to be trusted. Null until this
     * manager starts a purchase, so no answer is trusted before then.
     */
    private var payload: String? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // asInterface returns null for a null binder, and that case is treated as a setup
            // failure.
            val store = IInAppBillingService.Stub.asInterface(binder)
            // Billing support is asked for API 3 and in-app items; any answer other than 0 ends
            // setup, and service stays null.
            if (store == null || store.isBillingSupported(API_VERSION, this@DonationManager.context.packageName, ITEM_TYPE) != RESPONSE_OK) {
                listener.onPurchaseFailed(ErrorState.SETUP_FAILED)
                return
            }
            // service is set before the owned items are consumed, so purchase still works if the
            // inventory query then fails.
            service = store
            consumeOwnedItems(store)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // After losing the connection, purchase reports SETUP_FAILED until the service
            // connects again.
            service = null
        }
    }

    /**
     * Property initializers run in declaration order, so connection exists before this bind; the
     * result is kept so dispose unbinds only a bound service.
     */
    private val bound = context.bindService(Intent(BIND_ACTION).setPackage(STORE_PACKAGE), connection, Context.BIND_AUTO_CREATE)

    init {
        // A failed bind is reported from the constructor itself; listener is already set because
        // it is a constructor property.
        if (!bound) {
            listener.onPurchaseFailed(ErrorState.SETUP_FAILED)
        }
    }

    private fun consumeOwnedItems(store: IInAppBillingService) {
        // A null continuation token asks the store for the first page of owned in-app items.
        val owned = store.getPurchases(API_VERSION, context.packageName, ITEM_TYPE, null)
        if (owned.getInt(RESPONSE_CODE) != RESPONSE_OK) {
            listener.onPurchaseFailed(ErrorState.QUERY_INVENTORY_FAILED)
            return
        }
        // A missing list means there is nothing to consume; each entry is a JSON string whose
        // purchaseToken names the item to consume.
        owned.getStringArrayList(PURCHASE_DATA_LIST)?.forEach {
            store.consumePurchase(API_VERSION, context.packageName, JSONObject(it).getString("purchaseToken"))
        }
    }

    /**
     * Opens the store's purchase screen; its answer comes back through handleActivityResult.
     */
    fun purchase(activity: Activity, item: Item) {
        // With no connected service the listener hears SETUP_FAILED, and no payload is made.
        val store = service ?: return listener.onPurchaseFailed(ErrorState.SETUP_FAILED)
        // A new random payload for each purchase overwrites the last one, so only the latest
        // purchase's result can pass the check.
        payload = UUID.randomUUID().toString()
        val answer = store.getBuyIntent(API_VERSION, context.packageName, item.sku, ITEM_TYPE, payload)
        if (answer.getInt(RESPONSE_CODE) != RESPONSE_OK) {
            listener.onPurchaseFailed(ErrorState.PURCHASE_FAILED)
            return
        }
        // REQUEST_CODE marks the result; the Activity has to pass it to handleActivityResult.
        activity.startActivityForResult(answer.getParcelable<Intent>(BUY_INTENT), REQUEST_CODE)
    }

    /**
     * Returns false for results of other requests.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE)
            return false
        // A null data intent gives null here, and every null path below ends in PURCHASE_FAILED.
        val purchaseData = data?.getStringExtra(PURCHASE_DATA)
        // RESULT_OK with RESPONSE_CODE 0 and purchase data passes this check; RESULT_CANCELED, a
        // missing code (read as -1) or missing data fail it.
        if (resultCode != Activity.RESULT_OK || data?.getIntExtra(RESPONSE_CODE, -1) != RESPONSE_OK || purchaseData == null) {
            listener.onPurchaseFailed(ErrorState.PURCHASE_FAILED)
        } else if (payload == null || JSONObject(purchaseData).optString("developerPayload") != payload) {
            listener.onPurchaseFailed(ErrorState.AUTH_FAILED)
        } else {
            // Consumed so the item can be donated again; one left owned is consumed at the next setup.
            service?.consumePurchase(API_VERSION, context.packageName, JSONObject(purchaseData).getString("purchaseToken"))
            // Success is reported after the consume call; when service is null the call is
            // skipped, and success is still reported.
            listener.onPurchaseSucceeded()
        }
        // true for every result with this request code, whatever the outcome.
        return true
    }

    fun dispose() {
        // bound guards unbindService, which throws IllegalArgumentException for a connection that
        // was never bound.
        if (bound) {
            context.unbindService(connection)
        }
        // Clearing service makes later purchase calls report SETUP_FAILED.
        service = null
    }

    companion object {
        /**
         * API_VERSION and ITEM_TYPE go with every store call, so they match what
         * isBillingSupported accepted.
         */
        private const val API_VERSION = 3
        private const val ITEM_TYPE = "inapp"
        /**
         * No other startActivityForResult in the same Activity may use 10001, or its result would
         * be read as a purchase.
         */
        private const val REQUEST_CODE = 10001
        /**
         * The store reports success as 0 in RESPONSE_CODE.
         */
        private const val RESPONSE_OK = 0
        private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        private const val STORE_PACKAGE = "com.android.vending"
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val BUY_INTENT = "BUY_INTENT"
        private const val PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"
        private const val PURCHASE_DATA = "INAPP_PURCHASE_DATA"

    }
}
