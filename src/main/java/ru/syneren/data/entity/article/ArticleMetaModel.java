package ru.syneren.data.entity.article;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.Date;

import ru.syneren.data.entity.issue.IssueModel;

/**
 * An article of an issue as the server lists it. Its files live in the issue folder
 * {@code <filesDir>/<issueId>/}: the downloaded zip {@code <articleId>.napint} and the folder
 * {@code <articleId>/} it is unpacked into.
 */
@Table(name = "ArticleMetaModel")
public class ArticleMetaModel extends Model {

    /** Same postfix as Articles.ZIP_FILE_POSTFIX. */
    private static final String ZIP_FILE_POSTFIX = ".napint";

    @Column public int articleId;
    @Column public String name;
    @Column public String description;
    /** The server's file name, "<internal id>.napint" (Articles.getArticleByInternalIdOrTitle). */
    @Column public String fileName;
    @Column public String md5;
    /** 1-based position in the issue. */
    @Column public int number;
    /** Size of the zip in bytes. */
    @Column public long size;
    @Column public Date createDate;
    @Column public Date updateDate;
    @Column public boolean isDownloaded;
    @Column public boolean isSynchronized;
    @Column public boolean isStorage;
    @Column(name = "IssueModel") public IssueModel issueModel;

    public ArticleMetaModel() {
    }

    /** The stored article with this id, or a new unsaved one. */
    public static ArticleMetaModel getOrCreate(int articleId) {
        // Looks up by the server's articleId, not the row id. A new model is returned unsaved and
        // is stored only by save().
        ArticleMetaModel article = new Select().from(ArticleMetaModel.class)
                .where("articleId = ?", articleId).executeSingle();
        if (article == null) {
            article = new ArticleMetaModel();
            article.articleId = articleId;
        }
        return article;
    }

    public File getDir(File filesDir) {
        // Example: issue 7, article 12 gives <filesDir>/7/12, and getZipFile gives
        // <filesDir>/7/12.napint.
        return new File(getIssueDir(filesDir), String.valueOf(articleId));
    }

    public File getZipFile(File filesDir) {
        return new File(getIssueDir(filesDir), articleId + ZIP_FILE_POSTFIX);
    }

    private File getIssueDir(File filesDir) {
        // Needs issueModel set, or this throws NullPointerException.
        return new File(filesDir, String.valueOf(issueModel.issueId));
    }

    /** The stored content of the article, null until it has been unpacked and read. */
    public ArticleModel articleModel() {
        // Matched on this row's id, so the meta must have been saved first.
        return new Select().from(ArticleModel.class).where("ArticleMetaModel = ?", getId()).executeSingle();
    }
}
