/*
 * Fetches details for the app's subscriptions in two steps. The meta source emits subscription
 * entries. For each emission, flatMap turns every entry into a GetTransactionInfoCriteria from its
 * sku and monthCount and bundles these with the app's public key and subsType. It then requests
 * them from GetTransactionsInfoObservableFactory, whose results become this factory's output.
 */
package ru.syneren.data.source.rx.query

import android.content.Context
import io.adev.rxwrapper.AbsObservableFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.source.rx.data_source.subscriptions_get.MetaGetSubscriptionsDataSource
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionInfoCriteria
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionsInfoCriteria
import ru.syneren.purchase.rx.transcations_get.TransactionInfo
import ru.syneren.purchase.rx.transcations_get.subsType

class GetSubscriptionsInfoObservableFactory(context: Context): AbsObservableFactory<List<TransactionInfo>, Unit>(Schedulers.io()) {
    private val subscriptionsSource = MetaGetSubscriptionsDataSource()
    /**
     * The context is needed only by the transaction-info factory, which is created once and reused
     * for every emission.
     */
    private val infoSource = GetTransactionsInfoObservableFactory(context)

    override fun buildObservable(criteria: Unit?): Observable<List<TransactionInfo>> {
        return subscriptionsSource.create(criteria)
                .observeOn(commonScheduler)
                .flatMap {
                    // An empty entry list still produces a request, with an empty criteria list.
                    // map keeps the entries' order in the criteria list.
                    infoSource.create(GetTransactionsInfoCriteria(AppInfo.base64EncodedPublicKey,
                            it.map { GetTransactionInfoCriteria(it.sku, it.monthCount) },
                            subsType))
                }
    }
}
