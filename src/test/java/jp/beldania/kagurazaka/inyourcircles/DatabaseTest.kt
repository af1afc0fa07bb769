/*
 * Exercises the DatabaseUtils implementation of MigiueDao against a real SQLite database under
 * Robolectric. Users are registered, fetches (one user's ranked list at a given time) are stored,
 * and the fetches are read back through the queries the screens use and then deleted. The tests
 * assume each one starts with no stored users or fetches.
 */
package jp.beldania.kagurazaka.inyourcircles

import android.database.DatabaseUtils.longForQuery
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import jp.beldania.kagurazaka.inyourcircles.database.DatabaseUtils
import jp.beldania.kagurazaka.inyourcircles.models.History
import jp.beldania.kagurazaka.inyourcircles.models.Migiue
import jp.beldania.kagurazaka.inyourcircles.models.RankedPlusUser
import jp.beldania.kagurazaka.inyourcircles.models.Ranking
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.utils.execute
import jp.beldania.kagurazaka.inyourcircles.utils.getNow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dao: MigiueDao = DatabaseUtils(context)
    private val a = User.createFromEmail("a@example.com")
    private val b = User.createFromEmail("b@example.com")

    /**
     * Builds a fetch for user a whose ranks follow the argument order starting from 1. For
     * example, fetch(1000L, "p1", "p2") gives p1 at rank 1 and p2 at rank 2, fetched at
     * Date(1000).
     */
    private fun fetch(time: Long, vararg ids: String) = Migiue(a, ids.mapIndexed { i, id -> RankedPlusUser(id, i + 1) }, Date(time))

    /** Register two users, store three fetches for one, then read them back as the screens do. */
    @Test
    fun storesFetchesAndReadsThemBack() {
        dao.registerUsers(listOf(a, b)).execute()
        dao.registerMigiue(fetch(1000L, "p1", "p2", "p3")).execute()
        // Stored out of rank order, read back in rank order.
        val third = Migiue(a, listOf(RankedPlusUser("p1", 3), RankedPlusUser("p3", 1), RankedPlusUser("p4", 2)), Date(3000L))
        // The list overload of registerMigiue stores both fetches in one call.
        dao.registerMigiue(listOf(fetch(2000L, "p2", "p3"), third)).execute()

        assertEquals("b@example.com", dao.findUserByEmail("b@example.com").getNow()!!.email)
        val histories = dao.findAllHistories("a@example.com").getNow()
        // Histories come back newest first, whatever order the fetches were stored in.
        assertEquals(listOf(3000L, 2000L, 1000L), histories.map { it.fetchedTime.time })
        assertEquals(listOf<History>(), dao.findAllHistories("b@example.com").getNow())

        val last = dao.getLastMigiueByEmail("a@example.com").getNow()!!
        // The last fetch is the one at 3000, which findAllHistories lists first, so the two ids
        // must match.
        assertEquals(histories[0].iycId, last.id)
        assertEquals("a@example.com", last.user.email)
        assertEquals(listOf("p3" to 1, "p4" to 2, "p1" to 3), last.list.map { it.plusId to it.rank })
        val first = dao.getMigiueById(histories[2].iycId).getNow()!!
        assertEquals(listOf("p1", "p2", "p3"), first.list.map { it.plusId })
        assertEquals(Date(1000L), first.fetchedTime)
        assertNull(dao.getLastMigiueByEmail("b@example.com").getNow())

        // p1 was ranked 1 at 1000 and 3 at 3000, and was absent from the 2000 fetch. That absence
        // is reported as rank 101, and the rankings come back oldest first.
        assertEquals(listOf(Ranking(Date(1000L), 1), Ranking(Date(2000L), 101), Ranking(Date(3000L), 3)),
                dao.findAllRankingsByPlusId("a@example.com", "p1").getNow())
        // An unknown plus id gives an empty list, not null.
        assertEquals(listOf<Ranking>(), dao.findAllRankingsByPlusId("a@example.com", "never").getNow())

        // Deleting the newest and oldest fetches leaves only the 2000 fetch, which then also
        // becomes the last fetch.
        assertEquals(true, dao.deleteHistories(listOf(histories[0].iycId, histories[2].iycId)).getNow())
        assertEquals(listOf(histories[1]), dao.findAllHistories("a@example.com").getNow())
        assertNull(dao.getMigiueById(histories[0].iycId).getNow())
        assertEquals(listOf("p2", "p3"), dao.getLastMigiueByEmail("a@example.com").getNow()!!.list.map { it.plusId })
        // Reads the database file directly to show that the result rows of the deleted fetches are
        // gone too. The remaining fetch had two entries, p2 and p3, hence a count of 2.
        val db = SQLiteDatabase.openDatabase(DatabaseUtils.getDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY)
        assertEquals(2L, longForQuery(db, "SELECT count(*) FROM results", null))
        db.close()
    }

    /** Unknown emails give null or nothing; registering again keeps the user and updateUser changes it. */
    @Test
    fun unknownEmailsAndRepeatedRegistration() {
        assertNull(dao.findUserByEmail("nobody@example.com").getNow())
        assertNull(dao.getLastMigiueByEmail("nobody@example.com").getNow())
        assertEquals(listOf<History>(), dao.findAllHistories("nobody@example.com").getNow())
        assertNull(dao.getMigiueById(42L).getNow())

        dao.registerUsers(listOf(a)).execute()
        val id = dao.findUserByEmail("a@example.com").getNow()!!.id
        dao.updateUser(User("a@example.com", "A", "http://127.0.0.1/p.png", "http://127.0.0.1/c.png")).execute()
        // Registering a again after updateUser must keep its id and must not overwrite the name or
        // image URLs; the assertion below checks all four values.
        dao.registerUsers(listOf(a, b)).execute()
        val user = dao.findUserByEmail("a@example.com").getNow()!!
        assertEquals(listOf(id, "A", "http://127.0.0.1/p.png", "http://127.0.0.1/c.png"),
                listOf(user.id, user.name, user.profileImageUrl, user.coverImageUrl))
    }

    /** A fetch for an email that is not registered is refused and leaves no fetch behind. */
    @Test(expected = RuntimeException::class)
    fun fetchOfUnregisteredUserFails() {
        // The finally block runs the check even though the call throws. The test therefore proves
        // both that a RuntimeException escapes and that no partial fetch was left stored.
        try {
            dao.registerMigiue(fetch(1000L, "p1")).execute()
        } finally {
            assertEquals(listOf<History>(), dao.findAllHistories("a@example.com").getNow())
        }
    }
}
