/*
 * Stores an article's content row and reaches its child rows through queries on its own row id:
 * pages by orientation, top-level overlays, and the two bounds rows it references directly. The
 * queries match on getId(), so they find rows only after this article has been saved. delete()
 * removes the content by hand, bottom up: each page's asset rows and then the page, each overlay
 * tree with every row keyed to its overlays, the bounds rows, and the article row last.
 */
package ru.syneren.data.entity.article;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.binding.MatchModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.data.entity.overlay.binding.OnEventModel;
import ru.syneren.data.entity.overlay.event.EventModel;
import ru.syneren.data.entity.overlay.state.StateModel;

/**
 * The unpacked content of an article: its pages (ArticleAssetModel, one list per orientation) and
 * its overlays.
 */
@Table(name = "ArticleModel")
public class ArticleModel extends Model {

    /** The article's own id, used by navto:// links. */
    @Column public String innerId;
    @Column public String title;
    @Column public String description;
    /** Pages follow each other left to right, else top to bottom. */
    @Column public boolean isHorizontalLayout;
    /** Free scrolling instead of paging. */
    @Column public boolean smoothScrolling;
    @Column public ArticleBoundsModel landscapeBounds;
    @Column public ArticleBoundsModel portraitBounds;
    @Column(name = "ArticleMetaModel") public ArticleMetaModel articleMetaModel;

    public ArticleModel() {
    }

    /** Whether the article has pages in this orientation. */
    public boolean has(boolean landscape) {
        // executeSingle() yields the first matching row or null, so this checks existence without
        // loading the whole list.
        return new Select().from(ArticleAssetModel.class)
                .where("ArticleModel = ?", getId()).and("landscape = ?", landscape)
                .executeSingle() != null;
    }

    public boolean hasLandscape() {
        return has(true);
    }

    public boolean hasPortrait() {
        return has(false);
    }

    /** The pages of one orientation, in order. */
    public List<ArticleAssetModel> articleAssetModels(boolean landscape) {
        // Ordering by Id gives insertion order, which is the order ArticleUpdaterImpl saves pages
        // in while it reads the description.
        return new Select().from(ArticleAssetModel.class)
                .where("ArticleModel = ?", getId()).and("landscape = ?", landscape)
                .orderBy("Id").execute();
    }

    /** The top-level overlays, bottom first; the children of a container are not among them. */
    public List<OverlayModel> overlayModels() {
        // Child overlays saved by ArticleUpdaterImpl carry their container in OverlayModel instead
        // of this article, so they are reached only through children() of their parent.
        return new Select().from(OverlayModel.class)
                .where("ArticleModel = ?", getId()).and("OverlayModel IS NULL")
                .orderBy("Id").execute();
    }

    /**
     * No fallback to the other orientation, unlike IssueModel.getBoundsModel: null where the
     * article has no page list in that orientation.
     */
    public ArticleBoundsModel getBoundsModel(boolean landscape) {
        return landscape ? landscapeBounds : portraitBounds;
    }

    /**
     * Deletes this row with all the rows of its content.
     */
    @Override
    public void delete() {
        // No orientation filter here, so the pages of both lists are removed.
        List<ArticleAssetModel> pages = new Select().from(ArticleAssetModel.class)
                .where("ArticleModel = ?", getId()).execute();
        for (ArticleAssetModel page : pages) {
            // The asset rows go first so that none is left pointing at a removed page id.
            new Delete().from(AssetModel.class).where("ArticleAssetModel = ?", page.getId()).execute();
            page.delete();
        }
        // Only top-level overlays are listed; deleteOverlay reaches the nested ones itself.
        for (OverlayModel overlay : overlayModels()) {
            deleteOverlay(overlay);
        }
        // The bounds are rows of their own, referenced from this one; either can be null when the
        // article has no pages in that orientation.
        deleteIfStored(landscapeBounds);
        deleteIfStored(portraitBounds);
        super.delete();
    }

    /**
     * Depth first, so each child tree is gone before its container row is deleted. OnEventModel
     * rows are loaded and deleted one by one because their action rows are keyed to each onEvent's
     * own id.
     */
    private static void deleteOverlay(OverlayModel overlay) {
        for (OverlayModel child : overlay.children()) {
            deleteOverlay(child);
        }
        Long id = overlay.getId();
        new Delete().from(AssetModel.class).where("OverlayModel = ?", id).execute();
        new Delete().from(StateModel.class).where("OverlayModel = ?", id).execute();
        new Delete().from(EventModel.class).where("OverlayModel = ?", id).execute();
        new Delete().from(MatchModel.class).where("OverlayModel = ?", id).execute();
        List<OnEventModel> onEvents = new Select().from(OnEventModel.class).where("OverlayModel = ?", id).execute();
        for (OnEventModel onEvent : onEvents) {
            new Delete().from(OnEventActionModel.class).where("OnEventModel = ?", onEvent.getId()).execute();
            onEvent.delete();
        }
        deleteIfStored(overlay.landscapeBounds);
        deleteIfStored(overlay.portraitBounds);
        overlay.delete();
    }

    /**
     * Skips null, which stands for an orientation with no bounds.
     */
    private static void deleteIfStored(Model model) {
        if (model != null) model.delete();
    }
}
