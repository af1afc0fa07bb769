/*
 * Drives SettingsActivity under Robolectric: switches and the fixed phrase kept across reopening,
 * Dropbox sign-in, backup and restore, the licence dialog, and the error log revealed by taps on
 * the version title. The system property dropbox.root points at a temporary directory per test,
 * which is where backups land and where restores are read from. open() destroys and rebuilds the
 * activity, which checks that settings were stored rather than only shown. tap and confirm run the
 * main looper after clicking, so results are visible to the next assertion; assertSnackbar waits
 * for a text and then lets the snackbar expire, so that a later call cannot read the old one.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.dropbox.client2.DropboxAPI
import com.dropbox.client2.DropboxAPI.Entry
import com.dropbox.client2.android.AndroidAuthSession
import com.dropbox.client2.exception.DropboxException
import jp.beldania.kagurazaka.inyourcircles.activities.SettingsActivity
import jp.beldania.kagurazaka.inyourcircles.database.DatabaseUtils
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.execute
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for every test, so each test has its own empty directory.
     */
    private val dropbox = Files.createTempDirectory("dropbox").toFile()
    private var controller: ActivityController<SettingsActivity>? = null
    /**
     * Fails until open() has been called.
     */
    private val s: SettingsActivity get() = controller!!.get()

    @Before
    fun setUp() {
        // Set before any activity opens.
        System.setProperty("dropbox.root", dropbox.path)
    }

    @After
    fun tearDown() {
        // Safe calls, because a test may end without opening the screen.
        controller?.pause()?.stop()?.destroy()
        System.clearProperty("dropbox.root")
        dropbox.deleteRecursively()
    }

    /** Leaves the settings screen if it is open and opens it again. */
    private fun open() {
        controller?.pause()?.stop()?.destroy()
        controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun switch(id: Int) = s.findViewById(id) as Switch

    private fun tap(id: Int) {
        (s.findViewById(id) as View).performClick()
        idle()
    }

    /** Waits (up to 10 s) for the snackbar to say [text], then lets it time out. */
    private fun assertSnackbar(text: String) {
        var shown: String? = null
        // Each pass advances the looper 20 ms and sleeps 20 ms, for at most 501 passes.
        for (i in 0..500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            shown = (s.findViewById(R.id.snackbar_text) as TextView?)?.text?.toString()
            if (shown == text) break
            Thread.sleep(20)
        }
        assertEquals(text, shown)
        // Five seconds of looper time let the snackbar expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    /** Taps the button and OK in the confirmation it opens. */
    private fun confirm(id: Int) {
        tap(id)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun switchesAndThePhraseAreSavedAndShownOnReturn() {
        open()
        // Both header switches start checked.
        assertTrue(switch(R.id.use_migiue_header_switch).isChecked && switch(R.id.show_header_detail_switch).isChecked)
        tap(R.id.use_migiue_header_switch)
        // Turning the header off also unchecks and disables the detail switch.
        assertFalse(switch(R.id.show_header_detail_switch).isChecked || switch(R.id.show_header_detail_switch).isEnabled)
        tap(R.id.gif_anime_switch)
        // Reopening shows the stored values, not the ones left on the destroyed screen.
        open()
        assertFalse(switch(R.id.use_migiue_header_switch).isChecked || switch(R.id.gif_anime_switch).isChecked)
        assertFalse(switch(R.id.show_header_detail_switch).isChecked || switch(R.id.show_header_detail_switch).isEnabled)
        tap(R.id.use_migiue_header_switch)
        tap(R.id.show_header_detail_switch)
        tap(R.id.gif_anime_switch)
        open()
        assertTrue(switch(R.id.use_migiue_header_switch).isChecked && switch(R.id.show_header_detail_switch).isChecked)
        assertTrue(switch(R.id.show_header_detail_switch).isEnabled && switch(R.id.gif_anime_switch).isChecked)

        // The phrase defaults to "#InYourCircles", the same text HomeTest finds in the share
        // intent.
        tap(R.id.fixed_phrase_button)
        val edit = s.findViewById(R.id.fixed_phrase_edit) as EditText
        assertEquals("#InYourCircles", edit.text.toString())
        edit.setText("first")
        tap(R.id.ok_button)
        // OK saves "first" and closes the dialog.
        assertNull(s.findViewById(R.id.fixed_phrase_edit))
        tap(R.id.fixed_phrase_button)
        (s.findViewById(R.id.fixed_phrase_edit) as EditText).setText("second")
        // Cancel closes the dialog and discards "second", as the reopened dialog shows.
        tap(R.id.cancel_button)
        open()
        tap(R.id.fixed_phrase_button)
        assertEquals("first", (s.findViewById(R.id.fixed_phrase_edit) as EditText).text.toString())
    }

    @Test
    fun dropboxSignsInBacksUpAndRestores() {
        val dao = DatabaseUtils(app)
        // User a, signed in, with fetch time 1000, which the restore is expected to reset.
        dao.registerUsers(listOf(User.createFromEmail("a@example.com"))).execute()
        SettingsUtils.setLastSignedInEmail(app, "a@example.com")
        SettingsUtils.setLastFetchTime(app, "a@example.com", 1000L)
        open()
        // Before Dropbox is in use, backing up and automatic backup are disabled.
        assertFalse((s.findViewById(R.id.backup_dropbox_now_button) as Button).isEnabled || switch(R.id.auto_backup_switch).isEnabled)
        // Turning Dropbox on starts the sign-in activity.
        tap(R.id.use_dropbox_switch)
        // Android's part: the sign-in screen that the app asked for runs, then Settings resumes.
        val signIn = shadowOf(s).nextStartedActivity
        controller!!.pause()
        // The sign-in activity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(Class.forName(signIn.component!!.className) as Class<Activity>, signIn).setup().get().isFinishing)
        controller!!.resume()
        assertSnackbar("Signed in to Dropbox.")
        open()
        // Signing in also turns automatic backup on.
        assertTrue(switch(R.id.use_dropbox_switch).isChecked && switch(R.id.auto_backup_switch).isChecked)
        assertTrue((s.findViewById(R.id.restore_dropbox_now_button) as Button).isEnabled && s.dropboxManager.isAuthenticated)

        val database = File(DatabaseUtils.getDatabasePath(app))
        val backup = database.readBytes()
        // A backup copies the database file byte for byte into the Dropbox directory.
        confirm(R.id.backup_dropbox_now_button)
        assertSnackbar("Backed up.")
        assertArrayEquals(backup, File(dropbox, Constants.DROPBOX_BACKUP_FILE_PATH).readBytes())

        // Changing the database makes the restore observable.
        dao.registerUsers(listOf(User.createFromEmail("b@example.com"))).execute()
        assertFalse(backup.contentEquals(database.readBytes()))
        confirm(R.id.restore_dropbox_now_button)
        assertSnackbar("Restored.")
        assertArrayEquals(backup, database.readBytes())
        // Restore brings back the backed-up file: user b is gone and the fetch time is back to -1.
        assertNull(dao.findUserByEmail("b@example.com").toBlocking().single())
        assertEquals(-1L, SettingsUtils.getLastFetchTime(app, "a@example.com"))

        // A cut connection: the backup throws and a download breaks off, leaving no part behind;
        // the next backup still runs.
        val api = s.dropboxManager.api
        // The replacement API fails both ways: putFile throws, and getFile writes one byte before
        // throwing.
        s.dropboxManager.api = object : DropboxAPI<AndroidAuthSession>(api.session) {
            override fun putFile(path: String?, input: InputStream?, length: Long, parentRev: String?, autoRename: Boolean, listener: Any?) = throw IllegalStateException("cut")
            override fun getFile(path: String?, rev: String?, output: OutputStream, listener: Any?): Entry {
                output.write(1)
                throw DropboxException("cut")
            }
        }
        confirm(R.id.backup_dropbox_now_button)
        assertSnackbar("Backup failed.")
        val fresh = File(app.filesDir, "fresh.db")
        // forceDownload reports failure and leaves no file behind, even though a byte was written.
        assertFalse(s.dropboxManager.forceDownload(fresh.path, Constants.DROPBOX_BACKUP_FILE_PATH) || fresh.exists())
        // The real API comes back, so the next backup succeeds.
        s.dropboxManager.api = api
        confirm(R.id.backup_dropbox_now_button)
        assertSnackbar("Backed up.")

        // With the backup file gone, the restore fails and the database is left unchanged.
        dropbox.listFiles()!!.forEach { it.delete() }
        confirm(R.id.restore_dropbox_now_button)
        assertSnackbar("Restore failed.")
        assertArrayEquals(backup, database.readBytes())

        // Turning Dropbox off signs out, turns automatic backup off and disables backing up.
        tap(R.id.use_dropbox_switch)
        assertFalse(switch(R.id.auto_backup_switch).isChecked || s.dropboxManager.isAuthenticated)
        assertFalse((s.findViewById(R.id.backup_dropbox_now_button) as Button).isEnabled)
    }

    @Test
    fun licencesVersionAndTheHiddenErrorLog() {
        open()
        tap(R.id.oss_license_button)
        // The licence dialog loads the bundled asset, which contains the Apache License text.
        assertEquals("file:///android_asset/licenses.html", shadowOf(s.findViewById(R.id.license_html) as WebView).lastLoadedUrl)
        assertTrue(app.assets.open("licenses.html").reader().readText().contains("Apache License"))
        tap(R.id.ok_button)
        assertNull(s.findViewById(R.id.license_html))
        assertEquals(BuildConfig.VERSION_NAME, (s.findViewById(R.id.version_name) as TextView).text.toString())

        // Bursts of quick taps on the version title; a new screen before six taps.
        for (taps in listOf(4, 5, 0, 6)) {
            if (taps == 0) open()
            repeat(taps) { (s.findViewById(R.id.version_title) as View).performClick() }
            val logButtons = s.findViewById(R.id.error_log_container) as View
            // The burst ends 250 ms after the last tap; a hidden result is taken after 600 ms.
            val end = System.currentTimeMillis() + if (taps > 4) 10000 else 600
            while (System.currentTimeMillis() < end && logButtons.visibility != View.VISIBLE) {
                idle()
                Thread.sleep(20)
            }
            assertEquals(taps > 4, logButtons.visibility == View.VISIBLE)
        }

        // Writes an error that the log view must then show.
        s.errorLogUtils.writeErrorLog(IllegalStateException("disk on fire"))
        tap(R.id.show_error_log_button)
        assertTrue((s.findViewById(R.id.log_edit_text) as EditText).text.contains("disk on fire"))
        // Rotated while open, the log still closes with OK.
        controller!!.recreate()
        tap(R.id.ok_button)
        assertNull(s.findViewById(R.id.log_edit_text))
        tap(R.id.clear_error_log_button)
        // After clearing, the log shows an empty text.
        assertSnackbar("The error log is cleared.")
        tap(R.id.show_error_log_button)
        assertEquals("", (s.findViewById(R.id.log_edit_text) as EditText).text.toString())
    }
}
