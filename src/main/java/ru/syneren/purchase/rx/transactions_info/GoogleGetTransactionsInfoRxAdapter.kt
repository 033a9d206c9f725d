/*
 * Runs one purchase-info query on the io scheduler with a helper the caller has already set up,
 * and emits the resulting list.
 */
package ru.syneren.purchase.rx.transactions_info

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import ru.syneren.purchase.call.callGetTransactionsInfo
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionsInfoCriteria
import ru.syneren.purchase.rx.transcations_get.TransactionInfo
import ru.syneren.purchase.tools.IabHelper

/**
 * Общий адаптер для получения информации о покупках внутри приложения.
 */
internal class GoogleGetTransactionsInfoRxAdapter : RxAdapter<List<TransactionInfo>, Pair<IabHelper, GetTransactionsInfoCriteria>>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<TransactionInfo>>, criteria: Pair<IabHelper, GetTransactionsInfoCriteria>?) {
        // The pair's first element is the helper; the second supplies the criterias list and the
        // transactionType. criteria must be non-null.
        val info = callGetTransactionsInfo(criteria!!.first, criteria.second.criterias, criteria.second.transactionType)
        emitter.onNext(info)
    }
}
