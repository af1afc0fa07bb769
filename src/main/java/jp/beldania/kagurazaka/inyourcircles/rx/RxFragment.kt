/*
 * The support Fragment's lifecycle callbacks are turned into a BehaviorSubject of LifecycleEvent,
 * so a late subscriber still gets the latest event. Every subscribe overload goes through bind,
 * which wraps the source first with AppObservable.bindFragment and then with
 * LifecycleObservable.bindFragmentLifecycle. A subclass that overrides a callback must call super,
 * or that callback's event is never sent.
 */
package jp.beldania.kagurazaka.inyourcircles.rx

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.app.AppObservable
import rx.android.lifecycle.LifecycleEvent
import rx.android.lifecycle.LifecycleObservable
import rx.subjects.BehaviorSubject

/**
 * The support-Fragment twin of [RxActivity]: streams bound here end at the lifecycle event paired
 * with the one current when they were bound.
 */
open class RxFragment : Fragment() {
    /**
     * Starts with no value; only the callbacks below push events into it.
     */
    private val lifecycleSubject = BehaviorSubject.create<LifecycleEvent>()

    fun lifecycle(): Observable<LifecycleEvent> {
        // asObservable hides the subject, so callers cannot push events of their own.
        return lifecycleSubject.asObservable()
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, observer: Observer<T>): Subscription {
        return bind(source).subscribe(observer)
    }

    protected fun <T : Any?> subscribe(source: Observable<T>): Subscription {
        // With no handlers, an error reaching this subscriber is thrown as
        // OnErrorNotImplementedException.
        return bind(source).subscribe()
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, onNext: (T) -> Unit): Subscription {
        // With only onNext, errors also raise OnErrorNotImplementedException, so a source that can
        // fail needs an overload with onError.
        return bind(source).subscribe { onNext(it) }
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription {
        return bind(source).subscribe({ onNext(it) }, { onError(it) })
    }

    protected fun <T : Any?> subscribe(source: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit): Subscription {
        // The trailing lambda is the completion handler.
        return bind(source).subscribe({ onNext(it) }, { onError(it) }) { onComplete() }
    }

    protected fun <T : Any?> bind(source: Observable<T>): Observable<T> {
        // bindFragment delivers on the main thread and only while the fragment is added.
        val observable = AppObservable.bindFragment(this, source)
        // The lifecycle binding sits outside the main-thread binding, so the paired event ends the
        // whole chain.
        return LifecycleObservable.bindFragmentLifecycle(lifecycle(), observable)
    }

    // Override
    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Events on the way up are sent after super, so subscribers see them once the fragment has
        // finished that step.
        lifecycleSubject.onNext(LifecycleEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvent.CREATE)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvent.CREATE_VIEW)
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
        // Events on the way down are sent before super, so bound streams stop while the fragment
        // is still in its earlier state.
        lifecycleSubject.onNext(LifecycleEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        // Streams bound at CREATE_VIEW, such as those started in onViewCreated, end here before
        // the view is torn down.
        lifecycleSubject.onNext(LifecycleEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(LifecycleEvent.DETACH)
        super.onDetach()
    }
    // !Override
}
