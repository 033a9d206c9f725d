/*
 * Gives holders read access, keyed by issue id, to download state, progress in percent, and a
 * nullable cover chosen by role string.
 */
package ru.syneren.newsstand.view.adapter.issues.holder

import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.download.IssueDownloadState

interface IssueItemBridge {
    fun getIssueDownloadState(issueId: Int): IssueDownloadState
    fun getIssueDownloadProgressInPercents(issueId: Int): Int
    fun getIssueCover(issueId: Int, role: String): IssueCoverModel?
}
