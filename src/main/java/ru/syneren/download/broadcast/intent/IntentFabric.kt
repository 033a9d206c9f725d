/*
 * Builds explicit intents for DownloadService that carry the issue id under issueIdName and an
 * action prefixed with the application id. parseActionModel reads that key and action back, so the
 * strings here and there must stay consistent.
 */
package ru.syneren.download.broadcast.intent

import android.content.Context
import android.content.Intent
import ru.syneren.appinfo.AppInfo
import ru.syneren.download.DownloadService

const val issueIdName = "issueId"

val startDownloadingAction = AppInfo.applicationId + ".START_DOWNLOADING_ACTION"
val suspendDownloadingAction = AppInfo.applicationId + ".SUSPEND_DOWNLOADING_ACTION"

fun Context.createStartDownloadingIntent(issueId: Int): Intent
    = Intent(this, DownloadService::class.java)
        .setAction(startDownloadingAction)
        .putExtra(issueIdName, issueId)!!

fun Context.createSuspendDownloadingIntent(issueId: Int): Intent
    = Intent(this, DownloadService::class.java)
        .setAction(suspendDownloadingAction)
        .putExtra(issueIdName, issueId)!!
