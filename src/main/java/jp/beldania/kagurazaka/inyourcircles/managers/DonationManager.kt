package jp.beldania.kagurazaka.inyourcircles.managers

import android.app.Activity
import android.content.Context
import android.content.Intent

// TODO(issue 9): connect to the billing stand-in; this skeleton only fixes the members its callers use.
class DonationManager(context: Context, private val listener: OnPurchaseCompleteListener) {

    interface OnPurchaseCompleteListener {
        fun onPurchaseSucceeded()
        fun onPurchaseFailed(state: ErrorState)
    }

    enum class Item(val sku: String) { JUICE("donate_juice"), BEER("donate_beer"), LUNCH("donate_lunch") }

    enum class ErrorState { SETUP_FAILED, QUERY_INVENTORY_FAILED, PURCHASE_FAILED, AUTH_FAILED }

    fun purchase(activity: Activity, item: Item) {
        listener.onPurchaseFailed(ErrorState.PURCHASE_FAILED)
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun dispose() {
    }
}
