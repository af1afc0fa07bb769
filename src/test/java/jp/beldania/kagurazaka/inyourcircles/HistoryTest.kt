/*
 * Tests the History section and the history editor activity. The first test stores three fetches,
 * checks that History lists them newest first and follows a tap to Home. It then drives the
 * editor's check, uncheck and delete steps, including a deletion that fails in the database. The
 * second test calls HistoryEditAdapter directly to pin down how context-menu item ids select
 * ranges of entries. Rows are read from the RecyclerView's laid-out children, so the lists must be
 * short enough for every row to be attached.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.app.AlertDialog
import android.content.DialogInterface
import android.database.sqlite.SQLiteFullException
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import jp.beldania.kagurazaka.inyourcircles.activities.HistoryEditActivity
import jp.beldania.kagurazaka.inyourcircles.fragments.HistoryFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.HomeFragment
import jp.beldania.kagurazaka.inyourcircles.models.HistoryWithStringDate
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.utils.Utils
import jp.beldania.kagurazaka.inyourcircles.views.adapters.HistoryEditAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val times = listOf(1400000000000L, 1410000000000L, 1420000000000L)

    /**
     * Uses childCount, the rows laid out now, not the adapter's item count.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }
    private fun button(list: RecyclerView, i: Int) = rows(list)[i].findViewById<Button>(R.id.history_button)
    private fun dates(list: RecyclerView) = rows(list).indices.map { button(list, it).text.toString() }
    private fun checks(list: RecyclerView) = rows(list).map { (it.findViewById(R.id.delete_checkbox) as CheckBox).isChecked }
    private fun shows(view: View, text: String) = ArrayList<View>().also { view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun historyListsFetchesAndTheEditorDeletesCheckedOnes() {
        MainScreen.signUp()
        // Each fetch holds one plus id named after its time.
        times.forEach { MainScreen.fetch(it, "#$it") }
        // The ids come back newest first, so ids[2] is the oldest fetch.
        val ids = MainScreen.dao.execFindAllHistories(MainScreen.EMAIL).map { it.iycId }
        val controller = MainScreen.start()
        val main = controller.get()
        val nav = main.findViewById(R.id.navigation_view) as NavigationView
        fun history() = (MainScreen.section(main) as? HistoryFragment)?.recyclerView
        MainScreen.tap(nav, "History")
        MainScreen.waitFor { history()?.childCount == 3 }
        val newestFirst = times.reversed().map { Utils.getDateText(main, it) }
        assertEquals(newestFirst, dates(history()!!))

        // Tapping the oldest fetch shows Home compared against it.
        rows(history()!!)[2].performClick()
        MainScreen.waitFor { MainScreen.section(main) is HomeFragment }
        // diffTargetId holds the id of the tapped row, here the oldest fetch.
        assertEquals(ids[2], (MainScreen.section(main) as HomeFragment).diffTargetId)

        MainScreen.tap(nav, "History")
        MainScreen.waitFor { history()?.childCount == 3 }
        (MainScreen.section(main) as HistoryFragment).fab.performClick()
        // Main is paused and stopped while the editor is in front, as on a device; restarting it
        // at the end makes History load again.
        controller.pause().stop()
        val editor = Robolectric.buildActivity(HistoryEditActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = editor.recyclerView
        MainScreen.waitFor { list.childCount == 3 }
        assertEquals(newestFirst, dates(list))

        editor.fab.performClick()
        // Deleting with nothing checked only shows a message.
        MainScreen.waitFor { shows(editor.rootLayout, "Nothing is checked.") }

        // "Check this and older" from the first entry's context menu checks all three; "Uncheck all" clears them.
        button(list, 0).performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds the menu entry by its text rather than by its position.
        menu.listView.performItemClick(null, (0 until menu.listView.count).first { menu.listView.adapter.getItem(it).toString() == "Check this and older" }, 0)
        MainScreen.waitFor { checks(list) == listOf(true, true, true) }
        shadowOf(editor).clickMenuItem(R.id.menu_uncheck_all)
        MainScreen.waitFor { checks(list) == listOf(false, false, false) }

        // Check the two newest: Cancel deletes nothing, OK deletes them.
        button(list, 0).performClick()
        button(list, 1).performClick()
        editor.fab.performClick()
        MainScreen.waitFor { ShadowDialog.getLatestDialog() is android.support.v7.app.AlertDialog }
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        MainScreen.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        // Cancel leaves all three fetches stored.
        assertEquals(3, MainScreen.dao.execFindAllHistories(MainScreen.EMAIL).size)
        // A deletion that fails in the database is reported, and a later one still runs.
        val dao = editor.migiueDao
        // Delegates every MigiueDao call to the real dao except deleteHistories, which fails with
        // a SQLiteFullException.
        editor.migiueDao = object : MigiueDao by dao {
            override fun deleteHistories(idList: List<Long>) = Observable.error<Boolean?>(SQLiteFullException())
        }
        editor.fab.performClick()
        MainScreen.waitFor { ShadowDialog.getLatestDialog().isShowing }
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the failure, the checks are cleared, so the next deletion has to check the rows
        // again.
        MainScreen.waitFor { shows(editor.rootLayout, "Failed to delete.") && checks(list) == listOf(false, false, false) }
        editor.migiueDao = dao
        button(list, 0).performClick()
        button(list, 1).performClick()
        editor.fab.performClick()
        MainScreen.waitFor { ShadowDialog.getLatestDialog().isShowing }
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        MainScreen.waitFor { list.childCount == 1 && shows(editor.rootLayout, "Deleted.") }
        // Only the oldest fetch remains.
        assertEquals(listOf(ids[2]), MainScreen.dao.execFindAllHistories(MainScreen.EMAIL).map { it.iycId })
        assertEquals(listOf(newestFirst[2]), dates(list))

        editor.finish()
        // History must show the deletion made in the editor once main is back in front.
        controller.restart().resume()
        MainScreen.waitFor { history()!!.childCount == 1 }
        assertEquals(listOf(newestFirst[2]), dates(history()!!))
    }

    @Test
    fun checkNewerAndOlderRule() {
        // Entries are newest first; the context menu of entry p carries -(p + 1) for "newer" and p + 1 for "older".
        val adapter = HistoryEditAdapter((1L..4L).map { HistoryWithStringDate(it, "$it") })
        // Clears all checks first, so each result shows only what one menu item checks.
        fun after(itemId: Int): List<Boolean> {
            adapter.uncheckAll()
            adapter.handleOnContextMenuClick(RoboMenuItem(itemId))
            return adapter.list.map { it.checked }
        }
        // -3 is "newer" for entry 2, which checks entries 0 to 2; 3 is "older" for entry 2, which
        // checks entries 2 and 3.
        assertEquals(listOf(true, true, true, false), after(-3))
        assertEquals(listOf(false, false, true, true), after(3))
        // -4 and 4 refer to the last entry, p = 3: "newer" checks everything, and "older" checks
        // only that entry.
        assertEquals(listOf(true, true, true, true), after(-4))
        assertEquals(listOf(false, false, false, true), after(4))
        // 5 points past the four entries, so nothing is checked.
        assertEquals(listOf(false, false, false, false), after(5))
    }
}
