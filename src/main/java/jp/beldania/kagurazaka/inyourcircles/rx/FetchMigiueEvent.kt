/*
 * Carries the outcome of fetching Migiue data as a success flag plus message.
 */
package jp.beldania.kagurazaka.inyourcircles.rx

data class FetchMigiueEvent(val success: Boolean, val message: String)
