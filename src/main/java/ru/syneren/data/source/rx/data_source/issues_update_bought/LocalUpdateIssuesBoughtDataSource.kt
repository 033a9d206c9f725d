/*
 * Recomputes the bought state of a given list of issues and emits the result on the io scheduler.
 * Issues.updateBought receives the issues from the criteria together with
 * PurchaseManager::isBought as the check. Whatever list it returns is passed on unchanged.
 */
package ru.syneren.data.source.rx.data_source.issues_update_bought

import io.adev.rxwrapper.RxAdapter
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers

import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.source.google.manager.PurchaseManager
import ru.syneren.data.source.local.Issues
import ru.syneren.data.source.rx.data_source.issues_update_bought.criteria.UpdateBoughtCriteria

class LocalUpdateIssuesBoughtDataSource : RxAdapter<List<IssueModel>, UpdateBoughtCriteria>(Schedulers.io()) {

    override fun execute(emitter: ObservableEmitter<List<IssueModel>>, criteria: UpdateBoughtCriteria?) {

        // A null criteria fails here at the non-null assertion.
        val updateBoughtIssues = Issues.updateBought(criteria!!.issues, PurchaseManager::isBought)

        emitter.apply {
            onNext(updateBoughtIssues)
        }
    }
}
