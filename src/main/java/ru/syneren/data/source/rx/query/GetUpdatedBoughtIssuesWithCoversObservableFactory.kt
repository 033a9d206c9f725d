/*
 * Produces a stream of issues with covers whose prices and bought state are refreshed from store
 * transactions, then sorted by the global sort rule. The issues-with-covers query is cached and
 * shared: it feeds the combine directly and also triggers a transaction-info request for the SKUs
 * of paid issues. Whenever the transactions, issues or prices emit, prices are written into the
 * issues in place. The issues and transactions then go to the bought-update source, and its
 * returned issues replace the matching ones by id. Benchmark timing runs only when the benchmark
 * flag is on.
 */
package ru.syneren.data.source.rx.query

import android.content.Context
import io.adev.benchmark.BenchmarkIn
import io.adev.rxwrapper.AbsObservableFactory
import io.adev.rxwrapper.combineLatestObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.purchase.defaultPrice
import ru.syneren.data.source.rx.data_source.issues_update_bought.LocalUpdateIssuesBoughtDataSource
import ru.syneren.data.source.rx.data_source.issues_update_bought.criteria.UpdateBoughtCriteria
import ru.syneren.data.source.rx.data_source.issues_with_covers.criteria.GetIssuesWithCoversCriteria
import ru.syneren.data.source.rx.data_source.issues_with_covers.entity.IssueWithCovers
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionInfoCriteria
import ru.syneren.purchase.rx.transactions_info.criteria.GetTransactionsInfoCriteria
import ru.syneren.purchase.rx.transcations_get.inAppType
import ru.syneren.purchase.rx.transcations_get.criteria.GetTransactionsCriteria
import ru.syneren.utils.debug.SimpleBenchmark

class GetUpdatedBoughtIssuesWithCoversObservableFactory(context: Context) :
    AbsObservableFactory<List<IssueWithCovers>, GetIssuesWithCoversCriteria>(Schedulers.io()) {

    companion object {
        private val log = NapLoggerFabric.create(GetUpdatedBoughtIssuesWithCoversObservableFactory::class.java.simpleName)

        /**
         * Gates every start and tick call on the per-call benchmark.
         */
        private val BENCHMARK = BenchmarkIn.GetUpdatedBoughtIssuesWithCoversQueryFactory
    }

    private val getTransactionsSource = GetTransactionsObservableFactory(context)
    private val getIssuesWithCoversSource = GetIssuesWithCoversObservableFactory()
    private val getTransactionsInfoSource = GetTransactionsInfoObservableFactory(context)
    internal val updateBoughtSource = LocalUpdateIssuesBoughtDataSource()

    /**
     * The criteria must not be null; the !! throws a NullPointerException otherwise.
     */
    override fun buildObservable(criteria: GetIssuesWithCoversCriteria?): Observable<List<IssueWithCovers>> {
        // cache() makes the issues query run once and replays its result to both subscribers: the
        // combine and the transaction-info flatMap.
        val getIssuesWithCoversObservable =
            getIssuesWithCoversSource.create(criteria!!)
                .observeOn(commonScheduler)
                .cache()

        val benchmark = SimpleBenchmark("GetUpdatedBoughtIssuesWithCoversObservableFactory", "buildObservable")

        if (BENCHMARK) {
            benchmark.start()
        }

        val transactionsObservable =
            getTransactionsSource.create(GetTransactionsCriteria(AppInfo.base64EncodedPublicKey))
                .observeOn(commonScheduler)

        // Only paid issues yield a lookup criterion; free issues map to null and are dropped, so a
        // list with no paid issues asks for no SKUs.
        val transactionsInfoObservable = getIssuesWithCoversObservable.flatMap { issuesWithCovers ->
            getTransactionsInfoSource.create(
                GetTransactionsInfoCriteria(
                    AppInfo.base64EncodedPublicKey,
                    issuesWithCovers
                        .mapNotNull { issueWithCovers ->
                            if (issueWithCovers.issue.isPay) {
                                GetTransactionInfoCriteria(
                                    issueWithCovers.issue.sku,
                                    null
                                )
                            } else {
                                null
                            }
                        },
                    inAppType
                )
            ).also {
                if (BENCHMARK) benchmark.tick("issues with covers got")
            }
        }

        // combineLatest waits until each of the three sources has emitted at least once, then
        // re-runs the combiner on every later emission from any of them.
        return combineLatestObservable(
            transactionsObservable,
            getIssuesWithCoversObservable,
            transactionsInfoObservable,
            { transactions, issuesWithCovers, prices ->

                issuesWithCovers.forEach { issueWithCovers ->
                    val issue = issueWithCovers.issue
                    // An issue with no matching productId in the price list falls back to
                    // defaultPrice for the in-app type. This changes the cached issue objects in
                    // place, so every subscriber sees the new coast.
                    issue.coast = prices.firstOrNull { it.productId == issue.sku }?.price
                        ?: defaultPrice(inAppType)
                }

                if (BENCHMARK) benchmark.tick("transactions and prices got")

                Pair(issuesWithCovers, transactions)
            })
            .flatMap({ (issuesWithCovers, transactions) ->
                val issues = issuesWithCovers.map {
                    it.issue
                }
                if (BENCHMARK) benchmark.tick("transactions and issues with covers merged")

                // flatMap starts a new bought update for each combined emission and, unlike
                // switchMap, does not cancel updates that are still running.
                updateBoughtSource.create(UpdateBoughtCriteria(issues, transactions))
                    .map { updatedIssues ->
                        val resultIssuesWithCovers = issuesWithCovers.map { (issue, covers) ->
                            val updatedIssue =
                                updatedIssues.firstOrNull { it.issueId == issue.issueId }
                                    ?: issue

                            IssueWithCovers(
                                updatedIssue,
                                covers
                            )
                        }
                        if (BENCHMARK) benchmark.tick("bought updated")
                        // Newest publishDate comes first, and this order is the base for both sort
                        // rules.
                        val sortedByDate = resultIssuesWithCovers.sortedByDescending { it.issue.publishDate }
                        // The global rule is read when each result is mapped, so changing it
                        // affects only later emissions.
                        when (issuesSortRule) {
                            SortRule.newSortRule -> {
                                sortedByDate
                            }
                            SortRule.boughtSortRule -> {
                                // stable sort keeps the date order inside each group
                                sortedByDate.sortedByDescending { it.issue.isBought }
                            }
                        }
                    }

            })
    }
}
