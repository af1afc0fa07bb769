/*
 * Cursor extensions that skip closing an already-closed cursor and allow for-in loops through
 * CursorIterator.
 */
package jp.beldania.kagurazaka.inyourcircles.database

import android.database.Cursor

fun Cursor.safeClose() {
    if (!this.isClosed) this.close()
}

operator fun Cursor.iterator(): CursorIterator = CursorIterator(this)
