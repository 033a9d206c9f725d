/*
 * Syncs transactions from the server into local storage when promo codes are enabled. Fetched
 * transactions are saved one by one, their skus go to the clearing step for stored server
 * transactions, and the fetched list is emitted. When the feature is off, an empty list is emitted
 * instead. Benchmark ticks are recorded only when the BenchmarkIn flag is set.
 */
package ru.syneren.data.source.rx.data_source.transactions_get

import io.adev.benchmark.BenchmarkIn
import io.adev.log_base.LogCollector
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.purchase.PurchaseModel
import ru.syneren.data.source.cloud.call.callTransactions
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.utils.debug.SimpleBenchmark

class CloudGetTransactionsDataSource : RxAdapter<List<PurchaseModel>, Unit>(Schedulers.io()) {

    companion object {
        private val log: LogCollector = NapLoggerFabric.create(CloudGetTransactionsDataSource::class.java.simpleName)
        private val BENCHMARK = BenchmarkIn.CloudGetTransactionsDataSource
    }

    override fun execute(emitter: ObservableEmitter<List<PurchaseModel>>, criteria: Unit?) {
        if (AppInfo.isPromocodesAvailable) {
            try {
                val sb = SimpleBenchmark("CloudGetTransactionsDataSource", "execute")
                if (BENCHMARK) sb.start()
                val transactions = callTransactions()
                if (BENCHMARK) sb.tick("transactions got")
                for (it in transactions) it.save()
                if (BENCHMARK) sb.tick("transactions saved")
                // Holds each fetched sku in fetch order, duplicates included, for the clearing
                // step.
                val actualSkus = transactions.map {
                    it.sku
                }
                PurchaseModel.clearNotActualSyneRenServerTransactions(actualSkus)
                if (BENCHMARK) sb.tick("not actual transactions cleared")
                emitter.onNext(transactions)
            } catch (e: Throwable) {
                log.e(e)
            }
        } else {
            emitter.onNext(listOf())
        }
    }
}
