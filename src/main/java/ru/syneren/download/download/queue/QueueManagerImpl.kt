/*
 * Runs issue downloads one at a time. start wraps an id in an IssueDownloadManager, appends it to
 * a FIFO queue and launches it if nothing is running. When the running manager reports completion
 * through the inner callback, the next queued manager is polled and started. start and suspend
 * change the shared queue and currentIssueDownloadManager only inside tasks posted to
 * commonScheduler.
 */
package ru.syneren.download.download.queue

import io.adev.log_base.fabric.AbsLoggerFabric
import java.util.concurrent.LinkedBlockingQueue
import ru.syneren.download.download.commonScheduler
import ru.syneren.download.download.issue.IssueDownloadManager
import ru.syneren.download.download.issue.IssueDownloadManagerCallback
import ru.syneren.download.download.issue.IssueDownloadManagerFactory

internal class QueueManagerImpl(
	loggerFactory: AbsLoggerFabric,
	private val callback: QueueManagerCallback,
	private val issueDownloadManagerFactory: IssueDownloadManagerFactory
) : QueueManager {

	private val log = loggerFactory.create(QueueManagerImpl::class.java.simpleName)

	/**
	 * Null means no download is running, and only then does startNextDownloadIfNeeded launch the
	 * head of the queue.
	 */
	private var currentIssueDownloadManager: IssueDownloadManager? = null

	/**
	 * Forwards progress to the outer callback; a finished download also advances the queue.
	 */
	private val issueDownloadManagerCallback = object: IssueDownloadManagerCallback {

		override fun onIssueProgressChanged(
			issueId: Int,
			progressInPercents: Int
		) {
			callback.onIssueProgressChanged(issueId, progressInPercents)
		}

		override fun onIssueDownloaded(
			issueId: Int,
			success: Boolean
		) {
			log.i("issue downloaded, issueId=$issueId, success=$success")
			callback.onIssueDownloadFinished(issueId, success)
			// Chains downloads: finishing one starts the next, and an empty queue resets current
			// to null.
			startNextDownload()
		}

	}

	private val queue = LinkedBlockingQueue<IssueDownloadManager>()

	override fun start(issueId: Int) {
		commonScheduler.scheduleDirect {
			// Duplicate requests are dropped without any callback, whether the id is running or
			// still queued.
			if (currentIssueDownloadManager?.issueId != issueId && !queue.containsId(issueId)) {
				val issueDownloader = issueDownloadManagerFactory.create(issueId, issueDownloadManagerCallback)
				queue.add(issueDownloader)
				log.i("added in queue, issueId=$issueId")
				// This runs before onIssueAddedInQueue, so on an idle queue the started event
				// arrives before the added event.
				startNextDownloadIfNeeded()
				callback.onIssueAddedInQueue(issueId)
			}
		}
	}

	private fun LinkedBlockingQueue<IssueDownloadManager>.containsId(issueId: Int): Boolean {
		return any { it.issueId == issueId }
	}

	private fun LinkedBlockingQueue<IssueDownloadManager>.removeById(issueId: Int): Boolean {
		// Callers check containsId first. On a miss, find returns null, and
		// LinkedBlockingQueue.remove(null) returns false.
		return remove(this.find { it.issueId == issueId })
	}

	private fun startNextDownloadIfNeeded() {
		// start next download process if previous download complete
		log.i("request to start new download, current issueId=${currentIssueDownloadManager?.issueId}, queue size=${queue.size}")
		if (currentIssueDownloadManager == null) {
			startNextDownload()
		}
	}

	private fun startNextDownload() {
		if (!queue.isEmpty()) {
			// poll takes the oldest entry. For example, start(1), start(2) and start(3) run 1,
			// then 2, then 3.
			currentIssueDownloadManager = queue.poll()

			currentIssueDownloadManager!!.start()
			callback.onIssueDownloadStarted(currentIssueDownloadManager!!.issueId)

			log.i("next download started, issueId=${currentIssueDownloadManager!!.issueId}")
		} else {
			currentIssueDownloadManager = null
			log.i("all downloads complete")
		}
	}

	/**
	 * A queued id is dropped and reported as finished with false. A running id is cleared and
	 * suspended, but this branch does not poll the queue. An unknown id does nothing.
	 */
	override fun suspend(issueId: Int) {
		commonScheduler.scheduleDirect {
			when {
				queue.containsId(issueId) -> {
					queue.removeById(issueId)
					callback.onIssueDownloadFinished(issueId, false)
					log.i("suspended from queue, issueId=$issueId")
				}
				currentIssueDownloadManager?.issueId == issueId -> {
					currentIssueDownloadManager!!.let {
						// Clearing current first lets a later start call find the slot free and
						// launch the next queued download.
						currentIssueDownloadManager = null
						it.suspend()
						log.i("suspended current issueId=$issueId")
					}
				}
			}
		}
	}

}
