package ru.syneren.data.entity.article;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import ru.syneren.data.entity.article.asset.AssetModel;

/**
 * One page of an article in one orientation: its assets by role (AssetModel.tag) "content",
 * "thumbnail" and "scrubber".
 */
@Table(name = "ArticleAssetModel")
public class ArticleAssetModel extends Model {

    @Column public boolean landscape;
    @Column(name = "ArticleModel") public ArticleModel articleModel;

    /**
     * ActiveAndroid creates rows through this no-argument constructor, so it has to stay.
     */
    public ArticleAssetModel() {
    }

    /**
     * Queries the database on every call. It returns the first asset of this page with that tag,
     * or null when none matches.
     */
    public AssetModel assetModelByRole(String role) {
        return new Select().from(AssetModel.class)
                .where("ArticleAssetModel = ?", getId()).and("tag = ?", role)
                .executeSingle();
    }
}
