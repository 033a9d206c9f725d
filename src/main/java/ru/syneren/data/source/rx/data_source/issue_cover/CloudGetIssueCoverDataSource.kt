/*
 * Fetches an issue's covers from the cloud, picks one for each of three display slots and saves
 * the picks locally. execute calls callIssueCovers with the issue and magazine ids and clears the
 * issue's checked covers. It then asks findOptimalIssueCover for the best fit to the list, special
 * and big sizes from NewsstandBoundsManager for the criteria's land flag. Each chosen cover is
 * flagged with its slot, linked to the issue, marked checked and saved, and a map keyed by slot
 * name is emitted.
 */
package ru.syneren.data.source.rx.data_source.issue_cover

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.service.findOptimalIssueCover
import ru.syneren.data.source.cloud.call.callIssueCovers
import ru.syneren.data.source.local.Issues
import ru.syneren.data.source.rx.data_source.issue_cover.criteria.GetIssueCoverCriteria
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager
import java.io.IOException
import java.util.concurrent.Executors

class CloudGetIssueCoverDataSource
: RxAdapter<Map<String,IssueCoverModel?>, GetIssueCoverCriteria> {
    companion object {
        private val log = NapLoggerFabric.create(CloudGetIssueCoverDataSource::class.java.simpleName)
        /**
         * Held in the companion, so every instance shares these three threads for its fetches.
         */
        private val cloudGetCoversScheduler = Schedulers.from(Executors.newFixedThreadPool(3))!!
    }

    private val issue: IssueModel

    constructor(issue: IssueModel) : super(cloudGetCoversScheduler) {
        this.issue = issue
    }

    @Throws(IOException::class)
    override fun execute(emitter: ObservableEmitter<Map<String,IssueCoverModel?>>, criteria: GetIssueCoverCriteria?) {
        val coversList: List<IssueCoverModel> = callIssueCovers(issue.issueId, issue.magazineModel20.magazineId)
        Issues.clearCheckedCovers(issue)

        val listCover = findOptimalIssueCover(NewsstandBoundsManager.getListImageW(criteria!!.land),
                NewsstandBoundsManager.getListImageH(criteria.land), coversList, criteria.land)
        val specialCover = findOptimalIssueCover(NewsstandBoundsManager.getSpecialImageW(criteria.land),
                NewsstandBoundsManager.getSpecialImageH(criteria.land), coversList, criteria.land)
        val bigCover = findOptimalIssueCover(NewsstandBoundsManager.getBigImageW(criteria.land),
                NewsstandBoundsManager.getBigImageH(criteria.land), coversList, criteria.land)
        listCover?.isList=true
        specialCover?.isSpecial=true
        bigCover?.isBig=true

        // A set, so a cover chosen for two slots is handled once.
        val resultCovers = setOf(listCover,specialCover,bigCover)

        for(cover: IssueCoverModel? in resultCovers){
            cover?.issueModel=issue
            cover?.isChecked=true
            // Save failures are ignored, and the cover still appears in the emitted map.
            try {
                cover?.save()
            }catch (e : Throwable){}
        }

        val resultMap = mapOf("list" to listCover, "special" to specialCover, "big" to bigCover)

        emitter.onNext(resultMap)
    }
}
