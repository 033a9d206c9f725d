/*
 * Declares the contract for starting and suspending one issue's download.
 */
package ru.syneren.download.download.issue

interface IssueDownloadManager {

    fun start()

    fun suspend()

    val issueId: Int
}
