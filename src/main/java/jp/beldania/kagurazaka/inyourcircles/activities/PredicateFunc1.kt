/*
 * Adapts a Kotlin (Any) -> Boolean, such as IsStartBackupEvent, to Func1; each call passes the
 * event through and returns the predicate's answer unchanged.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import rx.functions.Func1

/**
 * Wraps a Kotlin predicate as an RxJava Func1 so it can be used in filter.
 */
private class PredicateFunc1(
        private val predicate: (Any) -> Boolean) : Func1<Any, Boolean> {

    override fun call(event: Any): Boolean {
        return predicate(event)
    }
}
