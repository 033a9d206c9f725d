/*
 * Builds a purchase stream in two stages on the IO scheduler. The first stage obtains an IabHelper
 * from the RSA key, and the second runs the buy step with that helper. When no helper is present,
 * the stream emits an empty Optional in place of a purchase.
 */
package ru.syneren.purchase.rx.transcation_buy

import android.app.Activity
import io.adev.rxwrapper.AbsObservableFactory
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import ru.syneren.purchase.rx.iab_helper_get.GoogleGetIabHelperRxAdapter
import ru.syneren.purchase.rx.iab_helper_get.Optional
import ru.syneren.purchase.rx.iab_helper_get.criteria.GetIabHelperCriteria
import ru.syneren.purchase.rx.transcation_buy.criteria.BuyCriteria
import ru.syneren.purchase.tools.Purchase

@Suppress("UNCHECKED_CAST")
class GoogleBuyObservableFactory(activity: Activity) : AbsObservableFactory<Optional<out Purchase>, BuyCriteria>(Schedulers.io()){

    /**
     * Both adapters keep the activity only through weak references.
     */
    private val init = GoogleGetIabHelperRxAdapter(WeakReference(activity))
    private val source = GoogleBuyRxAdapter(WeakReference(activity))

    override fun buildObservable(criteria: BuyCriteria?): Observable<Optional<out Purchase>> {
        // Criteria must be non-null, or the !! throws. The helper and the criteria are passed
        // together as a Pair, which is the input the buy adapter expects.
        return init.create(GetIabHelperCriteria(criteria!!.rsaKey)).flatMap { iabHelperOp -> if (iabHelperOp.isPresent) source.create(iabHelperOp.value!! to criteria) else Observable.just(Optional(null)) }

    }
}
