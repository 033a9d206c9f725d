/*
 * Adapts an ObservableFactory into a UseCase whose buildObservable calls the factory's create, and
 * builds a DisposableObserver from three callbacks that each do nothing by default.
 */
package io.adev.rxwrapper

import io.reactivex.Scheduler
import io.reactivex.observers.DisposableObserver

fun <T, C> ObservableFactory<T, C>.useCase(observeScheduler: Scheduler): UseCase<T, C> {
    // Captured under a name because inside the object expression `this` means the new UseCase, not
    // the factory.
    val factory = this
    return object : UseCase<T, C>(observeScheduler) {
        override fun buildObservable(criteria: C?) = factory.create(criteria)
    }
}

fun <T> observer(onNext: (T) -> Unit = {},
                 onComplete: () -> Unit = {},
                 onError: (Throwable) -> Unit = {}): DisposableObserver<T> =
        object : DisposableObserver<T>() {
            override fun onNext(value: T) = onNext(value)

            override fun onComplete() = onComplete()

            override fun onError(e: Throwable) = onError(e)
        }
