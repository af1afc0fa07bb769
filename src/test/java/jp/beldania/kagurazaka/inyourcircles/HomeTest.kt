/*
 * Drives Home end to end under Robolectric, with a loopback HttpServer answering the people and
 * picture requests from the `served` map. setUp points the `gms.plus.people.url` property at that
 * server, collects every FetchMigiueEvent from RxBus, signs the user up and starts MainActivity.
 * Each test calls serve() to publish a people list with PNGs, then fetch() taps the fetch button
 * and runs the started IntentServiceUtils by hand until it stops itself, returning the single
 * event it posted. Assertions then read the saved pictures, the DAO, SettingsUtils and Home's
 * views, and share() decodes the PNG handed to the chooser. tearDown has to undo the activity,
 * subscription, server and system properties, because all of them outlive a test.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Environment
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import jp.beldania.kagurazaka.inyourcircles.MainScreen.waitFor
import jp.beldania.kagurazaka.inyourcircles.activities.MainActivity
import jp.beldania.kagurazaka.inyourcircles.fragments.DetailsFragment
import jp.beldania.kagurazaka.inyourcircles.fragments.HomeFragment
import jp.beldania.kagurazaka.inyourcircles.models.RankedPlusUser
import jp.beldania.kagurazaka.inyourcircles.rx.FetchMigiueEvent
import jp.beldania.kagurazaka.inyourcircles.rx.RxBus
import jp.beldania.kagurazaka.inyourcircles.utils.ErrorLogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.IntentServiceUtils
import jp.beldania.kagurazaka.inyourcircles.utils.MigiueUtils
import jp.beldania.kagurazaka.inyourcircles.utils.SettingsUtils
import jp.beldania.kagurazaka.inyourcircles.utils.Utils
import jp.beldania.kagurazaka.inyourcircles.utils.getNow
import org.junit.After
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import rx.Subscription

/** Fetch (IntentServiceUtils), Home and Share, with people and pictures served from 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private val email = MainScreen.EMAIL
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Request path to response body; a path with no entry answers 404, so removing an entry makes
     * that download or people request fail.
     */
    private val served = ConcurrentHashMap<String, ByteArray>()
    /**
     * Appended from whichever thread posts to RxBus and read from the test thread, hence the
     * copy-on-write list; fetch() compares its size before and after.
     */
    private val events = CopyOnWriteArrayList<FetchMigiueEvent>()
    /**
     * Every query string the server receives, so tests can check the picture size the app asks for
     * rather than the one in the served URL.
     */
    private val queries = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer
    private lateinit var base: String
    private lateinit var bus: Subscription
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, read back below; backlog 0 takes the system
        // default.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = served[ex.requestURI.path]
                // Recorded before responding, so the query is in the list by the time the client
                // has the body.
                ex.requestURI.query?.let { queries.add(it) }
                // A length of -1 sends headers with no body, which is how the 404 is answered.
                ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                body?.let { ex.responseBody.write(it) }
                // Closing ends the exchange; the client waits for the end of the response until
                // then.
                ex.close()
            }
            start()
        }
        base = "http://127.0.0.1:${server.address.port}"
        // serve() registers the people list at this prefix followed by the email, so that is the
        // URL the app requests.
        System.setProperty("gms.plus.people.url", "$base/people/")
        // Only fetch results are kept; the subscription is held so tearDown can stop it adding
        // events from later tests.
        bus = RxBus.asObservable().subscribe { if (it is FetchMigiueEvent) events.add(it) }
        // Sign-up has to come first, so that MainActivity starts signed in and shows Home in its
        // container.
        MainScreen.signUp()
        main = MainScreen.start()
    }

    @After
    fun tearDown() {
        // The activity goes through pause, stop and destroy before the bus subscription and server
        // it may still use go away.
        main.pause().stop().destroy()
        bus.unsubscribe()
        server.stop(0)
        // System properties live for the whole JVM, so they are cleared here or the next test
        // would reach a stopped server or an old Dropbox directory.
        System.clearProperty("gms.plus.people.url")
        System.clearProperty("dropbox.root")
    }

    @Test
    fun fetchSavesPicturesStoresTheRankingAndNotifies() {
        assertEquals("Not fetched yet", home().lastUpdateText.text.toString())
        serve("a" to Color.RED, "b" to Color.BLUE, "c" to null)
        assertEquals(FetchMigiueEvent(true, "success"), fetch())
        waitFor { home().profileImageList[2].drawable != null }

        // (36, 36) is the middle of a 72-pixel saved picture.
        assertEquals(Color.RED, saved(1)!!.getPixel(36, 36))
        assertEquals(Color.BLUE, saved(2)!!.getPixel(36, 36))
        // A person without an image URL is saved with the app's default profile picture.
        assertTrue(saved(3)!!.sameAs(App.getComponent(context).defaultProfileBitmap))
        assertNull(saved(4))
        // Only the two people with pictures cause requests that carry a query, and each asks for
        // sz=72 although the served URL says sz=50.
        assertEquals(listOf("sz=72", "sz=72"), queries)
        val stored = home().migiueDao.getLastMigiueByEmail(email).getNow()!!
        assertEquals(listOf(RankedPlusUser("a", 1), RankedPlusUser("b", 2), RankedPlusUser("c", 3)), stored.list)
        assertEquals(3, SettingsUtils.getCountCircleMembers(context, email))
        val time = SettingsUtils.getLastFetchTime(context, email)
        // The stored ranking and the settings carry the same fetch time.
        assertEquals(stored.fetchedTime.time, time)
        // Home refreshed: the fetch time, three tiles, fetch enabled again
        assertEquals(Utils.getDateText(context, time), home().lastUpdateText.text.toString())
        assertEquals(null, home().profileImageList[3].drawable)
        assertTrue(home().fetchButton.isEnabled)
        // on screen: the header row, then rows of 10 square tiles
        val (p1, p2, p11) = listOf(0, 1, 10).map { home().profileImageList[it] }
        // Tile 2 starts where tile 1 ends and tile 11 starts below tile 1, so a row holds ten
        // tiles; the header ends where the first row starts.
        assertTrue(p1.width > 0 && p1.width == p1.height && p2.left == p1.right && p11.top == p1.bottom && home().migiueHeader.bottom == p1.top)

        // fetched again with auto backup on, while the user is away: rank 3's picture goes, the
        // database is backed up, the success notification stays
        val dropbox = Files.createTempDirectory("dropbox").toFile()
        System.setProperty("dropbox.root", dropbox.path)
        SettingsUtils.setIsAutoBackupUsed(context, true)
        serve("b" to Color.GREEN, "a" to Color.RED)
        // away = true pauses and stops MainActivity before the service runs.
        assertTrue(fetch(away = true).success)
        assertTrue(File(dropbox, Constants.DROPBOX_BACKUP_FILE_PATH).length() > 0)
        // Only two people remain, so the rank 3 file is removed.
        assertNull(saved(3))
        assertEquals(Color.GREEN, saved(1)!!.getPixel(36, 36))
        assertEquals(2, SettingsUtils.getCountCircleMembers(context, email))
        // After two successful fetches the notification list holds a single "Fetched" title.
        assertEquals(listOf("Fetched"), notificationTitles())
        main.start().resume()
        // the tiles shown before stay until the reload on resume arrives, so wait for the reloaded ones
        waitFor { home().profileImageList[0].drawable != null && home().profileImageList[2].drawable == null }
    }

    @Test
    fun failedFetchesAreReported() {
        serve("a" to Color.RED, "b" to Color.BLUE)
        served.remove("/img/b.png")
        // b's picture now answers 404 while the people list still loads.
        assertEquals(FetchMigiueEvent(false, "Failed to download images."), fetch())
        assertEquals("Fetching failed", home().lastUpdateText.text.toString())
        assertEquals(listOf("Fetching failed"), notificationTitles())
        assertTrue(ErrorLogUtils(context).getAllErrorLog().contains("Failed to download images."))
        // -1 means no fetch time was recorded, and no ranking was stored either.
        assertEquals(-1L, SettingsUtils.getLastFetchTime(context, email))
        assertNull(home().migiueDao.getLastMigiueByEmail(email).getNow())

        // The people list now answers 404 too, so the fetch fails earlier.
        served.remove("/people/$email")
        val event = fetch()
        assertFalse(event.success)
        // The message doubles as the assertion text, so a failure shows the whole message.
        assertTrue(event.message, event.message.endsWith("Failed to fetch circle members."))
        assertEquals("Fetching failed", home().lastUpdateText.text.toString())
        assertTrue(home().fetchButton.isEnabled)
    }

    @Test
    fun homeComparedWithAnEarlierFetchShowsRankChanges() {
        // One colour per id; x takes part only in the first fetch.
        val colors = mapOf("a" to Color.RED, "b" to Color.BLUE, "c" to Color.GREEN, "d" to Color.CYAN,
                "e" to Color.MAGENTA, "f" to Color.YELLOW, "x" to Color.DKGRAY)
        // simple dates
        SettingsUtils.setIsMigiueHeaderDetailShown(context, false)
        // First fetch ranks a, b, c, d, e, x as 1 to 6.
        serve(*"abcdex".map { "$it" to colors["$it"] }.toTypedArray())
        fetch()
        // The first fetch's id is kept so Home can be opened against it later.
        val firstId = home().migiueDao.getLastMigiueByEmail(email).getNow()!!.id
        // Second fetch ranks b, a, e, d, f, c as 1 to 6.
        serve(*"baedfc".map { "$it" to colors["$it"] }.toTypedArray())
        fetch()
        waitFor { home().profileImageList[5].drawable != null }
        "baedfc".forEachIndexed { i, id -> assertTrue(tile(i + 1).sameAs(solid(colors["$id"]!!))) }
        val leftArrow = App.getComponent(context).leftArrowBitmap
        // With no comparison, the point where the header draws its left arrow is plain grey; after
        // the History switch below, the same point shows the arrow bitmap.
        assertEquals(Color.parseColor("#9E9E9E"), header().getPixel(324 + leftArrow.width / 2, 4 + leftArrow.height / 2))

        // History opens Home against the first fetch
        RxBus.send(MainActivity.SwitchSectionEvent(MainActivity.Section.HOME, HomeFragment.createArgs(email, firstId)))
        // Waits until Home has taken the earlier fetch as its comparison target and redrawn six
        // tiles.
        waitFor { home().diffTargetId == firstId && home().profileImageList[5].drawable != null }
        // b +1 up, a -1 down, e 5 -> 3, d unchanged, f new, c 3 -> 6
        listOf(1, -1, 2, 0, 999, -3).forEachIndexed { i, diff ->
            val expected = MigiueUtils.createDiffBitmap(context, solid(colors["baedfc"[i].toString()]!!), diff)
            assertTrue("tile ${i + 1}", tile(i + 1).sameAs(expected))
        }
        assertEquals(null, home().profileImageList[6].drawable)
        assertEquals(leftArrow.getPixel(leftArrow.width / 2, leftArrow.height / 2),
                header().getPixel(324 + leftArrow.width / 2, 4 + leftArrow.height / 2))

        // sharing the compared tiles: the tiles past the six members show the alert picture
        val png = share()
        // Row two of the PNG lies 72 pixels down, below the header row.
        assertEquals(tile(1).getPixel(60, 60), png.getPixel(60, 72 + 60))
        // Column 7 holds no member, so it shows the alert picture.
        assertEquals(App.getComponent(context).alertBitmap.getPixel(36, 36), png.getPixel(6 * 72 + 36, 72 + 36))

        // a tile tap opens Details at that rank; an empty tile opens nothing
        home().profileImageList[6].performClick()
        home().profileImageList[2].performClick()
        // Runs the fragment transaction the tap posted.
        shadowOf(Looper.getMainLooper()).idle()
        val details = main.get().supportFragmentManager.findFragmentById(R.id.container) as DetailsFragment
        assertEquals(3, details.initialRank)
        assertEquals(email, details.account)
    }

    @Test
    fun shareCombinesHeaderAndTilesIntoOnePng() {
        // nothing counted yet, and still nothing after a failed fetch: share stays off
        assertFalse(home().shareButton.isEnabled)
        // Nothing has been served yet, so the people request answers 404 and the fetch fails.
        assertFalse(fetch().success)
        assertFalse(home().shareButton.isEnabled)

        serve("a" to Color.RED, "b" to Color.BLUE, "c" to null)
        fetch()
        waitFor { home().profileImageList[2].drawable != null }
        // Unmounted storage makes saving the shared image fail, which shows the toast below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        home().shareButton.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Failed to save the image." }
        // share() mounts the storage again before tapping.
        val png = share()
        // 720 = 10 tiles × 72; 144 = one 72-pixel header row plus one 72-pixel row of tiles.
        assertEquals(720, png.width)
        assertEquals(144, png.height)
        // The top 72 rows are exactly the header bitmap Home shows.
        assertTrue(Bitmap.createBitmap(png, 0, 0, 720, 72).sameAs(header()))
        assertEquals(Color.RED, png.getPixel(36, 72 + 36))
        assertEquals(Color.BLUE, png.getPixel(72 + 36, 72 + 36))
        assertEquals(App.getComponent(context).defaultProfileBitmap.getPixel(36, 36), png.getPixel(144 + 36, 72 + 36))
        // Columns 4 to 10 hold no member; the last one, at x = 9 × 72 + 36, shows the alert
        // picture.
        assertEquals(App.getComponent(context).alertBitmap.getPixel(36, 36), png.getPixel(9 * 72 + 36, 72 + 36))
        assertTrue(home().shareButton.isEnabled)

        // with the header setting off: no header row, on screen or in the shared picture
        SettingsUtils.setIsMigiueHeaderShown(context, false)
        main.pause().resume()
        // The first tile moves up to where the header starts.
        waitFor { home().profileImageList[0].top == home().migiueHeader.top }
        // Only the tile row remains: 72 pixels.
        assertEquals(72, share().height)
    }

    @Test
    fun rankDiffAndBadgeRules() {
        val base = listOf(RankedPlusUser("a", 1), RankedPlusUser("b", 2), RankedPlusUser("c", 3), RankedPlusUser("d", 4))
        val current = listOf(RankedPlusUser("d", 1), RankedPlusUser("a", 2), RankedPlusUser("b", 3), RankedPlusUser("n", 4))
        // Each diff is the base rank minus the current rank: d 4 to 1 gives 3, a 1 to 2 and b 2 to
        // 3 give -1, and n, absent from the base, gives 999.
        assertEquals(listOf(3, -1, -1, 999), MigiueUtils.calculateRankDiff(current, base))

        val component = App.getComponent(context)
        // Badge fills carry alpha 200, so on screen they are blended with the tile beneath them.
        val orange = Color.argb(200, 253, 147, 8)
        val purple = Color.argb(200, 121, 0, 138)
        val white = Color.argb(200, 255, 255, 255)
        // diff to (badge fill, icon or null for a number)
        mapOf(999 to (white to component.newBitmap), 1 to (orange to component.upBitmap),
                -1 to (purple to component.downBitmap), 0 to (white to component.barBitmap),
                5 to (orange to null), -12 to (purple to null)).forEach { (diff, badge) ->
            val tile = MigiueUtils.createDiffBitmap(context, solid(Color.BLACK), diff)!!
            // (20, 20) lies outside the badge and keeps the tile's own black.
            assertEquals(Color.BLACK, tile.getPixel(20, 20))
            // (45, 45) lies in the badge fill, which is expected to be the translucent fill
            // composited over black.
            assertColor("fill $diff", over(badge.first, Color.BLACK), tile.getPixel(45, 45))
            val icon = badge.second
            if (icon != null) {
                // The icon's own pixel is composited over the already blended fill; over() drops
                // alpha, so the result is opaque.
                assertColor("icon $diff", over(icon.getPixel(10, 10), over(badge.first, Color.BLACK)), tile.getPixel(57, 57))
            } else {
                // the number is white text in the badge
                assertTrue("text $diff", (48..66).any { x -> (48..66).any { y -> tile.getPixel(x, y) == Color.WHITE } })
            }
        }
        // With no source picture there is no diff picture.
        assertNull(MigiueUtils.createDiffBitmap(context, null, 1))
    }

    /**
     * The cast fails while another section fills the container, so call it only while Home is
     * shown.
     */
    private fun home() = main.get().supportFragmentManager.findFragmentById(R.id.container) as HomeFragment

    /**
     * Ranks start at 1; each tile's drawable is a RippleDrawable whose first layer is the picture.
     */
    private fun tile(rank: Int) = ((home().profileImageList[rank - 1].drawable as RippleDrawable).getDrawable(0) as BitmapDrawable).bitmap

    private fun header() = (home().migiueHeader.drawable as BitmapDrawable).bitmap

    /**
     * Returns null when no file exists for that rank.
     */
    private fun saved(rank: Int): Bitmap? = Utils.loadMutableBitmapFromLocal(context, MigiueUtils.getFilename(email, rank))

    /**
     * 72 × 72 matches the size of a tile.
     */
    private fun solid(color: Int) = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /** Serves the account's people in order: each id with its picture colour, or null for none. */
    private fun serve(vararg people: Pair<String, Int?>) {
        // People given no colour get no image field and no served PNG.
        val list = people.joinToString(",") { (id, color) ->
            if (color == null) return@joinToString """{"id":"$id"}"""
            served["/img/$id.png"] = ByteArrayOutputStream().also { solid(color).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            """{"id":"$id","image":{"url":"$base/img/$id.png?sz=50"}}"""
        }
        // Replaces the previous list; PNGs from earlier calls stay in `served`.
        served["/people/$email"] = """{"id":"me","displayName":"Me","people":[$list]}""".toByteArray()
    }

    /** Taps fetch on Home and runs the started service as Android does, until it stops itself. */
    private fun fetch(away: Boolean = false): FetchMigiueEvent {
        // Taken before the tap, so the check below demands exactly one new event.
        val count = events.size
        home().fetchButton.performClick()
        // The button stays disabled while a fetch is running.
        assertFalse(home().fetchButton.isEnabled)
        if (away) main.pause().stop()
        // nextStartedService is the intent the tap started; building the service from it and
        // calling startCommand runs it much as the system would.
        val service = Robolectric.buildService(IntentServiceUtils::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)
                .create().startCommand(0, 1).get()
        // The service stops itself once its work is done; waiting for that gives the work time to
        // finish.
        waitFor { shadowOf(service).isStoppedBySelf }
        // Runs what the service posted to the main thread, such as Home's refresh, before
        // assertions read the views.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(count + 1, events.size)
        return events.last()
    }

    /** Taps share on Home and returns the shared PNG, after checking the chooser. */
    private fun share(): Bitmap {
        // Mounted storage lets the tap save the PNG, so a chooser is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        home().shareButton.performClick()
        var chooser: Intent? = null
        // Polls because the chooser starts only after the image is saved.
        waitFor { chooser = shadowOf(main.get()).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/png", send.type)
        assertEquals("#InYourCircles", send.getStringExtra(Intent.EXTRA_TEXT))
        // The stream URI's path is the saved file, which is decoded directly.
        return BitmapFactory.decodeFile(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path)
    }

    /**
     * "android.title" is the extras key under which a notification keeps its title.
     */
    private fun notificationTitles() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .allNotifications.map { it.extras.getString("android.title") }

    /**
     * Source-over blend of a translucent colour onto an opaque one, using integer maths: an
     * alpha-200 red of 253 over black gives 253 × 200 / 255 = 198.
     */
    private fun over(top: Int, below: Int): Int {
        val a = Color.alpha(top)
        fun mix(t: Int, b: Int) = (t * a + b * (255 - a)) / 255
        return Color.rgb(mix(Color.red(top), Color.red(below)), mix(Color.green(top), Color.green(below)), mix(Color.blue(top), Color.blue(below)))
    }

    private fun assertColor(what: String, expected: Int, actual: Int) {
        // Allows each channel to differ by 2, because the integer blend and the drawn badge can
        // round differently.
        val close = listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(expected) - it(actual)) <= 2 }
        assertTrue("$what: ${Integer.toHexString(expected)} != ${Integer.toHexString(actual)}", close)
    }
}
