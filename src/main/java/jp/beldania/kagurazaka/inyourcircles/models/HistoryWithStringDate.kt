/*
 * Holds the same fields as History, but keeps the fetch time as an unparsed String.
 */
package jp.beldania.kagurazaka.inyourcircles.models

data class HistoryWithStringDate(
        val iycId: Long,
        val fetchedTime: String
)
