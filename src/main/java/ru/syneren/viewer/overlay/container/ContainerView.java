/*
 * Hosts a set of child overlays with switchable states inside a zooming, scrollable view. init
 * builds the state container and wraps it in the zoom view. Later calls forward load, unload,
 * bundle load, page enter and exit, and masks to the children. Events and swipes on release change
 * the state, and a slideshow steps through states by posting a runnable on the main-looper
 * handler, which stopSlideshow cancels. Touches are first offered to the children in content
 * coordinates, and this view handles them itself only if no child takes them.
 */
package ru.syneren.viewer.overlay.container;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import ru.syneren.data.entity.overlay.OverlayModel;
import ru.syneren.data.entity.overlay.binding.OnEventActionModel;
import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.data.entity.overlay.state.StateModel;
import ru.syneren.utils.NapConstants;
import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.custom_views.zoom_view.ZoomView;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.overlay.OverlayView;
import ru.syneren.viewer.overlay.container.states.OverlayContainerWithStates;

public class ContainerView extends OverlayView {

    private static final String TAG = "ContainerView";
    private static final boolean DEBUG = DebugInfo.DEBUG_ContainerView;

    private static final String CHANGE_STATE_SELECTOR = "changestate";
    private static final String NEXT_STATE_SELECTOR = "nextstate";
    private static final String PREV_STATE_SELECTOR = "prevstate";
    private static final String PLAY_SLIDESHOW_SELECTOR = "playslideshow";

    private OverlayContainerWithStates mOverlayContainer;

    private ZoomView mZoomView;

    /**
     * Slideshow steps run on the main looper; mSlideshowRunnable is replaced by each playslideshow
     * event and cancelled through stopSlideshow.
     */
    private final Handler mSlideshowHandler = new Handler(Looper.getMainLooper());
    private SlideshowRunnableImpl mSlideshowRunnable;

    public ContainerView(Context context) {
        this(context, null);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomView getZoomView() {
        return mZoomView;
    }

    @Override
    public void init() {
        super.init();

        setReenterReceiver(true);

        //// Init overlayContainer
        mZoomView = new ZoomView(getContext());
        // Scrolling stays off until the container exists and can report which axes it scrolls on.
        mZoomView.setHorizontalScrollingEnabled(false);
        mZoomView.setVerticalScrollingEnabled(false);

        List<OverlayModel> overlayModels = getModel().children();
        List<StateModel> stateModels = getModel().stateModels();

        mOverlayContainer = new OverlayContainerWithStates(getModel().overlayId, eventModels, stateModels, getModel().defaultStateId, getModel().stateTransitionDuration, getArticleView().getModel().smoothScrolling, getModel().allowCircularSwiping, isHorizontalSwipeEnabled(), isVerticalSwipeEnabled(), overlayModels, getArticleView(), getContext());
        // The child overlays are created here, before the scroll flags are read and before the
        // container is added to the zoom view.
        mOverlayContainer.initOverlaysIfNeeded();

        mZoomView.setHorizontalScrollingEnabled(mOverlayContainer.isHorizontalScrollEnabled());
        mZoomView.setVerticalScrollingEnabled(mOverlayContainer.isVerticalScrollEnabled());

        mZoomView.addView(mOverlayContainer);

        addView(mZoomView);

        // The zoom view is initialised only after its content has been added.
        mZoomView.init();
    }

    @Override
    public long getMemorySize(boolean landscape, int mode) {
        // Before init creates the container, the reported memory size is 0.
        return (mOverlayContainer != null) ? mOverlayContainer.getMemorySize(landscape, mode) : 0;
    }

    @Override
    protected void load(boolean landscape, int mode) {
        // Each child is loaded before the superclass load; this requires init to have created the
        // container.
        Collection<OverlayView> items = mOverlayContainer.getOverlayViews();
        for (OverlayView item : items) {
            item.loadIfNeeded(landscape, mode);
        }

        super.load(landscape, mode);
    }

    @Override
    protected void unload() {
        Collection<OverlayView> items = mOverlayContainer.getOverlayViews();
        for (OverlayView item : items) {
            item.unloadIfNeeded();
        }

        super.unload();
    }

    @Override
    public boolean handleEvent(final float startX, final float startY, final float previousX, final float previousY, final long timeDelta, final boolean horDirection, final MotionEvent srcEvent) {
        // Swipes switch states only when the container has states and the finger is lifted;
        // anything else, or a swipe on a disabled axis, falls through to the zoom view.
        if (mOverlayContainer.hasStates()) {
            // Handle swipe (overlayContainer at state container)
            if (srcEvent.getAction() == MotionEvent.ACTION_UP) {

                // horDirection picks the direction. True means horizontal and false means vertical,
                // matching isSwipeEnabled's argument.
                if (horDirection && mOverlayContainer.isSwipeEnabled(true)) {  // Horizontal swipe was requested
                    // startX is subtracted from the raw x; a result of zero or less goes to the next
                    // state. For example, x 100 with startX 150 gives -50, so next.
                    float diffX = srcEvent.getX() - startX;

                    // Any running slideshow is cancelled so that it does not override the state
                    // the user swiped to.
                    stopSlideshow();

                    if (diffX <= 0) {
                        mOverlayContainer.nextStateBySwipe(true);
                    } else {
                        mOverlayContainer.prevStateBySwipe(true);
                    }

                    return true;
                }

                if (!horDirection && mOverlayContainer.isSwipeEnabled(false)) {  // Vertical swipe was requested
                    // Same rule as the horizontal case: y 300 with startY 200 gives 100, so the
                    // previous state is shown.
                    float diffY = srcEvent.getY() - startY;

                    stopSlideshow();

                    if (diffY <= 0) {
                        mOverlayContainer.nextStateBySwipe(false);
                    } else {
                        mOverlayContainer.prevStateBySwipe(false);
                    }

                    return true;
                }
            }
        }

        return mZoomView.handleEvent(startX, startY, previousX, previousY, timeDelta, horDirection,
                srcEvent);
    }

    @Override
    public void layout(boolean landscape) {
        super.layout(landscape);

        if (mOverlayContainer != null) {
            mOverlayContainer.layout(landscape);

            mZoomView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The zoom view is positioned at the container's offsets for this orientation.
            int offsetX = mOverlayContainer.getOffsetX(landscape);
            int offsetY = mOverlayContainer.getOffsetY(landscape);
            mZoomView.layout(offsetX, offsetY);
        }
    }

    /**
     * Returns true only when a slideshow runnable exists that had not completed.
     * getAndResetCompleted marks it completed, so a second call right after returns false.
     */
    private boolean stopSlideshow() {
        mSlideshowHandler.removeCallbacks(mSlideshowRunnable);
        return mSlideshowRunnable != null && !mSlideshowRunnable.getAndResetCompleted();
    }

    /**
     * Fades from fully opaque to transparent over the state transition duration, then detaches
     * this view; the parent check covers a view that has already been removed.
     */
    private void hideSelfAnimated() {
        setAlpha(1);
        animate().alpha(0)
                .setInterpolator(NapConstants.OUT_INTERPOLATOR)
                .setDuration(getModel().stateTransitionDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            ((ViewGroup) parent).removeView(ContainerView.this);
                        }
                    }
                }).start();
    }

    @Override
    public void receiveOnEvent(OnEventActionModel action) {
        // Every event stops a running slideshow first; the result tells whether one was actually
        // running, which the toggle case uses.
        boolean isSlideshowWasExecuted = stopSlideshow();
        switch (action.selector) {
            case CHANGE_STATE_SELECTOR: {
                String state = action.params.optString("state");
                mOverlayContainer.setState(state, true);
            } break;
            case NEXT_STATE_SELECTOR: {
                mOverlayContainer.nextState(true);
            } break;
            case PREV_STATE_SELECTOR: {
                mOverlayContainer.prevState(true);
            } break;
            case PLAY_SLIDESHOW_SELECTOR: {
                int loopCount = action.params.optInt("loopCount", 0);
                // The loop count is turned into a count of steps. For example, 2 loops over 3
                // states gives 6. With the default 0, the step counter starts at 1 and in practice
                // never equals it, so the slideshow runs until it is stopped.
                loopCount *= mOverlayContainer.statesCount();
                boolean reverse = action.params.optBoolean("reverseDirection");

                // The delay is given in seconds, so 1.5 becomes 1500 ms.
                int delayMillis = (int) (action.params.optDouble("delay") * 1000);

                boolean stopAtEnd = action.params.optBoolean("stopAtEnd");

                boolean toggle = action.params.optBoolean("toggle");

                // Toggle mode: a running slideshow is only stopped
                if (toggle && isSlideshowWasExecuted) {
                    break;
                }

                if (DEBUG) ALog.i(TAG, "state = %s", action);
                if (DEBUG)
                    ALog.i(TAG, "state items = %s", mOverlayContainer.getOverlayViewsString());

                // The extra wait lets the jump to the start state finish. For example, a delay of
                // 1000 ms and a transition of 500 ms post the first step after 3000 ms if the
                // state changed, or after 1500 ms if it did not.
                int startDelay = delayMillis + getModel().stateTransitionDuration;

                boolean isStateWasChanged;
                // A reverse slideshow starts from the last state, and a forward one from the
                // default state.
                if (reverse) {
                    isStateWasChanged = mOverlayContainer.setLastState(true);
                } else {
                    isStateWasChanged = mOverlayContainer.setDefaultState(true, true);
                }

                if (!isStateWasChanged) {
                    startDelay = 0;
                }

                // Later steps follow each other every delay plus transition duration.
                mSlideshowRunnable = new SlideshowRunnableImpl(loopCount, delayMillis + getModel().stateTransitionDuration, reverse, stopAtEnd);
                mSlideshowHandler.postDelayed(mSlideshowRunnable, startDelay + delayMillis + getModel().stateTransitionDuration);
            } break;
        }
    }

    private void scrollStart() {
        ZoomView zoomView = getZoomView();

        if (zoomView != null && mOverlayContainer != null) {
            final boolean landscape = getCurrentLandscape();

            float offsetX = mOverlayContainer.getOffsetX(landscape);
            // Negative offsets scroll the zoom view back to the container's start position; an
            // axis without swipe is reset to 0.
            zoomView.setOffsetX(isHorizontalSwipeEnabled() ? -offsetX : 0);
            float offsetY = mOverlayContainer.getOffsetY(landscape);
            zoomView.setOffsetY(isVerticalSwipeEnabled() ? -offsetY : 0);
        }
    }

    @Override
    protected void onEnterPage() {
        super.onEnterPage();

        mOverlayContainer.onEnter();
    }

    @Override
    protected void onExitPage() {
        super.onExitPage();

        // The slideshow is cancelled after the superclass exit, then the container is told the
        // page was left.
        stopSlideshow();
        mOverlayContainer.onExit();
    }

    @Override
    public void onPageChanged() {
        if (mOverlayContainer != null) mOverlayContainer.onPageChange();
        super.onPageChanged();
    }

    @Override
    public int receiveMask() {
        int mask = super.receiveMask();

        int overlayContainerMask = mOverlayContainer.receiveMask();

        // The result combines this view's own gestures with those of the container's children and
        // the zoom view.
        return mask | overlayContainerMask |
                ((getZoomView() != null) ? getZoomView().receiveMask() : 0);
    }

    @Override
    public void reset() {
        if (DEBUG) ALog.i(TAG, "reset " + toString());

        scrollStart();

        if (mOverlayContainer != null) {
            // The container's last valid state index is dropped after the scroll goes back to its
            // start.
            mOverlayContainer.dropLastValidStateIndex();
        }
    }

    @Override
    protected void onBundleLoad() {
        Collection<OverlayView> items = mOverlayContainer.getOverlayViews();
        for (OverlayView item : items) {
            item.onBundleLoadIfNeeded();
        }

        // Children run their bundle load first; then the start state is set without sending enter
        // to the children, and the scroll goes back to the start.
        mOverlayContainer.setStartStateWithoutSendOnEnter();

        scrollStart();

        super.onBundleLoad();
    }

    private MotionEvent getChildEvent(MotionEvent parent, final boolean landscape) {
        ZoomView zoomView = getZoomView();

        // The event is turned into content coordinates, then shifted by the overlay's bounds
        // origin. For example, content x 300 with bounds.x 100 gives 200. The caller must recycle
        // the result, and null means no conversion was possible.
        MotionEvent e = (zoomView != null) ? zoomView.getEventInContentCoordinates(parent) :
                MotionEvent.obtain(parent);
        if (e == null) return null;

        OverlayBoundsModel bounds = getBoundModel(landscape);

        e.setLocation(e.getX() - bounds.x, e.getY() - bounds.y);

        return e;
    }

    @Override
    public GestureReceiver getReceiver(int mask, MotionEvent me, final boolean landscape) {
        // No receiver is returned before init, while hidden, or when the touch is outside this
        // overlay's bounds.
        if (mOverlayContainer == null || !isInit() || !isInVisibleState() ||
                !isPointInOverlayBounds((int)me.getX(), (int)me.getY(), landscape))
            return null;

        MotionEvent childEvent = getChildEvent(me, landscape);
        if (childEvent == null) {
            return super.getReceiver(mask, me, landscape);
        }

        GestureReceiver gestureReceiver = mOverlayContainer.getReceiver(mask, childEvent, landscape);
        // The copied child event is recycled once the children have been asked, and this view is
        // used only if no child takes the gesture.
        childEvent.recycle();

        if (gestureReceiver == null) {
            gestureReceiver = super.getReceiver(mask, me, landscape);
        }

        return gestureReceiver;
    }

    private class SlideshowRunnableImpl implements Runnable {
        private final int mLoopTotal;
        private final int mDelay;
        private final boolean mReverseDirection;
        private final boolean mStopAtEnd;

        /**
         * Counts the steps run so far, starting from 0.
         */
        private AtomicInteger mLoopCurrent = new AtomicInteger();

        private boolean mIsCompleted = false;

        public SlideshowRunnableImpl(int loops, int delay, boolean isReverseDirection,
                                     boolean isStopAtEnd) {
            mLoopTotal = loops;
            mDelay = delay;
            mReverseDirection = isReverseDirection;
            mStopAtEnd = isStopAtEnd;
        }

        @Override
        public void run() {
            // Each step advances the count. For example, with a total of 3, runs 1 and 2 move to
            // the next state and run 3 ends the slideshow.
            if (mLoopCurrent.incrementAndGet() == mLoopTotal) {
                onEnd();
                mIsCompleted = true;
            } else {
                mOverlayContainer.nextState(mReverseDirection, true);
                mSlideshowHandler.postDelayed(this, mDelay);
            }
        }

        /**
         * Returns the previous flag and marks the runnable completed, so a stopped slideshow
         * counts as finished from then on.
         */
        public boolean getAndResetCompleted() {
            boolean prevValue = mIsCompleted;
            mIsCompleted = true;
            return prevValue;
        }

        private void onEnd() {
            // Unless stopAtEnd is set, the slideshow goes back to the default state, and an
            // overlay hidden until triggered fades itself out.
            if (!mStopAtEnd) {
                mOverlayContainer.setDefaultState(true, true);
            }

            if (getModel().hiddenUntilTriggered) hideSelfAnimated();
        }
    }
}
