/*
 * A horizontal pager over zoomable content in which each page is one view width times the current
 * scale. setPage turns a page index into a scroll X, and notifyScrollChanged turns a scroll X back
 * into a page. Both conversions work around the page centre and are shifted by getMaxX, so the two
 * directions agree.
 */
package io.adev.derectedviews.scrollable.zoom_views;

import android.content.Context;
import android.util.AttributeSet;

import io.adev.derectedviews.scrollable.AbstractPagerZoomView;

public class HorizontalPagerZoomView extends AbstractPagerZoomView {
    private static final String TAG = "HorPagerZoomView";

    public HorizontalPagerZoomView(Context context) {
        this(context, null);
    }

    public HorizontalPagerZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: width 100 and scale 2 give pageW 200. Page 1 gives centerPos -100 and pos -100 - 50
     * = -150, and getMaxX is then added to that.
     */
    @Override
    public void setPage(int page, boolean animated) {
        int w = getWidth();
        int pageW = (int) (w*getScale());
        int centerPos = -(pageW*page - pageW/2);
        int pos = centerPos - (pageW - w)/2;

        int x = pos + getMaxX();
        scrollTo(x, getOffsetY());
    }

    @Override
    public void notifyScrollChanged(int oldX, int oldY, int x, int y) {
        super.notifyScrollChanged(oldX, oldY, x, y);
        int w = getWidth();
        int pos = x - getMaxX();

        int pageW = (int) (w*getScale());
        int centerPos = pos + (pageW - w)/2;
        int page = (-centerPos + pageW/2)/pageW;

        updatePageIfNeeded(page);
    }

    @Override
    public int getPagesCount() {
        int w = getWidth();
        int childW = getChild().getWidth();
        return childW / w;
    }
}
