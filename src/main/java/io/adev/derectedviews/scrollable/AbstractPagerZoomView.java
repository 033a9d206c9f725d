/*
 * Keeps the current page number for a zoomable view and reports changes to one optional
 * OnPageChangeListener; subclasses call updatePageIfNeeded with the page they compute.
 */
package io.adev.derectedviews.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.adev.derectedviews.scrollable.zoom_views.ZoomView;

/**
 * Abstract class for pagerzoom views.
 */
public abstract class AbstractPagerZoomView extends ZoomView implements Pager {

    private static final String TAG = "AbstractPagerZoomView";

    private int mPage;
    private OnPageChangeListener mOnPageChangeListener;


    public AbstractPagerZoomView(final Context context) {
        this(context, null);
    }

    public AbstractPagerZoomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener onPageChangeListener) {
        this.mOnPageChangeListener = onPageChangeListener;
    }


    /**
     * The listener runs before mPage changes, so getPage inside the callback still returns the old
     * page, and the page view passed is null.
     */
    protected void updatePageIfNeeded(int page) {
        if (page != mPage) {
            notifyPageChanged(page, null, this);

            mPage = page;
        }
    }


    protected void notifyPageChanged(int pageNum, final View pageView, final Pager pager) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageChange(pageNum, pageView, pager);
        }
    }

    @Override
    public int getPage() {
        return mPage;
    }
}
