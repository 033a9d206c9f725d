/*
 * Reads the issue models held in local storage through Issues and emits them as one list on the io
 * scheduler. It takes no criteria, so the Unit argument is ignored.
 */
package ru.syneren.data.source.rx.data_source.issues_storage

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.local.Issues

class GetStorageIssuesDataSource : RxAdapter<List<IssueModel>, Unit>(Schedulers.io()) {


    override fun execute(emitter: ObservableEmitter<List<IssueModel>>, criteria: Unit?) {

        val storageIssues = Issues.getStorageIssueModels()

        emitter.apply {
            onNext(storageIssues)
        }
    }
}
