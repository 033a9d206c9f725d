/*
 * Builds the transaction-info stream in two steps: it gets the shared IabHelper through the init
 * adapter, then queries purchases with it through the source adapter. When no helper is available,
 * an empty list is emitted and no query is made.
 */
package ru.syneren.purchase.rx.transactions_info

import android.content.Context

import io.adev.rxwrapper.AbsObservableFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

import ru.syneren.purchase.rx.iab_helper_get.GoogleGetIabHelperRxAdapter
import ru.syneren.purchase.rx.iab_helper_get.criteria.GetIabHelperCriteria
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionsInfoCriteria
import ru.syneren.purchase.rx.transcations_get.TransactionInfo

/**
 * Общая фабрика для класса [GoogleGetTransactionsInfoRxAdapter],
 * при критерии [GetTransactionsInfoCriteria] производит запрос о получении информации о покупках.
 *
 * @param context activity или application
 */
class GoogleGetTransactionsInfoObservableFactory(
        context: Context
) : AbsObservableFactory<List<TransactionInfo>, GetTransactionsInfoCriteria>(Schedulers.io()) {

    /**
     * Holds the context only weakly, so initialization throws ContextNotAvailableException once
     * the context is gone.
     */
    private val init = GoogleGetIabHelperRxAdapter(WeakReference(context))
    private val source = GoogleGetTransactionsInfoRxAdapter()

    override fun buildObservable(criteria: GetTransactionsInfoCriteria?): Observable<List<TransactionInfo>> {
        // criteria must be non-null; its rsaKey drives helper setup, and the same object is paired
        // with the helper for the query.
        return init.create(GetIabHelperCriteria(criteria!!.rsaKey))
                .flatMap { optional -> if (optional.isPresent) source.create(optional.value!! to criteria) else Observable.just(listOf()) }!!
    }
}
