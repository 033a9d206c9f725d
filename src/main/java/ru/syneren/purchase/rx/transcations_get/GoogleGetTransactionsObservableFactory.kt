/*
 * Builds the observable that loads the user's purchases. It first requests an IabHelper using the
 * criteria's rsaKey, then flat-maps a present helper into the inventory query. When no helper is
 * present, it emits a single empty list instead.
 */
package ru.syneren.purchase.rx.transcations_get

import android.content.Context
import io.adev.rxwrapper.AbsObservableFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import ru.syneren.purchase.rx.iab_helper_get.GoogleGetIabHelperRxAdapter
import ru.syneren.purchase.rx.iab_helper_get.criteria.GetIabHelperCriteria
import ru.syneren.purchase.rx.transcations_get.criteria.GetTransactionsCriteria
import ru.syneren.purchase.tools.Purchase

class GoogleGetTransactionsObservableFactory(context: Context) : AbsObservableFactory<List<Purchase>, GetTransactionsCriteria>(Schedulers.io()) {

    private val init = GoogleGetIabHelperRxAdapter(WeakReference(context))
    private val source: GoogleGetTransactionsRxAdapter = GoogleGetTransactionsRxAdapter()

    override fun buildObservable(criteria: GetTransactionsCriteria?): Observable<List<Purchase>> {

        // Criteria must not be null: a null value throws before any observable is built.
        return init.create(GetIabHelperCriteria(criteria!!.rsaKey))
                .flatMap {
                    if (it.isPresent) {
                        return@flatMap source.create(it.value!!)
                    }
                    Observable.just(emptyList())
                }
    }
}
