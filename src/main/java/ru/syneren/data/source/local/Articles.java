/*
 * Local helpers for article metadata stored with ActiveAndroid: lookups by issue, by sync state
 * and by file name or title, plus deletion of an article's downloaded content. Deletion removes
 * the files and the article row but keeps the metadata row. Its flags are reset so it reads as not
 * downloaded.
 */
package ru.syneren.data.source.local;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.storage.FileUtils;

public abstract class Articles {
    private static final String TAG = Articles.class.getSimpleName();

    /**
     * Suffix of article zip file names; the title lookup appends it to match fileName.
     */
    public static final String ZIP_FILE_POSTFIX = ".napint";

    public static void deleteArticle(ArticleMetaModel articleMetaModel, File filesDir) {
        File dir = articleMetaModel.getDir(filesDir);
        FileUtils.deleteDirectory(dir);

        // Reloaded by id so that the flag reset below is saved on the stored row, not on the
        // instance passed in.
        ArticleMetaModel am = ArticleMetaModel.load(ArticleMetaModel.class, articleMetaModel.getId());
        ArticleModel articleModel = am.articleModel();
        if (articleModel != null) {
            articleModel.delete();
        }

        File zipFile = new File(am.articleId + ZIP_FILE_POSTFIX);
        if (zipFile.exists()) {
            // A failed delete is only logged, and the method goes on to reset and save the flags.
            if (!zipFile.delete()) {
                ALog.e(TAG, "zip file not deleted");
            }
        }

        // All three flags are cleared together, so the row reads as neither downloaded, stored nor
        // synchronized.
        am.isDownloaded = false;
        am.isStorage = false;
        am.isSynchronized = false;

        am.save();
    }

    public static ArticleMetaModel getArticleByInternalIdOrTitle(IssueModel issueModel, String articleIdOrTitle) {
        // Matches a fileName equal to the argument plus the suffix, or a name equal to the
        // argument. For example, "42" matches fileName "42.napint". Only one row is returned, or
        // null if none matches.
        return new Select().from(ArticleMetaModel.class)
                .where("IssueModel = ? AND (fileName = ? OR name = ?)", issueModel.getId(), articleIdOrTitle + ZIP_FILE_POSTFIX, articleIdOrTitle)
                .executeSingle();
    }

    public static List<ArticleMetaModel> getNotSynchronizedArticles(IssueModel issueModel) {
        // Raw SQL fragment that treats isSynchronized as a boolean column, restricted to the given
        // issue.
        return new Select().from(ArticleMetaModel.class).where("not isSynchronized").and("IssueModel = ?", issueModel.getId()).execute();
    }

    @Nullable
    public static List<ArticleMetaModel> getArticlesByIssue(@Nullable IssueModel issue) {
        // A null issue gives null, not an empty list, so callers must check for it.
        if (issue == null) return null;
        return new Select().from(ArticleMetaModel.class).where("IssueModel = ?", issue.getId()).execute();
    }
}
