/*
 * Process-wide event bus: send reaches only current subscribers; serialization lets several
 * threads send at once.
 */
package jp.beldania.kagurazaka.inyourcircles.rx

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

object RxBus {
    private val bus = SerializedSubject<Any, Any>(PublishSubject.create<Any>())

    fun asObservable(): Observable<Any> {
        return bus.asObservable()
    }

    fun send(event: Any) {
        bus.onNext(event)
    }
}
