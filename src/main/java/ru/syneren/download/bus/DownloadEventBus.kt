/*
 * Keeps the latest download state and progress for each issue id and forwards every update to all
 * registered listeners. Reads fall back to IssueDownloadState.NONE, or to
 * noDownloadProgressInPercents, for an issue with no recorded value.
 */
package ru.syneren.download.bus

import ru.syneren.download.IssueDownloadState
import ru.syneren.download.contract.DownloadListener
import ru.syneren.download.contract.noDownloadProgressInPercents
import ru.syneren.publog.NapLoggerFabric
import java.util.Collections

internal object DownloadEventBus {

    private val log = NapLoggerFabric.create(DownloadEventBus::class.java.simpleName)

    private val downloadListeners: MutableList<DownloadListener> = mutableListOf<DownloadListener>()

    /**
     * synchronizedMap makes each individual get and put atomic across threads; compound sequences
     * are not atomic.
     */
    private val progressesMap = Collections.synchronizedMap(mutableMapOf<Int, Int>())

    private val statesMap = Collections.synchronizedMap(mutableMapOf<Int, IssueDownloadState>())

    fun addDownloadListener(listener: DownloadListener) {
        downloadListeners.add(listener)
    }

    fun removeDownloadListener(listener: DownloadListener) {
        downloadListeners.remove(listener)
    }

    fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState) {
        // The state is stored before listeners are notified, so a listener that calls
        // getIssueDownloadState during its callback already sees the new value.
        statesMap[issueId] = downloadState
        downloadListeners.forEach { it.onIssueDownloadStateChange(issueId, downloadState) }
    }

    fun onIssueProgressChange(issueId: Int, progressInPercents: Int) {
        progressesMap[issueId] = progressInPercents
        downloadListeners.forEach { it.onIssueProgressChange(issueId, progressInPercents) }
    }

    fun getIssueDownloadState(issueId: Int): IssueDownloadState {
        return statesMap[issueId] ?: IssueDownloadState.NONE
    }

    fun getIssueDownloadProgressInPercents(issueId: Int): Int {
        val progressInPercents = progressesMap[issueId]
        log.i("get issue progress in percents, issueId=$issueId, progressInPercents=$progressInPercents")
        // Example: if issue 5 never reported progress, the lookup yields null and this returns -1.
        return if (progressInPercents == null) noDownloadProgressInPercents else progressInPercents
    }
}
