/*
 * Reuses the base issue holder, changing only its role to "list", the same value the first-issue
 * holder sets.
 */
package ru.syneren.newsstand.view.adapter.issues.holder

import android.view.View
import ru.syneren.newsstand.view.adapter.issues.holder.base.BaseIssueHolder

class ArchiveIssueHolder(itemView: View, callback: IssueItemCallback, bridge: IssueItemBridge) : BaseIssueHolder(itemView, callback, bridge) {
    override val role: String = "list"
}
