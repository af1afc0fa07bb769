/*
 * Stores users, fetched ranking snapshots and their ranked entries in an SQLite database under the
 * app's files directory, and reads them back as model objects. Each public DAO method wraps one
 * synchronous helper in an RxJava Observable that runs the work when subscribed and signals either
 * onNext then onCompleted, or onError. The helpers run their statements through operate from
 * DatabaseManager, which is handed the DBOpenHelper that getSQLiteOpenHelper returns. SQL text is
 * read from asset files once, when the instance is constructed. Multi-row writes and deletes run
 * inside one transaction, so a failure partway through commits none of that call's rows.
 */
package jp.beldania.kagurazaka.inyourcircles.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.io.File
import java.util.Date

import jp.beldania.kagurazaka.inyourcircles.Constants
import jp.beldania.kagurazaka.inyourcircles.models.History
import jp.beldania.kagurazaka.inyourcircles.models.Migiue
import jp.beldania.kagurazaka.inyourcircles.models.MigiueWithId
import jp.beldania.kagurazaka.inyourcircles.models.RankedPlusUser
import jp.beldania.kagurazaka.inyourcircles.models.Ranking
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.models.UserWithId
import jp.beldania.kagurazaka.inyourcircles.observables.MigiueDao
import jp.beldania.kagurazaka.inyourcircles.utils.LogUtils
import jp.beldania.kagurazaka.inyourcircles.utils.Utils

import rx.Observable

/**
 * Construction reads every SQL asset eagerly, so a missing or unreadable asset fails here rather
 * than at the first query.
 */
class DatabaseUtils(context: Context) : DatabaseManager(), MigiueDao {

    private val SQL_FIND_USER_BY_EMAIL = Utils.loadStringFromAssets(context, "sqls/find_user_by_email.sql")
    private val SQL_INSERT_OR_IGNORE_USER = Utils.loadStringFromAssets(context, "sqls/insert_or_ignore_user.sql")
    private val SQL_UPDATE_USER = Utils.loadStringFromAssets(context, "sqls/update_user.sql")

    private val SQL_FIND_PLUS_ACCOUNT_BY_PLUS_ID = Utils.loadStringFromAssets(context, "sqls/find_plus_account_by_plus_id.sql")
    private val SQL_INSERT_OR_IGNORE_PLUS_ACCOUNT = Utils.loadStringFromAssets(context, "sqls/insert_or_ignore_plus_account.sql")

    private val SQL_INSERT_IYC = Utils.loadStringFromAssets(context, "sqls/insert_iyc.sql")
    private val SQL_INSERT_RESULT = Utils.loadStringFromAssets(context, "sqls/insert_result.sql")

    private val SQL_FIND_IYCS_BY_EMAIL = Utils.loadStringFromAssets(context, "sqls/find_iycs_by_email.sql")

    private val SQL_FIND_RESULTS_BY_IYC_ID = Utils.loadStringFromAssets(context, "sqls/find_results_by_iyc_id.sql")

    private val SQL_FIND_USER_AND_IYC_BY_ID = Utils.loadStringFromAssets(context, "sqls/find_user_and_iyc_by_iyc_id.sql")
    private val SQL_FIND_USER_AND_LAST_IYC_BY_EMAIL = Utils.loadStringFromAssets(context, "sqls/find_user_and_last_iyc_by_email.sql")

    private val SQL_FIND_ALL_RANKINGS_BY_PLUS_ID = Utils.loadStringFromAssets(context, "sqls/find_all_rankings_by_plus_id.sql")

    /**
     * One open helper per instance; instances pointed at the same context share the same database
     * file, because the path comes from getDatabasePath.
     */
    private val helper = DBOpenHelper(context)

    protected override fun getSQLiteOpenHelper(): DBOpenHelper = helper

    /**
     * All users go in one transaction: either every insert is committed or none is. Duplicates are
     * skipped by the insert-or-ignore SQL rather than raising an error, and the Observable
     * completes without emitting a value.
     */
    override fun registerUsers(users: List<User>): Observable<Unit?>
            = Observable.create {
            try {
                operate {
                    db ->
                    db.beginTransaction()
                    try {
                        users.forEach {
                            insertUserIfNotExists(it)
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                }
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    /**
     * Emits null when no row, or more than one row, matches the email (see findUserFromEmail).
     */
    override fun findUserByEmail(email: String): Observable<UserWithId?>
            = Observable.create {
            try {
                val user = findUserFromEmail(email)
                it.onNext(user)
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    /**
     * Completes without emitting; updating an email with no matching row is not reported as an
     * error.
     */
    override fun updateUser(user: User): Observable<Unit>
            = Observable.create {
            try {
                execUpdateUser(user)
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    override fun registerMigiue(migiue: Migiue): Observable<Unit?>
            = Observable.create {
            try {
                insertMigiue(migiue)
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    /**
     * Each snapshot gets its own transaction inside insertMigiue, so if the third of five fails,
     * the first two stay stored and the error is passed to onError.
     */
    override fun registerMigiue(list: List<Migiue>): Observable<Unit?>
            = Observable.create {
            try {
                list.forEach {
                    insertMigiue(it)
                }
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    override fun findAllHistories(email: String): Observable<List<History>>
            = Observable.create {
            try {
                it.onNext(execFindAllHistories(email))
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    override fun getMigiueById(id: Long): Observable<MigiueWithId?>
            = Observable.create {
            try {
                val result = findMigiueById(id)
                it.onNext(result)
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    override fun getLastMigiueByEmail(email: String): Observable<MigiueWithId?>
            = Observable.create {
            try {
                it.onNext(execFindLastMigiueByEmail(email))
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    override fun findAllRankingsByPlusId(email: String, plusId: String): Observable<List<Ranking>>
            = Observable.create {
            try {
                it.onNext(execFindAllRankingsByPlusId(email, plusId))
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    /**
     * Emits true only after the whole batch is committed; any failure rolls back every delete in
     * the batch and goes to onError instead.
     */
    override fun deleteHistories(idList: List<Long>): Observable<Boolean?>
            = Observable.create {
            try {
                execDeleteHistories(idList)
                it.onNext(true)
                it.onCompleted()
            } catch (e: Exception) {
                it.onError(e)
            }
        }

    /**
     * Needs a cursor already positioned on a row that has the columns id, email, name,
     * profile_image_url and cover_image_url; a missing column throws IllegalArgumentException
     * through getColumnIndexOrThrow.
     */
    fun createUserWithIdFromCursor(cursor: Cursor): UserWithId {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        val email = cursor.getString(cursor.getColumnIndexOrThrow("email"))
        val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        val profileImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("profile_image_url"))
        val coverImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("cover_image_url"))
        return UserWithId(id, email, name, profileImageUrl, coverImageUrl)
    }

    fun findUserFromEmail(email: String): UserWithId?
            = operate {
            db ->
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(SQL_FIND_USER_BY_EMAIL, arrayOf(email))

                // Zero rows and more than one row are both treated as "not found", so a duplicated
                // email yields null rather than the first match.
                if (cursor.count != 1) {
                    return@operate null
                }

                cursor.moveToFirst()
                createUserWithIdFromCursor(cursor)
            } finally {
                cursor?.safeClose()
            }
        }

    fun insertUserIfNotExists(user: User) {
        operate {
            it.execSQL(SQL_INSERT_OR_IGNORE_USER, arrayOf(user.email, user.name, user.profileImageUrl, user.coverImageUrl))
        }
    }

    /**
     * Parameter order must follow the placeholders in the asset SQL: the three updated fields come
     * first and the email, used as the key, comes last.
     */
    fun execUpdateUser(user: User) {
        operate {
            it.execSQL(SQL_UPDATE_USER, arrayOf(user.name, user.profileImageUrl, user.coverImageUrl, user.email))
        }
    }

    fun insertPlusAccountIfNotExists(plusId: String) {
        operate {
            it.execSQL(SQL_INSERT_OR_IGNORE_PLUS_ACCOUNT, arrayOf(plusId))
        }
    }

    /**
     * The statement for result rows is compiled once and rebound for each entry. Index 1, the new
     * snapshot id, is bound once before the loop and stays bound, while indexes 2 and 3 are
     * overwritten on every row.
     */
    fun insertMigiue(migiue: Migiue) {
        operate {
            db ->
            val statement = db.compileStatement(SQL_INSERT_RESULT)
            // The snapshot row, the plus accounts and all result rows share this transaction, so a
            // failing result row also removes the snapshot that was just inserted.
            db.beginTransaction()
            try {
                val iycId = insertIYC(migiue)

                statement.bindLong(1, iycId)
                migiue.list.forEach {
                    rankedPlusUser ->

                    insertPlusAccountIfNotExists(rankedPlusUser.plusId)
                    statement.bindLong(2, rankedPlusUser.rank.toLong())
                    statement.bindString(3, rankedPlusUser.plusId)
                    statement.execute()
                }
                db.setTransactionSuccessful()
            } finally {
                // The transaction is ended before the statement is closed, and both happen even
                // when an insert throws.
                db.endTransaction()
                statement.close()
            }
        }
    }

    /**
     * Stores fetchedTime as epoch milliseconds (Date.time); the readers rebuild it with
     * Date(long), which also takes milliseconds. Returns the rowid from executeInsert, which
     * insertMigiue binds as the snapshot id of every result row.
     */
    fun insertIYC(migiue: Migiue): Long {
        return operate {
            val statement = it.compileStatement(SQL_INSERT_IYC)
            statement.bindString(1, migiue.user.email)
            statement.bindLong(2, migiue.fetchedTime.time)
            try { statement.executeInsert() } finally { statement.close() }
        }
    }

    /**
     * fetched_unix_time holds milliseconds, as written by insertIYC; for example 1500000000000
     * becomes the matching Date with no scaling.
     */
    fun createHistoryFromCursor(cursor: Cursor): History {
        return History(
                cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                Date(cursor.getLong(cursor.getColumnIndexOrThrow("fetched_unix_time")))
        )
    }

    fun execFindAllHistories(email: String): List<History> {
        return operate {
            db ->
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(SQL_FIND_IYCS_BY_EMAIL, arrayOf(email))

                // An empty cursor returns an empty list at once, without allocating one.
                if (cursor.count == 0) {
                    return@operate listOf()
                }
                val list = arrayListOf<History>()
                for (c in cursor) {
                    list.add(createHistoryFromCursor(c))
                }
                list
            } finally {
                cursor?.safeClose()
            }
        }
    }

    fun createRankedPlusUserFromCursor(cursor: Cursor): RankedPlusUser {
        val plusId = cursor.getString(cursor.getColumnIndexOrThrow("plus_id"))
        val rank = cursor.getInt(cursor.getColumnIndexOrThrow("rank"))
        return RankedPlusUser(plusId, rank)
    }

    /**
     * The id is passed as a string because rawQuery only takes string arguments; SQLite compares
     * it against the integer column through type affinity.
     */
    fun execFindRankedPlusUsersByIycId(iycId: Long): List<RankedPlusUser> {
        return operate {
            db ->
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(SQL_FIND_RESULTS_BY_IYC_ID, arrayOf(iycId.toString()))

                if (cursor.count == 0) {
                    return@operate listOf()
                }
                val list = arrayListOf<RankedPlusUser>()
                for (row in cursor) {
                    list.add(createRankedPlusUserFromCursor(cursor))
                }
                list
            } finally {
                cursor?.safeClose()
            }
        }
    }

    /**
     * The snapshot id is used twice: once for the user-plus-snapshot row and again to load its
     * ranked entries. The nested query opens a second cursor while the first is still open; the
     * first is closed in finally after both are done.
     */
    fun findMigiueById(id: Long): MigiueWithId? {
        return operate {
            db ->
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(SQL_FIND_USER_AND_IYC_BY_ID, arrayOf(id.toString()))

                // As in findUserFromEmail, anything other than exactly one joined row yields null.
                if (cursor.count != 1) {
                    return@operate null
                }

                cursor.moveToFirst()
                val user = createUserWithIdFromCursor(cursor)
                val fetchedTime = cursor.getLong(cursor.getColumnIndexOrThrow("fetched_unix_time"))
                val rankedPlusUsers = execFindRankedPlusUsersByIycId(id)
                MigiueWithId(id, user, rankedPlusUsers, Date(fetchedTime))
            } finally {
                cursor?.safeClose()
            }
        }
    }

    /**
     * Unlike findMigiueById, the snapshot id is not known beforehand, so it is read from the
     * iyc_id column of the single returned row and then used to fetch that snapshot's entries.
     */
    fun execFindLastMigiueByEmail(email: String): MigiueWithId? {
        return operate {
            db ->

            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(SQL_FIND_USER_AND_LAST_IYC_BY_EMAIL, arrayOf(email))

                if (cursor.count != 1) {
                    return@operate null
                }

                cursor.moveToFirst()
                val user = createUserWithIdFromCursor(cursor)
                val id = cursor.getLong(cursor.getColumnIndexOrThrow("iyc_id"))
                val fetchedTime = cursor.getLong(cursor.getColumnIndexOrThrow("fetched_unix_time"))
                val rankedPlusUsers = execFindRankedPlusUsersByIycId(id)
                MigiueWithId(id, user, rankedPlusUsers, Date(fetchedTime))
            } finally {
                cursor?.safeClose()
            }
        }
    }

    /**
     * Arguments are bound plusId first and then email, which must match the placeholder order in
     * the asset SQL.
     */
    fun execFindAllRankingsByPlusId(email: String, plusId: String): List<Ranking> {
        return operate {
            db ->
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery(SQL_FIND_ALL_RANKINGS_BY_PLUS_ID, arrayOf(plusId, email))

                if (cursor.count == 0) {
                    return@operate listOf()
                }
                // A missing rank is stored as 101; if no entry is ranked, the result is empty
                val list = arrayListOf<Ranking>()
                for (row in cursor) {
                    val fetchedTime = cursor.getLong(cursor.getColumnIndexOrThrow("fetched_unix_time"))
                    val rankIndex = cursor.getColumnIndexOrThrow("rank")
                    val rank = if (cursor.isNull(rankIndex)) 101 else cursor.getInt(rankIndex)
                    list.add(Ranking(Date(fetchedTime), rank))
                }
                // Example: stored ranks [null, null] become [101, 101], none is below 101, so the
                // result is empty; ranks [3, null] become [3, 101], and both entries are kept.
                if (list.count { it.rank < 101 } == 0) listOf() else list
            } finally {
                cursor?.safeClose()
            }
        }
    }

    /**
     * Result rows for the snapshot are deleted before the snapshot row itself. The block's value,
     * and so the return value, is the number of snapshot rows deleted (0 or 1); the result-row
     * count is discarded.
     */
    fun execDeleteHistory(id: Long): Int {
        return operate {
            it.delete("results", "iyc_id=?", arrayOf(id.toString()))
            it.delete("iycs", "id=?", arrayOf(id.toString()))
        }
    }

    /**
     * Each id is deleted through execDeleteHistory inside this one outer transaction; an id that
     * matches nothing deletes zero rows and does not stop the batch.
     */
    fun execDeleteHistories(idList: List<Long>) {
        operate {
            db ->
            db.beginTransaction()
            try {
                idList.forEach {
                    execDeleteHistory(it)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
    }

    /**
     * The file path comes from getDatabasePath, so constructing the helper throws
     * IllegalStateException if the database directory can't be created.
     */
    class DBOpenHelper(context: Context) : SQLiteOpenHelper(context, DatabaseUtils.getDatabasePath(context), null, Constants.DB_VERSION) {

        private val SQL_CREATE_USERS = Utils.loadStringFromAssets(context, "sqls/create_users.sql")
        private val SQL_CREATE_PLUS_ACCOUNTS = Utils.loadStringFromAssets(context, "sqls/create_plus_accounts.sql")
        private val SQL_CREATE_IYCS = Utils.loadStringFromAssets(context, "sqls/create_iycs.sql")
        private val SQL_CREATE_RESULTS = Utils.loadStringFromAssets(context, "sqls/create_results.sql")
        private val SQL_CREATE_RESULTS_INDEX_0 = Utils.loadStringFromAssets(context, "sqls/create_results_idx0.sql")
        private val SQL_CREATE_RESULTS_INDEX_1 = Utils.loadStringFromAssets(context, "sqls/create_results_idx1.sql")

        /**
         * Runs only when the database file is first created. Tables are created in order users,
         * plus accounts, snapshots, results, then the two result indexes, so each table exists
         * before the objects created after it.
         */
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(SQL_CREATE_USERS)
            db.execSQL(SQL_CREATE_PLUS_ACCOUNTS)
            db.execSQL(SQL_CREATE_IYCS)
            db.execSQL(SQL_CREATE_RESULTS)
            db.execSQL(SQL_CREATE_RESULTS_INDEX_0)
            db.execSQL(SQL_CREATE_RESULTS_INDEX_1)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

        }

        /**
         * SQLite's foreign_keys setting applies only to the current connection, so it is turned on
         * at every open; read-only connections are skipped because they never write.
         */
        override fun onOpen(db: SQLiteDatabase) {
            super.onOpen(db)
            if (!db.isReadOnly) {
                db.execSQL("PRAGMA foreign_keys=ON;")
            }
        }
    }

    companion object {

        /**
         * Logs the file length in bytes; a database that has not been created yet is logged as 0,
         * since File.length returns 0 for a missing file.
         */
        fun debugPrintDatabaseSize(context: Context) =
                LogUtils.log("database size: ${File(getDatabasePath(context)).length()} bytes")

        /**
         * Checks only that the file exists, not that it holds a valid schema. Calling it creates
         * the database directory as a side effect.
         */
        fun exists(context: Context): Boolean = File(getDatabasePath(context)).exists()

        fun getDatabasePath(context: Context): String {
            val dir = File(context.filesDir.absolutePath, "database")
            // mkdirs is true when it has just made the directory, and isDirectory covers a
            // directory that already existed; for example, filesDir /data/x/files gives
            // /data/x/files/database/database.db.
            if (dir.mkdirs() || dir.isDirectory) {
                return dir.absolutePath + "/database.db"
            }
            throw IllegalStateException("Database isn't available.")
        }
    }
}
