/*
 * Public download API: start or suspend an issue's download, subscribe to updates, and read the
 * last known state and progress.
 */
package ru.syneren.download.contract

import ru.syneren.download.IssueDownloadState

interface DownloadContract {
    fun startIssueDownload(issueId: Int)
    fun suspendIssueDownload(issueId: Int)
    fun addDownloadListener(listener: DownloadListener)
    fun removeDownloadListener(listener: DownloadListener)
    fun getIssueDownloadState(issueId: Int): IssueDownloadState
    fun getIssueDownloadProgressInPercents(issueId: Int): Int
}
