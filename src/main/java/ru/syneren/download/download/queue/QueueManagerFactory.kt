/*
 * Creates QueueManagerImpl instances. Each create call builds a new manager with its own queue,
 * bound to the given callback and the shared logger and download factories.
 */
package ru.syneren.download.download.queue

import io.adev.log_base.fabric.AbsLoggerFabric
import ru.syneren.download.download.issue.IssueDownloadManagerFactory

class QueueManagerFactory(
	private val loggerFactory: AbsLoggerFabric,
	private val issueDownloadManagerFactory: IssueDownloadManagerFactory
) {

	fun create(callback: QueueManagerCallback): QueueManager {
		return QueueManagerImpl(loggerFactory, callback, issueDownloadManagerFactory)
	}

}
