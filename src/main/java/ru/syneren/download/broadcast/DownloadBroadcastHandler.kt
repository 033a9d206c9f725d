/*
 * Dispatches an incoming intent to onStartDownload or onSuspendDownload, chosen by its action;
 * subclasses supply both callbacks. Intents rejected by parseActionModel are ignored, as are
 * intents with any other action. The parser rejects a null intent, a missing action, and an
 * issueId that is missing or equal to -1.
 */
package ru.syneren.download.broadcast

import android.content.Intent
import ru.syneren.download.broadcast.intent.startDownloadingAction
import ru.syneren.download.broadcast.intent.suspendDownloadingAction
import ru.syneren.download.broadcast.model.ActionModel
import ru.syneren.download.broadcast.model.parseActionModel

abstract class DownloadBroadcastHandler {

    abstract fun onStartDownload(issueId: Int)
    abstract fun onSuspendDownload(issueId: Int)

    fun handle(intent: Intent?) {
        val actionModel: ActionModel? = parseActionModel(intent)
        when(actionModel?.action) {
            startDownloadingAction -> onStartDownload(actionModel!!.issueId)
            suspendDownloadingAction -> onSuspendDownload(actionModel!!.issueId)
        }
    }

}
