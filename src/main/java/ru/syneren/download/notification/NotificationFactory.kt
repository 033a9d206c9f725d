package ru.syneren.download.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.support.v4.app.NotificationCompat
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.download.R
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.min

private const val BENCHMARK = true

/**
 * One worker thread runs the lookups one at a time, so the map is only written from this thread;
 * callers read it on their own threads.
 */
private val getIssueModelsExecutor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue())

private const val invalidateIssueModelTime = 5 * 1000 // 5 sec

private val issueModelsAndTimestampsMap: MutableMap<Int, Pair<IssueModel, Long>> = ConcurrentHashMap()

/**
 * A queued lookup; a newer request drops it while it waits unless it is kept.
 */
private class IssueModelLookup(val kept: Boolean, private val lookup: () -> Unit) : Runnable {
    override fun run() = lookup()
}

private fun getIssueModel(issueId: Int, kept: Boolean = false, onComplete: (IssueModel) -> Unit) {

    val time = System.currentTimeMillis()

    // A cached model younger than five seconds is handed back right away on the calling thread;
    // older ones are looked up again.
    if (issueModelsAndTimestampsMap.containsKey(issueId) && time - issueModelsAndTimestampsMap[issueId]!!.second <= invalidateIssueModelTime) {
        onComplete(issueModelsAndTimestampsMap[issueId]!!.first)
        return
    }

    // Lookups still waiting in the queue are dropped, so only the newest request gets its
    // callback; kept ones (a finished download's) and the task already running are not affected.
    getIssueModelsExecutor.queue.removeAll { !(it as IssueModelLookup).kept }
    getIssueModelsExecutor.execute(IssueModelLookup(kept) {
        // A model that an earlier lookup fetched within five seconds of this request is reused;
        // a missing or expired one is fetched afresh.
        val cached = issueModelsAndTimestampsMap[issueId]
        if (cached == null || time - cached.second > invalidateIssueModelTime) {
            val issueModel = IssueModel.get(issueId)
            issueModelsAndTimestampsMap[issueId] = issueModel to time
        }

        onComplete(issueModelsAndTimestampsMap[issueId]!!.first)
    })
}

internal fun notifyProgressChanged(issueId: Int, progress: Int, service: Service) {

    getIssueModel(issueId) { issueModel ->

        val builder: NotificationCompat.Builder = getProgressBuilder(issueModel, service)

        // The percentage is capped at 100, so a value such as 120 shows as 100.
        val text = String.format(service.getString(R.string.download_progress_format), min(progress, 100))
        builder.setContentText(text)

        val n = builder.build()
        // The ongoing flag keeps the user from swiping away the progress notification.
        n.flags = n.flags or Notification.FLAG_ONGOING_EVENT
        // The issue id is the notification id, so each new progress update replaces the one shown
        // before.
        service.startForeground(issueModel.issueId, n)
    }
}

internal fun notifyDownloadStarted(issueId: Int, service: Service) {

    getIssueModel(issueId) { issueModel ->

        val builder: NotificationCompat.Builder = getProgressBuilder(issueModel, service)

        val text = service.getString(R.string.download_downloading)
        builder.setContentText(text)

        val n = builder.build()
        n.flags = n.flags or Notification.FLAG_ONGOING_EVENT
        service.startForeground(issueModel.issueId, n)
    }
}

internal fun notifyDownloadComplete(issueId: Int, service: Service) {

    getIssueModel(issueId, kept = true) { issueModel ->

        val builder = createCompleteNotificationBuilder(issueModel, service)
        val n = builder.build()

        // Foreground mode and its notification are dropped first, then a new notification is
        // posted under the same id that the user can dismiss.
        service.stopForeground(true)
        notify(issueModel.issueId, n, service)
    }
}

internal fun notifyDownloadCancelled(issueId: Int, service: Service) {
    cancel(issueId, service)
}

private fun notify(id: Int, notification: Notification, context: Context) {
    val manager = getNotificationManager(context)
    manager.notify(id, notification)
}

private fun cancel(issueId: Int, service: Service) {
    val manager: NotificationManager = getNotificationManager(service)
    service.stopForeground(true)
    manager.cancel(issueId)
}

private fun getNotificationManager(context: Context): NotificationManager {
    return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
