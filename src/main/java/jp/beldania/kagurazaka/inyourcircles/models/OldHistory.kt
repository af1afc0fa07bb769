/*
 * Holds an id string with a photo_url string; data class equality compares both.
 */
package jp.beldania.kagurazaka.inyourcircles.models

data class OldHistory(
    val id: String,
    val photo_url:String
)
