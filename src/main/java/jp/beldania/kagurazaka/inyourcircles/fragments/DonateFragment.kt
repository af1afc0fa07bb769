/*
 * Offers three donation buttons that start in-app purchases through a DonationManager, and shows
 * an opened gift box once a donation has been recorded. onViewCreated creates the manager and
 * wires the buttons, and onDestroyView unwires them and disposes the manager, so purchases can
 * start only while the view exists. Activity results go to the manager first, and it reports back
 * through onPurchaseSucceeded or onPurchaseFailed. A success shows a thanks dialog, stores a
 * donation flag in settings and swaps the gift image.
 */
package jp.beldania.kagurazaka.inyourcircles.fragments

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import butterknife.bindView

import jp.beldania.kagurazaka.inyourcircles.App
import jp.beldania.kagurazaka.inyourcircles.R
import jp.beldania.kagurazaka.inyourcircles.managers.DonationManager
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils

class DonateFragment : ToolbarFragment(),
    DonationManager.OnPurchaseCompleteListener,
    View.OnClickListener {

    val root: View          by bindView(R.id.root_layout)

    val giftBox: ImageView  by bindView(R.id.gift_box)
    val donate100Button: Button    by bindView(R.id.donate_100_button)
    val donate300Button: Button by bindView(R.id.donate_300_button)
    val donate500Button: Button by bindView(R.id.donate_500_button)

    /**
     * Set in onViewCreated and cleared in onDestroyView; every use goes through ?. so a click or
     * result outside that window does nothing.
     */
    var manager: DonationManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_donate, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Title
        toolbar.setTitle(R.string.action_donate)

        // Set listener
        manager = DonationManager(activity.applicationContext, this)
        donate100Button.setOnClickListener(this)
        donate300Button.setOnClickListener(this)
        donate500Button.setOnClickListener(this)

        // Check experience
        if (SettingsUtils.hasDonationExperience(activity.applicationContext)) {
            // The flag is written by onPurchaseSucceeded and persists, so the box stays open on
            // later visits.
            openPresentBox()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        donate100Button.setOnClickListener(null)
        donate300Button.setOnClickListener(null)
        donate500Button.setOnClickListener(null)
        manager?.dispose()
        manager = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Leak detection
        App.getRefWatcher(activity).watch(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null manager or a false result both fail the != true test, so the result goes to super
        // unless the manager claimed it.
        if (manager?.handleActivityResult(requestCode, resultCode, data) != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPurchaseSucceeded() {
        // Dialog
        showThanksDialog()

        // Open the gift box
        SettingsUtils.setDonationExperience(activity.applicationContext)
        // The flag is saved before the image changes, so the open box also appears the next time
        // the view is created.
        openPresentBox()
    }

    override fun onPurchaseFailed(state: DonationManager.ErrorState) {
        // Each of the four listed ErrorState values maps to a message; any other value throws.
        val resId = when (state) {
            DonationManager.ErrorState.SETUP_FAILED -> R.string.failed_to_init
            DonationManager.ErrorState.QUERY_INVENTORY_FAILED -> R.string.failed_to_query_inv
            DonationManager.ErrorState.PURCHASE_FAILED -> R.string.failed_to_donate
            DonationManager.ErrorState.AUTH_FAILED -> R.string.auth_error
            else -> throw IllegalStateException()
        }
        showSnackbar(root, resId)
    }

    override fun onClick(v: View) {
        // The listener is set only on these three buttons, so each id picks one fixed item.
        val item = when (v.id) {
            R.id.donate_100_button -> DonationManager.Item.JUICE
            R.id.donate_300_button -> DonationManager.Item.BEER
            R.id.donate_500_button -> DonationManager.Item.LUNCH
            else -> throw IllegalStateException()
        }

        // Purchase item
        manager?.purchase(activity, item)
    }

    fun openPresentBox() {
        // Activity.getDrawable exists from API 21, so older devices use the Resources overload
        // instead.
        val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getDrawable(R.drawable.gift_box_open)
        } else {
            resources.getDrawable(R.drawable.gift_box_open)
        }
        giftBox.setImageDrawable(drawable)
    }

    fun showThanksDialog() {
        val fragment = ThanksDialogFragment()
        fragment.show(fragmentManager)
    }
}
