/*
 * Scrolls a single child by moving it with setX and setY rather than by scrolling the view's
 * content. Touches go through a DirectionGestureDetector, and this view is also its gesture
 * receiver. On down the view stops any running animation, rebuilds the allowed directions from the
 * child's position and bounds, and records the starting offset. Each move places the child at that
 * start plus the total finger delta, clamped by scrollTo to the bounds subclasses supply. On up or
 * cancel the measured velocity goes to onScrollEnd, and startScrollAnimation then drives the
 * subclass's animation one frame every 16 ms on the main thread until animateScroll reports it
 * finished.
 */
package io.adev.derectedviews.scrollable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;

import io.adev.derectedviews.detector.DirectionGestureDetector;
import io.adev.derectedviews.detector.MaskedMotionEvent;
import io.adev.derectedviews.detector.Masks;

public abstract class AbstractLockableScrollableView extends FrameLayout implements DirectionGestureDetector.GestureReceiver {


    private static final String TAG = "LockableScrollView";
    private static final boolean DEBUG = true;

    /**
     * Current child position, the last value scrollTo applied with setX and setY; getOffsetX and
     * getOffsetY return these.
     */
    private int mOffsetX;
    private int mOffsetY;

    /**
     * Offset captured at the down event; each move adds the gesture's total delta to it, so the
     * drag follows the finger from where it started.
     */
    private int mStartOffsetX;
    private int mStartOffsetY;

    /**
     * Created or cleared on each down and read on up or cancel, so processEvent expects every
     * gesture to begin with a down.
     */
    private VelocityTracker mVelocityTracker;
    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper());
    /**
     * Each run calls startScrollAnimation again, which reposts this runnable while the animation
     * continues; removing it from the handler stops that loop.
     */
    private final Runnable ANIMATION_RUNNABLE = new Runnable() {
        @Override
        public void run() {
            startScrollAnimation();
        }
    };

    private final DirectionGestureDetector mDetector;
    private OnScrollListener mOnScrollListener;
    /**
     * What onTouchEvent answered for the down, up or cancel being dispatched, else null.
     */
    private Boolean mProcessedResult;


    public void setOnScrollListener(final OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }


    /**
     * Distance the child extends past the padded inner width, never negative: a 1000 px child in a
     * 400 px view with no padding gives 600, and with no child the result is 0.
     */
    private int getScrollRangeX() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0,
                    child.getWidth() - (getWidth() - getPaddingRight() - getPaddingLeft()));
        }
        return scrollRange;
    }

    private int getScrollRangeY() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0,
                    child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
        }
        return scrollRange;
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Clears the detector's directions, then enables a direction only while the child still has
     * room to move that way; for example with maxX 0 and the child at x 0, the right mask is not
     * added.
     */
    protected void updateMask() {
        mDetector.clearReceivingEvents();

        View child = getChild();
        if (child != null) {
            Log.i(TAG, "minY=" + getMinY());
            int minX = getMinX();
            int maxX = getMaxX();

            // Direction masks: 4 and 8 horizontal, 16 and 32 vertical
            if (child.getX() > minX) {
                addReceivingEvent(Masks.LEFT_EVENT_RECEIVER);
            }
            if (child.getX() < maxX) {
                addReceivingEvent(Masks.RIGHT_EVENT_RECEIVER);
            }

            int minY = getMinY();
            int maxY = getMaxY();

            if (child.getY() > minY) {
                addReceivingEvent(Masks.UP_EVENT_RECEIVER);
            }
            if (child.getY() < maxY) {
                addReceivingEvent(Masks.DOWN_EVENT_RECEIVER);
            }
        }
    }


    protected void addReceivingEvent(int maskDirection) {
        mDetector.addReceivingEvent(maskDirection);
    }


    public AbstractLockableScrollableView(Context context) {
        this(context, null);
    }

    public AbstractLockableScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new DirectionGestureDetector(this, getContext());
    }


    /**
     * Down, up and cancel always reach onTouchEvent before the children see them, so the detector
     * tracks every gesture from its start even when a child consumes it; when no child takes one,
     * super.dispatchTouchEvent gets that answer back instead of a second run. Other actions go to
     * the view only when no child handled them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isProcessed = false;
        // Cleared on every event so an answer cached for an earlier down, up or cancel never
        // carries over to a move.
        mProcessedResult = null;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mProcessedResult = onTouchEvent(ev);
                isProcessed = true;
                break;
        }

        return super.dispatchTouchEvent(ev) || (!isProcessed && onTouchEvent(ev));
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mProcessedResult != null) return mProcessedResult;
        // The detector gets the first chance, and View's own handling runs only when the detector
        // does not consume the event.
        return mDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * Removes the queued frame before aborting, so no pending callback advances the animation
     * after the stop.
     */
    private void clearAndAbortAnimation() {
        mAnimationHandler.removeCallbacks(ANIMATION_RUNNABLE);
        abortAnimation();
    }

    @Override
    public boolean processEvent(final MaskedMotionEvent maskedMotionEvent) {
        // Each coordinate is truncated to int before subtracting: x 10.2 with start 3.9 gives 10 -
        // 3 = 7 rather than 6.
        final int totalDX = (int) maskedMotionEvent.getX() - (int) maskedMotionEvent.getStartX();
        final int totalDY = (int) maskedMotionEvent.getY() - (int) maskedMotionEvent.getStartY();

        switch (maskedMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Stopping the animation first means the offsets recorded below are not moved
                // again by a queued frame.
                clearAndAbortAnimation();
                updateMask();
                initOrResetVelocityTracker();
                mStartOffsetX = getOffsetX();
                mStartOffsetY = getOffsetY();
                mVelocityTracker.addMovement(maskedMotionEvent.getMotionEvent());
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Units of 1000 give velocities in pixels per second for onScrollEnd.
                mVelocityTracker.computeCurrentVelocity(1000);
                onScrollEnd(getOffsetX(), getOffsetY(),
                        (int) mVelocityTracker.getXVelocity(),
                        (int) mVelocityTracker.getYVelocity(),
                        totalDX, totalDY);
                // Runs the first frame at once, and it only reposts if onScrollEnd started
                // something that animateScroll still advances.
                startScrollAnimation();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int scrRangeX = getScrollRangeX();
                final int scrRangeY = getScrollRangeY();

                final int scrollX = getOffsetX();
                final int scrollY = getOffsetY();
                // Its result is ignored; the child's position comes from scrollTo below.
                overScrollBy(totalDX, totalDY, scrollX, scrollY, scrRangeX, scrRangeY, 0, 0, true);

                // Absolute placement from the down offset; scrollTo clamps it, so dragging past a
                // bound holds the child at that bound.
                scrollTo(mStartOffsetX + totalDX,
                        mStartOffsetY + totalDY);

                mVelocityTracker.addMovement(maskedMotionEvent.getMotionEvent());

                break;
            }
        }

        return true;
    }


    protected static final int ANIMATION_UPDATE_DELAY = 16;

    protected void startScrollAnimation() {
        if (animateScroll()) {
            mAnimationHandler.postDelayed(ANIMATION_RUNNABLE, ANIMATION_UPDATE_DELAY);
        }
    }


    protected View getChild() {
        return getChildAt(0);
    }


    /**
     * Moves the child instead of the content, clamping each axis to its min and max; with minX
     * -500 and maxX 0 a request of x -700 lands at -500. The early return compares the unclamped
     * request, and the listener gets the old offsets before the fields change.
     */
    @Override
    public void scrollTo(final int x, final int y) {

        if (mOffsetX == x && mOffsetY == y) {
            return;
        }

        int newX = x;

        final int minOffsetX = getMinX();
        final int maxOffsetX = getMaxX();

        if (newX < minOffsetX) {
            newX = minOffsetX;
        }

        // Checked after the minimum, so if a subclass returns a min above its max the result is
        // the max.
        if (newX > maxOffsetX) {
            newX = maxOffsetX;
        }


        int newY = y;
        final int minOffsetY = getMinY();
        final int maxOffsetY = getMaxY();

        if (newY < minOffsetY) {
            newY = minOffsetY;
        }

        if (newY > maxOffsetY) {
            newY = maxOffsetY;
        }


        getChild().setX(newX);
        getChild().setY(newY);

        notifyScrollChanged(mOffsetX, mOffsetY, newX, newY);
        mOffsetX = newX;
        mOffsetY = newY;
    }

    protected abstract int getMinX();

    protected abstract int getMinY();

    protected abstract int getMaxX();

    protected abstract int getMaxY();

    public int getOffsetX() {
        return mOffsetX;
    }

    public int getOffsetY() {
        return mOffsetY;
    }

    protected void notifyScrollChanged(final int oldX, final int oldY, final int x, final int y) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(oldX, oldY, x, y);
        }
    }

    /**
     * Called on up or cancel with the current offsets, velocity in pixels per second and the
     * gesture's total deltas; a subclass starts a fling or snap here for the frame loop to drive.
     */
    protected abstract void onScrollEnd(final int scrollX, final int scrollY, final int velX, final int velY, final int totalDx, final int totalDy);


    /**
     * Advances the subclass's animation one frame; returning true keeps the 16 ms frame loop
     * going.
     */
    protected abstract boolean animateScroll();

    protected abstract void abortAnimation();

    protected abstract void startScroll(final int scrollX, final int scrollY, final int dx, final int dy);

}
