/*
 * Base for containers that keep a window of pages around the current position loaded and unload
 * the rest. executeLoading turns the current article and page, plus the subclass offsets, into
 * pages and lets the subclass pick the ones that fit the memory budget. It records those as the
 * displayed set and queues one load task per page on the subclass executor. Each task first
 * unloads every loaded page that is no longer displayed, then loads its own page unless it is
 * already loaded. The loaded and displayed sets are shared between the calling thread and the
 * loading thread.
 */
package ru.syneren.viewer.builder.containers;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.article.page.Page;
import ru.syneren.viewer.builder.memory.MemoryManager;
import ru.syneren.viewer.issue.IssueView;

public abstract class AbstractPagesContainer {
    private static final String TAG = AbstractPagesContainer.class.getSimpleName();

    private static final boolean DEBUG = DebugInfo.DEBUG_AbstractPagesContainer;

    /**
     * Pages whose load finished, and pages chosen by the latest executeLoading; clearMemory
     * unloads the difference between them. Lookups rely on PageToLoad equality, which compares the
     * pages' toString.
     */
    private final Set<PageToLoad> mLoaded = Collections.synchronizedSet(new HashSet<PageToLoad>());
    private final Set<PageToLoad> mDisplayed = Collections.synchronizedSet(new HashSet<PageToLoad>());

    private MemoryManager mMemoryManager;
    /**
     * Each point's x is added to the article index and its y to the page index. Order matters
     * because subclasses spend the memory budget in this order.
     */
    private final Point[] mOffsets;
    private final ThreadPoolExecutor mLoadingExecutor;
    private final IssueView mIssueView;

    public AbstractPagesContainer(MemoryManager memoryManager, Point[] offsets, ThreadPoolExecutor executor, IssueView issueView) {
        mMemoryManager = memoryManager;
        mOffsets = offsets;
        mLoadingExecutor = executor;
        mIssueView = issueView;
    }

    private synchronized void setDisplayed(Collection<PageToLoad> displayed) {
        mDisplayed.clear();
        mDisplayed.addAll(displayed);
    }

    private void addLoaded(PageToLoad page) {
        mLoaded.add(page);
    }

    private void removeLoaded(PageToLoad page) {
        mLoaded.remove(page);
    }

    private static boolean contains(Collection<PageToLoad> collection, PageToLoad item) {
        for (PageToLoad page : collection) {
            if (page.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the items of from that are absent from outer; for example, loaded {A,B,C} against
     * displayed {B,C,D} gives [A].
     */
    private static Collection<PageToLoad> getDistinctions(Collection<PageToLoad> from, Collection<PageToLoad> outer) {
        Collection<PageToLoad> distinctions = new ArrayList<PageToLoad>();
        for (PageToLoad page : from) {
            if (!contains(outer, page)) {
                distinctions.add(page);
            }
        }
        return distinctions;
    }

    public void executeLoading(final int articleIndex, final int pageIndex, final boolean isLandscape) {
        Collection<Page> pages = getPagesByOffsets(articleIndex, pageIndex, isLandscape, mOffsets);
        final Collection<PageToLoad> pagesToLoad = getPagesToLoadAndCalculateMemorySize(pages, mMemoryManager, isLandscape);
        if (DEBUG)
            ALog.i(TAG, "loading executed articleIndex=%d, pageIndex=%d, landscape=%b, %s", articleIndex, pageIndex, isLandscape, Arrays.toString(pages.toArray()));
        setDisplayed(pagesToLoad);
        // Drops load tasks still queued from an earlier position, so the thread does not load
        // pages that are no longer wanted; a task already running still finishes.
        mLoadingExecutor.getQueue().clear();
        for (final PageToLoad page : pagesToLoad) {
            mLoadingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A page kept from the previous position is skipped, so moving by one page
                        // loads only the new neighbours.
                        if (!mLoaded.contains(page)) {
                            Thread.currentThread().setName("loading " + getType() + " " + String.valueOf(page));
                            // Unloading pages outside the displayed set before loading frees their
                            // memory first.
                            clearMemory();
                            if (DEBUG) {
                                Log.i(TAG, mMemoryManager.toString());
                            }
                            load(page);
                            addLoaded(page);
                            if (DEBUG) ALog.i(TAG, "loaded %s %s", getType(), page);
                        }
                    } catch (Throwable t) {
                        ALog.e(TAG, t);
                    }
                }
            });
        }
    }

    private Collection<Page> getPagesByOffsets(int articleIndex, int pageIndex, boolean isLandscape, Point[] offsets) {
        List<Page> pages = new ArrayList<Page>();
        for (Point offset : offsets) {
            // For example, article 3, page 5 with offset (0,1) asks for article 3, page 6. Pages
            // of articles that are not downloaded come back null and are skipped.
            Page page = getPage(articleIndex + offset.x, pageIndex + offset.y, isLandscape);
            if (page != null) {
                pages.add(page);
            }
        }
        return pages;
    }

    private Page getPage(int articleIndex, int pageIndex, boolean isLandscape) {
        Page page;
        ArticleView articleView = mIssueView.getArticleViewIfDownloaded(articleIndex);
        if (articleView != null) {
            articleView.initIfNeeded();
            page = articleView.getPage(pageIndex, isLandscape);
        } else {
            page = null;
        }
        return page;
    }

    /**
     * Synchronized so two callers never unload the same page at once, and so setDisplayed never
     * refills the displayed set while it is read here.
     */
    private synchronized void clearMemory() {
        Collection<PageToLoad> toUnload = getDistinctions(mLoaded, mDisplayed);
        for (PageToLoad page : toUnload) {
            Thread.currentThread().setName("unloading " + getType() + " " + page);
            unload(page);
            removeLoaded(page);
            if (DEBUG) ALog.i(TAG, "unloaded %s %s", getType(), page);
        }
    }

    protected abstract Collection<PageToLoad> getPagesToLoadAndCalculateMemorySize(Collection<Page> pages, MemoryManager memoryManager, boolean isLandscape);

    protected abstract void unload(PageToLoad page);

    protected abstract void load(PageToLoad page);

    protected abstract String getType();

    public void clear() {
        mLoadingExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the loading executor, so it follows any tasks already queued. With the
                // displayed set empty, clearMemory unloads every loaded page.
                mDisplayed.clear();
                clearMemory();
            }
        });
    }
}
