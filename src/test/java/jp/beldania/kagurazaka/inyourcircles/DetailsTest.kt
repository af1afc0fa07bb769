/*
 * Drives the Details section of MainActivity: two fetches are stored for a signed-up user, Details
 * is opened at a rank, and the test reads the text of the page the pager shows. That page lists
 * the rank of one person in every fetch, one line per fetch time. The MainScreen helpers set up
 * the user and the fetches, start the activity and poll until a condition holds, because the pages
 * load asynchronously.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.support.design.widget.NavigationView
import android.view.View
import android.widget.TextView
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailsFragment
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    private val t1 = 1400000000000L
    private val t2 = 1410000000000L

    private fun details(main: MainActivity) = MainScreen.section(main) as? DetailsFragment

    /** The text of the page the pager shows. */
    private fun currentPage(main: MainActivity): String? {
        // Only a DetailFragment that is added and marked visible by the pager counts. singleOrNull
        // gives null while none or more than one qualify, so waitFor keeps polling until exactly
        // one page is shown.
        val page = details(main)?.childFragmentManager?.fragments.orEmpty().filterIsInstance<DetailFragment>().singleOrNull { it.isAdded && it.userVisibleHint } ?: return null
        return (page.view?.findViewById(R.id.ranking_text) as TextView?)?.text?.toString()
    }

    /**
     * Each line is the formatted fetch time, two spaces, and the rank text, such as "#1" or "out
     * of the ranking".
     */
    private fun line(time: Long, rank: String) = Utils.getDateText(MainScreen.context, time) + "  " + rank

    private fun openDetailsAtRank2(): ActivityController<MainActivity> {
        MainScreen.signUp()
        MainScreen.fetch(t1, "A", "B", "C")
        MainScreen.fetch(t2, "B", "A", "D")
        val controller = MainScreen.start()
        val main = controller.get()
        // Rank 2 of the last fetch (t2: B, A, D) is A. A was #1 at t1 and #2 at t2, which gives
        // the two expected lines.
        RxBus.send(MainActivity.SwitchSectionEvent(MainActivity.Section.DETAILS, DetailsFragment.createArgs(MainScreen.EMAIL, 2)))
        MainScreen.waitFor(main) { currentPage(main) == line(t1, "#1") + "\n" + line(t2, "#2") }
        return controller
    }

    @Test
    fun detailsShowEachPersonsRankInEveryFetch() {
        val main = openDetailsAtRank2().get()
        val tabs = details(main)!!.tabs
        assertEquals(listOf("#1", "#2", "#3"), (0 until tabs.tabCount).map { "${tabs.getTabAt(it)!!.text}" })
        // Pager index 1 is the tab #2, matching the rank the section was opened with.
        assertEquals(1, details(main)!!.viewPager.currentItem)

        // Tab #3 is D from the last fetch. D was not in the t1 fetch, so its first line reads "out
        // of the ranking".
        tabs.getTabAt(2)!!.select()
        MainScreen.waitFor(main) { currentPage(main) == line(t1, "out of the ranking") + "\n" + line(t2, "#3") }

        // Leaving Details leaves none of its pages behind.
        MainScreen.tap(main.findViewById(R.id.navigation_view) as NavigationView, "Home")
        MainScreen.waitFor { MainScreen.section(main) !is DetailsFragment }
        assertEquals(emptyList<DetailFragment>(), main.supportFragmentManager.fragments.filterIsInstance<DetailFragment>())
    }

    @Test
    fun theShownRankIsKeptAcrossRecreation() {
        val controller = openDetailsAtRank2()
        details(controller.get())!!.tabs.getTabAt(2)!!.select()
        val dPage = line(t1, "out of the ranking") + "\n" + line(t2, "#3")
        MainScreen.waitFor(controller.get()) { currentPage(controller.get()) == dPage }
        // Recreation rebuilds the activity and its fragments. Getting the same page text and pager
        // index 2 back shows that the selected rank is restored rather than reset to rank 2.
        controller.recreate()
        MainScreen.waitFor(controller.get()) { currentPage(controller.get()) == dPage }
        assertEquals(2, details(controller.get())!!.viewPager.currentItem)
    }

    @Test
    fun beforeAnyFetchTheEmptyViewShowsAndAMissingFetchShowsTheFailure() {
        MainScreen.signUp()
        val main = MainScreen.start().get()
        MainScreen.tap(main.findViewById(R.id.navigation_view) as NavigationView, "Details")
        MainScreen.waitFor { details(main)?.view != null }
        // With no fetch recorded yet, the empty container is shown and the details container is
        // hidden.
        assertEquals(View.VISIBLE, details(main)!!.noDetailsContainer.visibility)
        assertEquals(View.GONE, details(main)!!.detailsContainer.visibility)

        // A fetch time with no stored fetch (all deleted in the history editor) fails to load.
        SettingsUtils.setLastFetchTime(MainScreen.context, MainScreen.EMAIL, t1)
        MainScreen.tap(main.findViewById(R.id.navigation_view) as NavigationView, "Details")
        // Tapping Details again reloads the section so it reads the new last fetch time; the load
        // failure is reported as a toast.
        MainScreen.waitFor { ShadowToast.getTextOfLatestToast() == "Failed to load the details." }
    }
}
