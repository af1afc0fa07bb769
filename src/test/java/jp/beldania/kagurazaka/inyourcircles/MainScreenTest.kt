/*
 * MainScreen is shared setup: it signs the user in as the start pages would, stores fetch results,
 * starts MainActivity and polls the main looper until a condition holds (HomeTest uses it too).
 * MainScreenTest uses it to walk the drawer through each section and on to Settings. It checks
 * that the drawer header loads name, profile and cover from a local HTTP server and keeps them
 * after recreate. It also checks that with nothing listening on the port, the header keeps its
 * placeholder drawables and an error is logged.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable
import com.sun.net.httpserver.HttpServer
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.activities.SettingsActivity
import jp.beldania.kagurazaka.inyourcircles.database.DatabaseUtils
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailsFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.DonateFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.HistoryFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.HomeFragment
import jp.beldania.kagurazaka.inyourcircles.models.Migiue
import jp.beldania.kagurazaka.inyourcircles.models.RankedPlusUser
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.execute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.Date

/** The signed-in user as the app leaves them after the start pages; fetches stored as the fetch job stores them. */
object MainScreen {
    const val EMAIL = "you@example.com"
    /**
     * Both are getters, so every use sees the current test's application and a new DatabaseUtils
     * for it.
     */
    val context get() = RuntimeEnvironment.getApplication()
    val dao get() = DatabaseUtils(context)

    fun signUp() {
        // The account type "com.google" is how the account is registered in the shadow
        // AccountManager.
        shadowOf(AccountManager.get(context)).addAccount(Account(EMAIL, "com.google"))
        SettingsUtils.acceptCaution(context)
        SettingsUtils.setLastSignedInEmail(context, EMAIL)
        // execute() runs the registration the DAO returns.
        dao.registerUsers(listOf(User.createFromEmail(EMAIL))).execute()
    }

    fun fetch(time: Long, vararg plusIds: String) {
        // fetch(1000, "a", "b") stores a at rank 1 and b at rank 2 with time 1000, then records
        // 1000 as the last fetch time.
        val list = plusIds.mapIndexed { i, id -> RankedPlusUser(id, i + 1) }
        dao.registerMigiue(Migiue(User.createFromEmail(EMAIL), list, Date(time))).execute()
        SettingsUtils.setLastFetchTime(context, EMAIL, time)
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible.
     */
    fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Runs the main looper and draws [activity]'s frames (animations step on draws) until [condition] holds. */
    fun waitFor(activity: Activity? = null, condition: () -> Boolean) {
        // A 10-second deadline; past it the assertion fails with "timed out".
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Advances the main looper's clock by 5 ms and runs what falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5))
            // Drawing the decor view into a throwaway bitmap makes pending animations step, so
            // animation states can be awaited.
            activity?.window?.decorView?.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
            // Real sleeping gives background threads, such as network loads, time to progress.
            Thread.sleep(10)
        }
    }

    fun section(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    /** Taps the view showing [text], or its nearest clickable parent. */
    fun tap(root: View, text: String) {
        // findViewsWithText also matches parts of a text, so the exact text is filtered for below.
        val found = ArrayList<View>()
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        var view: View = found.first { (it as TextView).text.toString() == text }
        // Climbs until it reaches a clickable view; the found view needs a clickable ancestor, or
        // the cast of a non-View parent fails.
        while (!view.isClickable) view = view.parent as View
        // performClick returns true only when a click listener handled it.
        assertTrue(view.performClick())
    }
}

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Only one test starts a server, so tearDown stops it only if it was set.
     */
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        System.clearProperty("gms.plus.people.url")
    }

    @Test
    fun showsHomeAndTheDrawerSwitchesSections() {
        MainScreen.signUp()
        val main = MainScreen.start().get()
        assertTrue(MainScreen.section(main) is HomeFragment)

        val toolbar = main.findViewById(R.id.toolbar) as Toolbar
        val drawer = main.findViewById(R.id.drawer_layout) as DrawerLayout
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        // Passing the activity makes each poll draw it, so the drawer's opening animation
        // advances.
        MainScreen.waitFor(main) { drawer.isDrawerOpen(GravityCompat.START) }

        val nav = main.findViewById(R.id.navigation_view) as NavigationView
        // Home comes last, so the walk through the sections ends where it began.
        for ((item, section) in listOf("History" to HistoryFragment::class.java, "Details" to DetailsFragment::class.java,
                "Donate" to DonateFragment::class.java, "Home" to HomeFragment::class.java)) {
            MainScreen.tap(nav, item)
            MainScreen.waitFor { section.isInstance(MainScreen.section(main)) }
        }
        MainScreen.tap(nav, "Settings")
        // Settings opens an activity instead of replacing the section.
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signedInHeaderShowsTheProfileAndCoverPictures() {
        // Also stored in the field, so tearDown stops it.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also { server = it }
        val base = "http://127.0.0.1:${server.address.port}"
        // The people response supplies the display name and the profile and cover URLs; its empty
        // people list is irrelevant here.
        serve(server, "/people/${MainScreen.EMAIL}", """{"displayName": "You",
            "image": {"url": "$base/profile.png"}, "cover": {"coverPhoto": {"url": "$base/cover.png"}}, "people": []}""".toByteArray())
        serve(server, "/profile.png", png(Color.RED))
        serve(server, "/cover.png", png(Color.BLUE))
        // Started only after every path is registered.
        server.start()
        // Set before the activity starts, because the header is loaded while it starts.
        System.setProperty("gms.plus.people.url", "$base/people/")
        MainScreen.signUp()
        val controller = MainScreen.start()
        // Looked up on each call, because recreate replaces the activity.
        fun header() = (controller.get().findViewById(R.id.navigation_view) as NavigationView).getHeaderView(0)
        fun showsBoth() = colour(header().findViewById(R.id.header_profile_image) as ImageView) == Color.RED &&
                colour(header().findViewById(R.id.header_cover_image) as ImageView) == Color.BLUE
        MainScreen.waitFor { showsBoth() }
        assertEquals("You", (header().findViewById(R.id.header_name) as TextView).text.toString())
        val user = MainScreen.dao.findUserFromEmail(MainScreen.EMAIL)!!
        // The loaded profile is also saved to the user's database row.
        assertEquals(listOf("You", "$base/profile.png", "$base/cover.png"), listOf(user.name, user.profileImageUrl, user.coverImageUrl))

        // Re-created (rotated), the main screen keeps its sign-in fragment and still shows the pictures.
        controller.recreate()
        MainScreen.waitFor { showsBoth() }
    }

    @Test
    fun withTheServerDownTheHeaderKeepsItsPlaceholders() {
        // Binds a free loopback port and releases it at once, so requests to it find nothing
        // listening.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("gms.plus.people.url", "http://127.0.0.1:$port/people/")
        MainScreen.signUp()
        val main = MainScreen.start().get()
        val log = java.io.File(main.filesDir, "logs/error.log")
        // The error log file appears once the failed header request has been handled.
        MainScreen.waitFor { log.exists() }

        val header = (main.findViewById(R.id.navigation_view) as NavigationView).getHeaderView(0)
        val profile = header.findViewById(R.id.header_profile_image) as ImageView
        assertEquals(R.drawable.placeholder_profile, shadowOf(profile.drawable).createdFromResId)
        val cover = header.findViewById(R.id.header_cover_image) as ImageView
        assertEquals(R.drawable.placeholder_cover, shadowOf(cover.drawable).createdFromResId)
        // The user's name stays empty after the failed load.
        assertEquals("", MainScreen.dao.findUserFromEmail(MainScreen.EMAIL)!!.name)
    }

    /**
     * Each path gets its own handler; closing the response body ends the exchange.
     */
    private fun serve(server: HttpServer, path: String, body: ByteArray) = server.createContext(path) {
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }

    private fun png(color: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /**
     * Null until a GlideBitmapDrawable is shown; current looks inside a drawable that wraps
     * others, and pixel (0, 0) suffices because the PNGs are a single colour.
     */
    private fun colour(view: ImageView) = (view.drawable?.current as? GlideBitmapDrawable)?.bitmap?.getPixel(0, 0)
}
