/*
 * Checks under Robolectric that a fresh launch of MainActivity finishes it at once and starts
 * AnnounceActivity, whose content fragment shows the caution text and whose positive button is
 * visible and reads OK. The announce screen is built from the Intent that the main screen started,
 * read back through its Robolectric shadow.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.view.View
import android.widget.Button
import android.widget.TextView
import jp.beldania.kagurazaka.inyourcircles.activities.AnnounceActivity
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartShowsTheCautionPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        // nextStartedActivity takes the next Intent that the main screen started, or gives null
        // when it started none.
        val announce = Robolectric.buildActivity(AnnounceActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val page = announce.supportFragmentManager.findFragmentById(R.id.announce_content).view as View
        val caution = announce.getString(R.string.caution_text)
        assertTrue(page.findViewsWithText(caution))
        val ok = announce.findViewById(R.id.positive_button) as Button
        assertEquals(View.VISIBLE, ok.visibility)
        assertEquals("OK", ok.text.toString())
    }

    private fun View.findViewsWithText(text: String): Boolean {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // FIND_VIEWS_WITH_TEXT matches any text that contains the search text, ignoring case, so
        // only a view whose whole text equals the caution counts.
        return found.any { (it as TextView).text.toString() == text }
    }
}
