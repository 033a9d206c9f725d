/*
 * Loads the covers of one issue as a map from String keys to nullable IssueCoverModel values. The
 * stored and network sources are both built from the IssueModel given at construction.
 * buildObservable moves each source to the inherited commonScheduler and passes both to
 * preferLastObservable with the same criteria.
 */
package ru.syneren.data.source.rx.query

import io.adev.log_base.LogCollector
import io.adev.rxwrapper.AbsObservableFactory
import io.adev.rxwrapper.preferLastObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.rx.data_source.issue_cover.CloudGetIssueCoverDataSource
import ru.syneren.data.source.rx.data_source.issue_cover.LocalGetIssueCoversDataSource
import ru.syneren.data.source.rx.data_source.issue_cover.criteria.GetIssueCoverCriteria
import ru.syneren.publog.NapLoggerFabric

class GetIssueCoverObservableFactory(issue: IssueModel):
        AbsObservableFactory<Map<String, IssueCoverModel?>, GetIssueCoverCriteria>(Schedulers.io()) {
    companion object {
        private val log: LogCollector = NapLoggerFabric.create(GetIssueCoverObservableFactory::class.java.simpleName)
    }

    /**
     * The issue is fixed for each factory instance, so covers for another issue need a new
     * factory.
     */
    private val localSource = LocalGetIssueCoversDataSource(issue)
    private val cloudSource = CloudGetIssueCoverDataSource(issue)

    override fun buildObservable(criteria: GetIssueCoverCriteria?): Observable<Map<String, IssueCoverModel?>> {
        // Both sources receive the same criteria object, which may be null as the signature
        // allows.
        return preferLastObservable(localSource.create(criteria).observeOn(commonScheduler),
                cloudSource.create(criteria).observeOn(commonScheduler))
    }
}
