/*
 * Lets a stream of Unit triggers map to one prepared Boolean task; every trigger gets back the
 * same Observable, fixed at construction.
 */
package jp.beldania.kagurazaka.inyourcircles.activities

import kotlin.Unit

import rx.Observable
import rx.functions.Func1

/**
 * Ignores the Unit input and returns the same task Observable on every call.
 */
private class ConstantTaskFunc1(
        private val task: Observable<Boolean>) : Func1<Unit, Observable<Boolean>> {

    override fun call(unit: Unit): Observable<Boolean> {
        return task
    }
}
