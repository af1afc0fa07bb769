/*
 * Covers the first-start pages that AnnounceActivity hosts: accepting the caution, moving the
 * lists of an old database on external storage, and picking a device account. Activities are
 * opened as the launcher would open them, and each activity that a page starts is followed. A
 * MainActivity that finishes at once is skipped in favour of the activity it handed over to. Every
 * controller is kept so that tearDown can destroy them newest first. Taps that finish in the
 * background are polled with tapAndWait until a condition holds.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import java.io.File
import jp.beldania.kagurazaka.inyourcircles.activities.AnnounceActivity
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.database.DatabaseUtils
import jp.beldania.kagurazaka.inyourcircles.fragments.AccountFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.CautionFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.DBMigrationFragment
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.getNow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class FirstStartTest {
    private val context = RuntimeEnvironment.getApplication()
    private val controllers = arrayListOf<ActivityController<out Activity>>()
    private val first = "first@example.com"
    private val second = "second@example.com"
    /**
     * The old database that the migration page looks for. The tests create it with oldDatabase and
     * check whether it was renamed to .bak.
     */
    private val oldDb = File(Environment.getExternalStorageDirectory(), "IYC/database.db")

    @Before
    fun setUp() {
        val accounts = shadowOf(AccountManager.get(context))
        listOf(first, second).forEach { accounts.addAccount(Account(it, "com.google")) }
        // Marks external storage as mounted, the state the old database file on it needs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun tearDown() = controllers.reversed().forEach { it.pause().stop().destroy() }

    /** A new user accepts the caution, picks the second account and lands on the main screen. */
    @Test
    fun cautionThenAccountOpenTheMainScreen() {
        val caution = launch()
        // A fresh install with the caution not yet accepted starts on the caution page.
        assertTrue(page(caution) is CautionFragment)
        tapAndWait(caution, R.id.positive_button) { caution.isFinishing }
        assertTrue(SettingsUtils.isCautionAccepted(context))

        val account = follow(caution)
        assertTrue(page(account) is AccountFragment)
        val ok = account.findViewById(R.id.positive_button) as Button
        // OK stays disabled until an account is picked.
        assertFalse(ok.isEnabled)
        val radios = account.findViewById(R.id.announce_account_list) as RadioGroup
        assertEquals(listOf(first, second), (0 until radios.childCount).map { (radios.getChildAt(it) as RadioButton).text.toString() })
        (radios.getChildAt(1) as RadioButton).performClick()
        idle()
        assertTrue(ok.isEnabled)
        tapAndWait(account, R.id.positive_button) { account.isFinishing }

        val dao = DatabaseUtils(context)
        // Both device accounts are registered, not only the picked one, while only the picked
        // account is stored as the last signed in.
        listOf(first, second).forEach { assertNotNull(dao.findUserByEmail(it).getNow()) }
        assertEquals(second, SettingsUtils.getLastSignedInEmail(context))
        val main = follow(account)
        // MainActivity opens for the picked account and does not hand over again.
        assertEquals(second to false, (main as MainActivity).account to main.isFinishing)
        // A second launch goes straight to the main screen once the caution and the account are
        // done.
        val again = launch()
        assertTrue(again is MainActivity && !again.isFinishing)
    }

    /** Two old lists for the picked account become two fetches; the old file becomes .bak. */
    @Test
    fun migrationCopiesTheOldListsThenTheAccountPageFollows() {
        SettingsUtils.acceptCaution(context)
        // Two rows: at 1000 the list [p1, p2], and at 2000 the list [p3, p1, p2]. The order of a
        // list becomes its ranks.
        oldDatabase("""[{"id":"p1","photo_url":"u1"},{"id":"p2","photo_url":"u2"}]""" to 1000L,
                """[{"id":"p3","photo_url":"u3"},{"id":"p1","photo_url":"u1"},{"id":"p2","photo_url":"u2"}]""" to 2000L)
        val migration = launch()
        assertTrue(page(migration) is DBMigrationFragment)
        val no = migration.findViewById(R.id.negative_button) as Button
        assertEquals(View.VISIBLE to "No thanks", no.visibility to no.text.toString())
        assertFalse((migration.findViewById(R.id.positive_button) as Button).isEnabled)
        // Picks the first account, which receives the old lists.
        pick(migration, 0)
        tapAndWait(migration, R.id.positive_button) { migration.isFinishing }

        val dao = DatabaseUtils(context)
        val fetches = dao.findAllHistories(first).getNow().map { dao.getMigiueById(it.iycId).getNow()!! }
        // Read newest first, so the 2000 fetch leads with p3 at rank 1, p1 at rank 2 and p2 at
        // rank 3.
        assertEquals(listOf(2000L, 1000L), fetches.map { it.fetchedTime.time })
        assertEquals(listOf(listOf("p3" to 1, "p1" to 2, "p2" to 3), listOf("p1" to 1, "p2" to 2)),
                fetches.map { f -> f.list.map { it.plusId to it.rank } })
        assertFalse(oldDb.exists())
        // The old file is renamed rather than deleted.
        assertTrue(File(oldDb.path + ".bak").exists())
        assertTrue(page(follow(migration)) is AccountFragment)
    }

    /** "No thanks" is remembered: the next start shows the account page and the old file stays. */
    @Test
    fun decliningTheMigrationIsRemembered() {
        SettingsUtils.acceptCaution(context)
        oldDatabase("""[{"id":"p1","photo_url":"u1"}]""" to 1000L)
        val migration = launch()
        tapAndWait(migration, R.id.negative_button) { migration.isFinishing }
        // Declining is stored, so the later launch below skips the migration page even though the
        // old file is still there.
        assertTrue(SettingsUtils.isDBMigrationDeclined(context))
        assertTrue(page(follow(migration)) is AccountFragment)
        assertTrue(page(launch()) is AccountFragment)
        assertTrue(oldDb.exists())
    }

    /** A row that is not JSON: "migration failed", only "No thanks" left, the old file kept. */
    @Test
    fun brokenOldDatabaseShowsMigrationFailed() {
        SettingsUtils.acceptCaution(context)
        // A valid row followed by a row that is not JSON.
        oldDatabase("""[{"id":"p1","photo_url":"u1"}]""" to 1000L, "not json" to 2000L)
        val migration = launch()
        pick(migration, 0)
        tapAndWait(migration, R.id.positive_button) { shows(migration, "Migration failed.") }
        // After the failure, only "No thanks" stays enabled, and the page stays open.
        assertFalse((migration.findViewById(R.id.positive_button) as Button).isEnabled)
        assertTrue((migration.findViewById(R.id.negative_button) as Button).isEnabled)
        assertFalse(migration.isFinishing)
        assertTrue(oldDb.exists())
        // The failure is also written to the app's error log.
        assertTrue(File(context.filesDir, "logs/error.log").length() > 0)
    }

    /** Registration that cannot write the database: snackbar, OK enabled again, nothing remembered. */
    @Test
    fun failedRegistrationShowsSnackbarAndEnablesOkAgain() {
        SettingsUtils.acceptCaution(context)
        // A directory at the database file's path keeps the database from being opened, which
        // makes the registration fail.
        File(DatabaseUtils.getDatabasePath(context)).mkdirs()
        val account = launch()
        pick(account, 1)
        tapAndWait(account, R.id.positive_button) { shows(account, "Failed to register the accounts.") }
        assertTrue((account.findViewById(R.id.positive_button) as Button).isEnabled)
        assertFalse(account.isFinishing)
        // No email is stored after the failed registration.
        assertEquals("", SettingsUtils.getLastSignedInEmail(context))
        assertTrue(File(context.filesDir, "logs/error.log").length() > 0)
    }

    /**
     * Builds the old-format database: a json_table of (json, update_date) rows at schema version
     * 1, one row per saved list with its time.
     */
    private fun oldDatabase(vararg rows: Pair<String, Long>) {
        oldDb.parentFile!!.mkdirs()
        val db = SQLiteDatabase.openOrCreateDatabase(oldDb, null)
        db.execSQL("CREATE TABLE json_table (json TEXT, update_date INTEGER)")
        rows.forEach { db.execSQL("INSERT INTO json_table VALUES (?, ?)", arrayOf(it.first, it.second)) }
        db.version = 1
        db.close()
    }

    private fun start(intent: Intent): Activity {
        // The class comes from the intent's component, so any activity the app starts can be built
        // here.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }.get()
    }

    /** Starts an activity as the host does, following MainActivity's hand-over. */
    private fun open(intent: Intent): Activity {
        val activity = start(intent)
        // A MainActivity that finishes during setup has handed over to another activity, so that
        // activity is opened instead.
        return if (activity is MainActivity && activity.isFinishing) follow(activity) else activity
    }

    /**
     * Takes the next intent that the given activity started and opens it the same way.
     */
    private fun follow(from: Activity) = open(shadowOf(from).nextStartedActivity)

    private fun launch() = open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)

    /**
     * Every first-start page is a fragment in announce_content of AnnounceActivity, so this works
     * only for activities of that type.
     */
    private fun page(activity: Activity): Fragment? =
            (activity as AnnounceActivity).supportFragmentManager.findFragmentById(R.id.announce_content)

    private fun pick(activity: Activity, index: Int) {
        (activity.findViewById(R.id.announce_account_list) as RadioGroup).getChildAt(index).performClick()
        idle()
    }

    private fun tapAndWait(activity: Activity, button: Int, done: () -> Boolean) {
        (activity.findViewById(button) as Button).performClick()
        // Uses wall-clock time, not looper time, because the work runs off the main thread. The
        // loop idles, sleeps 20 ms and fails with "timed out" after 10 seconds.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    private fun shows(activity: Activity, text: String): Boolean {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.isNotEmpty()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
