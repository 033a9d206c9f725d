/*
 * Receives per-issue queue events: added, started, progress in percent, and finished with a
 * success flag.
 */
package ru.syneren.download.download.queue

interface QueueManagerCallback {

    fun onIssueAddedInQueue(issueId: Int)

    fun onIssueDownloadStarted(issueId: Int)

    fun onIssueProgressChanged(issueId: Int, progressInPercents: Int)

    fun onIssueDownloadFinished(issueId: Int, success: Boolean)

}
