/*
 * Builds one overlay view per overlay model and hosts them in a FrameLayout sized to cover every
 * model's bounds for the current orientation. The constructor first scans all models for landscape
 * and portrait extents and offsets. It then asks OverlayFabric for a view per model type and wires
 * each created view back to its model, the article view and this container. Callers then use
 * layout to size the container and lay out overlays for one orientation, and initOverlaysIfNeeded
 * to initialise overlays once. getReceiver finds the gesture receiver and answers only after that
 * initialisation.
 */
package ru.syneren.viewer.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.viewer.article.ArticleView;

@SuppressLint("ViewConstructor")
public class OverlayContainer extends FrameLayout {

    @SuppressWarnings("unused")
    private static final String TAG = "OverlayContainer";
    private static final boolean DEBUG = DebugInfo.DEBUG_OverlayContainer;

    private final ArticleView mArticleView;
    private final List<OverlayModel> mOverlayModels;
    /**
     * Created views in model order, skipping models the factory rejected; this order drives child
     * insertion in addView and gesture priority in getReceiver.
     */
    private final List<OverlayView> mOverlayViews;

    /**
     * Stay 0 unless extension is requested; then each equals the largest overhang past zero among
     * the models, i.e. the negation of the most negative coordinate.
     */
    public int landscapeOffsetX = 0;
    public int landscapeOffsetY = 0;
    public int portraitOffsetX = 0;
    public int portraitOffsetY = 0;

    /**
     * Furthest right and bottom edge (x + w, y + h) over all models per orientation, before the
     * offsets are added.
     */
    private int mLandscapeW = 0;
    private int mLandscapeH = 0;
    private int mPortraitW = 0;
    private int mPortraitH = 0;

    /**
     * Volatile so isInit and getReceiver read the latest value without taking the lock held by
     * initOverlaysIfNeeded.
     */
    private volatile boolean mIsOverlaysConfigured = false;

    public OverlayContainer(List<OverlayModel> overlayModels, ArticleView articleView, Context context) {
        this(false, false, overlayModels, articleView, context);
    }

    public OverlayContainer(
            boolean extendHor,
            boolean extendVer,
            List<OverlayModel> overlayModels,
            ArticleView articleView,
            Context context
    ) {
        super(context);
        mOverlayViews = new ArrayList<>();
        mArticleView = articleView;
        mOverlayModels = overlayModels;

        // Tints the container so its bounds are visible while debugging.
        if(DEBUG) setBackgroundColor(0x55FF0000);

        // Runs over every model, so models whose type yields no view still widen the container.
        processOffsetsAndSize(extendHor, extendVer);

        for (OverlayModel overlayModel : mOverlayModels) {
            // A null result means the type is unknown or disabled, and that model gets no view.
            OverlayView overlayView = OverlayFabric.createOverlay(overlayModel.type, getContext());
            if (overlayView != null) {
                overlayView.setModel(overlayModel);
                overlayView.setArticleView(mArticleView);
                overlayView.setOverlayContainer(this);
                mOverlayViews.add(overlayView);
            }
        }
    }

    public List<OverlayView> getOverlayViews() {
        return mOverlayViews;
    }

    protected ArticleView getArticleView() {
        return mArticleView;
    }

    /**
     * Values only ever grow here, so a repeat call with the same models leaves them unchanged.
     * Example: landscape models at x = -50, w = 200 and x = 10, w = 100 give mLandscapeW =
     * max(150, 110) = 150. With extendHor, landscapeOffsetX becomes 50 and getW(true) returns 200.
     * With no bounds at all, every size stays 0.
     */
    public void processOffsetsAndSize(boolean extendHor, boolean extendVer) {
        for (int i = 0; i < mOverlayModels.size(); i++) {
            OverlayModel overlayModel = mOverlayModels.get(i);

            // landscape
            if (overlayModel.landscapeBounds != null) {
                // The cast applies to x alone, truncating it before w is added.
                int tempW = (int) overlayModel.landscapeBounds.x + overlayModel.landscapeBounds.w;
                if (tempW > mLandscapeW) mLandscapeW = tempW;
                int tempH = (int) overlayModel.landscapeBounds.y + overlayModel.landscapeBounds.h;
                if (tempH > mLandscapeH) mLandscapeH = tempH;

                // Comparing against the negated current offset keeps the largest overhang: x = -20
                // then x = -50 yields 50, and a later x = -30 leaves it at 50.
                if (extendHor && overlayModel.landscapeBounds.x < -landscapeOffsetX) {
                    landscapeOffsetX = (int) -overlayModel.landscapeBounds.x;
                }
                if (extendVer && overlayModel.landscapeBounds.y < -landscapeOffsetY) {
                    landscapeOffsetY = (int) -overlayModel.landscapeBounds.y;
                }
            }

            // portrait
            if (overlayModel.portraitBounds != null) {
                int tempW = (int) overlayModel.portraitBounds.x + overlayModel.portraitBounds.w;
                if (tempW > mPortraitW) mPortraitW = tempW;
                int tempH = (int) overlayModel.portraitBounds.y + overlayModel.portraitBounds.h;
                if (tempH > mPortraitH) mPortraitH = tempH;

                if (extendHor && (int) overlayModel.portraitBounds.x < -portraitOffsetX) {
                    portraitOffsetX = (int) -overlayModel.portraitBounds.x;
                }
                if (extendVer && (int) overlayModel.portraitBounds.y < -portraitOffsetY) {
                    portraitOffsetY = (int) -overlayModel.portraitBounds.y;
                }
            }
        }
    }

    public int getOffsetX(boolean isLandscape) {
        return isLandscape ? landscapeOffsetX : portraitOffsetX;
    }

    public int getOffsetY(boolean isLandscape) {
        return isLandscape ? landscapeOffsetY : portraitOffsetY;
    }

    public int getW(boolean isLandscape) {
        // Adds the offset so content shifted right by the overhang still fits, e.g. 150 + 50 =
        // 200.
        return (isLandscape ? mLandscapeW : mPortraitW) + getOffsetX(isLandscape);
    }

    public int getH(boolean isLandscape) {
        return (isLandscape ? mLandscapeH : mPortraitH) + getOffsetY(isLandscape);
    }

    /**
     * @param isLandscape - текущая ориентация экрана
     */
    public void layout(boolean isLandscape) {
        int w = getW(isLandscape);
        int h = getH(isLandscape);
        setLayoutParams(new LayoutParams(w, h));
        for(OverlayView overlayView : mOverlayViews) {
            // Overlays with no bounds for this orientation are left untouched.
            if(overlayView.has(isLandscape)) overlayView.layoutIfNeeded(isLandscape);
        }
    }

    /**
     * The flag is set before the loop, so a repeat call returns without initialising anything
     * twice, including one made from the same thread during an overlay's init.
     */
    public synchronized void initOverlaysIfNeeded() {
        if(!mIsOverlaysConfigured) {
            mIsOverlaysConfigured = true;
            for(OverlayView overlayView : mOverlayViews) {
                overlayView.init();
            }
        }
    }

    /**
     * Sums the estimate of every created overlay, whether or not it is currently a child; flags
     * are passed through unchanged.
     */
    public long getMemorySize(boolean isLandscape, int flags) {
        long memorySize = 0;
        for(OverlayView overlayView : mOverlayViews) {
            memorySize += overlayView.getMemorySize(isLandscape, flags);
        }
        return memorySize;
    }

    public boolean isInit() {
        return mIsOverlaysConfigured;
    }

    @Override
    public void addView(View child) {
        // Inserts the child right after the last present child that precedes it in mOverlayViews,
        // keeping children in model order. Example: list [A, B, C, D], children [A, D], adding C
        // (list index 2). A at child 0 sets index to 0, and D's list index 3 is not below 2, so C
        // goes to position 1, giving [A, C, D]. With no earlier child present, index stays -1 and
        // the child goes first.
        if(!(child instanceof OverlayView)) throw new IllegalArgumentException("child must be OverlayView");
        int childIndex = mOverlayViews.indexOf(child);
        if(childIndex < 0) throw new IllegalArgumentException("child must contains in mOverlayViews");
        int index = -1;
        for(int i=0; i<getChildCount(); i++) {
            OverlayView addedView = (OverlayView) getChildAt(i);
            int addedViewIndex = mOverlayViews.indexOf(addedView);
            if(index < addedViewIndex && addedViewIndex < childIndex) index = i;
        }
        super.addView(child, index+1);
    }

    /**
     * Collects each overlay's type-and-id string in list order and formats them in the bracketed,
     * comma-separated form of Arrays.toString.
     */
    public static String getOverlayIdsString(List<OverlayView> overlayViewList) {
        List<String> ids = new ArrayList<>();
        for(OverlayView overlayView : overlayViewList) {
            String overlayId = overlayView.getModel().getTypeAndIdString();
            ids.add(overlayId);
        }
        return Arrays.toString(ids.toArray());
    }

    public String getOverlayViewsInLayoutString() {
        List<OverlayView> overlayViews = new ArrayList<>();
        for(int i=0; i<getChildCount(); i++) {
            // The cast holds because addView rejects anything but an OverlayView.
            OverlayView overlayView = (OverlayView) getChildAt(i);
            overlayViews.add(overlayView);
        }
        return getOverlayIdsString(overlayViews);
    }

    public String getOverlayViewsString() {
        return getOverlayIdsString(mOverlayViews);
    }

    public GestureReceiver getReceiver(int mask, MotionEvent motionEvent, boolean isLandscape) {
        if(isInit()) {
            List<OverlayView> overlayViews = getOverlayViews();
            // Walks from the last overlay to the first, so a later overlay wins when several
            // accept the event; addView also places later overlays above earlier ones. Returns
            // null if none accept, or before initialisation.
            for(int i=overlayViews.size()-1; i>=0; i--) {
                OverlayView overlayView = overlayViews.get(i);
                GestureReceiver gestureReceiver = overlayView.getReceiver(mask, motionEvent, isLandscape);
                if(gestureReceiver != null) return gestureReceiver;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Identifies the container by the article view it belongs to.
        return "OverlayContainer@" + mArticleView.toString();
    }
}
