package jp.beldania.kagurazaka.inyourcircles.utils

import rx.Observable

/**
 * Calling with no arguments throws, since min() of an empty array is null.
 */
fun <T : Comparable<T>> min(vararg args: T) = args.min()!!

fun <T : Comparable<T>> max(vararg args: T) = args.max()!!

fun String.remove(regex: String) = replace(regex.toRegex(), "")

fun String.containsAll(vararg targets: CharSequence) = targets.all { contains(it) }

fun String.containsAny(vararg targets: CharSequence) = targets.any { contains(it) }

fun <T> List<T>.asObservable() = Observable.from(this)

// Blocks until the first item is emitted or the observable completes.
fun <T> Observable<T>.execute() {
    toBlocking().firstOrDefault(null)
}

/**
 * Blocks; throws unless the observable emits exactly one item.
 */
fun <T : Any> Observable<T>.getNow(): T = toBlocking().single()

fun <T : Any> Observable<T>.toListNow(): List<T> = toList().getNow()
