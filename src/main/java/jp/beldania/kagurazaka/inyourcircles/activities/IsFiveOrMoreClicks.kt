/*
 * Filter step on click counts; because counts are integers, count > 4 is the same as count >= 5.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import rx.functions.Func1

/**
 * True only for five or more clicks in one batch; four gives false.
 */
private object IsFiveOrMoreClicks : Func1<Int, Boolean> {
    override fun call(count: Int): Boolean {
        return count > 4
    }
}
