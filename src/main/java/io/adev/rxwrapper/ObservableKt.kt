package io.adev.rxwrapper

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.atomic.AtomicInteger

/**
 * Marks that no source has emitted yet; it is below every valid index.
 */
private const val undefined = -1

fun <T> preferLastObservable(vararg sources: Observable<T>): Observable<T> {
    return preferLastObservable(sources.toList())
}

/**
 * Emits a value from a source only if no later source has emitted yet,
 * completes when the last source completes and fails only when every
 * source has finished and none of them emitted a value; once every source
 * has finished it ends either way. Disposing it disposes the sources.
 */
fun <T> preferLastObservable(sources: List<Observable<T>>): Observable<T> {
    return Observable.create<T> { emitter ->
        var headSourceIndex = undefined
        val lock = Any()
        val errorsAndCompletesCount = AtomicInteger(0)
        var lastSourceError: Throwable? = null
        val subscriptions = CompositeDisposable()
        emitter.setDisposable(subscriptions)

        sources.forEachIndexed { sourceIndex, source ->
            val observer =
                observer<T>(
                        { value ->
                            synchronized(lock) {
                                // A value is dropped once a later-indexed source has emitted. For
                                // example, after source 2 emits, values from sources 0 and 1 are
                                // ignored.
                                if (headSourceIndex < sourceIndex) {
                                    emitter.onNext(value)
                                    headSourceIndex = sourceIndex
                                }
                            }
                        },
                        {
                            // Completions share the error counter, so whichever source finishes
                            // last sees that every source has finished.
                            val isEverySourceFinished = errorsAndCompletesCount.incrementAndGet() == sources.size
                            val error = lastSourceError

                            if (isEverySourceFinished && headSourceIndex == undefined && error != null) {
                                // The last source failed earlier and none emitted.
                                emitter.safeOnError(error)
                            } else if (sourceIndex == sources.lastIndex || isEverySourceFinished) {
                                // The last source completing ends the stream, even if earlier
                                // sources are still running.
                                emitter.onComplete()
                            }
                        },
                        { e ->
                            if (sourceIndex == sources.lastIndex) lastSourceError = e
                            val isEverySourceFinished = errorsAndCompletesCount.incrementAndGet() == sources.size
                            if (isEverySourceFinished && headSourceIndex == undefined) {
                                // With three sources where two complete and the third fails with
                                // nothing emitted, the count reaches 3 and the error is forwarded.
                                emitter.safeOnError(e)
                            } else {
                                // In every other case, errors are only logged, and the stream
                                // continues until every source has finished.
                                Log.e("preferLastObservable", Log.getStackTraceString(e))
                                if (isEverySourceFinished) emitter.onComplete()
                            }
                        }
                    )

            // Sources subscribe in list order, so an early synchronous source may emit before
            // later ones exist.
            subscriptions.add(observer)
            source.subscribe(observer)
        }
    }
}

fun <T1, T2, R> combineLatestObservable(source1: ObservableSource<out T1>,
                                        source2: ObservableSource<out T2>,
                                        combiner: (T1, T2) -> R): Observable<R> {

    // The Kotlin lambda is adapted to the Rx function type the Java overload expects.
    return Observable.combineLatest(source1, source2, { t1, t2 -> combiner(t1, t2) })
}

fun <T1, T2, T3, R> combineLatestObservable(source1: ObservableSource<out T1>,
                                             source2: ObservableSource<out T2>,
                                             source3: ObservableSource<out T3>,
                                             combiner: (T1, T2, T3) -> R): Observable<R> {

    return Observable.combineLatest(source1, source2, source3, { t1, t2, t3 -> combiner(t1, t2, t3) })
}

fun <T1, T2, T3, T4, R> combineLatestObservable(source1: ObservableSource<out T1>,
                                             source2: ObservableSource<out T2>,
                                             source3: ObservableSource<out T3>,
                                             source4: ObservableSource<out T4>,
                                             combiner: (T1, T2, T3, T4) -> R): Observable<R> {

    return Observable.combineLatest(source1, source2, source3, source4, { t1, t2, t3, t4 -> combiner(t1, t2, t3, t4) })
}
