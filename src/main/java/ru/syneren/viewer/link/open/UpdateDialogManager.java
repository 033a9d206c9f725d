package ru.syneren.viewer.link.open;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.syneren.download.contract.DownloadContract;
import ru.syneren.viewer.R;

/**
 * Asks what to do with a stored issue that the server has changed since it was downloaded:
 * download it again, or open the stored copy.
 */
public abstract class UpdateDialogManager {

    /**
     * The context must be able to show a dialog (an Activity).
     */
    public static void showUpdateDialog(final IssueOpener issueOpener, final int issueId, final DownloadContract downloadContract, Context context) {
        // show() needs a window token, so a non-Activity context fails here. Back or an outside
        // touch closes the dialog with neither action.
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_issue_title)
                .setMessage(R.string.update_issue_message)
                .setPositiveButton(R.string.update_issue_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only starts the new download; the issue is not opened here.
                        downloadContract.startIssueDownload(issueId);
                    }
                })
                .setNegativeButton(R.string.update_issue_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the stored copy without downloading.
                        issueOpener.openIssue(issueId, true);
                    }
                })
                .show();
    }
}
