/*
 * Pairs an integer rank with a fetchedTime Date; equal when both fields match.
 */
package jp.beldania.kagurazaka.inyourcircles.models

import java.util.Date

data class Ranking(
    val fetchedTime: Date,
    val rank: Int
)
