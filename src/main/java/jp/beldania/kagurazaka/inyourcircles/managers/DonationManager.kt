package jp.beldania.kagurazaka.inyourcircles.managers

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Base64
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Donations through Google Play's in-app billing (API version 3): binds the store's service when
 * built, consumes the items already owned so each can be bought again, buys through the store's
 * purchase screen and reads its answer. Every outcome goes to the listener.
 */
class DonationManager(context: Context, private val listener: OnPurchaseCompleteListener) {

    interface OnPurchaseCompleteListener {
        fun onPurchaseSucceeded()
        fun onPurchaseFailed(state: ErrorState)
    }

    enum class Item(val sku: String) { JUICE("donate_juice"), BEER("donate_beer"), LUNCH("donate_lunch") }

    enum class ErrorState { SETUP_FAILED, QUERY_INVENTORY_FAILED, PURCHASE_FAILED, AUTH_FAILED }

    private val context = context.applicationContext

    /**
     * Null until the store is connected and supports in-app items, and after dispose.
     */
    private var service: IInAppBillingService? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val store = IInAppBillingService.Stub.asInterface(binder)
            if (store == null || store.isBillingSupported(API_VERSION, this@DonationManager.context.packageName, ITEM_TYPE) != RESPONSE_OK) {
                listener.onPurchaseFailed(ErrorState.SETUP_FAILED)
                return
            }
            service = store
            consumeOwnedItems(store)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    private val bound = context.bindService(Intent(BIND_ACTION).setPackage(STORE_PACKAGE), connection, Context.BIND_AUTO_CREATE)

    init {
        if (!bound) {
            listener.onPurchaseFailed(ErrorState.SETUP_FAILED)
        }
    }

    private fun consumeOwnedItems(store: IInAppBillingService) {
        val owned = store.getPurchases(API_VERSION, context.packageName, ITEM_TYPE, null)
        if (owned.getInt(RESPONSE_CODE) != RESPONSE_OK) {
            listener.onPurchaseFailed(ErrorState.QUERY_INVENTORY_FAILED)
            return
        }
        owned.getStringArrayList(PURCHASE_DATA_LIST)?.forEach {
            store.consumePurchase(API_VERSION, context.packageName, JSONObject(it).getString("purchaseToken"))
        }
    }

    /**
     * Opens the store's purchase screen; its answer comes back through handleActivityResult.
     */
    fun purchase(activity: Activity, item: Item) {
        val store = service ?: return listener.onPurchaseFailed(ErrorState.SETUP_FAILED)
        val answer = store.getBuyIntent(API_VERSION, context.packageName, item.sku, ITEM_TYPE, "")
        if (answer.getInt(RESPONSE_CODE) != RESPONSE_OK) {
            listener.onPurchaseFailed(ErrorState.PURCHASE_FAILED)
            return
        }
        activity.startActivityForResult(answer.getParcelable<Intent>(BUY_INTENT), REQUEST_CODE)
    }

    /**
     * Returns false for results of other requests.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE)
            return false
        val purchaseData = data?.getStringExtra(PURCHASE_DATA)
        if (resultCode != Activity.RESULT_OK || data?.getIntExtra(RESPONSE_CODE, -1) != RESPONSE_OK || purchaseData == null) {
            listener.onPurchaseFailed(ErrorState.PURCHASE_FAILED)
        } else if (!verify(purchaseData, data.getStringExtra(DATA_SIGNATURE))) {
            listener.onPurchaseFailed(ErrorState.AUTH_FAILED)
        } else {
            // Consumed so the item can be donated again; one left owned is consumed at the next setup.
            service?.consumePurchase(API_VERSION, context.packageName, JSONObject(purchaseData).getString("purchaseToken"))
            listener.onPurchaseSucceeded()
        }
        return true
    }

    fun dispose() {
        if (bound) {
            context.unbindService(connection)
        }
        service = null
    }

    private fun verify(data: String, signature: String?): Boolean = try {
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)))
        Signature.getInstance("SHA1withRSA").run {
            initVerify(key)
            update(data.toByteArray())
            verify(Base64.decode(signature, Base64.DEFAULT))
        }
    } catch (e: Exception) {
        // A missing or malformed signature does not verify either.
        false
    }

    companion object {
        private const val API_VERSION = 3
        private const val ITEM_TYPE = "inapp"
        private const val REQUEST_CODE = 10001
        private const val RESPONSE_OK = 0
        private const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        private const val STORE_PACKAGE = "com.android.vending"
        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val BUY_INTENT = "BUY_INTENT"
        private const val PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST"
        private const val PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        private const val DATA_SIGNATURE = "INAPP_DATA_SIGNATURE"

        /**
         * The app's licence key from the store (base64 X.509), which checks the store's signatures.
         */
        private const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/ooddidEJsWqQPRK0uvgas0o3cfsNgIlYMoSFODPWufJHOVAuOQ/qBzX9lTMpxtgjRxD8qayJZnGi367quuybvouFjlfyKB5vn7AjNc41IiOZEnOX4cVu1XigNqp5tId1A4I4onZaDYUAm+i8igR+iRNGG50aI3LZeT78ZSV7hQIDAQAB"
    }
}
