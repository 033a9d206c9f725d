/*
 * Starts ViewerActivity for an issue, first deciding whether the issue must be downloaded,
 * refreshed through an update dialog, or can be opened directly. The context is held weakly, and
 * every method does nothing once it is collected. The last opened issue id is read from SavedInfo
 * and reopened on a shared single-thread executor. openIssue clears that saved id each time it
 * starts the viewer.
 */
package ru.syneren.viewer.link.open;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.download.contract.DownloadContract;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.utils.thread.ThreadManager;
import ru.syneren.viewer.R;
import ru.syneren.viewer.ViewerActivity;

public class IssueOpenerImpl implements IssueOpener {

    private static final Executor OPEN_LAST_ISSUE_EXECUTOR = Executors.newSingleThreadExecutor();

    private final DownloadContract mDownloadContract;
    private final WeakReference<Context> mContextWeak;

    public IssueOpenerImpl(DownloadContract downloadContract, Context context) {
        this.mDownloadContract = downloadContract;
        this.mContextWeak = new WeakReference<>(context);
    }

    @Override
    public void openOrUpdateIssue(IssueModel newIssue, boolean updateImmediately) {
        Context context = mContextWeak.get();

        if (context != null) {
            // An issue not in storage is only downloaded when updateImmediately is true; otherwise
            // the call does nothing.
            if (!newIssue.isStorage) {
                if (updateImmediately) {
                    mDownloadContract.startIssueDownload(newIssue.issueId);
                }
            } else {
                File file = context.getFilesDir();

                if (file == null) {
                    Toast.makeText(context, R.string.sd_open_issue, Toast.LENGTH_LONG).show();
                } else { // файлы доступны
                    if (!newIssue.isSynchronized) { // выпуск устарел
                        // The update dialog receives this opener along with the download contract.
                        UpdateDialogManager.showUpdateDialog(this, newIssue.issueId, mDownloadContract, context);
                    } else { // нет - открываем
                        openIssue(newIssue.issueId, true);
                    }
                }
            }
        }
    }

    @Override
    public void openIssue(int issueId, boolean animated) {
        Context context = mContextWeak.get();

        if (context != null) {
            Intent localIntent = new Intent(context, ViewerActivity.class);
            localIntent.putExtra("issue_id_key", issueId);

            if (!animated) {
                // setFlags replaces any existing flags rather than adding to them.
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }

            // Clearing the saved id before starting means a later executeOpenLastIssueIfNeeded
            // finds nothing until the id is saved again.
            SavedInfo.remove(FN.OPENED_ISSUE_ID);

            context.startActivity(localIntent);
        }
    }

    public void executeOpenLastIssueIfNeeded() {
        String openedIssue = SavedInfo.get(FN.OPENED_ISSUE_ID);

        if (openedIssue != null) {
            // A stored value that is not an integer throws NumberFormatException here, on the
            // caller's thread.
            final int issueId = Integer.valueOf(openedIssue);

            OPEN_LAST_ISSUE_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    openLastIssueIfNeeded(issueId);
                }
            });
        }
    }

    private void openLastIssueIfNeeded(int issueId) {
        final Context context = mContextWeak.get();

        if (context != null) {
            // getFilesDir runs on the executor thread; a null result shows the storage toast
            // instead of opening.
            final File file = context.getFilesDir();

            if (file == null) {
                // This runs on the executor thread, which has no Looper: the Toast is shown from
                // the UI thread.
                ThreadManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.sd_open_issue, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // Reopening the last issue skips the launch animation.
                openIssue(issueId, false);
            }
        }
    }
}
