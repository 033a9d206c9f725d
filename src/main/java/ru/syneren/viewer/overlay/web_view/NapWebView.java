/*
 * Hosts a web page as an overlay on an article page, building the web view only after the page is
 * entered and tearing it down on exit. init decides whether the overlay takes gestures, turning
 * interaction off when a local page's folder holds a file whose name contains edge.js. On
 * entering, initWebView runs after a 100 ms delay on the main looper. It sizes the view from the
 * overlay bounds and sends every touch, shifted into article coordinates, to the issue's gesture
 * detector. Exiting cancels a pending build, removes child views and destroys the web view, so
 * mWebView is non-null only between a finished build and the exit.
 */
package ru.syneren.viewer.overlay.web_view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.util.regex.Pattern;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.browserview.PublisherWebView;
import ru.syneren.browserview.PublisherWebViewImpl;
import ru.syneren.data.entity.article.ArticleBoundsModel;
import ru.syneren.data.entity.article.ArticleModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.gesture_detector.GestureDetectorView;
import ru.syneren.viewer.overlay.OverlayView;

public class NapWebView extends OverlayView {

    private static final boolean DEBUG = DebugInfo.DEBUG_NapWebView;
    private static final boolean DEBUG_Bounds = DebugInfo.DEBUG_NapWebView_Bounds;
    private static final String TAG = "NapWebView";
    /**
     * Gap between entering the page and building the web view; leaving the page within this window
     * cancels the build.
     */
    private static final int WEB_VIEW_INIT_DELAY = 100; //ms

    private PublisherWebView mWebView;
    /**
     * Bound to the main looper, so initWebView always runs on the UI thread whichever thread posts
     * it.
     */
    private final android.os.Handler mWebViewInitializer = new android.os.Handler(Looper.getMainLooper());

    private final Runnable mWebViewInitRunnable = new Runnable() {
        @Override
        public void run() {
            initWebView();
        }
    };

    public NapWebView(Context context) {
        this(context, null);
    }

    public NapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        if (DEBUG_Bounds) {
            debugBounds();
        }

        // pages that ship an edge.js next to the html get no user interaction
        if (getModel().webViewUrl.contains("file://")) {
            String filePath = getModel().webViewUrl.replaceAll(Pattern.quote("file://"), "");
            File f = new File(filePath);
            String[] fileNames = f.getParentFile().list();
            // list returns null when the parent is not a readable directory, and interaction then
            // stays as configured.
            if (fileNames != null) {
                for (String file : fileNames) {
                    if (file.contains("edge.js")) {
                        getModel().userInteractionEnabled = false;
                    }

                }
            }
        }

        // The mask is widened only when interaction is still enabled after the edge.js check.
        if (getModel().userInteractionEnabled) {
            // mask of touch events this overlay receives
            receiveMask = GestureReceiverConstants.SINGLE_TAP_RECEIVER | GestureReceiverConstants.DOUBLE_TAP_RECEIVER
                    | GestureReceiverConstants.NON_RECEIVER
                    | GestureReceiverConstants.RIGHT_CYCLE_RECEIVER | GestureReceiverConstants.LEFT_CYCLE_RECEIVER
                    | GestureReceiverConstants.DOWN_CYCLE_RECEIVER | GestureReceiverConstants.UP_CYCLE_RECEIVER;
        }
    }

    @Override
    protected void onEnterPage() {
        super.onEnterPage();
        postInitWebView();

        if (DEBUG) {
            ALog.t(TAG, "onEnter ev %s", toString());
        }
    }

    @Override
    protected void onExitPage() {
        super.onExitPage();
        destroyWebView();

        if (DEBUG) {
            ALog.t(TAG, "onExit ev %s", toString());
        }
    }

    private void destroyWebView() {
        // Cancelling first stops a delayed run from creating a web view after the page was left.
        mWebViewInitializer.removeCallbacks(mWebViewInitRunnable);
        removeAllViews();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void postInitWebView() {
        // postDelayed does not merge repeats, but the first queued run removes any others of the
        // same runnable, so only one web view is built.
        mWebViewInitializer.postDelayed(mWebViewInitRunnable, WEB_VIEW_INIT_DELAY);
    }

    private void initWebView() {
        mWebViewInitializer.removeCallbacks(mWebViewInitRunnable);
        boolean isLandscape = getCurrentLandscape();
        final OverlayBoundsModel boundsModel = getBoundModel(isLandscape);
        ArticleModel articleModel = getModel().getArticleModel();
        final ArticleBoundsModel currentBounds = articleModel.getBoundsModel(isLandscape);
        // True when the overlay spans more than half the article page in either dimension, e.g.
        // width 600 on a 1000-wide page, since 600 > 500.
        final boolean isRetina = boundsModel.w > currentBounds.w / 2 || boundsModel.h > currentBounds.h / 2;
        float dp = ScreenUtils.getDp(getContext());
        int minDiffW = (int) (20 * dp);
        int minDiffH = (int) (20 * dp);
        // True when the overlay comes within 20 dp of the page size in either dimension; at dp = 2
        // the limit is 40 px, so a 980-wide overlay on a 1000-wide page (gap 20) qualifies.
        final boolean isNeedZoom = currentBounds.w - boundsModel.w < minDiffW || currentBounds.h - boundsModel.h < minDiffH;
        // Retina scaling is passed only while the app flag is on; with the flag off the zoom
        // argument is always true.
        mWebView = new PublisherWebViewImpl(getContext(), currentBounds.cof, isRetina && AppInfo.retinaWebViewScale, isNeedZoom || !AppInfo.retinaWebViewScale, true);
        mWebView.getView().setLayoutParams(new FrameLayout.LayoutParams(boundsModel.w, boundsModel.h));

        mWebView.setInnerOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                GestureDetectorView gestureDetectorView = getArticleView().getIssueView().getGestureDetectorView();
                MotionEvent scaledEvent = getScaledEvent(event);
                gestureDetectorView.processByDetectors(scaledEvent);
                // The copy made by MotionEvent.obtain is recycled once the detectors are done, and
                // the original event is left untouched.
                scaledEvent.recycle();
                return true;
            }
        });

        if (DEBUG) {
            ALog.i(TAG, "loading url %s", getModel().webViewUrl);
        }

        // opaque white background unless a transparent one is requested
        if (!getModel().useTransparentBackground) {
            setBackgroundColor(Color.WHITE);
        }
        mWebView.loadUrl(getModel().webViewUrl);

        if (AppInfo.debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection is turned on only for debug builds on API 19 and up, where this
            // static method exists.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        addView(mWebView.getView());
    }

    private MotionEvent getScaledEvent(MotionEvent event) {
        // Offsets add each view's position and padding up the parent chain to an ArticleView, e.g.
        // this view at x 30 inside a parent at x 100 with left padding 10 shifts X by 140.
        int absLeft = getAbsLeft(this);
        int absTop = getAbsTop(this);
        MotionEvent scaledEvent = MotionEvent.obtain(event);
        scaledEvent.setLocation(event.getX() + absLeft, event.getY() + absTop);
        return scaledEvent;
    }

    private static int getAbsTop(final View view) {
        if (view instanceof ArticleView) {
            return 0;
        }
        int padding = view.getPaddingTop();
        int top = (int) view.getY() + padding;
        // Recursion stops only at an ArticleView, so this view must sit beneath one; getY includes
        // any translation as well as the layout top.
        return top + getAbsTop((View) view.getParent());
    }
    private static int getAbsLeft(final View view) {
        if (view instanceof ArticleView) {
            return 0;
        }
        int padding = view.getPaddingLeft();
        int left = (int) view.getX() + padding;
        return left + getAbsLeft((View) view.getParent());
    }

    @Override
    public long getMemorySize(boolean isLandscape, int mode) {
        // Always reports zero, whatever the orientation and mode.
        return 0;
    }
}
