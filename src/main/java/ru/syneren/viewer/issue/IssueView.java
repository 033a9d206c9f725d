/*
 * Shows one issue as a horizontally paged ZoomView of ArticleView pages, with a vertically paged
 * menu, gesture routing and a first-time hint. The adapter must be set before initIfNeeded. That
 * method prepares the model and builds the article views. It then runs two blocking UI-thread
 * steps that attach the pager, menu and gesture layer and restore the saved article and page. The
 * pager's page number is the article index, so list position, container child position and page
 * all match. Page changes, orientation changes and resume trigger IssueBuilderSingleton, and the
 * current article index is saved per issue through SavedInfo.
 */
package ru.syneren.viewer.issue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.entity.article.ArticleMetaModel;
import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.issue.IssueBoundsModel;
import ru.syneren.data.entity.issue.IssueModel;
import ru.syneren.data.service.IssueBoundsKt;
import ru.syneren.data.source.local.Issues;
import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.custom_views.zoom_view.ZoomView;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.utils.view_group.ViewGroupUtils;
import ru.syneren.viewer.OrientationChangeReceiver;
import ru.syneren.viewer.R;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.builder.IssueBuilderSingleton;
import ru.syneren.viewer.gesture_detector.GestureDetectorView;
import ru.syneren.viewer.media.MediaManager;
import ru.syneren.viewer.menu.MenuPager;
import ru.syneren.viewer.menu.MenuView;

/**
 * Представление выпуска
 */
public class IssueView extends FrameLayout
        implements OrientationChangeReceiver, ZoomView.OnPageChangeListener, GestureReceiver {
    /**
     * Fade time in milliseconds, used both for showing and for hiding the navigation hint.
     */
    private static final int HINT_ANIMATION_DURATION = 500;
    private static final String TAG = "IssueView";
    private static final boolean DEBUG = DebugInfo.DEBUG_IssueView;

    public GestureDetectorView getGestureDetectorView() {
        return mGestureDetectorView;
    }

    private GestureDetectorView mGestureDetectorView;

    public ZoomView getPager() {
        return mPager;
    }

    private ZoomView mPager;
    public ZoomView getMenuController() {
        return mMenuPager;
    }

    private MenuPager mMenuPager;
    private LinearLayout mArticlesContainer;
    /**
     * Articles in issue order; an index here is also the pager page and the child index in
     * mArticlesContainer.
     */
    private List<ArticleView> mArticles = new ArrayList<>();
    private IssueModel mModel;
    /**
     * Maps each article's innerId to its index for navTo; if two articles share an innerId, the
     * later index wins.
     */
    private Map<String, Integer> mArticleIndexesMap = new HashMap<>();
    private MenuView mMenuView;
    private Activity mActivity;
    private View mDarkView;
    /**
     * mIsInit becomes true only after initIfNeeded finishes both UI steps, while mNeedInit is
     * cleared at its start, so initialization is attempted once even when it fails.
     */
    private boolean mIsInit = false;
    private boolean mNeedInit = true;
    /**
     * The article last entered through onArticleChanged; its onExit receives mArticleEnterTime
     * when the next page change arrives.
     */
    private ArticleView mCurrentArticleView;
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * context here.
     */
    private final LinkProcessor mLinkProcessor = new LinkProcessor(getContext());

    private long mArticleEnterTime;

    private IssueViewAdapter mAdapter;

    /**
     * An Activity context is required: otherwise mActivity stays null, yet later code uses it and
     * casts getContext() to Activity. The view registers itself with IssueBuilderSingleton as soon
     * as it is constructed.
     */
    public IssueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }

        IssueBuilderSingleton.updateInstanceIfNeededAndGet(this);
    }

    public IssueView(Context context) {
        this(context, null);
    }

    public void setAdapter(IssueViewAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * Loads and checks the model; once a model is held, the call returns true at once. It throws
     * if no adapter is set, and returns false when the model is null, the quick integrity check
     * fails or updating the bounds throws.
     */
    public boolean prepareIfNeeded() {
        if (mModel == null) {
            if (mAdapter == null) throw new IllegalArgumentException("adapter is not set");
            mModel = mAdapter.getIssueModel();
            if (mModel == null) {
                ALog.e(TAG, new NullPointerException("model is null"));
                return false;
            }
            // A failed check deletes corrupted issues from both the internal files directory and
            // the external cache directory before failure is reported.
            if (!Issues.quickCheckIsIssueSave(mModel, getContext())) {
                File dir = getContext().getFilesDir();
                File cache_dir = getContext().getExternalCacheDir();
                Issues.deleteCorruptedIssues(dir, getContext());
                Issues.deleteCorruptedIssues(cache_dir, getContext());

                ALog.e(TAG, new SQLiteDatabaseCorruptException("issue corrupted"));
                return false;
            }

            try {
                IssueBoundsKt.updateIssueBoundIfNeeded(mModel);
            } catch (Throwable throwable) {
                ALog.e(TAG, throwable);
                return false;
            }

            // Requests the screen orientation that the model specifies.
            mActivity.setRequestedOrientation(mModel.orientation());
        }
        return true;
    }

    /**
     * Creates one ArticleView per article meta, in order, and adds that article's menu scrubbers
     * under the same index. It needs mModel, mMenuView and mArticlesContainer to exist, so
     * initIfNeeded calls it only after creating them.
     */
    private void initArticleViews() {
        List<ArticleMetaModel> articles = mModel.articleMetaModels();
        for (int i = 0; i < articles.size(); i++) {
            ArticleMetaModel meta = articles.get(i);
            ArticleView view = new ArticleView(getContext());
            view.setIssueView(this);
            ArticleModel model = meta.articleModel();
            view.setModel(model);
            mMenuView.addScrubbers(i, model);

            mArticleIndexesMap.put(view.getModel().innerId, i);
            view.layoutSelf(isLandscape());
            mArticles.add(view);
            mArticlesContainer.addView(view);
        }
    }

    /**
     * Works from any thread: UI work is posted with runOnUiThread and awaited with FutureTask.get.
     * If the caller is already on the UI thread, runOnUiThread runs the task immediately.
     */
    public void initIfNeeded() {
        if (mNeedInit) {
            mNeedInit = false;
            if (!prepareIfNeeded()) {
                // On failure, the toast and the closing of the activity are posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),
                                R.string.error_open_issue_failed,
                                Toast.LENGTH_LONG)
                                .show();
                        mAdapter.finishActivity();
                    }
                });
            } else {
                // Stores 0 for the saved article and page indexes when the issue is first opened,
                // so the reads further down normally find a value.
                SavedInfo.putIfNull(FN.CURRENT_ARTICLE_INDEX, mModel.issueId, 0);
                SavedInfo.putIfNull(FN.CURRENT_PAGE_INDEX, mModel.issueId, 0);
                mDarkView = mAdapter.getDarkView();

                mPager = new ZoomView(getContext());
                mPager.setHorizontalScrollingEnabled(true);
                mPager.setVerticalScrollingEnabled(false);
                mPager.setPagingEnabled(true);
                mPager.setOnPageChangeListener(this);
                mArticlesContainer = new LinearLayout(getContext());
                // Wrap-content width lets the container grow to the total width of its article
                // views while the pager pages across it.
                mArticlesContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                mPager.addView(mArticlesContainer);

                layoutSelf();
                mMenuView = new MenuView(this, getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                int bodyH = getResources().getDimensionPixelSize(R.dimen.menu_body_h);
                int footerH = getResources().getDimensionPixelSize(R.dimen.menu_footer_h);
                // The menu is twice the height of body plus footer: for example, a 300 px body and
                // 60 px footer give 720 px. The menu pager that holds it is one body plus footer
                // tall, 360 px.
                params.height = (bodyH + footerH) * 2;
                mMenuView.setLayoutParams(params);

                initArticleViews();

                mGestureDetectorView = new GestureDetectorView(getContext());
                mGestureDetectorView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                mGestureDetectorView.setIssueView(this);

                FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // Attaches the pager only long enough to size it fully, then detaches it
                        // so the second step can add it again; adding a view that still has a
                        // parent would throw.
                        addView(mPager);
                        ViewGroupUtils.processFullSize(mPager);
                        ViewGroupUtils.removeFromLayout(mPager);
                        return null;
                    }
                });
                ((Activity) getContext()).runOnUiThread(task);
                try {
                    // Blocks until the UI step has run; any exception it raised comes back wrapped
                    // and is only logged, so initialization continues.
                    task.get();
                } catch (Throwable throwable) {
                    ALog.e(TAG, throwable);
                }

                mMenuView.layout();
                mPager.init();

                // Saved values come back as strings; a missing value falls back to article 0 or
                // page 0.
                String index = SavedInfo.get(FN.CURRENT_ARTICLE_INDEX, mModel.issueId);
                final int i = index == null ? 0 : Integer.valueOf(index);
                String page = SavedInfo.get(FN.CURRENT_PAGE_INDEX, mModel.issueId);
                final int p = page == null ? 0 : Integer.valueOf(page);
                // Only the article being restored is initialized and laid out here, before it is
                // shown.
                final ArticleView view = getArticleViewForce(i);
                if (view != null) {
                    view.initIfNeeded();
                    view.layoutSelf(isLandscape());
                }

                SavedInfo.put(FN.OPENED_ISSUE_ID, mModel.issueId);
                task = new FutureTask<>(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        mMenuPager = mAdapter.getMenuPager();
                        mMenuPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(R.dimen.menu_body_h) + getResources().getDimensionPixelSize(R.dimen.menu_footer_h)
                        ));
                        mMenuPager.setHorizontalScrollingEnabled(false);
                        mMenuPager.setVerticalScrollingEnabled(true);
                        mMenuPager.setOnPageChangeListener(new ZoomView.OnPageChangeListener() {
                            @Override
                            public void pageChanged(int page, boolean byUser) {
                                ScreenUtils.setStatusBarShowed(page == 0, getContext());
                            }
                        });
                        mMenuPager.setOnScrollListener(new ZoomView.OnScrollListener() {
                            @Override
                            public void scrolled(int x, int y, int ox, int oy, int w, int h) {
                                // Dims the dark view as the menu scrolls, with a = (h - y) / h: h
                                // = 1000 and y = 250 give a = 0.75 and alpha 127, y = 0 gives the
                                // full 170, and y = h gives 0.
                                float a = (float)(h - y) / (float)h;
                                mDarkView.setBackgroundColor(
                                        Color.argb((int)(170f * a), 0, 0, 0));
                            }
                        });
                        mMenuPager.addView(mMenuView);
                        mMenuPager.addPointerNum(2);
                        mMenuPager.setPagingEnabled(true);
                        mMenuPager.init();
                        // Starts on page 2 without animation; getMenuState reports this page
                        // number, so it becomes the initial menu state.
                        mMenuPager.setPage(2, true, false);

                        // The gesture detector is added after the pager, so it lies on top and is
                        // offered touches first.
                        addView(mPager);
                        addView(mGestureDetectorView);

                        // Restores the saved article and page without animation; this is skipped
                        // when the saved article index is out of range.
                        if (view != null) {
                            setArticleIndex(i, true, false);
                            view.setPageIndex(p, true, false);
                        }

                        // The builder is initialized and asked to build only after all views are
                        // attached.
                        IssueBuilderSingleton.updateInstanceIfNeededAndGet(IssueView.this).init();
                        IssueBuilderSingleton.updateInstanceIfNeededAndGet(IssueView.this).buildIfNeeded();
                        return null;
                    }
                });
                ((Activity) getContext()).runOnUiThread(task);
                try {
                    task.get();
                } catch (Throwable throwable) {
                    ALog.e(TAG, throwable);
                }
                // Set even if a UI step threw, since those errors are only logged.
                mIsInit = true;
            }
        }
    }

    public int getArticlesCount() {
        return mModel.pageCount;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Sizes this view to the issue bounds for the current orientation by editing its existing
     * layout params. The parent must therefore supply FrameLayout.LayoutParams. The relayout
     * request is posted to the UI thread.
     */
    private void layoutSelf() {
        boolean isLandscape = isLandscape();
        IssueBoundsModel bounds = mModel.getBoundsModel(isLandscape);
        FrameLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        params.width = bounds.viewW;
        params.height = bounds.viewH;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IssueView.this.requestLayout();
            }
        });
    }

    public ArticleView getCurrentArticleView() {
        int index = getCurrentArticleIndex();
        return getArticleViewForce(index);
    }

    /**
     * Any index outside 0..size-1 gives null instead of throwing.
     */
    public ArticleView getArticleViewForce(int index) {
        return index >= 0 && index < mArticles.size() ? mArticles.get(index) : null;
    }

    /**
     * Like getArticleViewForce, but also gives null while the article is not yet downloaded.
     */
    public ArticleView getArticleViewIfDownloaded(int index) {
        ArticleView view = getArticleViewForce(index);
        if (view != null && !view.isDownloaded()) view = null;
        return view;
    }

    /**
     * Открывает ссылку.
     *
     * @param link        - ссылка на документ.
     * @param forceInside - флаг открытия внутри приложения.
     */
    public void link(String link, boolean forceInside) {
        mLinkProcessor.link(link, forceInside, this, getContext());
    }

    /**
     * Finds the article index for id, moves there with animation and opens the page. An unknown id
     * is tried again in integer form, so "007" matches "7". A non-numeric or still unknown id
     * stays on the current article. The page is truncated, so 2.9 opens page 2.
     */
    public void navTo(String id, float page) {
        int index = -1;
        if (mArticleIndexesMap.containsKey(id)) {
            index = mArticleIndexesMap.get(id);
        } else {
            try {
                String s_id = String.valueOf(Integer.parseInt(id));
                if (mArticleIndexesMap.containsKey(s_id)) {
                    index = mArticleIndexesMap.get(s_id);
                } else {
                    index = getCurrentArticleIndex();
                }
            } catch (Exception e) {
                ALog.e(TAG, e);
                index = getCurrentArticleIndex();
            }
        }

        setArticleIndex(index, false, true);
        ArticleView view = getArticleViewForce(index);
        if (view != null) {
            view.setPageIndex((int) page, false, true);
        }
    }

    /**
     * The pager's page doubles as the article index, so this needs mPager, which initIfNeeded
     * creates.
     */
    public int getCurrentArticleIndex() {
        return mPager.getPage();
    }
    public int getCurrentPageIndex() {
        int index = getCurrentArticleIndex();
        ArticleView view = getArticleViewForce(index);
        return view == null ? 0 : view.getCurrentPageIndex();
    }

    /**
     * Устанавливает состояние работы с меню
     *
     * @param state - MENU_FOOTER_SHOWED - пользователь находится в триггере
     *              - MENU_BODY_SHOWED - пользователь находится в меню
     * @see {@link MenuView}
     */
    public void setMenuSate(int state) {
        // Does nothing until initialization has created the menu pager; the state constant is used
        // directly as the menu pager's page.
        if (mMenuPager != null) {
            mMenuPager.setPage(state, true, true);
        }
    }

    public void setArticleIndex(int page, boolean force, boolean animated) {
        mPager.setPage(page, force, animated);
    }

    /**
     * Animated step of one article forward; prevArticle steps back the same way, both measured
     * from the pager's current page.
     */
    public void nextArticle() {
        int index = getCurrentArticleIndex();
        setArticleIndex(index + 1, false, true);
    }

    public void prevArticle() {
        int index = getCurrentArticleIndex();
        setArticleIndex(index - 1, false, true);
    }

    public int getMenuState() {
        // Reports MENU_HIDDEN until the menu pager exists; after that, it reports the menu pager's
        // page number.
        return mMenuPager == null ? MenuView.MENU_HIDDEN : mMenuPager.getPage();
    }

    public long getAvailableMemorySize() {
        // Heap the VM may still grow into, maxMemory minus totalMemory: 256 MB max with 180 MB
        // allocated gives 76 MB. Free space inside the already allocated heap is not counted.
        return Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        // Read before any relayout, so the same article is shown again once the pager has been
        // resized.
        final int currentIndex = getCurrentArticleIndex();
        for (ArticleView view : mArticles) {
            view.layoutSelf(isLandscape);
        }
        ArticleView current = getCurrentArticleView();
        current.layoutIfNeeded(isLandscape);
        mMenuView.layout(isLandscape, false);
        layoutSelf();

        // Container and pager params are rebuilt against this view's new size, which layoutSelf
        // set just before.
        ViewGroup.LayoutParams params = ViewGroupUtils.getParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, this, -1);
        mArticlesContainer.setLayoutParams(params);

        params = ViewGroupUtils.getParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, this, -1);
        mPager.setLayoutParams(params);
        mPager.layout();

        mPager.setPage(currentIndex, true, false);

        IssueBuilderSingleton.updateInstanceIfNeededAndGet(this).buildIfNeeded();

    }

    private void clearArticlesIfNeeded() {
        for (ArticleView view : mArticles) {
            view.clearIfNeeded();
        }
    }

    public void updateMenuViewFromViewer(int articleIndex, int pageIndex) {
        mMenuView.updateFromViewer(articleIndex, pageIndex);
    }

    /**
     * Exits the previous article with its enter time, then enters the new one, restarts the timer,
     * saves the index and triggers a build. For an index with no view, the previous article is
     * still exited and mCurrentArticleView becomes null, but nothing is saved.
     */
    public void onArticleChanged(int page) {
        if (mCurrentArticleView != null) {
            mCurrentArticleView.onExit(mArticleEnterTime);
        }
        mCurrentArticleView = getArticleViewForce(page);
        if (mCurrentArticleView == null) {
            if (DEBUG) ALog.i(TAG, "can not enter on %d. It's null", page);
        } else {
            if (DEBUG) ALog.i(TAG, "enter on %s", mCurrentArticleView.toString());
            // Every article, including the one about to be entered, gets clearIfNeeded before
            // onEnter.
            clearArticlesIfNeeded();
            mCurrentArticleView.onEnter(page);
            mArticleEnterTime = System.currentTimeMillis();
            SavedInfo.put(FN.CURRENT_ARTICLE_INDEX, mModel.issueId, page);
            IssueBuilderSingleton.updateInstanceIfNeededAndGet(this).buildIfNeeded();
        }
    }

    public int getIssueId() {
        return mModel.issueId;
    }

    @Override
    public void pageChanged(int page, boolean byUser) {
        onArticleChanged(page);
    }

    public void resume() {
        IssueBuilderSingleton.updateInstanceIfNeededAndGet(this).buildIfNeeded();
    }

    /**
     * The adapter reports the device orientation, and the model turns it into the orientation flag
     * the issue's layout uses.
     */
    public boolean isLandscape() {
        boolean landscape = mAdapter.isLandscape();
        return mModel.getLandscape(landscape);
    }

    public void destroy() {
        clear();
    }

    /**
     * Clears the builder's work and resets media; destroy does only this.
     */
    public void clear() {
        IssueBuilderSingleton.updateInstanceIfNeededAndGet(this).clear();

        MediaManager.resetMedia();
    }

    @Override
    public boolean handleEvent(float startX, float startY, float previousX, float previousY, long duration, boolean horDirection, MotionEvent event) {
        return false;
    }

    @Override
    public int receiveMask() {
        return GestureReceiverConstants.SINGLE_TAP_RECEIVER;
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        changeMenuShowed();
    }

    /**
     * Shows the first-time hint, then toggles: hidden opens the footer, and footer or body hides
     * the menu; any other state is left unchanged.
     */
    public void changeMenuShowed() {
        showHintIfNeeded();
        int state = getMenuState();
        if (state == MenuView.MENU_HIDDEN) {
            setMenuSate(MenuView.MENU_FOOTER_SHOWED);
        } else if (state == MenuView.MENU_FOOTER_SHOWED) {
            setMenuSate(MenuView.MENU_HIDDEN);
        } else if (state == MenuView.MENU_BODY_SHOWED) {
            setMenuSate(MenuView.MENU_HIDDEN);
        }
    }

    @Override
    public void onDoubleTap(MotionEvent event) {

    }

    @Override
    public boolean onScale(float focusX, float focusY, float scaleFactor) {
        return false;
    }

    @Override
    public void onScaleEnd() {

    }

    public IssueModel getModel() {
        return mModel;
    }

    /**
     * Tries receivers in this order: the current article's own receiver, the menu pager for single
     * taps while the footer shows, the article pager, then this view. Returns null when none of
     * them accepts the mask.
     */
    public GestureReceiver getReceiver(int mask, MotionEvent event) {
        ArticleView currentArticleView = getCurrentArticleView();
        GestureReceiver receiver = null;
        if (currentArticleView != null) {
            receiver = currentArticleView.getReceiver(mask, event, isLandscape());
            if (receiver != null) return receiver;
        }

        int menuState = getMenuState();

        if (menuState == MenuView.MENU_FOOTER_SHOWED && GestureReceiverConstants.haveMask(mask, GestureReceiverConstants.SINGLE_TAP_RECEIVER)) {
            receiver = mMenuPager;
        } else if (GestureReceiverConstants.isReceiver(getPager(), mask)) {
            receiver = getPager();
        } else if (GestureReceiverConstants.isReceiver(this, mask)) {
            receiver = this;
        }

        return receiver;
    }

    /**
     * Prefers the current article's zoom view when its mask covers the requested one, then the
     * article pager, else null; a current article must exist.
     */
    public GestureReceiver getPagerReceiver(int mask) {
        GestureReceiver receiver = null;
        ArticleView view = getCurrentArticleView();
        if (GestureReceiverConstants.haveMask(view.getZoomView().receiveMask(), mask)) {
            receiver = view.getZoomView();
        } else if (GestureReceiverConstants.isReceiver(getPager(), mask)) {
            receiver = getPager();
        }
        return receiver;
    }

    public String getTitle() {
        return mModel.title;
    }

    @Override
    public String toString() {
        return "IssueView@" + getIssueId() + " (" + getTitle() + ")";
    }

    /**
     * Runs only while the hint is enabled and not yet recorded as shown; the flag is stored before
     * the fade-in, so the hint appears only once.
     */
    private void showHintIfNeeded() {
        if (AppInfo.navigationHintEnabled) {
            String hint_showed = SavedInfo.get(FN.HINT_ALREADY_SHOWED);
            if (hint_showed == null) {
                SavedInfo.putIfNull(FN.HINT_ALREADY_SHOWED, true);
                final View hint_view = mAdapter.getHintView();

                Animation animation = new AlphaAnimation(0, 1);
                animation.setDuration(HINT_ANIMATION_DURATION);
                hint_view.setVisibility(VISIBLE);
                hint_view.startAnimation(animation);
            }
        }
    }

    /**
     * Fades the hint out over HINT_ANIMATION_DURATION and sets it GONE when the fade ends; a hint
     * that is already GONE is left alone.
     */
    public void hideHintIfNeeded() {
        final View hintView = mAdapter.getHintView();
        if (hintView.getVisibility() != GONE) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(HINT_ANIMATION_DURATION);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hintView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hintView.startAnimation(animation);
        }
    }

}
