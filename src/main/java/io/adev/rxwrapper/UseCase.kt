package io.adev.rxwrapper

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

/**
 * Runs the observable that [buildObservable] makes for the criteria and delivers it to the observer
 * on the observe scheduler; [dispose] stops every run still going.
 */
abstract class UseCase<T, C>(private val observeScheduler: Scheduler) {

    private val disposables = CompositeDisposable()

    abstract fun buildObservable(criteria: C?): Observable<T>

    @JvmOverloads
    fun execute(observer: DisposableObserver<T>, criteria: C? = null) {
        // Each run's subscription joins disposables, so one dispose() cancels every run, and their
        // observers get nothing more.
        disposables.add(buildObservable(criteria).observeOn(observeScheduler).subscribeWith(observer))
    }

    fun dispose() {
        // clear rather than dispose keeps the container usable, so execute still works after
        // dispose().
        disposables.clear()
    }
}
