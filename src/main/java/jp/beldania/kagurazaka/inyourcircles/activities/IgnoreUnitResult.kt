/*
 * A callback for Unit results that does nothing; invoke returns at once and has no side effects.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import kotlin.Unit

/**
 * Handler for a Unit result; there is nothing to act on.
 */
private object IgnoreUnitResult : (Unit) -> Unit {
    override fun invoke(result: Unit) {
        // 何もしない
    }
}
