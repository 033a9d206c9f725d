/*
 * Fetches the Google purchase list for the given criteria, verifies each purchase through the
 * cloud source, and emits one list of verified models. The Google factory supplies the purchases,
 * the verify source runs one observable per purchase, and the results are merged and gathered into
 * a single list that is emitted once before completing.
 */
package ru.syneren.data.source.rx.query

import android.content.Context
import io.adev.benchmark.BenchmarkIn
import io.adev.rxwrapper.AbsObservableFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.rx.data_source.transaction_get_token.VerifyTransactionDataSource
import ru.syneren.data.source.rx.data_source.transaction_get_token.criteria.GetTransactionTokenCriteria
import ru.syneren.purchase.rx.iab_helper_get.Optional
import ru.syneren.purchase.rx.transcations_get.GoogleGetTransactionsObservableFactory
import ru.syneren.purchase.rx.transcations_get.criteria.GetTransactionsCriteria
import ru.syneren.purchase.tools.Purchase
import ru.syneren.utils.debug.SimpleBenchmark

class GoogleGetVerifiedTransactionsObservableFactory(
    context: Context
): AbsObservableFactory<List<PurchaseModel>, GetTransactionsCriteria>(Schedulers.io()) {

    companion object {
        /**
         * Read once, when the companion is initialised. It gates every start and tick call, so
         * with it off the benchmark object is built but never used.
         */
        private val BENCHMARK: Boolean = BenchmarkIn.GoogleGetTransactionsQueryFactory
    }

    /**
     * Each list it emits starts a fresh verification round in the flatMap below.
     */
    private val googleSource = GoogleGetTransactionsObservableFactory(context)

    /**
     * Emits an Optional per purchase; an empty Optional drops that purchase from the result.
     */
    private val cloudVerifySource = VerifyTransactionDataSource()

    override fun buildObservable(criteria: GetTransactionsCriteria?): Observable<List<PurchaseModel>> {
        val benchmark = SimpleBenchmark(
            "GoogleGetVerifiedTransactionsObservableFactory",
            "buildObservable"
        )

        if (BENCHMARK) {
            benchmark.start()
        }

        return googleSource.create(criteria)
            .flatMap { list: List<Purchase> ->
                val observables = list.map {
                    // Each purchase gets its own verification observable, so three purchases give
                    // three observables.
                    cloudVerifySource.create(GetTransactionTokenCriteria(it))
                        .observeOn(commonScheduler)
                }

                if (BENCHMARK) {
                    benchmark.tick("transactions got")
                }

                // Merge subscribes to all of them at once, so models arrive in completion order,
                // not purchase order. An empty purchase list completes at once, and collect then
                // yields an empty list.
                Observable.merge(observables)
                    .subscribeOn(Schedulers.io())
                    .collect({
                                 ArrayList<PurchaseModel>()
                             }, { list: ArrayList<PurchaseModel>, item: Optional<PurchaseModel> ->
                                 if (item.isPresent) {
                                     list.add(item.value!!)
                                 }
                             })
                    .flatMapObservable {
                        // Turns the collected list into an observable that emits exactly one list
                        // and completes. The tick sits here so that it measures the time until
                        // every token has been collected.
                        Observable.create<List<PurchaseModel>> { emitter ->
                            emitter.onNext(it)
                            if (BENCHMARK) {
                                benchmark.tick("transactions tokens got")
                            }
                            emitter.onComplete()
                        }
                    }!!
            }
    }
}
