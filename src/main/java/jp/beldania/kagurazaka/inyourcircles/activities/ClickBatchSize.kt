/*
 * A mapping step for an Rx chain: each buffered list of click events becomes its size, so three
 * clicks give 3.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import rx.android.view.OnClickEvent
import rx.functions.Func1

/**
 * Turns a buffered batch of clicks into its count; an empty batch gives 0.
 */
private object ClickBatchSize : Func1<List<OnClickEvent>, Int> {
    override fun call(list: List<OnClickEvent>): Int {
        return list.size
    }
}
