/*
 * Runs the buy call with a prepared IabHelper and the buy criteria, then emits the Optional
 * purchase it returns.
 */
package ru.syneren.purchase.rx.transcation_buy

import android.app.Activity
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import ru.syneren.purchase.call.callBuy
import ru.syneren.purchase.exception.ContextNotAvailableException
import ru.syneren.purchase.rx.iab_helper_get.Optional
import ru.syneren.purchase.rx.transcation_buy.criteria.BuyCriteria
import ru.syneren.purchase.tools.IabHelper
import ru.syneren.purchase.tools.Purchase

class GoogleBuyRxAdapter(private val activityWeak: WeakReference<Activity>) : RxAdapter<Optional<Purchase>, Pair<IabHelper, BuyCriteria>>(Schedulers.io()) {
    override fun execute(emitter: ObservableEmitter<Optional<Purchase>>, criteria: Pair<IabHelper, BuyCriteria>?) {

        // If the activity has been collected, this throws before any buy call is made.
        val context = activityWeak.get() ?: throw ContextNotAvailableException()

        // Criteria must be non-null. The product id and transaction type come from the BuyCriteria
        // half of the pair.
        emitter.onNext(callBuy(criteria!!.first, criteria.second.productId, criteria.second.transactionType, context))
    }

}
