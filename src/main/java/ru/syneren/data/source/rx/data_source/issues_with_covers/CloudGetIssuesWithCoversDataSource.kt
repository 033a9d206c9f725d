/*
 * Fetches the current magazine's issues with their cover candidates from the cloud and stores each
 * issue locally with up to three chosen covers. It then drops stored issues missing from the
 * response and emits the results newest first. For each issue, findOptimalIssueCover picks a list,
 * a special and a big cover, using target sizes from NewsstandBoundsManager for the requested
 * orientation. When the BENCHMARK flag is set, benchmark ticks mark each stage.
 */
package ru.syneren.data.source.rx.data_source.issues_with_covers

import io.adev.benchmark.BenchmarkIn
import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.service.findOptimalIssueCover
import ru.syneren.data.source.cloud.call.callIssuesListWithCovers
import ru.syneren.data.source.local.Issues
import ru.syneren.data.source.rx.data_source.issues_with_covers.criteria.GetIssuesWithCoversCriteria
import ru.syneren.data.source.rx.data_source.issues_with_covers.entity.IssueWithCovers
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.utils.debug.SimpleBenchmark
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager

class CloudGetIssuesWithCoversDataSource : RxAdapter<List<IssueWithCovers>, GetIssuesWithCoversCriteria>(Schedulers.io()) {

    companion object {
        private val log = NapLoggerFabric.create(CloudGetIssuesWithCoversDataSource::class.java.simpleName)
        private val BENCHMARK = BenchmarkIn.CloudGetIssuesWithCoversDataSource
    }

    @Throws(IOException::class)
    override fun execute(emitter: ObservableEmitter<List<IssueWithCovers>>, criteria: GetIssuesWithCoversCriteria?) {

        val bm = SimpleBenchmark("CloudGetIssuesWithCoversDataSource", "execute")
        // When BENCHMARK is false, the SimpleBenchmark is still created but is never started or
        // ticked.
        if (BENCHMARK) bm.start()

        val magazine = MagazineModel20.getCurrentMagazine()

        if (BENCHMARK) bm.tick("issues magazine got")

        // Each element pairs an issue model (first) with its cover candidates (second).
        val issuesWithCovers = callIssuesListWithCovers(magazine.magazineId)

        if (BENCHMARK) bm.tick("issues with covers got")

        //map
        val afterMap = mutableListOf<IssueWithCovers>()

        issuesWithCovers.forEach {

            // The magazine link is set before save() so that the stored issue references the
            // current magazine.
            it.first.magazineModel20 = magazine
            it.first.save()

            //cover
            val listCover = findOptimalIssueCover(
                    NewsstandBoundsManager.getListImageW(criteria!!.land),
                    NewsstandBoundsManager.getListImageH(criteria.land),
                    it.second,
                    criteria.land)

            // The non-null assertion on criteria in the first lookup smart-casts it for the rest
            // of the loop. Each lookup searches the same candidates with a different target width
            // and height.
            val specialCover = findOptimalIssueCover(
                    NewsstandBoundsManager.getSpecialImageW(criteria.land),
                    NewsstandBoundsManager.getSpecialImageH(criteria.land),
                    it.second,
                    criteria.land)

            val bigCover = findOptimalIssueCover(
                    NewsstandBoundsManager.getBigImageW(criteria.land),
                    NewsstandBoundsManager.getBigImageH(criteria.land),
                    it.second,
                    criteria.land)

            // A lookup may return null; the safe calls skip flagging and saving it, and the map
            // below keeps the null under its key.
            listCover?.isList = true
            specialCover?.isSpecial = true
            bigCover?.isBig = true

            // The set collapses duplicates, so a cover object chosen for both list and special is
            // saved once with isList and isSpecial both set. A null entry stays in the set but is
            // skipped by the safe calls.
            val saveCovers = setOf(listCover, specialCover, bigCover)
            saveCovers.forEach { cover ->
                cover?.issueModel = it.first
                cover?.save()
            }

            // Covers are keyed by the strings list, special and big for readers of
            // IssueWithCovers.
            afterMap.add(
                    IssueWithCovers(
                            issue = it.first,
                            covers = mutableMapOf("list" to listCover, "special" to specialCover, "big" to bigCover)
                    )
            )
        }

        if (BENCHMARK) bm.tick("issues with covers mapped")

        //clear stored issues that were not received

        val receivedIssues = mutableListOf<Int>()

        // Ids come from afterMap, which has one entry per issue in the response, in response
        // order.
        afterMap.forEach { receivedIssues.add(it.issue.issueId) }

        Issues.clearNotActualIssues(receivedIssues)

        if (BENCHMARK) bm.tick("not actual issues cleared")


        emitter.apply {
            // sortedByDescending returns a new list with the latest publishDate first; afterMap
            // itself stays in response order.
            onNext(afterMap.sortedByDescending { it.issue.publishDate })
        }
    }
}
