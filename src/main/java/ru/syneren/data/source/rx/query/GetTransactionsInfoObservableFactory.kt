/*
 * Supplies product transaction info by joining a local source with a Google source through
 * preferLastObservable on the IO scheduler. Google results are post-processed before they are
 * emitted. Every received price is written to SavedInfo under FN.PRICE. The list is then rebuilt
 * to hold one entry per requested product, filling gaps from the cached or default price.
 */
package ru.syneren.data.source.rx.query

import android.content.Context

import io.adev.rxwrapper.AbsObservableFactory
import io.adev.rxwrapper.preferLastObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import ru.syneren.data.entity.purchase.defaultPrice
import ru.syneren.data.source.rx.data_source.transaction_info_get.LocalGetTransactionsInfoDataSource
import ru.syneren.purchase.rx.transactions_info.GoogleGetTransactionsInfoObservableFactory
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionsInfoCriteria
import ru.syneren.purchase.rx.transcations_get.TransactionInfo
import ru.syneren.purchase.rx.transcations_get.subsType
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

class GetTransactionsInfoObservableFactory(context: Context)
    : AbsObservableFactory<List<TransactionInfo>, GetTransactionsInfoCriteria>(Schedulers.io()) {

    /**
     * Local source; its output is moved to commonScheduler before being merged.
     */
    private val localSource = LocalGetTransactionsInfoDataSource()
    /**
     * Google source; its list is reshaped in the flatMap below, not passed through.
     */
    private val googleSource = GoogleGetTransactionsInfoObservableFactory(context)

    override fun buildObservable(criteria: GetTransactionsInfoCriteria?): Observable<List<TransactionInfo>> =
        preferLastObservable(
                localSource.create(criteria).observeOn(commonScheduler),
                googleSource.create(criteria).flatMap { info ->
                    // Cache received prices; products missing from the response are built from the cache or the default price
                    info.forEach { SavedInfo.put(FN.PRICE, it.productId, it.price) }
                    // Criteria must be non-null here. The output follows criteria order with one
                    // entry per product criterion. For example, with criteria A and B and a
                    // response holding only A, the result is A as received plus a built B. That
                    // built B uses B's cached price, or defaultPrice when nothing was cached.
                    criteria!!.criterias.map { productCriteria ->
                        info.firstOrNull { it.productId == productCriteria.productId }
                            ?: TransactionInfo(
                                productId = productCriteria.productId,
                                transactionType = subsType,
                                price = SavedInfo.get(FN.PRICE, productCriteria.productId) ?: defaultPrice(criteria.transactionType),
                                monthCount = productCriteria.monthCount
                            )
                    }.let { Observable.just(it) }
                })


}
