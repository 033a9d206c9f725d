/*
 * Asks the user to confirm deleting one issue and names it in the message. The dialog appears only
 * after the issue lookup finishes. onDeleteClick runs only for the yes button, and either button
 * closes the dialog.
 */
package ru.syneren.newsstand.view.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.newsstand.R

object DeleteIssueDialog {

    /**
     * A single thread shared by every show call, so overlapping requests are loaded in call order.
     */
    private val sExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    fun show(issueId: Int,
             activity: Activity,
             onDeleteClick: () -> Unit) {
        // The issue is loaded off the main thread, the dialog is shown on it
        sExecutor.execute {
            val issue: IssueModel = IssueModel.get(issueId)

            mainThreadHandler.post {
                AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.delete_issue))
                        .setMessage(activity.getString(R.string.delete_issue_format).format(issue.title))
                        .setNegativeButton(activity.getString(R.string.no)) { dialogInterface, _ ->
                            dialogInterface.cancel()
                        }
                        .setPositiveButton(activity.getString(R.string.yes)) { dialogInterface, _ ->
                            onDeleteClick()
                            dialogInterface.cancel()
                        }.show()
            }
        }
    }
}
