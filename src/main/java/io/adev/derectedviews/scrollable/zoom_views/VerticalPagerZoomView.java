/*
 * A vertical pager over zoomable content in which each page is one view height times the current
 * scale. setPage turns a page index into a scroll Y, and notifyScrollChanged turns a scroll Y back
 * into a page. Both conversions work around the page centre and are shifted by getMaxY, so the two
 * directions agree.
 */
package io.adev.derectedviews.scrollable.zoom_views;

import android.content.Context;
import android.util.AttributeSet;

import io.adev.derectedviews.scrollable.AbstractPagerZoomView;

public class VerticalPagerZoomView extends AbstractPagerZoomView {
    private static final String TAG = "VerPagerZoomView";

    public VerticalPagerZoomView(Context context) {
        this(context, null);
    }

    public VerticalPagerZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: height 200 and scale 1.5 give pageH 300. Page 2 gives centerPos -(600 - 150) = -450
     * and pos -450 - 50 = -500, and getMaxY is then added to that.
     */
    @Override
    public void setPage(int page, boolean animated) {
        int h = getHeight();
        int pageH = (int) (h*getScale());
        int centerPos = -(pageH*page - pageH/2);
        int pos = centerPos - (pageH - h)/2;

        int y = pos + getMaxY();
        scrollTo(getOffsetX(), y);
    }

    @Override
    public void notifyScrollChanged(int oldX, int oldY, int x, int y) {
        super.notifyScrollChanged(oldX, oldY, x, y);

        int h = getHeight();
        int pos = y - getMaxY();

        int pageH = (int) (h*getScale());
        int centerPos = pos + (pageH - h)/2;
        int page = (-centerPos + pageH/2)/pageH;

        updatePageIfNeeded(page);
    }

    @Override
    public int getPagesCount() {
        int h = getHeight();
        int childH = getChild().getHeight();
        return childH / h;
    }
}
