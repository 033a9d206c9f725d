/*
 * Displays one article as a scrollable, zoomable sequence of pages, built separately for landscape
 * and portrait and kept in maps keyed by the landscape flag. initIfNeeded creates, for each
 * orientation that has assets, a ZoomView wrapping a container with a LinearLayout of asset views.
 * It then splits those assets into Page objects, each holding the overlays that fall within its
 * bounds. A single OverlayContainer is shared by both orientations and moved by layoutIfNeeded
 * into whichever orientation is active. setModel and setIssueView must precede initIfNeeded, which
 * must precede layoutIfNeeded. pageChanged tracks the current Page, persists its index and asks
 * the issue builder to continue. Overlays can find each other by id and receive matches addressed
 * to "controlId/attributeName".
 */
package ru.syneren.viewer.article;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.article.ArticleAssetModel;
import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.custom_views.zoom_view.ZoomView;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.utils.thread.ThreadManager;
import ru.syneren.utils.view_group.ViewGroupUtils;
import ru.syneren.viewer.analytics.InteractiveAnalyticsSender;
import ru.syneren.viewer.article.page.Page;
import ru.syneren.viewer.asset.ArticleAssetView;
import ru.syneren.viewer.builder.IssueBuilderSingleton;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.overlay.MatchReceiver;
import ru.syneren.viewer.overlay.OverlayContainer;
import ru.syneren.viewer.overlay.OverlayView;

public class ArticleView extends FrameLayout implements ZoomView.OnPageChangeListener {

    private static final String TAG = "ArticleView";
    private static final boolean DEBUG = DebugInfo.DEBUG_ArticleView;

    private FrameLayout mRootContainer;

    /**
     * Every map below uses true for the landscape layout and false for portrait.
     */
    private Map<Boolean, List<Page>> mPagesMap = new HashMap<>();
    private Map<String, OverlayView> mIdOverlayMap = new HashMap<>();
    /**
     * Keyed by "controlId/attributeName", e.g. control "c1" and attribute "value" give "c1/value";
     * each key may hold several receivers.
     */
    private Map<String, List<OverlayView>> mMatchTargetIdOverlayMap = new HashMap<>();
    private Map<Boolean, ZoomView> mZoomViews = new HashMap<>();
    private Map<Boolean, FrameLayout> mContainers = new HashMap<>();
    private Map<Boolean, List<ArticleAssetView>> mAssets = new HashMap<>();

    private ArticleModel mModel;
    private OverlayContainer mOverlayContainer;

    /**
     * mSelfIsLandscape picks the orientation that getZoomView and page lookups use;
     * mCurrentIsLandscape is the orientation last attached by layoutIfNeeded.
     */
    private boolean mSelfIsLandscape;
    private boolean mCurrentIsLandscape;
    /**
     * Starts true so the first layoutIfNeeded rebuilds even when the requested orientation equals
     * the default false.
     */
    private boolean mIsNeedForceLayout = true;
    /**
     * Page to show once the root container is attached at the end of initIfNeeded.
     */
    private int mLazyPageIndex = 0;
    private Page mCurrentPage;

    private IssueView mIssueView;

    private boolean mIsInit = false;

    public ArticleView(Context context) {
        this(context, null);
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleModel getModel() {
        return mModel;
    }

    public OverlayContainer getOverlayContainer() {
        return mOverlayContainer;
    }

    /**
     * Only used for smooth-scrolling articles on exit, where overlays can span pages; a missing
     * container or overlay collection is skipped.
     */
    public void resetOverlayViews() {
        OverlayContainer container = getOverlayContainer();
        if (container != null) {
            Collection<OverlayView> overlayViews = container.getOverlayViews();
            if (overlayViews != null) {
                for (OverlayView overlayView : overlayViews) {
                    overlayView.reset();
                }
            }
        }
    }

    public boolean isLandscape() {
        return mSelfIsLandscape;
    }

    public void registerOverlay(OverlayView overlayView) {
        // A later overlay with the same id replaces the earlier one.
        mIdOverlayMap.put(overlayView.getModel().overlayId, overlayView);
        if (DEBUG) {
            ALog.i(TAG, "overlay %s registered on %s", overlayView.getModel().overlayId, mModel.innerId);
        }
    }

    public void registerMatchReceiver(String controlId, String attributeName, OverlayView overlayView) {
        String fullId =  controlId + "/" + attributeName;
        if (!mMatchTargetIdOverlayMap.containsKey(fullId)) {
            mMatchTargetIdOverlayMap.put(fullId, new ArrayList<OverlayView>());
        }
        // No duplicate check: registering the same overlay twice under one key makes it receive
        // each match twice.
        mMatchTargetIdOverlayMap.get(fullId).add(overlayView);

        if (DEBUG) {
            ALog.i(TAG, "match receiver %s registered as %s on %s", overlayView.getModel().overlayId, fullId, mModel.innerId);
        }
    }

    /**
     * Returns null for ids never registered.
     */
    public OverlayView getOverlayById(String id) {
        return mIdOverlayMap.containsKey(id) ? mIdOverlayMap.get(id) : null;
    }

    /**
     * matchModel.first is the attribute name used to build the key; the whole pair is delivered to
     * each receiver in registration order, and a key with no receivers is ignored.
     */
    public void sendMatch(final String controlId, final Pair<String, String> matchModel) {
        String fullId =  controlId + "/" + matchModel.first;
        if (mMatchTargetIdOverlayMap.containsKey(fullId)) {

            List<OverlayView> ov = mMatchTargetIdOverlayMap.get(fullId);
            if (DEBUG) {
                ALog.i(TAG, "receiving match %s on %s...", fullId, mModel.innerId);
            }
            for (int i = 0; i < ov.size(); i++) {
                MatchReceiver mr = ov.get(i);
                mr.receiveMatch(matchModel);
            }
        }
    }

    public void setIssueView(IssueView issueView) {
        mIssueView = issueView;
    }

    public IssueView getIssueView() {
        return mIssueView;
    }

    public void setModel(ArticleModel model) {
        mModel = model;
    }

    /**
     * True as soon as a non-null model has been set.
     */
    public boolean isDownloaded() {
        return mModel != null;
    }

    /**
     * Does nothing unless the model has content for the requested orientation. Then it sizes this
     * view and the root container to the issue bounds and records the orientation. If the
     * orientation is unsupported, getZoomView keeps returning the previous orientation's view.
     */
    public void layoutSelf(final boolean isLandscape) {

        if (mModel.has(isLandscape)) {
            IssueBoundsModel boundsModel = mIssueView.getModel().getBoundsModel(isLandscape);
            ViewGroup.LayoutParams lp = ViewGroupUtils.getParams(boundsModel.viewW, boundsModel.viewH, getParent(), LayoutParams.MATCH_PARENT);
            setLayoutParams(lp);
            if (mRootContainer != null) {
                ViewGroup.LayoutParams rootLp = mRootContainer.getLayoutParams();
                rootLp.width = boundsModel.viewW;
                rootLp.height = boundsModel.viewH;
                mRootContainer.requestLayout();
            }

            mSelfIsLandscape = isLandscape;
        }

    }

    /**
     * Null for an orientation whose initContainers returned early because it had no assets.
     */
    public ZoomView getZoomView() {
        return mZoomViews.get(mSelfIsLandscape);
    }

    /**
     * Requires initIfNeeded first, since the root container and per-orientation containers are
     * created there.
     */
    public void layoutIfNeeded(final boolean isLandscape) {
        if (!mModel.has(isLandscape)) {
            return;
        }

        // Rebuilds only on an orientation switch or when a clear has flagged a forced layout.
        if ((mCurrentIsLandscape != isLandscape) || mIsNeedForceLayout) {

            // clear(true) requests that both zoom views be detached; the force flag it sets is
            // reset at the end of this block.
            clear(true);

            layoutSelf(isLandscape);
            mRootContainer.addView(getZoomView());

            // The newly attached zoom view fades in from fully transparent over 250 ms.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(250);
            getZoomView().startAnimation(alphaAnimation);

            // The shared overlay container is detached from the other orientation's container,
            // re-laid out for this orientation if initialised, then attached here.
            ViewGroupUtils.removeFromLayout(mOverlayContainer);
            if (mOverlayContainer.isInit()) {
                mOverlayContainer.layout(isLandscape);
            }

            mContainers.get(isLandscape).addView(mOverlayContainer);
            mCurrentIsLandscape = isLandscape;

            mIsNeedForceLayout = false;
        }

    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Runs when no forced layout is already pending or when forced; e.g. a second clear(false) in
     * a row does nothing because the flag is already set. Setting the flag makes the next
     * layoutIfNeeded rebuild.
     */
    public void clear(boolean forceLayout) {
        if (!mIsNeedForceLayout || forceLayout) {

            mIsNeedForceLayout = true;

            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ZoomView view : mZoomViews.values()) {
                        ViewGroupUtils.removeFromLayout(view);
                    }
                }
            }, 0L, true, null);
        }
    }

    /**
     * Clears only when no page in either orientation has a loaded asset container; an orientation
     * with no page list counts as clearable.
     */
    public void clearIfNeeded() {
        boolean canClearLandscape = canClear(mPagesMap.get(true));
        boolean canClearPortrait = canClear(mPagesMap.get(false));

        if (canClearLandscape && canClearPortrait) {
            clear(false);
        }

    }

    private static boolean canClear(List<Page> pages) {
        boolean canClear = true;

        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);

                if (page.getAssetContainerView().isLoaded()) {
                    canClear = false;
                    break;
                }
            }
        }

        return canClear;
    }

    /**
     * Returns early when the orientation has no assets, leaving no zoom view, container, assets or
     * pages for it. Needs mOverlayContainer, which initIfNeeded creates beforehand.
     */
    private void initContainers(final boolean isLandscape) {

        List<ArticleAssetModel> articleAssetModels = mModel.articleAssetModels(isLandscape);

        if (articleAssetModels == null || articleAssetModels.size() == 0) {
            return;
        }

        IssueBoundsModel boundsModel = mIssueView.getModel().getBoundsModel(isLandscape);

            ZoomView zoomView = new ZoomView(getContext());
            FrameLayout.LayoutParams lpZoom = new FrameLayout.LayoutParams(boundsModel.viewW, boundsModel.viewH);
            zoomView.setLayoutParams(lpZoom);
            // Scrolling runs along one axis only, chosen by isHorizontalLayout; paging snaps
            // between pages unless the article scrolls smoothly.
            zoomView.setHorizontalScrollingEnabled(mModel.isHorizontalLayout);
            zoomView.setVerticalScrollingEnabled(!mModel.isHorizontalLayout);
            zoomView.setPagingEnabled(!mModel.smoothScrolling);
            zoomView.setOnPageChangeListener(this);
            zoomView.setZoomEnabled(AppInfo.isZoomEnabled(ScreenUtils.getDeviceScreenSizeInInches(getContext())));
            zoomView.setMaxScale(AppInfo.zoomLevelMax);

            mZoomViews.put(isLandscape, zoomView);

            FrameLayout container = new FrameLayout(getContext());
            LayoutParams lrContainer = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(lrContainer);

            mContainers.put(isLandscape, container);

            zoomView.addView(container);

            // The asset strip wraps its content along the scroll axis and fills the parent across
            // it.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    mModel.isHorizontalLayout ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT,
                    mModel.isHorizontalLayout ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT
            );

            LinearLayout assetsContainer = new LinearLayout(getContext());
            assetsContainer.setLayoutParams(flp);
            assetsContainer.setOrientation(mModel.isHorizontalLayout ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            List<ArticleAssetView> assets = new ArrayList<>();

            for (int i = 0; i < articleAssetModels.size(); i++) {

                ArticleAssetModel aa = articleAssetModels.get(i);
                ArticleAssetView aav = new ArticleAssetView(aa, getContext());
                assetsContainer.addView(aav);
                assets.add(aav);
            }

            mAssets.put(isLandscape, assets);

            container.addView(assetsContainer);

            mRootContainer.addView(zoomView);

            zoomView.init();

            // Leaves the force flag set so the first layoutIfNeeded attaches this orientation
            // properly.
            clear(true);

            // running offset of the current page inside the article content
            int ox = 0;
            // Advances along the scroll axis only; e.g. horizontal assets 1024 and 1024 wide give
            // page 0 from x=0 and page 1 from x=1024, with oy staying 0.
            int oy = 0;

            List<Page> pages = new ArrayList<>();

            for (int i = 0; i < assets.size(); i++) {
                ArticleAssetView asset = assets.get(i);

                Collection<OverlayView> overlayViews = new ArrayList<>();
                Collection<OverlayView> models = getOverlayContainer().getOverlayViews();

                for (OverlayView overlayView : models) {
                    // Smooth-scrolling articles assign every overlay that intersects the page, so
                    // one overlay may land on several pages; paged articles assign an overlay by
                    // whether its centre falls inside the page.
                    if (mModel.smoothScrolling
                            ? overlayView.isIntersectsWithBounds(ox, oy, asset.contentModel.w, asset.contentModel.h, isLandscape)
                            : overlayView.isCenterInBounds(ox, oy, asset.contentModel.w, asset.contentModel.h, isLandscape)) {

                        overlayViews.add(overlayView);
                    }
                }

                Page page = new Page(i, isLandscape, overlayViews, asset, this);

                if (mModel.isHorizontalLayout) {
                    ox += asset.contentModel.w;
                } else {
                    oy += asset.contentModel.h;
                }

                pages.add(page);
            }

            mPagesMap.put(isLandscape, pages);

    }

    public void setLazyPageIndex(int lazyPageIndex) {
        this.mLazyPageIndex = lazyPageIndex;
    }

    /**
     * mIsInit is set before any work, so a second call never rebuilds. Landscape is built before
     * portrait. Attaching the root container and applying the lazy page index are handed to
     * ThreadManager as a UI-thread task.
     */
    public void initIfNeeded() {
        if (!mIsInit) {
            mIsInit = true;

            mRootContainer = new FrameLayout(getContext());
            FrameLayout.LayoutParams lpRoot = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            mRootContainer.setLayoutParams(lpRoot);

            List<OverlayModel> overlayModels = mModel.overlayModels();
            mOverlayContainer = new OverlayContainer(overlayModels, this, getContext());

            initContainers(true);
            initContainers(false);

            ThreadManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ArticleView.this.addView(mRootContainer);
                    setPageIndex(mLazyPageIndex, false, false);
                }
            }, 0L, true, null);

        }
    }

    /**
     * 0 when no zoom view exists for the current orientation.
     */
    public int getCurrentPageIndex() {
        return getZoomView() == null ? 0 : getZoomView().getPage();
    }

    /**
     * CURRENT_PAGE_CODE resolves to the page at the zoom view's position in this view's own
     * orientation, ignoring the isLandscape argument; any other out-of-range index yields null.
     */
    public Page getPage(int index, boolean isLandscape) {
        Page page = null;
        if (index == CURRENT_PAGE_CODE) {
            page = getPageInCurrentPosition();
        } else {
            List<Page> pages = mPagesMap.get(isLandscape);
            if (pages != null && index >= 0 && index < pages.size()) {
                page = pages.get(index);
            }
        }
        return page;
    }

    private Page getPageInCurrentPosition() {
        int index = getCurrentPageIndex();
        final boolean isLandscape = isLandscape();
        return getPage(index, isLandscape);
    }

    /**
     * clearState runs first, resetting zoom and, for vertical articles, scrolling back to page 0.
     * The current page is then exited and nulled so the next pageChanged treats any index as new.
     * Article exit is reported to analytics with the entry time passed in.
     */
    public void onExit(long articleEnterTime) {
            Log.i(TAG, "exit from " + this.toString());

        clearState();

        if (mCurrentPage != null) {
            mCurrentPage.onExit();
            mCurrentPage.onPageChanged();
            mCurrentPage = null;
        }

        if (mModel.smoothScrolling) {
            resetOverlayViews();
        }

        InteractiveAnalyticsSender.INSTANCE.onArticleExit(articleEnterTime, mModel);
    }

    public void clearState() {
        ZoomView zoomView = getZoomView();
        if (zoomView != null) {
            zoomView.clearState();
        }
        if (!mModel.isHorizontalLayout) {
            setPageIndex(0, false, false);
        }
    }

    private boolean hasPage(int index) {
        Page page = getPage(index, isLandscape());
        return page != null;
    }

    /**
     * Indices with no page in the current orientation are ignored; force and animated are passed
     * unchanged to the zoom view.
     */
    public void setPageIndex(final int index, boolean force, boolean animated) {

        if (hasPage(index)) {
            Log.i(TAG, "set page index of " + mModel.innerId + " to " + index);
            if (getZoomView() != null) {
                getZoomView().setPage(index, force, animated);
            }
        }

    }

    /**
     * Sentinel index for getPage meaning the page at the current scroll position.
     */
    public static final int CURRENT_PAGE_CODE = Integer.MIN_VALUE;

    /**
     * Does nothing when there is no page at the current position. Otherwise it routes through
     * pageChanged without user interaction, which enters the page because onExit cleared the
     * current one, and reports article entry to analytics.
     */
    public void onEnter(int articleIndex) {

        final Page page = getPageInCurrentPosition();

        if (page != null) {

            int currentPageIndex = getCurrentPageIndex();
            pageChanged(currentPageIndex, false);

            if (DEBUG) {
                ALog.t(TAG, "onEnter ev %s, page=%s", toString(), page.toString());
            }

            InteractiveAnalyticsSender.INSTANCE.onArticleEnter(mModel);

        }
    }

    /**
     * Ignored unless this is the issue's current article, and when the index equals the current
     * page's. Otherwise the old page is exited and the new one looked up in the issue view's
     * orientation. The index is saved per issue id and the issue builder is asked to continue. If
     * no page matches, the error is logged and no page is left current.
     */
    @Override
    public void pageChanged(int pageIndex, boolean userInteraction) {

        if (mIssueView.getCurrentArticleView() != this) {
            if (DEBUG) {
                ALog.i(TAG, "current article is not equals self %s", toString());
            }
            return;
        }

        if (mCurrentPage != null) {

            if (pageIndex == mCurrentPage.getIndex()) {
                if (DEBUG) {
                    ALog.i(TAG, "already on %d page %s", pageIndex, toString());
                }
                return;
            }

            mCurrentPage.onExit();
            mCurrentPage.onPageChanged();
        }

        final boolean isLandscape = mIssueView.isLandscape();

        mCurrentPage = getPage(pageIndex, isLandscape);

        if (mCurrentPage != null) {
            int currentArticleIndex = mIssueView.getCurrentArticleIndex();
            mCurrentPage.onEnter(currentArticleIndex, pageIndex);

            SavedInfo.put(FN.CURRENT_PAGE_INDEX, mIssueView.getIssueId(), pageIndex);

            IssueBuilderSingleton.updateInstanceIfNeededAndGet(mIssueView).buildIfNeeded();

        } else {
            ALog.e(TAG, "page %d not found", pageIndex);
        }
    }

    @Override
    public String toString() {
        return "ArticleView@" + mModel.articleMetaModel.number + " (" + mModel.innerId + ")";
    }

    /**
     * Converts the event into zoom-view content coordinates and lets overlays claim it first. The
     * converted event is recycled right after that lookup. The zoom view is the fallback if it
     * handles the gesture code. The method returns null when there is no zoom view or conversion
     * yields nothing.
     */
    public GestureReceiver getReceiver(int gestureCode, MotionEvent event, boolean isLandscape) {

        if (getZoomView() != null) {

            MotionEvent converted = getZoomView().getEventInContentCoordinates(event);
            if (converted != null) {

                GestureReceiver receiver = getOverlayContainer().getReceiver(gestureCode, converted, isLandscape);
                converted.recycle();

                if (receiver != null) {
                    return receiver;
                }

                if (GestureReceiverConstants.isReceiver(getZoomView(), gestureCode)) {
                    return getZoomView();
                }
            }

        }

        return null;
    }
}
