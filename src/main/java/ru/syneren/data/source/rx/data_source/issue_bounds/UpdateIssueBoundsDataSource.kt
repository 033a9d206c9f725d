/*
 * Runs an issue bounds update on the RxJava io scheduler. execute looks up the issue by the id in
 * its criteria and calls updateIssueBounds on it, then emits one Unit value.
 */
package ru.syneren.data.source.rx.data_source.issue_bounds

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.service.updateIssueBounds
import ru.syneren.data.source.rx.data_source.issue_bounds.criteria.UpdateIssueBoundsCriteria
import ru.syneren.data.source.rx.data_source.issue_cover.CloudGetIssueCoverDataSource
import ru.syneren.publog.NapLoggerFabric
import java.io.IOException

/**
 * Updates issue bounds
 */
class UpdateIssueBoundsDataSource :
        RxAdapter<Unit, UpdateIssueBoundsCriteria>(Schedulers.io()) {
    companion object {
        private val log = NapLoggerFabric.create(CloudGetIssueCoverDataSource::class.java.simpleName)
    }

    @Throws(IOException::class)
    override fun execute(emitter: ObservableEmitter<Unit>, criteria: UpdateIssueBoundsCriteria?) {
        // criteria!! throws if the criteria is null, so callers must always pass one.
        IssueModel.get(criteria!!.issueId).updateIssueBounds()
        // Emitted only after the update returns, so an exception from it means no value is sent.
        emitter.onNext(Unit)
    }
}
