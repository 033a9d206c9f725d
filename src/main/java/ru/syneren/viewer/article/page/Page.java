/*
 * Tracks one page of an article in one orientation and moves it between a preview state and a
 * fully loaded state. loadContentIfNeeded and unloadContentIfNeeded are the entry points, and a
 * volatile loaded flag makes repeated calls do nothing. Loading fetches the overlays that exist
 * for this orientation, plus the asset content, on the calling thread. It then posts to the UI
 * thread the bundle callbacks, the attaching of overlays to the article's overlay container, the
 * layout and the hiding of the preview. Unloading detaches overlays on the UI thread and waits for
 * that, unloads the overlays and assets, then lays out again and shows the preview.
 */
package ru.syneren.viewer.article.page;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ru.syneren.utils.debug.BenchmarkInfo;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.debug.ReflectBenchmark;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.thread.ThreadManager;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.asset.ArticleAssetView;
import ru.syneren.viewer.overlay.OverlayContainer;
import ru.syneren.viewer.overlay.OverlayView;

public class Page {
    // Здесь храним данные о том, как нужно отрисовать текущую страницу (ношку)
    private static final String TAG = "Page";

    private static final boolean DEBUG = DebugInfo.DEBUG_Page;
    private static final boolean BENCHMARK = BenchmarkInfo.BENCHMARK_Page;

    private final ArticleView mArticleView;
    private final Collection<OverlayView> mOverlayViews;
    private final ArticleAssetView mAssetContainerView;
    private final boolean mIsLandscape;
    private final int mIndex;
    /**
     * Volatile so that a value written on one thread is seen on others. It is set to true as soon
     * as loadContent returns, which can be before the posted UI work has run.
     */
    private volatile boolean mIsLoaded = false;

    public Page(int index, boolean isLandscape,
                Collection<OverlayView> overlays,
                ArticleAssetView articleAssetContainerView,
                ArticleView articleView) {
        this.mIndex = index;
        this.mOverlayViews = overlays;
        this.mAssetContainerView = articleAssetContainerView;
        this.mArticleView = articleView;
        this.mIsLandscape = isLandscape;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * The flags are passed unchanged to each overlay's loadIfNeeded and to the asset container's
     * loadContent.
     */
    public void loadContentIfNeeded(final int flags) {
        final boolean isLoaded = isLoaded();
        if(DEBUG) ALog.i(TAG, "loading content on %s, isLoaded = %b", toString(), isLoaded);
        if(!isLoaded) {
            loadContent(flags);
            setLoaded(true);
        }
    }

    public ArticleAssetView getAssetContainerView() {
        return mAssetContainerView;
    }

    public void initArticleViewIfNeeded() {
        mArticleView.initIfNeeded();
    }

    public void initOverlaysIfNeeded() {
        final OverlayContainer overlayContainer = mArticleView.getOverlayContainer();
        overlayContainer.initOverlaysIfNeeded();
    }


    public Collection<OverlayView> getOverlayViews() {
        return mOverlayViews;
    }


    public void unloadPreview() {
        mAssetContainerView.unloadPreview();
    }

    public void unloadContentIfNeeded() {
        final boolean isLoaded = isLoaded();
        if(DEBUG) ALog.i(TAG, "unloading content on %s, isLoaded = %b", toString(), isLoaded);
        if(isLoaded) {
            unloadContent();
            setLoaded(false);
        }
    }

    /**
     * The layout is handed to ThreadManager for the UI thread, while showPreview runs on the
     * calling thread straight away, so the preview may show before the layout is done.
     */
    private void setPreviewRole() {
        ThreadManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mArticleView.layoutIfNeeded(mIsLandscape);
            }
        }, 0L, true, null);
        mAssetContainerView.showPreview();

        if(DEBUG) ALog.i(TAG, "set role preview %s", toString());
    }

    private void setContentRole() {
        mAssetContainerView.hidePreview();

        if(DEBUG) ALog.i(TAG, "set role content %s", toString());
    }

    public void loadPreview() {
        mAssetContainerView.loadPreview(0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mArticleView.layoutIfNeeded(mIsLandscape);
            }
        });
    }

    private void loadContent(int flags) {
        if(DEBUG) ALog.i(TAG,"loading overlayViews %s overlayViews=%s", toString(), Arrays.toString(mOverlayViews.toArray()));
        // Collects only the overlays that actually loaded, so the UI step below attaches and
        // notifies just those.
        final Collection<OverlayView> loadedOverlays = new ArrayList<OverlayView>();

        for (OverlayView overlayView : mOverlayViews) {
            // Example: with three overlays where one lacks this orientation and one returns false
            // from loadIfNeeded, only the third is attached and gets onBundleLoadIfNeeded.
            if(overlayView.has(mIsLandscape)) {
                if(overlayView.loadIfNeeded(mIsLandscape, flags)) {
                    loadedOverlays.add(overlayView);
                }
            }
        }

        mAssetContainerView.loadContent(flags);
        if(DEBUG) ALog.i(TAG, "loaded overlayViews %s loadedOverlays = %s", toString(), Arrays.toString(loadedOverlays.toArray()));
        // обновляем ui во view текущей страници
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onOverlaysBundleLoaded(loadedOverlays);
                    attachOverlayViews(loadedOverlays);
                    toContentState(mIsLandscape);
                } catch (Throwable e) {
                    ALog.e(TAG, e);
                }
            }
        });

        if(BENCHMARK) {
            ReflectBenchmark.printStatisticCalledByCurrentMethod();
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // The article view's context must be an Activity, or this cast throws ClassCastException.
        // Activity.runOnUiThread runs the action at once when called on the UI thread and posts it
        // otherwise.
        final Activity activity = (Activity) mArticleView.getContext();
        activity.runOnUiThread(runnable);
    }

    private void attachOverlayViews(Collection<OverlayView> bundleRefs) {
        final OverlayContainer overlayContainer = mArticleView.getOverlayContainer();
        for (OverlayView overlayView : bundleRefs)
            attachIfNeeded(overlayView, overlayContainer);
    }

    private void toContentState(boolean isLandscape) {
        mArticleView.layoutIfNeeded(isLandscape);
        setContentRole();
    }

    private void onOverlaysBundleLoaded(Collection<OverlayView> overlays) {
        for (OverlayView overlay : overlays) {
            overlay.onBundleLoadIfNeeded();
        }
    }

    private void unloadContent() {
        for (OverlayView overlayView : mOverlayViews) {
            // When needDetach is true, detachIfNeeded waits for the removal, so the view is out of
            // the container before unloadIfNeeded runs.
            detachIfNeeded(overlayView);
            if (overlayView.unloadIfNeeded()) {
                // The exit event is sent only to overlays whose unloadIfNeeded returned true.
                overlayView.sendExitOnUnload();
            }
        }

        mAssetContainerView.unloadContent();

        // The switch to the preview role comes last, after the assets have been unloaded.
        setPreviewRole();
    }

    private void attachIfNeeded(OverlayView overlayView, OverlayContainer container) {
        // An overlay that already has a parent is left where it is, so reloading a page does not
        // add it twice.
        if(overlayView.getParent() == null) {
            container.addView(overlayView);
            if(DEBUG) ALog.i(TAG, "attached overlayView %s OverlayView=%s", toString(), overlayView.toString());
        }
    }

    private void detachIfNeeded(final OverlayView overlayView) {
        if (overlayView.needDetach()) {
            // Wrapped in a FutureTask so the calling thread can block on get until the view has
            // been removed on the UI thread. If this already runs on the UI thread, runOnUiThread
            // executes the task at once and get returns immediately. Errors from the removal or
            // from the wait are only logged.
            FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    final OverlayContainer overlayContainer = mArticleView.getOverlayContainer();
                    overlayContainer.removeView(overlayView);
                    return null;
                }
            });
            runOnUiThread(task);
            try {
                task.get();
            } catch (Throwable e) {
                ALog.e(TAG, e);
            }
            if(DEBUG) ALog.i(TAG, "unloaded overlayView %s OverlayView %s", toString(), overlayView.toString());
        }
    }

    public void onEnter(int articleIndex, int pageIndex) {
        // The issue menu is updated before the overlays get their enter events.
        mArticleView.getIssueView().updateMenuViewFromViewer(articleIndex, pageIndex);
        for (final OverlayView overlayView : mOverlayViews) {
            overlayView.onEnterPageIfNeeded();
        }
        if (DEBUG) ALog.t(TAG, "onEnter ev %s", toString());
    }


    public void onExit() {
        for (final OverlayView overlayView : mOverlayViews)
            overlayView.onExitPageIfNeeded();
        if (DEBUG) ALog.t(TAG, "onExit ev %s", toString());
    }

    public void onPageChanged() {
        for (final OverlayView overlayView : mOverlayViews) {
            overlayView.onPageChanged();
        }
        if(DEBUG) ALog.i(TAG, "onPageChanged %s", toString());
    }

    @Override
    public String toString() {
        // Example: page 3 in landscape prints "Page@3, (true)" followed by the article view's own
        // string.
        return "Page@" + mIndex + ", (" + mIsLandscape + ")" + mArticleView.toString();
    }

    private void setLoaded(boolean isLoaded) {
        mIsLoaded = isLoaded;
    }

    private boolean isLoaded() {
        return mIsLoaded;
    }

    public ArticleAssetView getArticleAssetContainerView() {
        return mAssetContainerView;
    }
}
