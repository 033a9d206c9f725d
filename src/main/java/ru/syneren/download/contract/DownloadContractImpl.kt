/*
 * Turns start and suspend requests into intents sent to DownloadService via startService on the
 * application context. Listener registration and state and progress queries go straight to the
 * in-process DownloadEventBus. Because service delivery is asynchronous, a read made right after
 * startIssueDownload can still return the earlier state.
 */
package ru.syneren.download.contract

import ru.syneren.download.IssueDownloadState
import ru.syneren.download.broadcast.intent.createStartDownloadingIntent
import ru.syneren.download.broadcast.intent.createSuspendDownloadingIntent
import ru.syneren.download.bus.DownloadEventBus
import ru.syneren.utils.NapApplication

class DownloadContractImpl : DownloadContract {

    override fun startIssueDownload(issueId: Int) {
        NapApplication.appContext.startService(NapApplication.appContext.createStartDownloadingIntent(issueId))
    }

    override fun suspendIssueDownload(issueId: Int) {
        NapApplication.appContext.startService(NapApplication.appContext.createSuspendDownloadingIntent(issueId))
    }

    override fun addDownloadListener(listener: DownloadListener) {
        DownloadEventBus.addDownloadListener(listener)
    }

    override fun removeDownloadListener(listener: DownloadListener) {
        DownloadEventBus.removeDownloadListener(listener)
    }

    /**
     * Returns IssueDownloadState.NONE for an issue the bus has never received.
     */
    override fun getIssueDownloadState(issueId: Int): IssueDownloadState = DownloadEventBus.getIssueDownloadState(issueId)

    override fun getIssueDownloadProgressInPercents(issueId: Int): Int =
        DownloadEventBus.getIssueDownloadProgressInPercents(issueId)
}
