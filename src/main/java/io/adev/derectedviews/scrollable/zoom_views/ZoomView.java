/*
 * Pans and zooms a single child by setting its scaleX and scaleY and scrolling within limits that
 * grow with the scale. Drags end in an OverScroller fling bounded by those limits. Animated zoom
 * runs a Scroller over the scale multiplied by SCALE_COF, with a main-thread Handler repeatedly
 * posting a runnable that applies one frame per step. Every scale change, whether from a pinch, a
 * double tap or a re-measure, goes through setScale, which keeps the pivot point under the same
 * screen position and then recomputes the limits.
 */
package io.adev.derectedviews.scrollable.zoom_views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import io.adev.derectedviews.detector.MaskedMotionEvent;
import io.adev.derectedviews.detector.Masks;
import io.adev.derectedviews.scrollable.AbstractLockableScrollableView;
import io.adev.derectedviews.scrollable.Scalable;

public class ZoomView extends AbstractLockableScrollableView implements Scalable {
    private static final String TAG = "ZoomView";
    /**
     * setScale snaps any scale within this distance below the maximum up to the maximum: with a
     * maximum of 2.5, a scale of 2.45 becomes 2.5.
     */
    private static final float MAX_SCALE_NOISE = 0.1F;
    private static final float MIN_SCALE = 1F;
    /**
     * Lets the integer Scroller animate a float scale: a scale of 1.5 runs as position 1500,
     * giving a resolution of 0.001.
     */
    private static final float SCALE_COF = 1000F;
    private static final int SCALE_DURATION = 500;

    private int mMinX, mMinY;
    private int mMaxX, mMaxY;

    private float mMaxScale = 2.5f;
    private float mScale = MIN_SCALE;

    private static final Interpolator SCALING_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            // Quintic ease-out: 1 + (t - 1)^5 is 0 at t = 0 and 1 at t = 1, and it moves fastest
            // at the start.
            return 1.0f + (input - 1.0f) * (input - 1.0f) * (input - 1.0f) * (input - 1.0f) * (input - 1.0f);
        }
    };

    private final Handler mAnimationHandler;
    private final OverScroller mOverScroller;
    private final Scroller mScalingScroller;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimationHandler = new Handler(Looper.getMainLooper());
        mOverScroller = new OverScroller(getContext());
        mScalingScroller = new Scroller(getContext(), SCALING_INTERPOLATOR);
    }

    public ZoomView(Context context) {
        this(context, null);
    }

    /**
     * Re-applies the current scale, capped by the new maximum, around the view centre.
     */
    private void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
        invalidateScale();
    }

    private void invalidateScale() {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // When the capped scale equals the current one, setScale changes nothing, so this only has
        // an effect once the scale exceeds the maximum or lies within the snap distance below it.
        setScale(Math.min(mScale, mMaxScale), centerX, centerY);
    }

    @Override
    protected void updateMask() {
        // Adds pinch and double-tap events to whatever the base class receives.
        super.updateMask();
        addReceivingEvent(Masks.PINCH_EVENT_RECEIVER);
        addReceivingEvent(Masks.DOUBLE_TAP_RECEIVER);
    }

    @Override
    protected void abortAnimation() {
        mOverScroller.abortAnimation();
    }

    /**
     * Moves to the scroller's current position and reports whether it still had motion to compute.
     */
    @Override
    protected boolean animateScroll() {
        if (mOverScroller.computeScrollOffset()) {
            scrollTo(mOverScroller.getCurrX(), mOverScroller.getCurrY());
            return true;
        }
        return false;
    }

    @Override
    protected void onScrollEnd(int x, int y, int velocityX, int velocityY, int deltaX, int deltaY) {
        // The end deltas are ignored; the release velocity is flung within the current limits.
        mOverScroller.fling(x, y, velocityX, velocityY,
                getMinX(), getMaxX(), getMinY(), getMaxY());
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Both dimensions are unspecified, with the parent size only as a hint, so the child can
        // measure larger than the view. The limits and the scale are then refreshed with the
        // current scale.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        updateLimits(mScale);
        invalidateScale();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        updateLimits(mScale);
        invalidateScale();
    }

    /**
     * Holds the pivot of a running zoom animation; each run applies one frame and posts itself
     * again until the scroller finishes.
     */
    private class ScaleRunnableImpl implements Runnable {
        private final float mX, mY;

        public ScaleRunnableImpl(float x, float y) {
            mX = x;
            mY = y;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }

        @Override
        public void run() {
            startScaleAnimation(this);
        }
    }

    /**
     * Example: zooming from 1 to 2.5 scrolls from 1000 by 1500 over 500 ms.
     */
    private void startScale(float fromScale, float toScale) {
        float dS = toScale - fromScale;
        int sSC = (int) (fromScale*SCALE_COF);
        int dSC = (int) (dS*SCALE_COF);

        mScalingScroller.startScroll(sSC, 0, dSC, 0, SCALE_DURATION);
    }

    private boolean animateScale(float x, float y) {
        if (mScalingScroller.computeScrollOffset()) {
            int sC = mScalingScroller.getCurrX();
            float scale = sC / SCALE_COF;

            setScale(scale, x, y);
            return true;
        }

        return false;
    }

    private void abortScaleAnimation() {
        mScalingScroller.abortAnimation();
    }

    /**
     * The first frame is applied at once, and later frames follow every ANIMATION_UPDATE_DELAY
     * while animateScale returns true.
     */
    private void startScaleAnimation(ScaleRunnableImpl runnable) {
        float x = runnable.getX();
        float y = runnable.getY();

        if (animateScale(x, y)) {
            mAnimationHandler.postDelayed(runnable, ANIMATION_UPDATE_DELAY);
        }
    }

    private void smoothScaleTo(float scale, float x, float y) {
        // Dropping pending runnables and aborting the scroller stops a running zoom from
        // interleaving frames with the new one, which starts from the current scale.
        mAnimationHandler.removeCallbacksAndMessages(null);
        abortScaleAnimation();
        startScale(mScale, scale);
        startScaleAnimation(new ScaleRunnableImpl(x, y));
    }

    @Override
    public void setScale(float scale, float x, float y) {
        // The scale is clamped to the range [MIN_SCALE, mMaxScale], and scales just below the
        // maximum are snapped up to it.
        if (scale < MIN_SCALE)
            scale = MIN_SCALE;

        if (scale > mMaxScale - MAX_SCALE_NOISE)
            scale = mMaxScale;

        if (mScale != scale) {
            View child = getChild();
            int cW = child.getWidth();
            int cH = child.getHeight();

            int oldX = getOffsetX();
            int oldY = getOffsetY();

            // The new offsets are computed from the old scale so that the content point under (x,
            // y) stays under it after the zoom.
            float offsetX = calculateScaledOffset(oldX, x, mScale, scale, cW);
            float offsetY = calculateScaledOffset(oldY, y, mScale, scale, cH);

            child.setScaleX(scale);
            child.setScaleY(scale);

            // The limits are updated before scrolling, so getMin and getMax already report the
            // range for the new scale.
            updateLimits(scale);
            scrollTo((int) offsetX, (int) offsetY);

            mScale = scale;
        }
    }

    @Override
    public float getScale() {
        return mScale;
    }

    /**
     * Scaling is about the child's centre, so at scale s the content spreads (s - 1) times the
     * half-size past each edge. Example: size 200, old offset 0, old scale 1, event at 50, new
     * scale 2 gives a content point of 50, a new screen-in-content value of 100 - 50 = 50, and a
     * result of 100 - 50 = 50.
     */
    private float calculateScaledOffset(float oldOffset, float eventOffset, float oldScale, float scale, int childSize) {
        float centerX = childSize/2f;

        float screenInContentScaledX = (oldScale - 1)*centerX - oldOffset;
        float eventInContentX = (screenInContentScaledX + eventOffset)/oldScale;

        float eventInContentScaledNewX = eventInContentX*scale;
        float screenInContentScaledNewX = eventInContentScaledNewX - eventOffset;

        float viewInContentScaledNewX = centerX*(scale - 1);
        return viewInContentScaledNewX - screenInContentScaledNewX;
    }

    private void updateLimits(float scale) {
        int cW = getChild().getWidth();
        int cH = getChild().getHeight();
        int w = getWidth();
        int h = getHeight();

        // Half of the extra size that scaling adds; the int cast happens before the halving.
        int scaleOffsetX = (int) (cW*scale - cW)/2;
        int scaleOffsetY = (int) (cH*scale - cH)/2;

        // Example: child 200 wide, view 100 wide, scale 2 gives a scale offset of 100, so X runs
        // from -200 + 100 - 100 = -200 to 100.
        mMinX = -cW + w - scaleOffsetX;
        mMinY = -cH + h - scaleOffsetY;
        mMaxX = scaleOffsetX;
        mMaxY = scaleOffsetY;
    }

    @Override
    protected int getMinX() {
        return mMinX;
    }

    @Override
    protected int getMaxX() {
        return mMaxX;
    }

    @Override
    protected int getMinY() {
        return mMinY;
    }

    @Override
    protected int getMaxY() {
        return mMaxY;
    }

    @Override
    protected void startScroll(int sX, int sY, int dX, int dY) {
        mOverScroller.startScroll(sX, sY, dX, dY);
    }

    @Override
    public boolean onSingleTap(MaskedMotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MaskedMotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Zooms to the maximum around the tap point, unless the scale is already exactly at the
        // maximum, in which case it zooms back to MIN_SCALE.
        smoothScaleTo(mScale != mMaxScale ? mMaxScale : MIN_SCALE, x, y);
        return false;
    }

    @Override
    public boolean onScale(float scaleFactor, float x, float y) {
        // The factor multiplies the current scale, and setScale does the clamping.
        float scale = getScale()*scaleFactor;
        setScale(scale, x, y);
        return true;
    }

    @Override
    public void onScaleEnd(float x, float y) {}
}
