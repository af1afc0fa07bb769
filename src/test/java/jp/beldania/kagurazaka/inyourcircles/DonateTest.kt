/*
 * Tests the Donate section's purchase flow against a test double of the store's billing service,
 * which setUp binds in place of the real service. Static switches on InAppBillingService choose
 * whether purchases come back paid and which step fails, and tearDown resets them so one test's
 * settings do not carry into the next. The donate helper taps a button, runs the store's purchase
 * activity if one was started and hands its result back to MainActivity. The outcome is read from
 * the snackbar, the gift box image and the thanks text.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.android.vending.billing.InAppBillingService
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DonateTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so that openDonate and tearDown can take the previous activity through pause, stop and
     * destroy before another one starts.
     */
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun setUp() {
        // Android's part: the device's store serves the billing service; the user is past the start pages.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.android.vending", "billing"), InAppBillingService())
        MainScreen.signUp()
    }

    @After
    fun tearDown() {
        InAppBillingService.answerPaid(false)
        InAppBillingService.fail(null)
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Runs the main looper's pending tasks, so posted UI work and callbacks finish before the
     * assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Leaves the app if it is open, starts it again and opens Donate. */
    private fun openDonate(): MainActivity {
        controller?.pause()?.stop()?.destroy()
        controller = MainScreen.start()
        val main = controller!!.get()
        main.navigationView.menu.performIdentifierAction(R.id.nav_donate, 0) // the drawer's Donate
        idle()
        return main
    }

    /** Taps the button; if the store's purchase screen opens, runs it and hands its answer back. */
    private fun donate(main: MainActivity, buttonId: Int) {
        (main.findViewById(buttonId) as Button).performClick()
        // Null when the tap started no purchase screen; in that case only the looper is idled.
        val buy = shadowOf(main).nextStartedActivityForResult
        if (buy != null) {
            val store = Robolectric.buildActivity(InAppBillingService.BuyActivity::class.java, buy.intent).setup().get()
            // The store double finishes itself during setup, after setting its result code and
            // data.
            assertTrue(store.isFinishing)
            // Hands the store's result to the activity as if it had returned from
            // startActivityForResult.
            shadowOf(main).receiveResult(buy.intent, shadowOf(store).resultCode, shadowOf(store).resultIntent)
        }
        idle()
    }

    /** The snackbar's text (once shown), then lets it time out. */
    private fun snackbar(main: MainActivity): String? {
        // Waits one second so that a snackbar posted by the last step is on screen and reads it.
        // It then idles five more seconds so the snackbar is gone before the next call and its
        // message is not read twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val text = (main.findViewById(R.id.snackbar_text) as TextView?)?.text?.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        return text
    }

    private fun boxOpen(main: MainActivity) =
            shadowOf((main.findViewById(R.id.gift_box) as ImageView).drawable).createdFromResId == R.drawable.gift_box_open

    private fun showsThanks(main: MainActivity): Boolean {
        val found = ArrayList<View>()
        main.window.decorView.findViewsWithText(found, main.getString(R.string.thanks_text), View.FIND_VIEWS_WITH_TEXT)
        return found.isNotEmpty()
    }

    @Test
    fun eachButtonOfANewUserFailsToDonateAndTheBoxStaysClosed() {
        val main = openDonate()
        // With no store failure set, opening Donate posts no snackbar.
        assertNull(snackbar(main))
        for (button in listOf(R.id.donate_100_button, R.id.donate_300_button, R.id.donate_500_button)) {
            donate(main, button)
            // With answerPaid left false, every button's purchase ends in the same failure
            // message.
            assertEquals("Failed to donate.", snackbar(main))
        }
        assertTrue(!boxOpen(main) && !showsThanks(main))
    }

    @Test
    fun aPaidDonationThanksOpensTheBoxForGoodAndCanBeMadeAgain() {
        InAppBillingService.answerPaid(true)
        val main = openDonate()
        donate(main, R.id.donate_100_button)
        assertTrue(showsThanks(main) && boxOpen(main))
        (main.findViewById(R.id.ok_button) as Button).performClick()
        idle()
        // OK hides the thanks text again.
        assertTrue(!showsThanks(main))
        // Consumed, so the same item can be donated again.
        donate(main, R.id.donate_100_button)
        assertTrue(showsThanks(main))

        // A paid purchase whose answer never reached the app stays owned until the next visit.
        (main.findViewById(R.id.donate_300_button) as Button).performClick()
        // The purchase screen runs, but its result is never passed to main through receiveResult.
        // The next openDonate is where the app must find the owned item.
        Robolectric.buildActivity(InAppBillingService.BuyActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup()
        val next = openDonate()
        assertTrue(boxOpen(next))
        donate(next, R.id.donate_300_button)
        assertTrue(showsThanks(next))
    }

    @Test
    fun storeFailuresShowTheirMessages() {
        InAppBillingService.fail(InAppBillingService.Step.SETUP)
        var main = openDonate()
        // A SETUP failure is reported as soon as Donate opens, and again when a button is tapped
        // afterwards.
        assertEquals("Failed to connect to the store.", snackbar(main))
        donate(main, R.id.donate_100_button)
        assertEquals("Failed to connect to the store.", snackbar(main))

        InAppBillingService.fail(InAppBillingService.Step.INVENTORY)
        // Each openDonate starts a fresh activity, so the newly set failure step is met from the
        // beginning.
        assertEquals("Failed to check your purchases.", snackbar(openDonate()))

        InAppBillingService.answerPaid(true)
        InAppBillingService.fail(InAppBillingService.Step.PURCHASE)
        main = openDonate()
        donate(main, R.id.donate_500_button)
        assertEquals("Failed to donate.", snackbar(main))

        // With VERIFICATION set, the purchase goes through the store, but the answer is rejected
        // when it is checked.
        InAppBillingService.fail(InAppBillingService.Step.VERIFICATION)
        donate(main, R.id.donate_500_button)
        assertEquals("The purchase could not be verified.", snackbar(main))
        assertTrue(!boxOpen(main) && !showsThanks(main))

        // A paid answer with no payload, handed to a fresh page that started no purchase.
        main = openDonate()
        val answer = Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"purchaseToken\":\"t\"}")
        // Calls the Donate fragment's onActivityResult directly with request code 10001, an OK
        // result and purchase data that holds only a token, without going through the store.
        main.supportFragmentManager.findFragmentById(R.id.container)!!.onActivityResult(10001, Activity.RESULT_OK, answer)
        assertEquals("The purchase could not be verified.", snackbar(main))
        assertTrue(!boxOpen(main) && !showsThanks(main))
    }
}
