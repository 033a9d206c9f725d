/*
 * Callbacks the event bus invokes on every state and progress update, for any issue.
 */
package ru.syneren.download.contract

import ru.syneren.download.IssueDownloadState

interface DownloadListener {
    fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState)
    fun onIssueProgressChange(issueId: Int, progressInPercents: Int)
}
