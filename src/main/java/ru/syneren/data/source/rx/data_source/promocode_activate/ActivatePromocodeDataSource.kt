/*
 * Activates a promocode for the current magazine through the cloud call, saves each returned
 * purchase, then emits the purchase list.
 */
package ru.syneren.data.source.rx.data_source.promocode_activate

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.callActivatePromocode
import ru.syneren.data.source.rx.data_source.promocode_activate.criteria.ActivatePromocodeCriteria

class ActivatePromocodeDataSource : RxAdapter<List<PurchaseModel>,
        ActivatePromocodeCriteria>(
        Schedulers.io()
) {
    override fun execute(
            emitter: ObservableEmitter<List<PurchaseModel>>,
            criteria: ActivatePromocodeCriteria?
    ) {
        val magazine = MagazineModel20.getCurrentMagazine()

        // With no current magazine, nothing is called, saved or emitted.
        magazine?.let {
            // criteria must be non-null here, or the double-bang throws; the promocode is sent
            // together with the magazine's id.
            val transactions = callActivatePromocode(criteria!!.promocode, it.magazineId)

            transactions.forEach { it.save() }

            emitter.onNext(transactions)
        }


    }
}
