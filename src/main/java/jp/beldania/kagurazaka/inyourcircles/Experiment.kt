/*
 * Runs a single value through a chain that moves between threads, logging the thread name at each
 * stage.
 */
package jp.beldania.kagurazaka.inyourcircles

import jp.beldania.kagurazaka.inyourcircles.utils.LogUtils.log

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Logs the thread each stage of an Rx chain runs on.
 */
public object Experiment {

    /**
     * subscribeOn runs just(1) and stage 1 on a new thread. The first observeOn moves stages 2 and
     * 3 to the main thread. The second moves stage 4 and the success callback to another new
     * thread.
     */
    public fun run() {
        Observable.just(1)
                .map {
                    log("1: ${Thread.currentThread().name}")
                    it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    log("2: ${Thread.currentThread().name}")
                    it
                }
                .map {
                    log("3: ${Thread.currentThread().name}")
                    it
                }
                .observeOn(Schedulers.newThread())
                .map {
                    log("4: ${Thread.currentThread().name}")
                    it
                }
                .subscribeOn(Schedulers.newThread())
                .subscribe({
                    log("5: ${Thread.currentThread().name}")
                }, {
                    // Runs only if a stage or the success callback throws.
                    log("6: ${Thread.currentThread().name}")
                })
    }
}
