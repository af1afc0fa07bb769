package jp.beldania.kagurazaka.inyourcircles.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.io.IOException
import java.util.Date

import jp.beldania.kagurazaka.inyourcircles.Constants
import jp.beldania.kagurazaka.inyourcircles.models.Migiue
import jp.beldania.kagurazaka.inyourcircles.models.OldHistory
import jp.beldania.kagurazaka.inyourcircles.models.RankedPlusUser
import jp.beldania.kagurazaka.inyourcircles.models.User
import jp.beldania.kagurazaka.inyourcircles.utils.Utils

/**
 * Reads the legacy version-1 SQLite file kept on external storage, handing DatabaseManager this
 * class's DBOpenHelper so that the block passed to operate receives the opened database.
 */
class V1DatabaseUtils(context: Context) : DatabaseManager(), IV1DatabaseUtils {

    override fun getAllMigiueList(user: User): List<Migiue> {
        // Fails before any open attempt if external storage is not writable or the file is absent,
        // so a missing file is never created here.
        if (!exists()) {
            throw IOException("V1 database does not exist.")
        }
        return operate { db ->
            val query = "SELECT json, update_date FROM json_table ORDER BY update_date;"
            val cursor = db.rawQuery(query, null)
            val gson = Gson()
            val result = ArrayList<Migiue>()
            for (c in cursor) {
                val json = c.getString(0)
                val fetchedUnixTime = c.getLong(1)
                val type = object : TypeToken<List<OldHistory>>() {}.type
                // Rows whose JSON parses to null are skipped rather than added as empty entries.
                val historyList = gson.fromJson<List<OldHistory>>(json, type)
                historyList?.let {
                    // Rank is the one-based position in the stored list, so the third entry
                    // becomes rank 3.
                    val plusUserList = historyList.indices.map { i ->
                        RankedPlusUser(historyList[i].id, i + 1)
                    }
                    result.add(Migiue(user, plusUserList, Date(fetchedUnixTime)))
                }
            }
            cursor.close()
            result
        }
    }

    private val helper = DBOpenHelper(context)

    override fun getSQLiteOpenHelper() = helper

    companion object {

        /**
         * Both callbacks in DBOpenHelper are empty, so the helper neither builds nor migrates any
         * schema and relies on json_table already being in the file.
         */
        private const val DB_VERSION = 1

        fun exists() = Utils.isExternalStorageWritable() && File(databasePath).exists()

        /**
         * Returns database file path.
         */
        val databasePath: String
            get() = Environment.getExternalStorageDirectory().absolutePath + "/" + Constants.SD_DIR_NAME + "/database.db"

        /**
         * Rename to database.db.bak
         */
        fun renameToBackup() {
            val file = File(databasePath)
            if (file.exists()) {
                val renamed = File(file.absolutePath + ".bak")
                // After the rename, exists() returns false, so later reads through this class
                // throw.
                file.renameTo(renamed)
            }
        }
    }

    class DBOpenHelper(context: Context) : SQLiteOpenHelper(context, databasePath, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {}

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
