/*
 * Looks up an issue's preferred stored covers for the list, special and big slots. execute asks
 * IssueCoverModel.getMorePreferCover for each slot name with the criteria's land flag. It emits
 * the results as a map keyed by the same names, matching the shape CloudGetIssueCoverDataSource
 * emits, and values may be null.
 */
package ru.syneren.data.source.rx.data_source.issue_cover

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.rx.data_source.issue_cover.criteria.GetIssueCoverCriteria
import java.util.concurrent.Executors

class LocalGetIssueCoversDataSource
    : RxAdapter<Map<String, IssueCoverModel?>, GetIssueCoverCriteria> {

    companion object {
        /**
         * A separate three-thread pool, shared by all instances of this class.
         */
        private val localGetCoversScheduler = Schedulers.from(Executors.newFixedThreadPool(3))!!
    }

    private val issue: IssueModel

    constructor(issue: IssueModel) : super(localGetCoversScheduler) {
        this.issue = issue
    }

    override fun execute(emitter: ObservableEmitter<Map<String, IssueCoverModel?>>, criteria: GetIssueCoverCriteria?) {
        //Our offline business logic
        val listCover = IssueCoverModel.getMorePreferCover(issue, "list", criteria!!.land)
        val specialCover = IssueCoverModel.getMorePreferCover(issue, "special", criteria.land)
        val bigCover = IssueCoverModel.getMorePreferCover(issue, "big", criteria.land)
        val resultMap = mapOf("list" to listCover, "special" to specialCover, "big" to bigCover)
        emitter.onNext(resultMap)
    }
}
