/*
 * Reports holder clicks to their owner: subscription, a whole issue, or an issue's action together
 * with its current item state.
 */
package ru.syneren.newsstand.view.adapter.issues.holder

import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.newsstand.view.adapter.issues.holder.state.IssueItemState

interface IssueItemCallback {

    fun onSubscriptionClick()

    fun onItemClick(issue: IssueModel)

    fun onItemActionClick(issue: IssueModel, state: IssueItemState)
}
