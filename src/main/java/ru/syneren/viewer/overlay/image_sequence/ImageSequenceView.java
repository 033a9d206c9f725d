/*
 * Overlay that scrubs through a sequence of frame assets by dragging, flinging or autoplay. A
 * pixel position along one axis is kept and mapped to a frame index; the asset whose role is that
 * index is shown. A main-thread loop adds fling offset and autoplay speed on each tick, wraps the
 * position into range and updates the frame. handleEvent stops autoplay on touch, moves the
 * position while dragging and starts a fling on release. layout must run before the first tick,
 * since it sets the divisor and range the loop uses.
 */
package ru.syneren.viewer.overlay.image_sequence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.OverScroller;

import java.util.concurrent.atomic.AtomicInteger;

import ru.syneren.data.entity.overlay.bounds.OverlayBoundsModel;
import ru.syneren.data.entity.overlay.event.EventModel;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.asset.AssetContainerView;
import ru.syneren.viewer.overlay.OverlayView;

public class ImageSequenceView extends OverlayView {
    private static final String TAG = ImageSequenceView.class.getSimpleName();

    private static final boolean DEBUG = DebugInfo.DEBUG_ImageSequenceView;
    private static final boolean DEBUG_Bounds = DebugInfo.DEBUG_ImageSequenceView_Bounds;

    private static final int FPS = 60;
    /**
     * Integer division: 1000 / 60 gives 16 ms between ticks, so the loop runs about 62 times a
     * second rather than exactly 60.
     */
    private static final int ANIMATION_LOOP_DURATION = 1000 / FPS;

    private AssetContainerView mAssetContainerView;

    /**
     * True while autoplay is running; cleared when the user touches the view.
     */
    private boolean mIsPlayed = false;
    private boolean mIsHorizontal = true;

    /**
     * Counts wraps past either end of the range. It is compared with the model's loopCount to end
     * autoplay, and it is replaced with a new counter on page entry.
     */
    private AtomicInteger mLoopCount = new AtomicInteger();

    private int mPositionInPixels = 0;
    private int mPositionInFrames = 0;
    /**
     * Set in layout and used as a divisor in the tick, so it must be nonzero. That needs the
     * bounds size along the axis to be at least the frame count, for example 300 px / 10 frames =
     * 30.
     */
    private int mPixelsPerFrame;
    private int mMaxPositionInPixels;

    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // apply the fling offset while the scroller is running
                if (mScroller.computeScrollOffset()) {
                    int currentOffset = mIsHorizontal ? mScroller.getCurrX() : mScroller.getCurrY();
                    int deltaOffset = currentOffset - mPreviousOffset;
                    mPositionInPixels += mIsReverseDirection ? -deltaOffset : deltaOffset;
                    mPreviousOffset = currentOffset;
                }

                mPositionInPixels = roundPositionInPixelsAndIncrementLoopCountIfNeeded(mPositionInPixels);
                // With 30 px per frame, position 95 gives frame 3. A position equal to the
                // maximum, 300, gives index 10, which is one past the end for 10 frames and so
                // becomes 0.
                mPositionInFrames = roundPositionInFrames(mPositionInPixels / mPixelsPerFrame);
                setPositionIfNeeded(mPositionInFrames);

                // Speed is added after the frame is chosen, so the advanced position is shown on
                // the next tick.
                mPositionInPixels += mSpeedInPixels;

                // Once the wrap count reaches the model's loopCount, speed drops to zero, and with
                // autoPlayStopAtLast the position returns to the first frame. mIsPlayed stays
                // true, so this check repeats on every later tick.
                if (mIsPlayed && mLoopCount.get() == getModel().loopCount) {
                    mSpeedInPixels = 0;
                    if (getModel().autoPlayStopAtLast) {
                        mPositionInPixels = 0;
                        mPositionInFrames = 0;
                    }
                }

                // The runnable reposts itself. If anything in the tick throws, the error is logged
                // and the loop is not reposted.
                startAnimation();
            } catch (Throwable throwable) {
                ALog.e(TAG, throwable);
            }
        }
    };
    // smooth default speed
    private int mDefaultSpeedInPixels;
    // animation speed
    private int mSpeedInPixels;
    private boolean mIsReverseDirection;
    private int mPreviousOffset;
    private int mCurrentPosition = 0;
    private final OverScroller mScroller = new OverScroller(getContext());
    private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();

    public ImageSequenceView(Context context) {
        this(context, null);
    }

    public ImageSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        if (DEBUG_Bounds) {
            setBackgroundColor(DebugInfo.getDebugOverlayColor(getModel().type));
        }

        mAssetContainerView = new AssetContainerView(getContext());
        mAssetContainerView.addAll(assetModels);
        addView(mAssetContainerView);

        // When both swipe directions are enabled, the vertical block runs last, so its axis and
        // reverseDirection apply. The matching event model must exist, or ev.params throws.
        if (isHorizontalSwipeEnabled()) {
            mIsHorizontal = true;
            EventModel ev = eventModels.get("horizontalSwipe");
            mIsReverseDirection = ev.params.optBoolean("reverseDirection");
        }
        if (isVerticalSwipeEnabled()) {
            mIsHorizontal = false;
            EventModel ev = eventModels.get("verticalSwipe");
            mIsReverseDirection = ev.params.optBoolean("reverseDirection");
        }

        // scroll and fling events
        receiveMask |= GestureReceiverConstants.LEFT_EVENT_RECEIVER | GestureReceiverConstants.RIGHT_EVENT_RECEIVER;
        if (getModel().tapEnabled) {
            // tap events
            receiveMask |= GestureReceiverConstants.SINGLE_TAP_RECEIVER;
        }

    }

    @Override
    protected void layout(boolean landscape) {
        super.layout(landscape);

        if (mAssetContainerView != null) {
            OverlayBoundsModel boundModel = getBoundModel(landscape);
            mAssetContainerView.layout(boundModel.w, boundModel.h);

            mPixelsPerFrame = getPixelsPerFrame(mIsHorizontal, boundModel);
            // Frames of source per loop tick. For example, 30 fps / 60 = 0.5, so at 30 px per
            // frame the speed is 15 px per tick and the frame advances every second tick. max(1,
            // ...) keeps autoplay moving when the product rounds down to zero.
            double framesPerFrame = (double) getModel().framesPerSecond / (double) FPS;

            mMaxPositionInPixels = boundModel.getSize(mIsHorizontal);
            mDefaultSpeedInPixels =
                    Math.max(1, (int) ((double) mPixelsPerFrame * framesPerFrame));
        }

    }

    @Override
    public void load(boolean landscape, int mask) {
        OverlayBoundsModel boundModel = getBoundModel(landscape);
        mAssetContainerView.load(boundModel.w, boundModel.h, mask);
        super.load(landscape, mask);
        startAnimation();
    }

    private void startAnimation() {
        // A callback still pending is removed first, so calls from both load and onEnterPage
        // leave one loop running.
        stopAnimation();
        mAnimationHandler.postDelayed(mAnimationRunnable, ANIMATION_LOOP_DURATION);
    }

    private void setPositionIfNeeded(int newPosition) {
        // Only a changed index reaches the container. Because mCurrentPosition starts at 0, frame
        // 0 is not set explicitly until another frame has been shown.
        if (newPosition != mCurrentPosition) {
            setPosition(newPosition);
            mCurrentPosition = newPosition;
        }
    }

    private void setPosition(int newPosition) {
        if (DEBUG) ALog.i(TAG, "position = %d", newPosition);
        if (mAssetContainerView != null) {
            mAssetContainerView.setCurrentAssetByRole("" + newPosition);
        }
    }

    private int roundPositionInPixelsAndIncrementLoopCountIfNeeded(int positionInPixels) {
        // Past the top, the position restarts at the speed modulo the range, not at the overshoot:
        // range 300, speed 15, position 310 gives 15. Below zero it wraps from the field, which
        // equals the argument here: -40 gives 300 + (-40 % 300) = 260.
        if (positionInPixels > mMaxPositionInPixels) {
            mLoopCount.incrementAndGet();
            return mSpeedInPixels % mMaxPositionInPixels;
        } else if (positionInPixels < 0) {
            mLoopCount.incrementAndGet();
            return (mMaxPositionInPixels + (mPositionInPixels % mMaxPositionInPixels));
        }
        return positionInPixels;
    }

    private int roundPositionInFrames(int positionInFrames) {
        // Out-of-range indexes wrap to the other end: past the last frame gives 0, and a negative
        // index gives the last frame.
        if (positionInFrames > mAssetContainerView.size() - 1) {
            return 0;
        } else if (positionInFrames < 0) {
            return mAssetContainerView.size() - 1;
        }
        return positionInFrames;
    }

    @Override
    protected void onEnterPage() {
        super.onEnterPage();
        startAnimation();
        if (getModel().autoStart) {
            // Autoplay restarts with a fresh wrap counter at the default speed each time the page
            // is entered.
            mLoopCount = new AtomicInteger();
            mSpeedInPixels = mDefaultSpeedInPixels;
            mIsPlayed = true;
        }
    }

    @Override
    protected void onExitPage() {
        super.onExitPage();
        // Only the position resets; the loop keeps running and the speed is left as it is.
        mPositionInPixels = 0;
        mPositionInFrames = 0;
    }

    private void stopAnimation() {
        mAnimationHandler.removeCallbacks(mAnimationRunnable);
    }

    private int getPixelsPerFrame(boolean isHorizontal, OverlayBoundsModel boundModel) {
        int totalWidthInPixels = boundModel.getSize(isHorizontal);
        int totalFramesCount = mAssetContainerView.size();
        return totalWidthInPixels / totalFramesCount;
    }

    @Override
    public boolean handleEvent(float startEventX, float startEventY, float lastScrollX, float lastScrollY, long duration, boolean horDirection, MotionEvent currentMotionEvent) {
        // A touch ends autoplay, halts any fling and restarts velocity tracking from this event.
        if (currentMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mIsPlayed = false;
            mSpeedInPixels = 0;
            mScroller.abortAnimation();
            mVelocityTracker.clear();
            mVelocityTracker.addMovement(currentMotionEvent);
        }
        if (currentMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            mVelocityTracker.addMovement(currentMotionEvent);
            int position = mIsHorizontal ? (int) currentMotionEvent.getX() : (int) currentMotionEvent.getY();
            // Drags move by the distance from the last scroll coordinate passed in, and
            // reverseDirection is not applied; only flings are negated.
            int offsetToDelta = position - (mIsHorizontal ? (int) lastScrollX : (int) lastScrollY);
            mPositionInPixels += offsetToDelta;
        }

        if (currentMotionEvent.getAction() == MotionEvent.ACTION_UP) {
            mPreviousOffset = mIsHorizontal ? (int) currentMotionEvent.getX() : (int) currentMotionEvent.getY();
            // Velocity is in pixels per second. The fling has no bounds on either axis, and the
            // tick reads only the active axis.
            mVelocityTracker.computeCurrentVelocity(1000);
            mScroller.fling((int) currentMotionEvent.getX(), (int) currentMotionEvent.getY(), (int) mVelocityTracker.getXVelocity(), (int) mVelocityTracker.getYVelocity(),
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        // Every event is consumed, whatever its action.
        return true;
    }

    @Override
    public void unload() {
        mAssetContainerView.unload();
        // Removing the pending callback ends the self-reposting loop until the next load or page
        // entry.
        stopAnimation();
        super.unload();
    }

    @Override
    public String toString() {
        return super.toString() +", "+ mAssetContainerView.toString();
    }
}
