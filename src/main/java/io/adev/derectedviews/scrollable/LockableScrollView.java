/*
 * Free two-dimensional scrolling on the base view, driven by an OverScroller. On release it flings
 * from the current offset with the measured velocity, limited to the child's bounds. Each
 * animation frame then moves the child to the scroller's current position. Taps and scaling are
 * not handled.
 */
package io.adev.derectedviews.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.OverScroller;

import io.adev.derectedviews.detector.MaskedMotionEvent;

public class LockableScrollView extends AbstractLockableScrollableView {


    private static final String TAG = "LockableScrollView";

    private final OverScroller mOverScroller;


    public LockableScrollView(Context context) {
        this(context, null);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOverScroller = new OverScroller(getContext());
    }

    @Override
    protected void abortAnimation() {
        mOverScroller.abortAnimation();
    }

    @Override
    protected boolean animateScroll() {
        boolean animateScroll = false;
        if (mOverScroller.computeScrollOffset()) {
            scrollTo(mOverScroller.getCurrX(), mOverScroller.getCurrY());
            animateScroll = true;
        }
        return animateScroll;
    }

    @Override
    protected void onScrollEnd(final int scrollX, final int scrollY, final int velX, final int velY, final int totalDx, final int totalDy) {
        mOverScroller.fling(scrollX, scrollY, velX, velY, getMinX(), getMaxX(), getMinY(), getMaxY());
    }

    @Override
    protected int getMinX() {
        // Child position runs from view width minus child width up to 0, so a 1000 px child in a
        // 400 px view can move between -600 and 0. A child narrower than the view gives a positive
        // min, and scrollTo's clamping then pins it at 0.
        return getWidth() - getChild().getWidth();
    }

    @Override
    protected int getMaxX() {
        return 0;
    }

    @Override
    protected int getMinY() {
        return getHeight() - getChild().getHeight();
    }

    @Override
    protected int getMaxY() {
        return 0;
    }

    @Override
    protected void startScroll(final int scrollX, final int scrollY, final int dx, final int dy) {
        // Fixed duration of 1000 ms.
        mOverScroller.startScroll(scrollX, scrollY, dx, dy, 1000);
    }

    @Override
    public boolean onSingleTap(final MaskedMotionEvent maskedMotionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(final MaskedMotionEvent maskedMotionEvent) {
        return false;
    }

    @Override
    public boolean onScale(final float factor, final float x, final float y) {
        return false;
    }

    @Override
    public void onScaleEnd(final float x, final float y) {

    }
}
