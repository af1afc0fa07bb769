/*
 * Pairs a Long id with its fetch time as a Date; equality compares both values.
 */
package jp.beldania.kagurazaka.inyourcircles.models

import java.util.Date

data class History(
        val iycId: Long,
        val fetchedTime: Date
)
