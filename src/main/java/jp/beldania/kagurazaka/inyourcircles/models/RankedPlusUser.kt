/*
 * Pairs a plusId string with an integer rank; Migiue's list holds these entries.
 */
package jp.beldania.kagurazaka.inyourcircles.models

data class RankedPlusUser(
    val plusId: String,
    val rank: Int
)
