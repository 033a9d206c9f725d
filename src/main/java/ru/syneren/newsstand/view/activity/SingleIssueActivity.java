/*
 * Opens the single bundled issue, id 1, in the viewer, first building it from an app asset when no
 * stored copy exists or the stored copy is out of date. onCreate hands the work to a background
 * executor, which checks the stored issue, unpacks and records a new one if needed, starts
 * ViewerActivity and finishes this activity. The saved issue version links one launch to the next:
 * it is written only after a build completes. A build that fails partway therefore leaves the old
 * version in place and is checked again on a later launch.
 */
package ru.syneren.newsstand.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.Pair;

import org.json.JSONException;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.article.ArticleUpdaterImpl;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.source.cloud.map.ArticlesMapKt;
import ru.syneren.data.source.cloud.map.IssueBoundsMapKt;
import ru.syneren.data.source.local.Issues;
import ru.syneren.newsstand.R;
import ru.syneren.newsstand.view.activity.base.BaseActivity;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.FileUtils;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.viewer.ViewerActivity;

public class SingleIssueActivity extends BaseActivity {

    private final static String TAG = "SingleIssueActivity";
    /**
     * Static and single-threaded, so the setup tasks of successive activity instances run one at a
     * time in submission order instead of overlapping on the same files.
     */
    private static final Executor UPDATE_ISSUE_LIST_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String ISSUE_FILENAME = "issue.napint";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_single);
        UPDATE_ISSUE_LIST_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File cacheDir = getFilesDir();
                if (cacheDir == null) {
                    // This runs off the main thread: the Toast is shown on the main thread.
                    runOnUiThread(new Runnable() { @Override public void run() {
                        Toast.makeText(SingleIssueActivity.this, R.string.sd_open_issue, Toast.LENGTH_LONG).show(); } });
                    return;
                }
                try {
                    IssueModel issueModel = getIssueModelIfActual(cacheDir);
                    // A freshly built issue opens with the normal transition; an already stored
                    // one opens without animation.
                    boolean isAnimated = false;
                    if(issueModel == null) {
                        issueModel = createIssue(cacheDir);
                        isAnimated = true;
                    }
                    openIssue(issueModel.issueId, isAnimated);
                    finish();
                } catch (Throwable t) {
                    // Any throwable, Errors included, ends here: the files directory goes to
                    // FileUtils.deleteDirectory, the failure is logged, and the activity stays
                    // open without a message.
                    FileUtils.deleteDirectory(cacheDir, false);
                    ALog.e(TAG, t);
                }
            }
        });
    }

    /**
     * Returns stored issue 1 only when the saved version matches AppInfo.issueVersion, and a
     * missing saved version reads as 0. For example, saved 2 against current 3 removes the issue's
     * files and its record and returns null, which makes the caller rebuild it.
     */
    private IssueModel getIssueModelIfActual(File cacheDir){
        IssueModel issueModel = IssueModel.get(1);
        if(issueModel != null){
            int curVersion = SavedInfo.getInt(FN.ISSUE_VERSION, 0);
            if(curVersion != AppInfo.issueVersion) {
                Issues.deleteIssue(issueModel, cacheDir, this);
                issueModel.delete();
                issueModel = null;
            }
        }
        return issueModel;
    }

    private IssueModel createIssue(File cacheDir) throws JSONException, IOException {
        // The asset is unpacked into a directory named after the issue id, directly under the
        // files directory.
        File issueDir = new File(cacheDir, String.valueOf(1));
        FileUtils.unpackZip(issueDir, getAssets().open(ISSUE_FILENAME));
        IssueModel issueModel = new IssueModel();
        issueModel.issueId = 1;
        issueModel.publishDate = new Date(0);
        issueModel.createDate = new Date(0);
        issueModel.changeDate = new Date(0);
        issueModel.isStorage = true;
        issueModel.isSynchronized = true;
        // Saved before bounds and articles are attached so the record exists for articles to point
        // at; it is saved again once the bounds and orientation flags are set.
        issueModel.save();
        FileUtils.printDir(issueDir);
        File nit = new File(issueDir, "nit.xml");
        // nit.xml gives the bounds and orientation flags; articles.json the article rows.
        Pair<IssueBoundsModel, IssueBoundsModel> bounds = IssueBoundsMapKt.mapIssueBounds(FileUtils.getFileText(nit));
        // The assignment inside the condition sets bounds and flag together: hasLandscape is true
        // exactly when nit.xml yielded landscape bounds, and only then are those bounds saved.
        if (issueModel.hasLandscape = (issueModel.landscapeBounds = bounds.getFirst()) != null) issueModel.landscapeBounds.save();
        if (issueModel.hasPortrait = (issueModel.portraitBounds = bounds.getSecond()) != null) issueModel.portraitBounds.save();
        issueModel.save();
        for (ArticleMetaModel articleMetaModel : ArticlesMapKt.mapArticleMetas(FileUtils.getFileText(new File(issueDir, "articles.json")))) {
            articleMetaModel.issueModel = issueModel;
            articleMetaModel.save();
        }
        // Read back from storage after linking, so the update pass works on the saved article
        // rows.
        List<ArticleMetaModel> articleMetaModels = issueModel.articleMetaModels();
        for (ArticleMetaModel articleMetaModel : articleMetaModels) {
            ArticleUpdaterImpl contentUpdater = new ArticleUpdaterImpl();
            contentUpdater.update(articleMetaModel, cacheDir);
            articleMetaModel.isStorage = true;
            articleMetaModel.isSynchronized = true;
            articleMetaModel.save();
        }
        // Written last, so a stored version only ever records a build in which every step above
        // succeeded.
        SavedInfo.put(FN.ISSUE_VERSION, AppInfo.issueVersion);
        return issueModel;
    }

    private void openIssue(int issueId, boolean isAnimated ) {
        Intent i = new Intent(SingleIssueActivity.this, ViewerActivity.class);
        i.putExtra("issue_id_key", issueId);
        if(!isAnimated) {
            i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // Clears the remembered opened-issue id just before the viewer starts.
        SavedInfo.remove(FN.OPENED_ISSUE_ID);
        startActivity(i);
    }
}
