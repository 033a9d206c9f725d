/*
 * Loads the locally stored issues sorted by publish date and pairs each one with its preferred
 * list, special and big covers for the orientation in the criteria, then emits that list.
 * Issues.deleteSingleIssueIfNeeded runs before the read, so any removal it makes is already
 * reflected in the fetched list. When BENCHMARK is set, ticks time the delete, the read and the
 * cover lookup in that order.
 */
package ru.syneren.data.source.rx.data_source.issues_with_covers

import io.adev.benchmark.BenchmarkIn
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.source.local.Issues
import ru.syneren.data.source.rx.data_source.issues_with_covers.criteria.GetIssuesWithCoversCriteria
import ru.syneren.data.source.rx.data_source.issues_with_covers.entity.IssueWithCovers
import ru.syneren.utils.debug.SimpleBenchmark

class LocalGetIssuesWithCoversDataSource : RxAdapter<List<IssueWithCovers>, GetIssuesWithCoversCriteria>(Schedulers.io()) {
    companion object {
        private val BENCHMARK = BenchmarkIn.LocalGetIssuesWithCoversDataSource
    }

    override fun execute(emitter: ObservableEmitter<List<IssueWithCovers>>, criteria: GetIssuesWithCoversCriteria?) {
        val benchmark = SimpleBenchmark("LocalGetIssuesWithCoversDataSource", "execute")
        if (BENCHMARK) benchmark.start()

        Issues.deleteSingleIssueIfNeeded()
        if (BENCHMARK) benchmark.tick("single issue deleted")
        val issues = Issues.getIssueModelsSortedByPublishDate()
        if (BENCHMARK) benchmark.tick("issues got")

        val issuesWithCovers = issues.map { issue ->
            val isLand = criteria!!.land
            val listCover = IssueCoverModel.getMorePreferCover(issue, "list", isLand)
            val specialCover = IssueCoverModel.getMorePreferCover(issue, "special", isLand)
            val bigCover = IssueCoverModel.getMorePreferCover(issue, "big", isLand)
            val covers = mutableMapOf(
                    "list" to listCover,
                    "special" to specialCover
                    , "big" to bigCover)
            IssueWithCovers(issue, covers)
        }
        if (BENCHMARK) benchmark.tick("issues covers got")

        // With no issues nothing is emitted, not even an empty list, so subscribers receive no
        // onNext from this call.
        if(issues.isNotEmpty()) {
            emitter.onNext(issuesWithCovers)
        }
    }
}
