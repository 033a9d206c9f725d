/*
 * Runs the inventory query on the IabHelper passed in as the criteria and emits the resulting
 * purchase list once, with the io scheduler given to the base class.
 */
package ru.syneren.purchase.rx.transcations_get

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.purchase.call.callQueryInventory
import ru.syneren.purchase.tools.IabHelper
import ru.syneren.purchase.tools.Purchase

class GoogleGetTransactionsRxAdapter : RxAdapter<List<Purchase>, IabHelper>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<Purchase>>, criteria: IabHelper?) {

        val transactions = callQueryInventory(criteria)

        emitter.onNext(transactions)
    }

}
