/*
 * Declares how an issue download manager is built for one issue.
 */
package ru.syneren.download.download.issue

interface IssueDownloadManagerFactory {

    fun create(issueId: Int, callback: IssueDownloadManagerCallback): IssueDownloadManager
}
