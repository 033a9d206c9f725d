/*
 * Keeps one builder per IssueView. The builder decides, on a single background thread, which
 * previews and page contents should be in memory for the issue's current article, page and
 * orientation. Callers get the instance through updateInstanceIfNeededAndGet, call init to create
 * the shared MemoryManager and the two containers, then call buildIfNeeded whenever the view may
 * have moved. Each build resets the memory budget and hands the position first to the previews
 * container and then to the contents container; each picks what fits and loads it on its own
 * thread. The last built position is stored, so a repeated request for the same state does
 * nothing.
 */
package ru.syneren.viewer.builder;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.builder.containers.ContentsContainer;
import ru.syneren.viewer.builder.containers.PreviewsContainer;
import ru.syneren.viewer.builder.memory.MemoryManager;
import ru.syneren.viewer.issue.IssueView;

/**
 * Синглтон, отвечающий за подготовку контента журнала для отображения.
 * Берет контент (ArticleView) по индексам из IssueView, загружает его и выгружает ненужное из памяти.
 * Превью и контент загружаются только если MemoryManager подтверждает, что на них хватает памяти.
 * Загружает также соседние страницы и статьи, на которые пользователь может перейти.
 */
public class IssueBuilderSingleton {
    private static final String TAG = IssueBuilderSingleton.class.getSimpleName();
    private static final boolean DEBUG = DebugInfo.DEBUG_IssueBuilderSingleton;
    /**
     * One worker thread with an unbounded queue, so build requests run one after another in the
     * order they were submitted and never overlap.
     */
    private static final ThreadPoolExecutor UPDATE_EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    private static IssueBuilderSingleton sIssueBuilderSingleton;

    /**
     * Compares by reference: a different IssueView object clears the old builder's loaded pages
     * and replaces it. The new instance is not initialised, so init must run before buildIfNeeded.
     */
    public static IssueBuilderSingleton updateInstanceIfNeededAndGet(final IssueView issueView) {
        if (sIssueBuilderSingleton == null || sIssueBuilderSingleton.getIssueView() != issueView) {
            if (sIssueBuilderSingleton != null) {
                sIssueBuilderSingleton.clear();
            }
            sIssueBuilderSingleton = new IssueBuilderSingleton(issueView);
        }
        return sIssueBuilderSingleton;
    }

    /**
     * Last built position. The values -1, -1 and null mean nothing has been built yet, which
     * forces the next build.
     */
    private volatile int mCurrentArticleIndex = -1;
    private volatile int mCurrentPageIndex = -1;
    private volatile Boolean mIsCurrentLandscape = null;
    private IssueView mIssueView;
    private MemoryManager mMemoryManager;
    private ContentsContainer mContentsContainer;
    private PreviewsContainer mPreviewsContainer;

    private IssueBuilderSingleton(IssueView issueView) {
        mIssueView = issueView;
    }

    public void init() {
        // The memory budget is read from the view once here. Both containers share this manager,
        // so previews and contents draw on one budget.
        mMemoryManager = new MemoryManager(mIssueView.getAvailableMemorySize());
        mPreviewsContainer = new PreviewsContainer(mMemoryManager, mIssueView);
        mContentsContainer = new ContentsContainer(mMemoryManager, mIssueView);
    }

    public void clear() {
        if (isInit()) {
            // Resetting the stored state to a null orientation makes the next buildIfNeeded
            // rebuild even if the view has not moved.
            setState(-1, -1, null);
            mPreviewsContainer.clear();
            mContentsContainer.clear();
        }
    }

    private boolean isInit() {
        return mMemoryManager != null && mPreviewsContainer != null && mContentsContainer != null;
    }

    private int getCurrentArticleIndex() {
        return mCurrentArticleIndex;
    }

    private int getCurrentPageIndex() {
        return mCurrentPageIndex;
    }

    private Boolean isCurrentLandscape() {
        return mIsCurrentLandscape;
    }

    private synchronized void setState(int articleIndex, int pageIndex, Boolean isLandscape) {
        mCurrentArticleIndex = articleIndex;
        mCurrentPageIndex = pageIndex;
        mIsCurrentLandscape = isLandscape;
    }

    /**
     * Создаст runnable, в котором проверит, изменилось ли состояние IssueView с прошлого вызова
     * Если изменилось, то посстроит контент, иначе ничего не сделает
     */
    public void buildIfNeeded() {
        if (DEBUG)  ALog.t(TAG, "buildIfNeeded");
        UPDATE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getIssueView().initIfNeeded();
                    IssueView issueView = getIssueView();
                    int articleIndex = issueView.getCurrentArticleIndex();
                    int pageIndex = issueView.getCurrentPageIndex();
                    boolean isLandscape = issueView.isLandscape();
                    // A null stored orientation covers the first build and the state after clear.
                    // Otherwise any change of article, page or orientation triggers a rebuild.
                    if (isCurrentLandscape() == null || isCurrentLandscape() != isLandscape || articleIndex != getCurrentArticleIndex() || pageIndex != getCurrentPageIndex()) {
                        build(articleIndex, pageIndex, isLandscape);
                        // State is saved only after build returns, so a build that throws keeps
                        // the old state and the next request tries again.
                        setState(articleIndex, pageIndex, isLandscape);
                    }
                } catch (Throwable t) {
                    ALog.e(TAG, t);
                }
            }
        });
    }

    private void build(int articleIndex, int pageIndex, boolean isLandscape) {
        if (DEBUG) ALog.i(TAG, "articleIndex=%d, pageIndex=%d, isLandscape=%b", articleIndex, pageIndex, isLandscape);
        Runtime.getRuntime().gc();
        // The budget is reset before each build, and previews are scheduled before contents, so
        // previews claim memory first.
        mMemoryManager.clearCurrentMemory();
        mPreviewsContainer.executeLoading(articleIndex, pageIndex, isLandscape);
        mContentsContainer.executeLoading(articleIndex, pageIndex, isLandscape);
    }

    @Override
    public String toString() {
        return "IssueBuilder@" + mIssueView.getIssueId() + "(" + mMemoryManager.toString() + ")";
    }

    // getters and setters
    private IssueView getIssueView() {
        return mIssueView;
    }
}
