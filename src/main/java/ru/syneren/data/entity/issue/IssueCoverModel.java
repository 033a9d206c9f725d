package ru.syneren.data.entity.issue;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import ru.syneren.data.source.cloud.call.client.BaseUrlUtils;

@Table(name = "IssueCoverModel")
public class IssueCoverModel extends Model {

    @Column public int coverId;
    @Column public String name;
    @Column public boolean isHor;
    @Column public int w;
    @Column public int h;
    /** Chosen for the big (first issue), list (archive) or special slot. */
    @Column public boolean isBig;
    @Column public boolean isList;
    @Column public boolean isSpecial;
    @Column public boolean isChecked;
    @Column(name = "IssueModel") public IssueModel issueModel;

    public static IssueCoverModel getOrCreate(int coverId) {
        IssueCoverModel cover = new Select().from(IssueCoverModel.class).where("coverId = ?", coverId).executeSingle();
        if (cover == null) {
            cover = new IssueCoverModel();
            cover.coverId = coverId;
        }
        return cover;
    }

    /**
     * The cover chosen for the role ("big", "list" or "special"), of the asked orientation where there
     * is one; null when no cover was chosen for that role.
     */
    public static IssueCoverModel getMorePreferCover(IssueModel issue, String role, boolean land) {
        // Any role other than "big" or "special" falls back to isList.
        String flag = "big".equals(role) ? "isBig" : "special".equals(role) ? "isSpecial" : "isList";
        // Keeps covers whose flag column is true. Covers of the asked orientation sort first, so
        // the other orientation is taken only when none matches.
        return new Select().from(IssueCoverModel.class).where("IssueModel = ?", issue.getId()).and(flag)
                .orderBy("isHor = " + (land ? 1 : 0) + " DESC").executeSingle();
    }

    public String getUrl() {
        // Needs issueModel and its magazineModel20 set.
        return BaseUrlUtils.getBaseUrl() + "issues/cover/getimg?id_cover=" + coverId
                + "&id_magazine=" + issueModel.magazineModel20.magazineId;
    }
}
