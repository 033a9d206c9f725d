/*
 * Builds the full purchase list from three sources, all observed on commonScheduler. The local
 * source is joined by preferLastObservable with a combined stream. That stream concatenates cloud
 * purchases with Google-verified purchases.
 */
package ru.syneren.data.source.rx.query

import android.content.Context

import io.adev.rxwrapper.AbsObservableFactory
import io.adev.rxwrapper.combineLatestObservable
import io.adev.rxwrapper.preferLastObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.rx.data_source.transactions_get.CloudGetTransactionsDataSource
import ru.syneren.data.source.rx.data_source.transactions_get.LocalGetTransactionsDataSource
import ru.syneren.purchase.rx.transcations_get.criteria.GetTransactionsCriteria

/**
 * Глобальный источник покупок
 * */
class GetTransactionsObservableFactory(context: Context)
    : AbsObservableFactory<List<PurchaseModel>, GetTransactionsCriteria>(Schedulers.io()){

    private val localSource = LocalGetTransactionsDataSource()

    private val cloudSource = CloudGetTransactionsDataSource()

    /**
     * Takes the criteria passed to buildObservable; the local and cloud sources take none.
     */
    private val googleSource =  GoogleGetVerifiedTransactionsObservableFactory(context)

    override fun buildObservable(criteria: GetTransactionsCriteria?): Observable<List<PurchaseModel>> =
        preferLastObservable(
            localSource.create().observeOn(commonScheduler),
            combineLatestObservable(cloudSource.create().observeOn(commonScheduler), googleSource.create(criteria).observeOn(commonScheduler)){
                // Cloud items come first, then Google items, with no deduplication: 2 cloud and 1
                // Google purchase yield 3 entries, even if one purchase appears in both.
                cloudItems, googleItems -> cloudItems + googleItems
            }.observeOn(commonScheduler)
        )

}
