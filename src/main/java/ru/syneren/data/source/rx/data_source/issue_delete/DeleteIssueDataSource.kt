/*
 * Deletes one stored issue by id and emits that issue's id to the subscriber. The model is looked
 * up through IssueModel, then removed by Issues.deleteIssue using the files directory and the
 * Context. The Context is held weakly, so this data source does not keep it alive. The scheduler
 * lives in the companion object, so every instance shares it.
 */
package ru.syneren.data.source.rx.data_source.issue_delete

import android.content.Context

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.Executors

import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.exception.ContextNotAvailableException
import ru.syneren.data.source.local.Issues
import ru.syneren.data.source.rx.data_source.issue_delete.criteria.DeleteIssueCriteria

class DeleteIssueDataSource(
        private val contextWeak: WeakReference<Context>) : RxAdapter<Int, DeleteIssueCriteria>(deleteIssuesScheduler)


{

    override fun execute(emitter: ObservableEmitter<Int>, criteria: DeleteIssueCriteria?) {

        // If the Context has already been collected, execution stops with
        // ContextNotAvailableException before anything is looked up or deleted.
        val context = contextWeak.get() ?: throw ContextNotAvailableException()

        // Criteria is required; a null criteria fails at the non-null assertion.
        val issue = IssueModel.get(criteria!!.issueId)

        Issues.deleteIssue(issue, context.filesDir, context)

        emitter.apply {
            // The emitted id is read back from the loaded model, not taken from the criteria.
            onNext(issue.issueId)
        }
    }

    companion object {
        // single thread so that deletions never run concurrently
        private val deleteIssuesScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
    }
}
