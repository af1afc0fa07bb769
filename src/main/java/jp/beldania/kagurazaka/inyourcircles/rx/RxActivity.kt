/*
 * Base activity that republishes its own lifecycle callbacks as a stream of events and offers
 * helpers that tie any observable to that stream. Each callback pushes its event into one shared
 * subject. The subscribe overloads all go through bind, which wraps the source with an activity
 * binding and then a lifecycle binding, so a later lifecycle event ends the subscription.
 */
package jp.beldania.kagurazaka.inyourcircles.rx

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.app.AppObservable
import rx.android.lifecycle.LifecycleEvent
import rx.android.lifecycle.LifecycleObservable
import rx.subjects.BehaviorSubject

open class RxActivity : AppCompatActivity() {
    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a source bound after
     * onStart still sees the current state; before onCreate it has nothing to replay.
     */
    private val lifecycleSubject = BehaviorSubject.create<LifecycleEvent>()

    fun lifecycle(): Observable<LifecycleEvent> {
        return lifecycleSubject.asObservable()
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, observer: Observer<T>): Subscription {
        return bind(source).subscribe(observer)
    }

    protected fun <T : Any?> subscribe(source: Observable<T>): Subscription {
        return bind(source).subscribe()
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, onNext: (T) -> Unit): Subscription {
        return bind(source).subscribe { onNext(it) }
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return bind(source).subscribe({ onNext(it) }, { onError(it) })
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit): Subscription {
        return bind(source).subscribe({ onNext(it) }, { onError(it) }) { onComplete() }
    }

    protected fun <T : Any?> bind(source: Observable<T>): Observable<T> {
        // The activity binding is applied first, so the lifecycle binding from the next line is
        // the outermost wrapper that ends the subscription.
        val observable = AppObservable.bindActivity(this, source)
        return LifecycleObservable.bindActivityLifecycle(lifecycle(), observable)
    }

    // Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent after super so the activity is set up before observers react.
        lifecycleSubject.onNext(LifecycleEvent.CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(LifecycleEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(LifecycleEvent.RESUME)
    }

    override fun onPause() {
        // On teardown the event is sent before super, so bound subscriptions end while the
        // activity is still valid.
        lifecycleSubject.onNext(LifecycleEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY)
        super.onDestroy()
    }
    // !Override
}
