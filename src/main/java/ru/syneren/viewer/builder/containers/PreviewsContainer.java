/*
 * Loads preview images for a wider window than the contents container, reaching up to two pages
 * and two articles away from the current position. Each page's preview is measured in offset order
 * and accepted while the shared MemoryManager says it fits. There is no reduced-resolution retry,
 * so a preview that does not fit is left out while later, smaller ones may still be taken.
 */
package ru.syneren.viewer.builder.containers;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.syneren.viewer.article.page.Page;
import ru.syneren.viewer.asset.ArticleAssetView;
import ru.syneren.viewer.builder.memory.MemoryManager;
import ru.syneren.viewer.issue.IssueView;

public class PreviewsContainer extends AbstractPagesContainer {
    private static final String TAG = PreviewsContainer.class.getSimpleName();

    private static final String PREVIEW_TYPE = "preview";
    /**
     * Offsets as (article, page): the current page, then next and previous page, next and previous
     * article, then the same four steps two away. Nearer pages come first and so get budget
     * priority.
     */
    private static final Point[] PREVIEW_OFFSETS = new Point[] {new Point(0, 0), new Point(0, 1), new Point(0, -1), new Point(1, 0), new Point(-1, 0), new Point(0, 2), new Point(0, -2), new Point(2, 0), new Point(-2, 0)};
    /**
     * Static and single-threaded, so every previews container shares this one thread and its
     * queue.
     */
    private static final ThreadPoolExecutor PREVIEW_EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    public PreviewsContainer(MemoryManager memoryManager, IssueView issueView) {
        super(memoryManager, PREVIEW_OFFSETS, PREVIEW_EXECUTOR, issueView);
    }

    @Override
    protected Collection<PageToLoad> getPagesToLoadAndCalculateMemorySize(Collection<Page> pages, MemoryManager memoryManager, boolean isLandscape) {
        Collection<PageToLoad> pagesToLoad = new ArrayList<PageToLoad>();
        for (Page page : pages) {
            ArticleAssetView previewAssetView = page.getAssetContainerView();
            long memorySize = previewAssetView.previewModel.getMemorySize(isLandscape, 0);
            if (memoryManager.canLoad(memorySize)) {
                pagesToLoad.add(new PageToLoad(page, 0));
                memoryManager.addToCurrentMemory(memorySize, PREVIEW_TYPE);
            }
        }
        return pagesToLoad;
    }

    @Override
    protected void unload(PageToLoad page) {
        page.page.unloadPreview();
    }

    @Override
    protected void load(PageToLoad page) {
        page.page.loadPreview();
    }

    @Override
    protected String getType() {
        return PREVIEW_TYPE;
    }

    @Override
    public String toString() {
        return TAG;
    }
}
