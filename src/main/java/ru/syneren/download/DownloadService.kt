/*
 * A started service that takes download commands from intents and passes start and suspend
 * requests to a queue manager. The queue manager reports back through a callback. Each callback is
 * posted to the main thread, where it updates the issue's state and progress on DownloadEventBus
 * and shows the matching notification. The init block must build and inject the Dagger graph
 * before it creates the queue manager, because the factory comes from injection.
 */
package ru.syneren.download

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import javax.inject.Inject
import ru.syneren.download.broadcast.DownloadBroadcastHandler
import ru.syneren.download.bus.DownloadEventBus
import ru.syneren.download.contract.noDownloadProgressInPercents
import ru.syneren.download.dependencies.DaggerDownloadComponent
import ru.syneren.download.dependencies.DownloadComponent
import ru.syneren.download.dependencies.DownloadModule
import ru.syneren.download.download.queue.QueueManager
import ru.syneren.download.download.queue.QueueManagerCallback
import ru.syneren.download.download.queue.QueueManagerFactory
import ru.syneren.download.notification.notifyDownloadCancelled
import ru.syneren.download.notification.notifyDownloadComplete
import ru.syneren.download.notification.notifyDownloadStarted
import ru.syneren.download.notification.notifyProgressChanged
import ru.syneren.publog.NapLoggerFabric

internal class DownloadService: Service() {

    companion object {
        private val log = NapLoggerFabric.create(DownloadService::class.java.simpleName)

        /**
         * Reassigned every time a DownloadService instance is constructed, so it holds the graph
         * of the latest instance.
         */
        lateinit var graph: DownloadComponent
    }

    /**
     * Filled by graph.inject in init; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var queueManagerFactory: QueueManagerFactory

    // коллбэки очереди передаются в главный поток через этот Handler
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Declared above init because property initializers and init run in text order; it must
     * already exist when init passes it to the factory.
     */
    private val queueManagerCallback = object: QueueManagerCallback {
        override fun onIssueAddedInQueue(issueId: Int) {
            mainThreadHandler.post {
                // A newly queued issue is marked DOWNLOADING with progress 0 before any real
                // progress arrives.
                DownloadEventBus.onIssueDownloadStateChange(issueId, IssueDownloadState.DOWNLOADING)

                // предполагаем что вначале прогресс равен нулю
                DownloadEventBus.onIssueProgressChange(issueId, 0)
            }
        }

        override fun onIssueDownloadStarted(issueId: Int) {
            mainThreadHandler.post {
                notifyDownloadStarted(issueId, this@DownloadService)
            }
        }

        override fun onIssueDownloadFinished(issueId: Int, success: Boolean) {
            mainThreadHandler.post {
                // Every finish resets the state to NONE and the progress to
                // noDownloadProgressInPercents, whether or not it succeeded. The success flag only
                // chooses the notification.
                DownloadEventBus.onIssueDownloadStateChange(issueId, IssueDownloadState.NONE)
                DownloadEventBus.onIssueProgressChange(issueId, noDownloadProgressInPercents)

                if (success) {
                    notifyDownloadComplete(issueId, this@DownloadService)
                } else {
                    notifyDownloadCancelled(issueId, this@DownloadService)
                }
            }
        }

        override fun onIssueProgressChanged(issueId: Int, progressInPercents: Int) {
            mainThreadHandler.post {
                DownloadEventBus.onIssueProgressChange(issueId, progressInPercents)
                notifyProgressChanged(issueId, progressInPercents, this@DownloadService)
            }
        }
    }

    /**
     * Both vals are assigned only in init, after injection.
     */
    private val queueManager: QueueManager
    private val broadcastHandler: DownloadBroadcastHandler

    init {
        graph = DaggerDownloadComponent.builder()
                .downloadModule(DownloadModule())
                .build()

        // Must run before the next line, which reads the injected queueManagerFactory.
        graph.inject(this)

        queueManager = queueManagerFactory.create(queueManagerCallback)

        broadcastHandler = object: DownloadBroadcastHandler() {
            override fun onStartDownload(issueId: Int) {
                log.i("onStartDownload: issueId=$issueId")
                queueManager.start(issueId)
            }

            override fun onSuspendDownload(issueId: Int) {
                log.i("onSuspendDownload: issueId=$issueId")
                queueManager.suspend(issueId)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The handler inspects the intent and decides which of the two overrides above to call.
        broadcastHandler.handle(intent)
        // The system will not recreate the service by itself after it kills it.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        // Binding is not supported; the service is driven only by start intents.
        throw UnsupportedOperationException("DownloadService not implement this method")
    }
}
