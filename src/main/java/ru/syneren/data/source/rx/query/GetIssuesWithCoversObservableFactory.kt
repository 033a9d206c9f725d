/*
 * Provides the list of issues with their covers. It builds a stored source and a network source
 * from the same criteria, delivers both on the inherited commonScheduler and passes them to
 * preferLastObservable. Unlike the cover factory, neither source takes constructor arguments, so
 * one instance can serve any criteria.
 */
package ru.syneren.data.source.rx.query

import io.adev.log_base.LogCollector
import io.adev.rxwrapper.AbsObservableFactory
import io.adev.rxwrapper.preferLastObservable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.source.rx.data_source.issues_with_covers.CloudGetIssuesWithCoversDataSource
import ru.syneren.data.source.rx.data_source.issues_with_covers.LocalGetIssuesWithCoversDataSource
import ru.syneren.data.source.rx.data_source.issues_with_covers.criteria.GetIssuesWithCoversCriteria
import ru.syneren.data.source.rx.data_source.issues_with_covers.entity.IssueWithCovers
import ru.syneren.publog.NapLoggerFabric

class GetIssuesWithCoversObservableFactory: AbsObservableFactory<List<IssueWithCovers>, GetIssuesWithCoversCriteria>(Schedulers.io()) {
    companion object {
        private val log: LogCollector = NapLoggerFabric.create(GetIssuesWithCoversObservableFactory::class.java.simpleName)
    }

    /**
     * Both sources are created once per factory and reused by every buildObservable call.
     */
    private val localSource = LocalGetIssuesWithCoversDataSource()
    private val cloudSource = CloudGetIssuesWithCoversDataSource()

    override fun buildObservable(criteria: GetIssuesWithCoversCriteria?): Observable<List<IssueWithCovers>> {
        // observeOn only moves where each source's emissions are delivered downstream. It does not
        // change where the source itself does its work.
        return preferLastObservable(localSource.create(criteria).observeOn(commonScheduler),
                cloudSource.create(criteria).observeOn(commonScheduler))
    }
}
