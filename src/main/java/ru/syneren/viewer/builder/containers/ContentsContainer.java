/*
 * Loads full page content and its overlays for the current page, the pages before and after it,
 * and the neighbouring articles. The budget step measures each page in offset order, counts an
 * overlay only once even when several pages share it, and accepts the page if the MemoryManager
 * says it fits. The first page in the list, which is the current page when it exists, is measured
 * again with the quarter resolution flag when it does not fit at full size. Each accepted page
 * carries its flag into load, so content is loaded at the resolution that was budgeted.
 */
package ru.syneren.viewer.builder.containers;

import android.graphics.Point;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.syneren.utils.NapConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.article.page.Page;
import ru.syneren.viewer.asset.ArticleAssetView;
import ru.syneren.viewer.builder.memory.MemoryManager;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.overlay.OverlayView;

public class ContentsContainer extends AbstractPagesContainer {
    private static final String TAG = ContentsContainer.class.getSimpleName();
    private static final boolean DEBUG = DebugInfo.DEBUG_ContentsContainer;

    private static final String CONTENT_TYPE = "content";
    /**
     * Offsets as (article, page): current page, next page, previous page, next article, previous
     * article.
     */
    private static final Point[] CONTENT_OFFSETS = new Point[]{new Point(0, 0), new Point(0, 1), new Point(0, -1), new Point(1, 0), new Point(-1, 0)};
    /**
     * Static, so every contents container shares this single thread and its queue.
     */
    private static final ThreadPoolExecutor CONTENT_EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    public ContentsContainer(MemoryManager memoryManager, IssueView issueView) {
        super(memoryManager, CONTENT_OFFSETS, CONTENT_EXECUTOR, issueView);
    }

    @Override
    protected Collection<PageToLoad> getPagesToLoadAndCalculateMemorySize(Collection<Page> pages, MemoryManager memoryManager, boolean isLandscape) {
        Collection<PageToLoad> pagesToLoad = new ArrayList<PageToLoad>();
        // Overlays already counted for accepted pages; they add nothing to the sizes of later
        // pages.
        Set<OverlayView> alreadyAddedInLayoutOverlayViews = new HashSet<OverlayView>();
        int renderNumber = 0;
        for (Page page : pages) {
            Pair<Long, Set<OverlayView>> pageDump = getMemoryDeltaAndAddOverlaysInSet(page, alreadyAddedInLayoutOverlayViews, isLandscape, 0);
            if (DEBUG) ALog.i(TAG, "memory size of %s is %s", page.toString(), MemoryManager.getMemorySizeString(pageDump.first));
            // Sizes are added to the shared budget as pages are accepted, so each later page is
            // checked against what remains. A rejected page does not stop the loop, and a smaller
            // later page may still fit.
            if (memoryManager.canLoad(pageDump.first)) {
                pagesToLoad.add(new PageToLoad(page, 0));
                memoryManager.addToCurrentMemory(pageDump.first, CONTENT_TYPE);
                alreadyAddedInLayoutOverlayViews.addAll(pageDump.second);
            } else if(renderNumber == 0) {
                // the first page gets a second try with the quarter resolution flag
                Pair<Long, Set<OverlayView>> quarterPageDump = getMemoryDeltaAndAddOverlaysInSet(page, alreadyAddedInLayoutOverlayViews, isLandscape, NapConstants.QUARTER_RESOLUTION_FLAG);
                if (DEBUG) ALog.i(TAG, "memory size of %s with quarter resolution flag is %s", page.toString(), MemoryManager.getMemorySizeString(quarterPageDump.first));
                if(memoryManager.canLoad(quarterPageDump.first)) {
                    pagesToLoad.add(new PageToLoad(page, NapConstants.QUARTER_RESOLUTION_FLAG));
                    memoryManager.addToCurrentMemory(quarterPageDump.first, CONTENT_TYPE);
                    alreadyAddedInLayoutOverlayViews.addAll(quarterPageDump.second);
                } else if(DEBUG){
                    ALog.e(TAG, "can not load %s with quarter resolution flag (%s)", page.toString(), MemoryManager.getMemorySizeString(quarterPageDump.first));
                }
            } else if(DEBUG){
                ALog.e(TAG, "can not load %s (%s)", page.toString(), MemoryManager.getMemorySizeString(pageDump.first));
            }
            renderNumber++;
        }
        return pagesToLoad;
    }

    /**
     * Returns the page's memory delta and the overlays counted in it, without changing the
     * caller's set, so the overlays of a rejected page are not marked as counted. For example, an
     * overlay shared by pages A and B is counted for A and, once A is accepted, left out of B's
     * delta. Only overlays present for the orientation count, and the content asset's size is
     * always added.
     */
    private Pair<Long, Set<OverlayView>> getMemoryDeltaAndAddOverlaysInSet(Page page, Set<OverlayView> alreadyAddedInLayoutOverlayViews, boolean isLandscape, int flags) {
        long memoryDelta = 0;
        page.initArticleViewIfNeeded();
        page.initOverlaysIfNeeded();
        Set<OverlayView> currentAlreadyAddedOverlays = new HashSet<OverlayView>();
        Collection<OverlayView> overlayViews = page.getOverlayViews();
        for (OverlayView overlayView : overlayViews) {
            if (overlayView.has(isLandscape) && !alreadyAddedInLayoutOverlayViews.contains(overlayView)) {
                memoryDelta += overlayView.getMemorySize(isLandscape, flags);
                currentAlreadyAddedOverlays.add(overlayView);
            }
        }
        ArticleAssetView contentAssetView = page.getArticleAssetContainerView();
        memoryDelta += contentAssetView.contentModel.getMemorySize(isLandscape, flags);
        return new Pair<Long, Set<OverlayView>>(memoryDelta, currentAlreadyAddedOverlays);
    }

    @Override
    protected void unload(PageToLoad page) {
        page.page.unloadContentIfNeeded();
    }

    @Override
    protected void load(PageToLoad page) {
        // Overlays are initialised before the content is loaded with the flag chosen during
        // budgeting.
        page.page.initOverlaysIfNeeded();
        page.page.loadContentIfNeeded(page.flags);
    }

    @Override
    protected String getType() {
        return CONTENT_TYPE;
    }

    @Override
    public String toString() {
        return TAG;
    }
}
