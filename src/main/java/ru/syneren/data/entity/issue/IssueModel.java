/*
 * Maps a stored issue with its flags, dates, magazine references and one view bounds row per
 * orientation, and offers lookups by issue id or by title. Orientation support comes from
 * hasLandscape and hasPortrait: orientation() locks the screen when only one is present, and
 * getLandscape() maps a requested orientation onto one the issue has, which getBoundsModel then
 * uses. migrateOld renames the files folder and the stored id together.
 */
package ru.syneren.data.entity.issue;

import android.content.pm.ActivityInfo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.File;
import java.util.Date;
import java.util.List;

import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.magazine.MagazineModel;
import ru.syneren.data.entity.magazine.MagazineModel20;
import ru.syneren.utils.NapApplication;

@Table(name = "IssueModel")
public class IssueModel extends Model {

    /**
     * A sentinel built by create(-1); this code never saves it.
     */
    public static final IssueModel INVALID_ISSUE_MODEL = create(-1);

    @Column public int issueId;
    @Column public String title;
    @Column public String description;
    /** "Спецвыпуски" for specials, "" for regular issues. */
    @Column public String filter;
    @Column public String sku;
    /** "interactive" or a plain (pdf) issue. */
    @Column public String type;
    @Column public boolean hasLandscape;
    @Column public boolean hasPortrait;
    @Column public boolean isPublished;
    @Column public boolean isBlocked;
    @Column public boolean isActive;
    @Column public boolean isStorage;
    @Column public boolean isSynchronized;
    @Column public boolean isBought;
    @Column public boolean isDeleting;
    @Column public long size;
    @Column public Date createDate;
    @Column public Date changeDate;
    @Column public Date publishDate;
    @Column public int pageCount;
    @Column(name = "MagazineModel20") public MagazineModel20 magazineModel20;
    @Column(name = "MagazineModel") public MagazineModel magazineModel;
    @Column public IssueBoundsModel landscapeBounds;
    @Column public IssueBoundsModel portraitBounds;
    /** The price text shown on the BUY label; not stored. */
    public String coast;

    public static IssueModel get(int issueId) {
        return new Select().from(IssueModel.class).where("issueId = ?", issueId).executeSingle();
    }

    /**
     * Returns an unsaved row: an interactive, non-special issue with its publish date at time
     * zero.
     */
    public static IssueModel create(int issueId) {
        IssueModel issue = new IssueModel();
        issue.issueId = issueId;
        issue.filter = "";
        issue.type = "interactive";
        issue.publishDate = new Date(0);
        return issue;
    }

    /** Moves a stored issue known under its old id, with its folder, to the new id; null when there is none. */
    public static IssueModel migrateOld(int oldIssueId, int issueId) {
        // The same old and new id gives null without any lookup.
        IssueModel issue = oldIssueId == issueId ? null : get(oldIssueId);
        if (issue != null) {
            File filesDir = NapApplication.appContext.getFilesDir();
            // The issue's files live in a folder named by its id, so the folder moves along with
            // the id change.
            new File(filesDir, String.valueOf(oldIssueId)).renameTo(new File(filesDir, String.valueOf(issueId)));
            issue.issueId = issueId;
            issue.save();
        }
        return issue;
    }

    public static IssueModel getByTitleOrId(String titleOrId) {
        // The same string is compared against both the title and the issue id; the first matching
        // row is returned.
        return new Select().from(IssueModel.class).where("title = ? OR issueId = ?", titleOrId, titleOrId).executeSingle();
    }

    public boolean isInteractive() {
        return "interactive".equals(type);
    }

    public boolean isPay() {
        // Paid when an sku is set; both null and empty mean free.
        return sku != null && !sku.isEmpty();
    }

    public List<ArticleMetaModel> articleMetaModels() {
        return new Select().from(ArticleMetaModel.class).where("IssueModel = ?", getId()).orderBy("number").execute();
    }

    public int orientation() {
        // Both or neither orientation leaves the screen orientation unspecified.
        if (hasLandscape && !hasPortrait) return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        if (hasPortrait && !hasLandscape) return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** The orientation the issue is shown in: the asked one where the issue has it. */
    public boolean getLandscape(boolean landscape) {
        // Example: landscape asked for an issue with portrait pages only gives false; with both or
        // neither flag set, the request is kept.
        if (landscape && !hasLandscape && hasPortrait) return false;
        if (!landscape && !hasPortrait && hasLandscape) return true;
        return landscape;
    }

    public IssueBoundsModel getBoundsModel(boolean landscape) {
        // Unlike ArticleModel.getBoundsModel, this falls back to the orientation the issue has.
        return getLandscape(landscape) ? landscapeBounds : portraitBounds;
    }
}
