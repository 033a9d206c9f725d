package io.adev.rxwrapper

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler

/**
 * A data source written as one blocking [execute]: what it emits is passed on, then the observable
 * completes; what it throws becomes the observable's error.
 */
abstract class RxAdapter<T, C>(scheduler: Scheduler) : AbsObservableFactory<T, C>(scheduler) {

    @Throws(Exception::class)
    abstract fun execute(emitter: ObservableEmitter<T>, criteria: C?)

    override fun buildObservable(criteria: C?): Observable<T> = Observable.create { emitter ->
        try {
            // execute blocks the subscribing thread until it returns. Anything it throws, Errors
            // included, ends the stream as an error.
            execute(emitter, criteria)
            // An observer that disposed during the run gets no completion.
            if (!emitter.isDisposed) emitter.onComplete()
        } catch (e: Throwable) {
            emitter.safeOnError(e)
        }
    }
}
