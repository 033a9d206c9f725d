/*
 * Builds an issue's scrubber views for landscape and portrait and keeps them in two lists, chosen
 * by getScrubberViews. For each article whose view is already downloaded, it reads that article's
 * assets tagged as scrubbers from the database. Then, for every orientation the issue supports, it
 * makes either one thumbnail per page (horizontal layout) or a single vertical pager wrapping all
 * pages. Views are appended in article order, so list positions stop matching article indexes once
 * an article is skipped.
 */
package ru.syneren.viewer.menu.scrubber;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import ru.syneren.data.entity.article.ArticleAssetModel;
import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.issue.IssueView;

public class ScrubbersManager {
    /**
     * Both lists are filled only in the constructor, and getScrubberViews returns the fields
     * themselves rather than copies.
     */
    private List<AbstractScrubberView> mLandscapeScrabberViews = new ArrayList<>();
    private List<AbstractScrubberView> mPortraitScrabberViews = new ArrayList<>();

    public ScrubbersManager(IssueView issueView, int scrH, int offset, Context context) {
        final IssueModel issueModel = issueView.getModel();

        // scrubbers are created for each downloaded article
        for (int i = 0; i < issueView.getArticlesCount(); i++) {
            // Articles not yet downloaded get no scrubber at all.
            final ArticleView articleView = issueView.getArticleViewIfDownloaded(i);
            if (articleView != null) {
                final ArticleModel articleModel = articleView.getModel();

                // One query result serves both orientations, and each builder filters it by the
                // asset's landscape flag.
                List<AssetModel> scrubberAssetModels = getScrubberAssetModels(articleModel);

                // landscape scrubbers
                if (issueModel.hasLandscape) {
                    int scrW = getScrW(scrH, issueModel, true);
                    final List<AbstractScrubberView> articleLandscapeScrubberViews = getArticleScrubbers(scrubberAssetModels, true, scrW, scrH, offset, i, issueView, articleModel, context);
                    mLandscapeScrabberViews.addAll(articleLandscapeScrubberViews);
                }

                // portrait scrubbers
                if (issueModel.hasPortrait) {
                    int scrW = getScrW(scrH, issueModel, false);
                    final List<AbstractScrubberView> articlePortraitScrubberViews = getArticleScrubbers(scrubberAssetModels, false, scrW, scrH, offset, i, issueView, articleModel, context);
                    mPortraitScrabberViews.addAll(articlePortraitScrubberViews);
                }
            }
        }
    }

    private int getScrW(int scrH, IssueModel issueModel, boolean isLandscape) {
        IssueBoundsModel boundsModel = issueModel.getBoundsModel(isLandscape);
        // Width follows the page aspect ratio of the bounds, plus 10 pixels of spacing: scrH = 100
        // with viewW 768 and viewH 1024 gives 75 + 10 = 85. The float cast keeps the ratio from
        // being cut by integer division.
        return (int) ((float) scrH * boundsModel.viewW / boundsModel.viewH) + 10;
    }

    public List<AbstractScrubberView> getScrubberViews(boolean isLandscape) {
        return isLandscape ? mLandscapeScrabberViews : mPortraitScrabberViews;
    }

    public List<AbstractScrubberView> getArticleScrubbers(List<AssetModel> assetModels, boolean isLandscape, int scrW, int scrH, int offset, int articleIndex, IssueView issueView, ArticleModel articleModel, Context context) {
        return (articleModel.isHorizontalLayout)
                ? getHorizontalArticleScrubbers(assetModels, isLandscape, scrW, scrH, offset, articleIndex, issueView, context)
                : getVerticalArticleScrubbers(assetModels, isLandscape, scrW, scrH, offset, articleIndex, issueView, context);
    }

    private List<AbstractScrubberView> getHorizontalArticleScrubbers(List<AssetModel> assetModels, boolean isLandscape, int scrW, int scrH, int offset, int articleIndex, IssueView issueView, Context context) {
        List<AbstractScrubberView> scrubberViews = new ArrayList<>();

        int pageIndex = 0;
        for (AssetModel assetModel : assetModels) {
            if (assetModel.landscape == isLandscape) {
                // Height adds the offset above and below, the same as the pager height used for
                // vertical articles. Page indexes count only assets of this orientation, so
                // portrait, landscape, portrait gives portrait pages 0 and 1.
                AbstractScrubberView scrubberView = new ScrubberView(assetModel.path, scrW, scrH + offset*2, articleIndex, pageIndex , issueView, context);
                scrubberViews.add(scrubberView);
                pageIndex++;
            }
        }
        return scrubberViews;
    }

    private List<AssetModel> getScrubberAssetModels(ArticleModel articleModel) {
        List<AssetModel> scrubberAssetModels;

        // Joins assets to the article through the link table and keeps those tagged "scrubber".
        // Grouping by asset id collapses duplicate rows the joins can produce. No ordering is
        // requested, so page order is the order the database returns.
        scrubberAssetModels = new Select()
                .from(AssetModel.class)
                .innerJoin(ArticleAssetModel.class).on("AssetModel.ArticleAssetModel = ArticleAssetModel.Id")
                .innerJoin(ArticleModel.class).on("ArticleAssetModel.ArticleModel = ?", articleModel.getId())
                .where("tag = ?", "scrubber")
                .groupBy("AssetModel.Id")
                .execute();
        return scrubberAssetModels;
    }

    public List<AbstractScrubberView> getVerticalArticleScrubbers(List<AssetModel> assetModels, boolean isLandscape, int scrW, int scrH, int offset, int articleIndex, IssueView issueView, Context context) {

        // A vertical article becomes a single scrubber entry whose inner pager holds all its
        // pages.
        AbstractScrubberView scrubberView = new VerticalMenuScrubberView(scrW, scrH, offset, articleIndex, assetModels, isLandscape, issueView, context);
        List<AbstractScrubberView> scrubberViews = new ArrayList<>();
        scrubberViews.add(scrubberView);
        return scrubberViews;
    }
}
