/*
 * Declares the notifications an issue download sends about progress and completion.
 */
package ru.syneren.download.download.issue

interface IssueDownloadManagerCallback {

    fun onIssueProgressChanged(issueId: Int, progressInPercents: Int)

    fun onIssueDownloaded(issueId: Int, success: Boolean)
}
