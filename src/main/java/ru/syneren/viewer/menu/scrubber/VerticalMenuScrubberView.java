/*
 * One scrubber slot for a vertically laid out article: a vertical pager that shows the article's
 * page thumbnails of one orientation, one at a time. The constructor filters the assets by
 * orientation, adds a ScrubberView per page to a layout and wraps that layout in the pager. Paging
 * to a thumbnail selects it. Load, unload, select and unselect are forwarded to the inner
 * thumbnails.
 */
package ru.syneren.viewer.menu.scrubber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import io.adev.derectedviews.scrollable.OnPageChangeListener;
import io.adev.derectedviews.scrollable.Pager;
import io.adev.derectedviews.scrollable.pagers.VerticalLockablePagerView;

import java.util.ArrayList;
import java.util.List;

import ru.syneren.data.entity.article.asset.AssetModel;
import ru.syneren.viewer.issue.IssueView;

@SuppressLint("ViewConstructor")
public class VerticalMenuScrubberView extends AbstractScrubberView {
    private VerticalLockablePagerView mPager;
    /**
     * Kept in page order, so a pager page number indexes this list directly.
     */
    private List<ScrubberView> mScrubberViews = new ArrayList<>();

    public VerticalMenuScrubberView(int scrW, int scrH, int offset, int articleIndex, List<AssetModel> inpAssetModels, boolean isLandscape, IssueView issueView, Context context) {
        super(context);

        List<AssetModel> assetModels = getAssetModels(inpAssetModels, isLandscape);

        LinearLayout layout = new LinearLayout(context);
        // The layout is tall enough for all pages: 4 pages with scrH = 100 give 400.
        layout.setLayoutParams(new LayoutParams(scrW, assetModels.size()* scrH));

        int pageIndex = 0;
        for (AssetModel assetModel: assetModels) {
            final ScrubberView scrubberView = new ScrubberView(assetModel.path, scrW, scrH, articleIndex, pageIndex, issueView, context);
            scrubberView.setLayoutParams(new LinearLayout.LayoutParams(scrW, scrH));
            layout.addView(scrubberView);
            mScrubberViews.add(scrubberView);
            scrubberView.setBackgroundColor(0xff00ff00);
            pageIndex++;
        }

        mPager = new VerticalLockablePagerView(context);
        // offset*2 + scrH is the same height as a horizontal article's thumbnail, leaving room for
        // the offset on both sides of one page.
        mPager.setLayoutParams(new LayoutParams(scrW, offset*2 + scrH));
        mPager.setBackgroundColor(0xffff0000);

        mPager.addView(layout);
        addView(mPager);
        mPager.setStartOffset(offset);
        mPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageChange(int page, View pageView, Pager parent) {
                // Calls onSelected directly, bypassing the selection flag, so every page change
                // moves the issue to that page.
                mScrubberViews.get(page).onSelected();
            }
        });
    }

    private List<AssetModel> getAssetModels(List<AssetModel> inpAssetModels, boolean isLandscape) {
        List<AssetModel> assetModels = new ArrayList<>();
        for (AssetModel assetModel: inpAssetModels) {
            if (assetModel.landscape == isLandscape) assetModels.add(assetModel);
        }
        return assetModels;
    }

    @Override
    protected void onSelected() {
        // Entering this slot selects the first page, so at least one page of this orientation must
        // exist for get(0).
        mScrubberViews.get(0).onSelected();
    }

    @Override
    protected void onUnselected() {
        final int page = mPager.getPage();
        mScrubberViews.get(page).onUnselected();
        // After the current page is unselected, the pager returns to page 0, which is the page
        // onSelected selects on the next entry.
        mPager.setPage(0, true);
    }

    @Override
    protected void load() {
        for (ScrubberView scrubberView: mScrubberViews){
            scrubberView.load();
        }
    }

    @Override
    protected void unload() {
        for (ScrubberView scrubberView: mScrubberViews){
            scrubberView.unload();
        }
    }

}
