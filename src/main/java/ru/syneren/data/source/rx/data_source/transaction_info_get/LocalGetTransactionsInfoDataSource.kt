/*
 * Builds transaction info entries from the criteria with no network call. Each requested product
 * keeps its id and month count and takes the criteria's transaction type. Its price is the one
 * saved under FN.PRICE for that product id, or the default price for the type when none is stored.
 */
package ru.syneren.data.source.rx.data_source.transaction_info_get

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.purchase.defaultPrice
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionsInfoCriteria
import ru.syneren.purchase.rx.transcations_get.TransactionInfo
import ru.syneren.utils.storage.FN
import ru.syneren.utils.storage.SavedInfo

class LocalGetTransactionsInfoDataSource : RxAdapter<List<TransactionInfo>, GetTransactionsInfoCriteria>(Schedulers.io()) {
    override fun execute(emitter: ObservableEmitter<List<TransactionInfo>>, criteria: GetTransactionsInfoCriteria?) {
        // Criteria must be non-null; an empty criterias list emits an empty list.
        emitter.onNext(criteria!!.criterias.map {
            TransactionInfo(
                    it.productId
                    , criteria.transactionType
                    , SavedInfo.get(FN.PRICE, it.productId) ?: defaultPrice(criteria.transactionType)
                    , it.monthCount
            )
        })
    }
}
