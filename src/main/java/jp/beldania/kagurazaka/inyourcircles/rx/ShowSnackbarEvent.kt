/*
 * Immutable event holding one Int identifying the message to show.
 */
package jp.beldania.kagurazaka.inyourcircles.rx

data class ShowSnackbarEvent(val messageStringRes: Int)
