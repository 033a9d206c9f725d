/*
 * Identical to the archive holder, including its "list" role, so only the class itself tells the
 * two apart.
 */
package ru.syneren.newsstand.view.adapter.issues.holder

import android.view.View
import ru.syneren.newsstand.view.adapter.issues.holder.base.BaseIssueHolder

class FirstIssueHolder(itemView: View, callback: IssueItemCallback, bridge: IssueItemBridge) : BaseIssueHolder(itemView, callback, bridge) {
    override val role: String = "list"
}
