/*
 * Turns a store purchase into a locally saved transaction record. The purchase fields and the
 * current magazine's ids go to callGetTransactionToken. The returned token is joined with the
 * purchase by mapTransaction, and the result is saved, logged and emitted wrapped in Optional.
 */
package ru.syneren.data.source.rx.data_source.transaction_get_token

import io.adev.log_base.LogCollector
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.callGetTransactionToken
import ru.syneren.data.source.cloud.map.mapTransaction
import ru.syneren.data.source.rx.data_source.transaction_get_token.criteria.GetTransactionTokenCriteria
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.purchase.rx.iab_helper_get.Optional

class VerifyTransactionDataSource : RxAdapter<Optional<PurchaseModel>, GetTransactionTokenCriteria>(Schedulers.io()) {

    companion object {
        private val log: LogCollector = NapLoggerFabric.create(VerifyTransactionDataSource::class.java.simpleName)
    }

    override fun execute(emitter: ObservableEmitter<Optional<PurchaseModel>>, criteria: GetTransactionTokenCriteria?) {
        // The magazine is read before the try, so a failure here ends execution instead of getting
        // the fallback token.
        val magazineModel: MagazineModel20 = MagazineModel20.getCurrentMagazine()
        // On any failure the transaction is still stored, with the fallback token "1"
        val token: String = try {
            callGetTransactionToken(
                    criteria!!.purchase.itemType,
                    magazineModel.magazineId,
                    magazineModel.publisherId,
                    criteria.purchase.sku,
                    criteria.purchase.orderId,
                    criteria.purchase.purchaseTime,
                    criteria.purchase.purchaseState,
                    criteria.purchase.token
            )
        } catch (throwable: Throwable) {
            log.e(throwable)
            "1"
        }
        // This second !! sits outside the try, so a null criteria is not absorbed by the fallback;
        // criteria must be non-null.
        val model = mapTransaction(criteria!!.purchase, token)
        // mapTransaction may return null; then nothing is saved, the log prints nulls and Optional
        // wrapping null is emitted.
        model?.save()
        log.i("id=" + model?.id
                + ", sku=" + model?.sku
                + ", type=" + model?.type
                + ", token=" + model?.token
        )
        emitter.onNext(Optional(model))

    }
}
