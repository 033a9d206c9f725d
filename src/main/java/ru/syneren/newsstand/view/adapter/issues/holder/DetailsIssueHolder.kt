/*
 * Reuses the base issue holder, changing only its role to "big", which no other holder among these
 * sets.
 */
package ru.syneren.newsstand.view.adapter.issues.holder

import android.view.View
import ru.syneren.newsstand.view.adapter.issues.holder.base.BaseIssueHolder

class DetailsIssueHolder(itemView: View, callback: IssueItemCallback, bridge: IssueItemBridge) : BaseIssueHolder(itemView, callback, bridge) {
    override val role: String = "big"
}
