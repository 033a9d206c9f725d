package io.adev.rxwrapper

import io.reactivex.Observable
import io.reactivex.Scheduler

/**
 * An ObservableFactory whose observable is built by [buildObservable] and subscribed on
 * [commonScheduler].
 */
abstract class AbsObservableFactory<T, C>(protected val commonScheduler: Scheduler) : ObservableFactory<T, C> {

    abstract fun buildObservable(criteria: C?): Observable<T>

    /**
     * The built observable does its subscription work on commonScheduler, unless buildObservable
     * already applies a subscribeOn of its own.
     */
    override fun create(criteria: C?): Observable<T> = buildObservable(criteria).subscribeOn(commonScheduler)
}
