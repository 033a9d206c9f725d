/*
 * Reads every stored PurchaseModel row with an ActiveAndroid select and emits them as one list,
 * timing the query when its benchmark flag is on.
 */
package ru.syneren.data.source.rx.data_source.transactions_get

import com.activeandroid.query.Select
import io.adev.benchmark.BenchmarkIn
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.utils.debug.SimpleBenchmark

class LocalGetTransactionsDataSource : RxAdapter<List<PurchaseModel>, Unit>(Schedulers.io()) {

    companion object {
        private val BENCHMARK = BenchmarkIn.LocalGetTransactionsDataSource
    }

    override fun execute(emitter: ObservableEmitter<List<PurchaseModel>>, criteria: Unit?) {
        val sb = SimpleBenchmark("LocalGetTransactionsDataSource", "execute")
        if (BENCHMARK) sb.start()
        val transactions = Select()
                .from(PurchaseModel::class.java)
                .execute<PurchaseModel>()
        if (BENCHMARK) sb.tick("transactions got")
        // An empty table emits nothing at all rather than an empty list, so subscribers get no
        // onNext when no purchases are stored.
        if (transactions.isNotEmpty()) emitter.onNext(transactions)
    }
}
