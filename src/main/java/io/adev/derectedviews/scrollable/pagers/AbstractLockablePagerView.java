/*
 * Base for pagers whose single child is a LinearLayout holding the pages. It tracks the current
 * page and a start offset, animates page changes with a Scroller over 500 ms, and notifies
 * page-change and page-click listeners. The base's direction-mask logic is replaced by a
 * single-tap receiver. Subclasses supply setPage, the offset bounds and the snap on release, using
 * smoothScrollTo, updatePageIfNeeded and notifyPageClicked.
 */
package io.adev.derectedviews.scrollable.pagers;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import io.adev.derectedviews.detector.Masks;
import io.adev.derectedviews.scrollable.AbstractLockableScrollableView;
import io.adev.derectedviews.scrollable.OnPageChangeListener;
import io.adev.derectedviews.scrollable.OnPageClickListener;
import io.adev.derectedviews.scrollable.Pager;

public abstract class AbstractLockablePagerView extends AbstractLockableScrollableView implements Pager {

    private static final String TAG = "LockablePagerView";
    /**
     * Minimum drag in dp for a release to count as a page change; mMinPagingDelta holds it in
     * pixels, for example 60 px at density 2.
     */
    protected static final int MIN_PAGING_DELTA_INT = 30;
    protected final int mMinPagingDelta;

    private OnPageChangeListener mOnPageChangeListener;
    private OnPageClickListener mOnPageClickListener;

    private int mStartOffset = 0;

    private int mPage;
    private final Scroller mPagingScroller;
    private static final int DURATION = 500;
    /**
     * Quintic ease-out, (t-1)^5 + 1: 0 maps to 0, 1 to 1 and 0.5 to 0.96875, so most of the
     * distance is covered early.
     */
    private static final Interpolator PAGING_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }

    public void setOnPageClickListener(final OnPageClickListener onPageClickListener) {
        this.mOnPageClickListener = onPageClickListener;
    }

    @Override
    protected void updateMask() {
        // Only single taps, which report the page under them
        addReceivingEvent(Masks.SINGLE_TAP_RECEIVER);
    }


    /**
     * Pixels in one dp for this display.
     */
    private float getDp(Context context) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    public AbstractLockablePagerView(final Context context) {
        this(context, null);
    }

    public AbstractLockablePagerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mMinPagingDelta = (int) (getDp(context) * MIN_PAGING_DELTA_INT);
        mPagingScroller = new Scroller(getContext(), PAGING_INTERPOLATOR);
    }

    /**
     * Stores the offset and page without scrolling or notifying listeners; subclasses call it from
     * their constructors after reading attributes.
     */
    protected void initAttrs(final int startOffset, int page) {
        this.mStartOffset = startOffset;
        this.mPage = page;
    }


    /**
     * Jumps to the current page at once so the child's position reflects the new offset.
     */
    public void setStartOffset(final int mStartOffset) {
        this.mStartOffset = mStartOffset;
        invalidatePage();
    }

    protected void invalidatePage() {
        final int page = getPage();
        setPage(page, false);
    }

    protected int getStartOffset() {
        return mStartOffset;
    }

    /**
     * Converts the target into deltas from the current offset (from -300 to -600 gives dx -300),
     * starts the scroller and runs the first frame immediately.
     */
    protected void smoothScrollTo(final int x, final int y) {
        final int sX = getOffsetX();
        final int sY = getOffsetY();
        final int dX = x - sX;
        final int dY = y - sY;
        startScroll(sX, sY, dX, dY);
        startScrollAnimation();
    }


    @Override
    public int getPage() {
        return mPage;
    }

    /**
     * Notifies before mPage is updated, so getPage inside the callback still returns the old page;
     * the page view is the pages layout's child at that index.
     */
    protected void updatePageIfNeeded(int page) {
        if (page != mPage) {
            final LinearLayout pagesLayout = getPagesLayout();
            notifyPageChanged(page, pagesLayout.getChildAt(page), this);
            mPage = page;
        }
    }


    @Override
    protected void abortAnimation() {
        mPagingScroller.abortAnimation();
    }

    @Override
    protected boolean animateScroll() {
        boolean animateScroll = false;

        // computeScrollOffset returns false once the Scroller has finished, which ends the frame
        // loop.
        if (mPagingScroller.computeScrollOffset()) {
            scrollTo(mPagingScroller.getCurrX(), mPagingScroller.getCurrY());
            animateScroll = true;
        }

        return animateScroll;
    }

    protected LinearLayout getPagesLayout() {
        // The single child must be a LinearLayout, or the cast fails.
        return (LinearLayout) getChild();
    }

    @Override
    public int getPagesCount() {
        final LinearLayout pagesLayout = getPagesLayout();
        return pagesLayout.getChildCount();
    }

    @Override
    protected void startScroll(final int scrollX, final int scrollY, final int dx, final int dy) {
        mPagingScroller.startScroll(scrollX, scrollY, dx, dy, DURATION);
    }

    private void notifyPageChanged(int pageNum, final View pageView, final Pager pager) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChange(pageNum, pageView, pager);
        }
    }

    protected void notifyPageClicked(int pageNum, final View pageView, final AbstractLockableScrollableView pager) {
        if (mOnPageClickListener != null) {
            mOnPageClickListener.onPageClick(pageNum, pageView, pager);
        }
    }



    @Override
    public boolean onScale(final float factor, final float x, final float y) {
        return false;
    }

    @Override
    public void onScaleEnd(final float x, final float y) {

    }

}
