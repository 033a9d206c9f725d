/*
 * Runs a Google purchase for the given criteria and then chains the result into a transaction
 * verification, emitting the verified purchase as an Optional. Each item from
 * GoogleBuyObservableFactory goes through flatMap, which either starts a
 * VerifyTransactionDataSource request built from the purchase or ends the stream with
 * VerifyFailedException.
 */
package ru.syneren.data.source.rx.query

import android.app.Activity
import io.adev.rxwrapper.AbsObservableFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.exceptions.VerifyFailedException
import ru.syneren.data.source.rx.data_source.transaction_get_token.VerifyTransactionDataSource
import ru.syneren.data.source.rx.data_source.transaction_get_token.criteria.GetTransactionTokenCriteria
import ru.syneren.purchase.rx.iab_helper_get.Optional
import ru.syneren.purchase.rx.transcation_buy.GoogleBuyObservableFactory
import ru.syneren.purchase.rx.transcation_buy.criteria.BuyCriteria

/**
 * The activity is used only to build the Google purchase factory, and the base class is given
 * Schedulers.io().
 */
class BuyObservableFactory(activity: Activity): AbsObservableFactory<Optional<PurchaseModel>, BuyCriteria>(Schedulers.io()) {
    private val googleSource = GoogleBuyObservableFactory(activity)
    private val verifySource = VerifyTransactionDataSource()

    override fun buildObservable(criteria: BuyCriteria?): Observable<Optional<PurchaseModel>> {
        return googleSource.create(criteria)
                .flatMap {
                    // A completed purchase is verified; no purchase means verification failed
                    if (it.isPresent) {
                        // value!! is guarded by the isPresent check above. Each emitted purchase
                        // starts its own verification, and flatMap merges their results into one
                        // stream.
                        verifySource.create(GetTransactionTokenCriteria(it.value!!))
                    } else {
                        // The explicit type argument gives both branches of the if the same
                        // Observable type, which flatMap needs.
                        Observable.error<Optional<PurchaseModel>>(VerifyFailedException())
                    }
                }
    }
}
