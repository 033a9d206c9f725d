package io.adev.rxwrapper

import android.util.Log
import io.reactivex.Observable
import io.reactivex.ObservableSource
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
 * source has finished and none of them emitted a value.
 */
fun <T> preferLastObservable(sources: List<Observable<T>>): Observable<T> {
    return Observable.create<T> { emitter ->
        var headSourceIndex = undefined
        val lock = Any()
        val errorsAndCompletesCount = AtomicInteger(0)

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
                            // Completions share the error counter, so the error branch sees when
                            // every source has finished.
                            errorsAndCompletesCount.incrementAndGet()

                            // Only the last source completing ends the stream, even if earlier
                            // sources are still running.
                            if (sourceIndex == sources.lastIndex) {
                                emitter.onComplete()
                            }
                        },
                        { e ->
                            if (errorsAndCompletesCount.incrementAndGet() == sources.size
                                    && headSourceIndex == undefined
                            ) {
                                // With three sources where two complete and the third fails with
                                // nothing emitted, the count reaches 3 and the error is forwarded.
                                emitter.safeOnError(e)
                            } else {
                                // In every other case, errors are only logged and the stream
                                // continues.
                                Log.e("preferLastObservable", Log.getStackTraceString(e))
                            }
                        }
                    )

            // Sources subscribe in list order, so an early synchronous source may emit before
            // later ones exist.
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
