package jp.beldania.kagurazaka.inyourcircles.database

import android.database.Cursor

/**
 * Cursor をラップして次の状態へ自動的に移動する。
 *
 * @param cursor ラップする Cursor オブジェクト
 */
class CursorIterator(private val cursor: Cursor) {

    init {
        // Rewinds to before the first row so that the first next() lands on row 0.
        cursor.moveToPosition(-1)
    }

    /**
     * Cursor を次の状態へ移動し、その Cursor オブジェクトを返す。
     */
    operator fun next() = cursor.apply { moveToNext() }

    operator fun hasNext() = cursor.position + 1 < cursor.count

}
