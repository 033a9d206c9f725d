/*
 * A vertical pager whose pages are the children of a LinearLayout, stacked top to bottom and
 * scrolled through a Y offset that starts at a configurable start offset and decreases toward
 * later pages. Each page owns a band of offsets derived from the heights of the pages before it.
 * The same band math hit-tests taps, picks the page to snap to after a drag, and finds the offset
 * to jump to for a page. The horizontal limits are both zero, and the vertical range runs from the
 * start offset down to the last page's own offset.
 */
package io.adev.derectedviews.scrollable.pagers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.adev.derectedviews.R;
import io.adev.derectedviews.detector.MaskedMotionEvent;

public class VerticalLockablePagerView extends AbstractLockablePagerView {
    private static final String TAG = "VerLockablePagerView";

    public VerticalLockablePagerView(Context context) {
        super(context, null);
    }

    /**
     * Reads the start_offset and page attributes, both defaulting to 0, and passes them to
     * initAttrs; the styled array is recycled as soon as the two ints are read.
     */
    public VerticalLockablePagerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.VerticalLockablePagerView, 0, 0);

        int startOffset = styledAttributes.getInt(R.styleable.VerticalLockablePagerView_start_offset, 0);
        int page = styledAttributes.getInt(R.styleable.VerticalLockablePagerView_page, 0);
        styledAttributes.recycle();

        initAttrs(startOffset, page);
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Width follows the usual padding-aware child rules, but height is passed as UNSPECIFIED
        // with the parent's height only as a hint, so the pages layout can grow taller than the
        // view and be scrolled through. invalidatePage then runs because the page heights the
        // bands are built from may have changed.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        invalidatePage();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Same as measureChild, except that margins and the already used width are also taken from
        // the available width; height stays unspecified.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(parentHeightMeasureSpec), MeasureSpec.UNSPECIFIED);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        invalidatePage();
    }

    private int computePage() {
        // The current page is the band that holds the current vertical scroll offset.
        int offset = getOffsetY();
        return getPageByOffset(offset);
    }

    /**
     * Walks page bands from the start offset downward; an offset in [curOffset - h, curOffset)
     * belongs to page i. Offsets outside every band fall back to 0.
     */
    private int getPageByOffset(int offset) {
        LinearLayout child = getPagesLayout();
        if (child.getChildCount() > 1) {
            int curOffset = getStartOffset();
            // Example: start offset 0, heights 100 and 200, offset -150 misses the first band
            // [-100, 0) and falls in the second, [-100-200, -100), so 1 is returned.
            for (int i = 0; i < child.getChildCount(); i++) {
                int h = child.getChildAt(i).getHeight();
                if (offset < curOffset && offset >= (curOffset - h)) {
                    return i;
                }
                curOffset -=h;
            }
            return 0;
        } else {
            return 0;
        }
    }

    @Override
    public boolean onSingleTap(MaskedMotionEvent event) {
        if ((getChildCount() == 0))
            return false;

        LinearLayout child = getPagesLayout();
        if (child.getChildCount() == 0)
            return false;

        // The tap point is converted into the same downward offset space by subtracting the tap's
        // y from the scroll offset and adding the start offset the bands begin at.
        int offset = getOffsetY() - (int) event.getY() + getStartOffset();
        int page = getPageByOffset(offset);
        notifyPageClicked(page, child.getChildAt(page), this);
        return false;
    }

    @Override
    public boolean onDoubleTap(MaskedMotionEvent event) {
        return false;
    }

    /**
     * Scrolls to the page's top offset, animated or not, then records the page through
     * updatePageIfNeeded.
     */
    @Override
    public void setPage(int page, boolean animated) {
        int y = getPageOffset(page);
        if (animated)
            smoothScrollTo(getScrollX(), y);
        else
            scrollTo(getOffsetX(), y);

        updatePageIfNeeded(page);
    }

    private int getPageOffset(int page) {
        LinearLayout child = getPagesLayout();
        int offset;
        // An index past the last page maps to getMinY, which equals the last page's own offset.
        // Otherwise the offset is the start offset minus the heights of all earlier pages: start 0
        // with heights 100 and 200 gives -100 for page 1.
        if (page >= child.getChildCount())
            offset = getMinY();
        else {
            offset = getStartOffset();
            for (int i = 0; i < page; i++) {
                offset -= child.getChildAt(i).getHeight();
            }

        }
        return offset;
    }

    @Override
    protected void onScrollEnd(int x, int y, int velocityX, int velocityY, int deltaX, int deltaY) {
        // A drag that moved too little vertically, or at least as far sideways as vertically,
        // snaps back to the current page's offset without animation.
        if (Math.abs(deltaY) < mMinPagingDelta || Math.abs(deltaY) <= Math.abs(deltaX)) {
            int page = getPage();
            int offset = getPageOffset(page);
            scrollTo(getOffsetX(), offset);
            return;
        }

        // Otherwise the page whose band holds the end offset is chosen, and a negative Y velocity
        // moves on to the next page. An index past the end is handled by getPageOffset, which
        // returns the lowest offset.
        int page = computePage();
        if (velocityY < 0) {
            page++;
        }
        setPage(page, true);
    }

    @Override
    protected int getMinX() {
        return 0;
    }

    @Override
    protected int getMaxX() {
        return 0;
    }

    /**
     * Height of the last page, or 0 when there is no pages layout or it has no pages.
     */
    private int getLastPageH() {
        if (getChildCount() == 0)
            return 0;

        LinearLayout child = getPagesLayout();
        int count = child.getChildCount();
        if (count == 0)
            return 0;

        return child.getChildAt(count - 1).getHeight();
    }

    @Override
    protected int getMinY() {
        // The lowest offset is the last page's height minus the whole layout height, shifted by
        // the start offset. With start 0, heights 100 and 200, and a 300-high layout, this gives
        // 200 - 300 = -100, the same value getPageOffset returns for page 1.
        if (getChildCount() == 0)
            return 0;

        int lpH = getLastPageH();
        int cH = getPagesLayout().getHeight();
        return lpH - cH + getStartOffset();
    }

    @Override
    protected int getMaxY() {
        // The highest offset is the start offset, which is the first page's own offset.
        return  getStartOffset();
    }
}
