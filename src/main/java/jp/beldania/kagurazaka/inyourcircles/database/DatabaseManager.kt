/*
 * Shares one writable SQLiteDatabase among overlapping operations by counting references. operate
 * takes a reference through database, runs the callback, and releases it afterwards. The first
 * reference opens the database, and releasing the last one closes the subclass's helper. The count
 * changes and the open or close happen under the same lock.
 */
package jp.beldania.kagurazaka.inyourcircles.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * [SQLiteDatabase] のインスタンス管理を行う抽象クラス。
 */
abstract class DatabaseManager {

    /**
     * キャッシュされたデータベースインスタンス。
     */
    private var _db: SQLiteDatabase? = null

    /**
     * SQLiteDatabase が破棄されないように排他ロックをかけるための [ReentrantLock]。
     */
    private val lock = ReentrantLock()

    /**
     * SQLiteDatabase の参照数をカウントするためのカウンタ。
     */
    private val counter = AtomicInteger()

    /**
     * [SQLiteOpenHelper] をオーバーライドし、そのインスタンスを返す。
     */
    protected abstract fun getSQLiteOpenHelper(): SQLiteOpenHelper

    /**
     * 書き込み可能なデータベースを取得する。
     * この関数は排他ロックのもとで参照数を増やし、最初の参照時にデータベースを開く。
     *
     * @return 書き込み可能な SQLiteDatabase インスタンス
     */
    private val database: SQLiteDatabase
        get() = lock.withLock {
            // A count going from 0 to 1 opens the database, while going from 1 to 2 reuses the
            // cached _db.
            if (counter.incrementAndGet() == 1) {
                _db = getSQLiteOpenHelper().writableDatabase
            }
            _db ?: throw IllegalStateException()
        }

    /**
     * 取得したデータベースインスタンスの参照をひとつ減らす。
     */
    private fun closeDatabase() = lock.withLock {
        // A count going from 2 to 1 keeps the database open, and going from 1 to 0 closes it. The
        // next first reference reopens it.
        if (counter.decrementAndGet() == 0) {
            getSQLiteOpenHelper().close()
        }
    }

    /**
     * データベースの操作を行う。
     *
     * @param operation データベースを操作する関数
     * @param T 関数の返り値の型
     * @return 操作の結果
     */
    protected fun <T> operate(operation: (SQLiteDatabase) -> T): T {
        val db = database
        try {
            return operation(db)
        } finally {
            // Because this runs in finally, an exception from operation still releases the
            // reference.
            closeDatabase()
        }
    }

}
