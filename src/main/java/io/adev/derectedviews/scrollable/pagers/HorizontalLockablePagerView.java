/*
 * Horizontal pager over a LinearLayout of pages laid side by side. Offsets start at the start
 * offset and decrease as pages move left, so page i sits at the start offset minus the widths of
 * the pages before it. Each measure pass re-applies the current page. A release either snaps with
 * animation to the next or current page or returns to the current page without animation. A single
 * tap reports the page under the finger, and the vertical offset is locked at 0.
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

/**
 * Pager view that makes paging from right to left
 * <p>
 * +-----------------------------+
 * |  page 1 | page 2 | .. | prev |  <-- pages
 * +-----------------------------+
 */
public class HorizontalLockablePagerView extends AbstractLockablePagerView {

    private static final String TAG = "HorLockablePagerView";

    public HorizontalLockablePagerView(final Context context) {
        this(context, null);
    }

    public HorizontalLockablePagerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Reads the start offset and initial page from the layout attributes, both defaulting to
        // 0, and stores them without scrolling.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HorizontalLockablePagerView,
                0, 0);


        int startOffset = a.getInt(R.styleable.HorizontalLockablePagerView_start_offset, 0);
        int page = a.getInt(R.styleable.HorizontalLockablePagerView_page, 0);
        a.recycle();
        initAttrs(startOffset, page);
    }


    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final ViewGroup.LayoutParams lp = child.getLayoutParams();

        // Width is unconstrained, with the parent's width only as a hint, so the pages layout can
        // grow wider than the view; height follows the usual child measure rules.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED);

        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(), lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        // Re-places the child at the current page's offset after each measure pass.
        invalidatePage();
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int
            heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

        // Same as measureChild, except that margins and used height are taken out of the height.
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec.UNSPECIFIED);

        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        invalidatePage();
    }


    /**
     * Page under the current offset, by the rule in getPageByOffset.
     */
    private int computePage() {
        final int offsetX = getOffsetX();
        return getPageByOffset(offsetX);
    }

    /**
     * Page i spans offsets (curX - w, curX], counting down from the start offset. For example with
     * a start of 0 and widths 300 and 300, offset -100 gives page 0 and -400 gives page 1.
     * Anything outside the ranges falls back to 0.
     */
    private int getPageByOffset(final int offsetX) {
        int page;
        final LinearLayout pagesLayout = getPagesLayout();
        final int childCount = pagesLayout.getChildCount();

        if (childCount > 1) {
            int curX = getStartOffset();
            for (int i = 0; i < childCount; i++) {
                final int w = pagesLayout.getChildAt(i).getWidth();
                // The test is half-open: curX - w belongs to page i and curX does not. With start
                // 0 and widths 300 and 300, offset -300 gives page 0 and -600 gives page 1, while
                // 0 matches nothing and falls back to 0. With one page or none the loop is
                // skipped.
                if (offsetX < curX && offsetX >= curX - w) {
                    page = i;
                    return page;
                } else {
                    curX -= w;
                }
            }
        }

        page = 0;

        return page;
    }


    @Override
    public boolean onSingleTap(final MaskedMotionEvent maskedMotionEvent) {
        if (getChildCount() != 0) {
            final LinearLayout pagesLayout = getPagesLayout();
            if (pagesLayout.getChildCount() != 0) {
                // Converts the tap x into the offset space used for pages, measured the same way
                // as getPageByOffset from the start offset.
                int offsetX = getOffsetX() - (int) maskedMotionEvent.getX() + getStartOffset();
                // For example start 0, offset -300, a tap at x 100 and page widths of 300 give
                // -400, which is page 1.
                final int page = getPageByOffset(offsetX);
                notifyPageClicked(page, pagesLayout.getChildAt(page), this);
            }
        }

        // Always false, whether or not a page was reported.
        return false;
    }

    @Override
    public boolean onDoubleTap(final MaskedMotionEvent maskedMotionEvent) {
        return false;
    }

    @Override
    public void setPage(final int pageNumber, final boolean smooth) {
        // getPageOffset maps a number at or past the page count to getMinX, and mPage then stores
        // the number as given.
        final int pageOffset = getPageOffset(pageNumber);

        if (smooth) {
            smoothScrollTo(pageOffset, getOffsetY());
        } else {
            scrollTo(pageOffset, getOffsetY());
        }

        // Runs as soon as scrolling starts, so the listener fires before a smooth scroll ends.
        updatePageIfNeeded(pageNumber);
    }

    /**
     * A negative number skips the loop and yields the start offset.
     */
    private int getPageOffset(final int pageNumber) {
        int pageOffset;

        final LinearLayout pagesLayout = getPagesLayout();

        if (pageNumber >= pagesLayout.getChildCount()) {
            pageOffset = getMinX();
        } else {
            int curX = getStartOffset();

            for (int i = 0; i < pageNumber; i++) {
                final View child = pagesLayout.getChildAt(i);
                curX -= child.getWidth();
            }

            pageOffset = curX;
        }
        return pageOffset;
    }


    @Override
    protected void onScrollEnd(final int scrollX, final int scrollY, final int velX, final int velY, final int totalDx, final int totalDy) {

        // Snaps only when the horizontal drag reaches the minimum and exceeds the vertical drag.
        if (Math.abs(totalDx) >= mMinPagingDelta && Math.abs(totalDx) > Math.abs(totalDy)) {
            int page = computePage();

            // Negative velocity means the finger moved left, so the page after the one under the
            // offset is chosen. With widths of 300 and start 0, a release at -120 with velX -800
            // gives page 1 at -300, and with velX 500 it returns to page 0.
            if (velX < 0) {
                page++;
            }

            setPage(page, true);

        } else {
            final int page = getPage();
            final int pageOffset = getPageOffset(page);
            // Short or mostly vertical drags jump back to the current page without animation.
            scrollTo(pageOffset, getOffsetY());
        }
    }

    private int getLastPageW() {
        if (getChildCount() == 0) {
            return 0;
        }
        final LinearLayout pagesLayout = getPagesLayout();
        final int childCount = pagesLayout.getChildCount();
        return childCount == 0 ? 0 : pagesLayout.getChildAt(childCount - 1).getWidth();
    }


    @Override
    protected int getMinX() {
        // The last page's offset: with three 300 px pages, a 900 px layout and start 0 it gives
        // -600, the same as getPageOffset(2).
        return getChildCount() == 0 ? 0 : getLastPageW() - getPagesLayout().getWidth() + getStartOffset();
    }

    @Override
    protected int getMaxX() {
        // The first page's offset.
        return getStartOffset();
    }

    @Override
    protected int getMinY() {
        // Min and max Y are both 0, so scrollTo always holds the vertical position at 0.
        return 0;
    }

    @Override
    protected int getMaxY() {
        return 0;
    }


}
