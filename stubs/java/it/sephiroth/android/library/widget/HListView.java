/*
 * Stand-in for HListView of the HListView library (it.sephiroth.android.library.widget, not served
 * by any registry here), with only what the newsstand uses: a horizontal list of an adapter's views
 * that scrolls sideways (drag and fling). Unlike the library it keeps one child view per item, all
 * of them, built as soon as the adapter is set or changes (no recycling, no selection, no item
 * clicks: the items handle their own clicks). So getFirstVisiblePosition() is 0 and
 * getChildAt(position) is the view of the item at that position.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

public class HListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            syncChildren();
        }

        @Override
        public void onInvalidated() {
            syncChildren();
        }
    };

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinimumFlingVelocity;
    private final int mMaximumFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private boolean mIsBeingDragged;
    /** Children's widths plus the horizontal padding, as last laid out. */
    private int mContentWidth;

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        removeAllViewsInLayout();
        mScroller.abortAnimation();
        scrollTo(0, 0);
        syncChildren();
    }

    /** There is no selection in this list. */
    @Override
    public View getSelectedView() {
        return null;
    }

    /** There is no selection in this list: does nothing. */
    @Override
    public void setSelection(int position) {
    }

    /**
     * One child per adapter item, in order. The current children are handed back to the adapter
     * as convertView of the same position.
     */
    private void syncChildren() {
        int oldCount = getChildCount();
        View[] oldViews = new View[oldCount];
        for (int i = 0; i < oldCount; i++) {
            oldViews[i] = getChildAt(i);
        }
        removeAllViewsInLayout();

        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Ignores getItemViewType, unlike the library, which reuses a view only for an item of
            // its type.
            View child = mAdapter.getView(i, i < oldCount ? oldViews[i] : null, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Items take the width they ask for: the list scrolls
            int childWidthSpec = params.width >= 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            contentWidth += child.getMeasuredWidth();
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        mContentWidth = left + getPaddingRight();
        // Fewer or narrower items than before: stay within the content
        scrollTo(clampScrollX(getScrollX()), 0);
    }

    private int getMaxScrollX() {
        return Math.max(0, mContentWidth - getWidth());
    }

    private int clampScrollX(int x) {
        return Math.max(0, Math.min(x, getMaxScrollX()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev, true);
                mLastMotionX = ev.getX();
                // A touch during a fling takes the list over at once
                mIsBeingDragged = stopFling();
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!mIsBeingDragged && Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    startDrag(ev.getX());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                trackVelocity(ev, true);
                stopFling();
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                float x = ev.getX();
                if (!mIsBeingDragged && Math.abs(x - mLastMotionX) > mTouchSlop) {
                    startDrag(x);
                }
                if (mIsBeingDragged) {
                    int dx = (int) (mLastMotionX - x);
                    mLastMotionX = x;
                    scrollTo(clampScrollX(getScrollX() + dx), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (mIsBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(velocityX) > mMinimumFlingVelocity) {
                        fling(-velocityX);
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        mIsBeingDragged = true;
        mLastMotionX = x;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void fling(int velocityX) {
        mScroller.fling(getScrollX(), 0, velocityX, 0, 0, getMaxScrollX(), 0, 0);
        postInvalidateOnAnimation();
    }

    /**
     * Stops a fling where it is now (computeScrollOffset brings it up to date: frames may not have
     * been drawn since it started); true when it was still moving.
     */
    private boolean stopFling() {
        boolean moving = mScroller.computeScrollOffset() && mScroller.getCurrX() != mScroller.getFinalX();
        if (moving) {
            scrollTo(clampScrollX(mScroller.getCurrX()), 0);
        }
        mScroller.abortAnimation();
        return moving;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(clampScrollX(mScroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }
}
