/*
 * Input for the bought-state update: the issues to check, plus a list of purchase records.
 */
package ru.syneren.data.source.rx.data_source.issues_update_bought.criteria

import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.purchase.PurchaseModel

class UpdateBoughtCriteria(
        val issues: List<IssueModel>,
        val transactions: List<PurchaseModel>
)
