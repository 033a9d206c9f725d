/*
 * Builds NotificationCompat builders for issue downloads. getProgressBuilder caches one builder
 * for the current issue and rebuilds it only when the issue id changes;
 * createCompleteNotificationBuilder makes a fresh builder on every call. Both take the cover from
 * one shared NotificationCoverLoader. It returns a bitmap only after its asynchronous load for
 * that issue has finished, so early builders have no large icon. The progress notification opens
 * newsstandClass, and the completion notification opens viewerClass with the issue id in the extra
 * issue_id_key.
 */
@file:JvmName("NotificationBuildersFactoryKt")

package ru.syneren.download.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.download.R
import ru.syneren.publog.NapLoggerFabric

/**
 * Cached progress builder, valid only for the issue in currentIssueId.
 */
private var currentNotificationBuilder: NotificationCompat.Builder? = null

private val log = NapLoggerFabric.create(NotificationBuildersFactory::class.java.simpleName)

fun getProgressBuilder(issueModel: IssueModel, context: Context): NotificationCompat.Builder {
	// Example: the first call for issue 7 builds a builder and stores 7. A later call for 7 reuses
	// that builder, adding the cover if it is ready. A call for 8 replaces the builder.
	if (currentNotificationBuilder == null || currentIssueId != issueModel.issueId) {
		currentNotificationBuilder = createProgressNotificationBuilder(issueModel, context)
		currentIssueId = issueModel.issueId
	} else {
		// A cover that has loaded since the builder was made is shown from now on.
		coverLoader.startLoadOrGetIfLoaded(issueModel, context)?.let { currentNotificationBuilder!!.setLargeIcon(it) }
	}

	return currentNotificationBuilder!!
}

/**
 * Starts at -1; the null check on the builder already forces a build on the first call.
 */
private var currentIssueId = -1

/**
 * A single loader serves both builders and tracks one issue at a time, so asking for another issue
 * cancels the pending load for the previous one.
 */
private val coverLoader = NotificationCoverLoader()

private fun createProgressNotificationBuilder(issueModel: IssueModel, context: Context): NotificationCompat.Builder {
	val builder = NotificationCompat.Builder(context)
		.setSmallIcon(android.R.drawable.stat_sys_download)
		.setContentTitle(issueModel.title)

	coverLoader.startLoadOrGetIfLoaded(issueModel, context)?.apply {
		builder.setLargeIcon(this)
	}

	val intent = Intent(context, AppInfo.newsstandClass)
	// Request code 0 with FLAG_UPDATE_CURRENT: every progress notification shares one
	// PendingIntent, which is updated in place.
	val pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
	builder.setContentIntent(pIntent)

	return builder
}

/**
 * Returns a new builder each time. The notification cancels itself when tapped and vibrates once
 * for 300 ms.
 */
fun createCompleteNotificationBuilder(issueModel: IssueModel, context: Context): NotificationCompat.Builder {
	val completeBuilder = NotificationCompat.Builder(context)
		.setSmallIcon(android.R.drawable.stat_sys_download_done)
		.setContentTitle(issueModel.title)
		.setContentText(context.getString(R.string.issue_downloaded))
		.setAutoCancel(true)
		.setVibrate(longArrayOf(300L))

	coverLoader.startLoadOrGetIfLoaded(issueModel, context)?.let {
		completeBuilder.setLargeIcon(it)
	}

	// Any failure while building the intent is logged, and the builder is returned without a
	// content intent.
	try {
		val intent = Intent(context, AppInfo.viewerClass).putExtra("issue_id_key", issueModel.issueId)

		// From JELLY_BEAN the parent stack of viewerClass is added, so Back from the viewer goes
		// to its parent. The issue id is the request code, so each issue keeps its own pending
		// intent and extras.
		val pIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			val stackBuilder = TaskStackBuilder.create(context)
			stackBuilder.addParentStack(AppInfo.viewerClass)
			stackBuilder.addNextIntent(intent)
			// FLAG_ONE_SHOT lets this pending intent be sent only once.
			stackBuilder.getPendingIntent(issueModel.issueId, PendingIntent.FLAG_ONE_SHOT)
		} else {
			PendingIntent.getActivity(context, issueModel.issueId, intent, PendingIntent.FLAG_ONE_SHOT)
		}
		completeBuilder.setContentIntent(pIntent)
	} catch (t: Throwable) {
		log.e("can not create intent")
	}

	return completeBuilder
}
