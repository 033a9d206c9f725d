/*
 * Pans and pinch-zooms its first child by moving it with setX/setY and scaling it with
 * setScaleX/setScaleY. Movement is clamped to a range worked out from the child's and this view's
 * layout-param sizes, and the view can snap to pages taken from a LinearLayout inside that child.
 * Touch arrives through the GestureReceiver callbacks: handleEvent drags the child and ends in an
 * animated page snap or a fling, while onScale, onDoubleTap and onScaleEnd change zoom around a
 * focal point. One ATimer drives every animation under the task ids "scrolling" and "scale",
 * reading the paging, fling or scale scroller. layout must run once sizes are set, and listeners
 * get page changes, scroll positions and zoom results.
 */
package ru.syneren.utils.custom_views.zoom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.Scroller;

import java.util.HashSet;
import java.util.Set;

import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.utils.timer.ATimer;
import ru.syneren.utils.view_group.ViewGroupUtils;

import static ru.syneren.utils.custom_views.GestureReceiverConstants.DOUBLE_TAP_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.DOWN_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.LEFT_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.PINCH_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.RIGHT_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.TWO_POINTER_DOWN_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.TWO_POINTER_LEFT_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.TWO_POINTER_RIGHT_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.TWO_POINTER_UP_EVENT_RECEIVER;
import static ru.syneren.utils.custom_views.GestureReceiverConstants.UP_EVENT_RECEIVER;

/**
 * Only child 0 is positioned, scaled or measured, and most methods call getChildAt(0) directly, so
 * a child must be attached before layout or any gesture arrives.
 */
public class ZoomView extends FrameLayout implements GestureReceiver {

    private final static boolean DEBUG = false;
    private final static String TAG = "ZoomView";
    /**
     * Quintic ease-out: f(t) = (t-1)^5 + 1 gives f(0)=0, f(0.5)=0.96875 and f(1)=1, so page and
     * zoom animations cover most of their distance early and settle slowly.
     */
    private static final Interpolator PAGING_INTERPOLATOR = new Interpolator() {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    };
    private static final float FPS = 60;
    /**
     * Length in milliseconds of an animated page change.
     */
    private static final int DURATION = 500*1;
    /**
     * 1000 / 60 truncates to 16 ms between timer ticks.
     */
    private static final int UPDATE_DURATION = (int) (1000 / FPS);


    /**
     * Factor from ScreenUtils.getDp, multiplied into the release distance before it is compared
     * with MIN_DELTA_TO_PAGING.
     */
    private final float mDp;
    /**
     * Collects the moves of the current drag; it is cleared on ACTION_DOWN and read in pixels per
     * second on release.
     */
    private final VelocityTracker mVelocityTracker;
    /**
     * Fling scroller, started on release when paging does not apply.
     */
    private final OverScroller mScroller;
    /**
     * Drives animated page changes; the "scrolling" task reads it before mScroller, so it takes
     * priority.
     */
    private final Scroller mPagingScroller;
    private final Scroller mScaleScroller;
    private boolean mHorizontalScrollingEnabled = true;
    private boolean mVerticalScrollingEnabled = true;
    private boolean mZoomEnabled = false;
    private float mMaxScale = 2;
    /**
     * Child position captured on ACTION_DOWN; each move adds the total finger delta to it instead
     * of accumulating per-event steps.
     */
    private float mElStartX;
    private float mElStartY;
    /**
     * Clamp range for the child's x and y, recomputed by processMinMaxXY on layout and on every
     * scale change; at scale 1 the max values are 0.
     */
    private float mMinOffsetX;
    private float mMaxOffsetX;
    private float mMinOffsetY;
    private float mMaxOffsetY;
    /**
     * Pointer counts whose ACTION_MOVE events pan the content; starts as {1}, and receiveMask only
     * looks for 1 and 2.
     */
    private Set<Integer> mPointerNums = new HashSet<>();
    /**
     * Offset of page 0 along the scrolling axis: getOffset(page) starts from it and
     * getPageByOffset starts counting from its negation.
     */
    private int mZeroDot = 0;
    private OnPageChangeListener mPageChangeListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnScrollListener mOnScrollListener;
    private OnZoomListener mZoomListener;
    /**
     * Last page reported to mPageChangeListener or set by the non-animated setPage.
     */
    private int mPage = 0;
    private boolean mPagingEnabled = false;
    private final ATimer mTimer = new ATimer();
    /**
     * Release distance, after multiplying by mDp, at which a swipe is judged by the page under the
     * view plus the fling direction instead of returning to mPage.
     */
    private static final float MIN_DELTA_TO_PAGING = 80f;
    /**
     * Size of each page along the LinearLayout's orientation, from layout params; null until
     * processPageSizes finds a LinearLayout.
     */
    private int[] mPageSizes;
    /**
     * Bits returned by receiveMask: pinch and double tap follow setZoomEnabled, direction bits are
     * recomputed on each receiveMask call.
     */
    private int mReceiveMask;
    private float mScale = 1f;
    /**
     * Set by the first non-animated setScale and cleared on up/cancel or when the scale animation
     * stops; while set, drags don't pan and both axes accept offsets even if disabled.
     */
    private boolean mWasScaledByCurrentGesture = false;
    private int id = (int) (Math.random() * 100000);

    /**
     * Creates the three scrollers; both Scroller instances share the ease-out interpolator.
     */
    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One-finger drags pan by default.
        mPointerNums.add(1);
        mDp = ScreenUtils.getDp(getContext());
        mVelocityTracker = VelocityTracker.obtain();
        mScroller = new OverScroller(getContext());
        mPagingScroller = new Scroller(getContext(), PAGING_INTERPOLATOR);
        mScaleScroller = new Scroller(getContext(), PAGING_INTERPOLATOR);

    }

    /**
     * Delegates with no attributes.
     */
    public ZoomView(Context context) {
        this(context, null);
    }

    public void init() {
        init(0,0);
    }

    /**
     * Same as layout(minOffsetX, minOffsetY).
     */
    public void init(float minOffsetX, float minOffsetY) {
        layout(minOffsetX, minOffsetY);
    }

    public void layout() {
        layout(0,0);
    }

    /**
     * Must run after this view and its child have their layout params; bounds are computed before
     * page sizes and both read layout-param sizes, so call it again whenever those sizes change.
     */
    public void layout(float minOffsetX, float minOffsetY) {
        ViewGroupUtils.processFullSize(this);
        processMinMaxXY(minOffsetX, minOffsetY);
        processPageSizes();
    }

    /**
     * Offset of page 0, used by every page lookup and page alignment.
     */
    public void setZeroDot(int step) {
        mZeroDot = step;
    }

    /**
     * Returns true only if a fling was running; the scale animation is aborted only in that case.
     */
    public boolean cancelFling() {
        boolean mustCancelFling = !mScroller.isFinished();
        if (mustCancelFling) {
            mScroller.abortAnimation();
            mScaleScroller.abortAnimation();
        }
        return mustCancelFling;
    }

    /**
     * Aborting mScaleScroller also makes a still-scheduled "scale" task find it finished on its
     * next tick and stop.
     */
    public void clearState() {
        mTimer.stopTask("scrolling");
        cancelFling();
        mPagingScroller.abortAnimation();
        mScaleScroller.abortAnimation();
        // Non-animated return to scale 1 focused on the top-left corner; does nothing if zoom is
        // disabled or scale is already 1.
        setScale(1,0f,0f, false);
    }

    public void defaultState() {
        clearState();
        // Zero offsets are clamped into range and applied only on axes that setOffsetX/Y accept.
        setOffsetX(0);
        setOffsetY(0);
    }


    /**
     * Adds a pointer count that pans; setPointerNum instead replaces the whole set with one count.
     */
    public void addPointerNum(int pointerNum) {
        mPointerNums.add(pointerNum);
    }

    public void setPointerNum(int pointerNum) {
        mPointerNums.clear();
        mPointerNums.add(pointerNum);
    }

    public float getScale() {
        return mScale;
    }

    public boolean isZoomEnabled() {
        return mZoomEnabled;
    }

    /**
     * Reads layout-param sizes, so page children need explicit pixel sizes: MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) would be stored as negative page sizes. If no LinearLayout is found the
     * previous array is kept.
     */
    private void processPageSizes() {
        LinearLayout container = (LinearLayout) ViewGroupUtils.findView(getChildAt(0), LinearLayout.class);
        if (container != null) {
            mPageSizes = new int[container.getChildCount()];
            for (int i = 0; i < container.getChildCount(); i++) {
                ViewGroup.LayoutParams layoutParams = container.getChildAt(i).getLayoutParams();
                // Horizontal containers page by width, vertical ones by height.
                int childSize = container.getOrientation() == LinearLayout.HORIZONTAL
                        ? layoutParams.width
                        : layoutParams.height;
                mPageSizes[i] = childSize;
            }
        }
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.mPageChangeListener = onPageChangeListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void setOnZoomListener(OnZoomListener onScaleListener) {
        mZoomListener = onScaleListener;
    }

    public void setHorizontalScrollingEnabled(boolean horizontalScrollingEnabled) {
        this.mHorizontalScrollingEnabled = horizontalScrollingEnabled;
    }

    public void setVerticalScrollingEnabled(boolean verticalScrollingEnabled) {
        this.mVerticalScrollingEnabled = verticalScrollingEnabled;
    }

    /**
     * receiveMask reports pinch and double tap only while zoom is on; setScale also ignores all
     * calls while it is off.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        mZoomEnabled = zoomEnabled;
        if (zoomEnabled) {
            mReceiveMask |= PINCH_EVENT_RECEIVER;
            mReceiveMask |= DOUBLE_TAP_RECEIVER;
        } else {
            mReceiveMask &= ~PINCH_EVENT_RECEIVER;
            mReceiveMask &= ~DOUBLE_TAP_RECEIVER;
        }
    }

    public void setMaxScale(float maxScale) {
        this.mMaxScale = maxScale;
    }

    /**
     * The child's translated position in this view; it grows more negative as content scrolls
     * toward later pages.
     */
    public float getOffsetX() {
        return getChildAt(0).getX();
    }

    public float getOffsetY() {
        return getChildAt(0).getY();
    }

    /**
     * Animated change that cancels running scrolls, is not marked as by the user, and keeps
     * firePageChangedExternally true.
     */
    public void setPage(int page, boolean forcePage, boolean animate) {
        setPage(page, forcePage, animate, false);
    }

    /**
     * Defaults cancelCurrentScroll to true.
     */
    public void setPage(int page, boolean forcePage, boolean animate, boolean byUser) {
        setPage(page, forcePage, true, animate, byUser);
    }

    public void setPage(int page, boolean forcePage, boolean cancelCurrentScroll, boolean animate, boolean byUser) {
        setPage(page, forcePage, cancelCurrentScroll, animate, byUser, true);
    }

    /**
     * Ignored when page equals mPage unless forcePage. The animated path leaves mPage and the
     * listener alone until the "scrolling" task stops, whose onStop calls this again without
     * animation; the direct path moves the child at once, notifies, then records mPage.
     */
    public void setPage(int page, boolean forcePage, boolean cancelCurrentScroll, boolean animate, boolean byUser, boolean firePageChangedExternally) {
        if (page != mPage || forcePage) {
            if (animate) {
                // Without cancelCurrentScroll a running fling or page animation wins and the
                // request is dropped.
                if ((mScroller.isFinished() && mPagingScroller.isFinished()) || cancelCurrentScroll) {
                    mTimer.stopTask("scrolling");
                    cancelFling();
                    mPagingScroller.abortAnimation();
                    int startX = (int) getChildAt(0).getX();
                    int startY = (int) getChildAt(0).getY();
                    // With mZeroDot 0 and 1000-wide pages, page 2 gives -2000; starting from
                    // x=-300 that is a delta of -1700.
                    int targetOffset = getOffset(page);
                    // Both axes use the same target offset; a disabled axis gets a zero delta.
                    int dx = mHorizontalScrollingEnabled ? targetOffset - startX: 0;
                    int dy = mVerticalScrollingEnabled ? targetOffset - startY: 0;
                    mPagingScroller.startScroll(startX, startY, dx, dy, DURATION);
                    startAnimationTimer(byUser, firePageChangedExternally);
                }
            } else {
                int offset = getOffset(page);
                // Horizontal takes precedence when both axes are enabled.
                if (mHorizontalScrollingEnabled) {
                    setOffsetX(offset);
                } else if (mVerticalScrollingEnabled) {
                    setOffsetY(offset);
                }
                // The listener runs before mPage changes, so during the callback mPage still holds
                // the previous page.
                if (mPageChangeListener != null) {
                    mPageChangeListener.pageChanged(page, byUser);
                }
                mPage = page;
            }
        }
    }

    /**
     * Leading edge of the view in unscaled content coordinates: at scale 1, x=-1300 gives 1300;
     * when zoomed, the mMaxOffset term removes the overflow from center-pivot scaling before
     * dividing.
     */
    private float getOffset() {
        return mHorizontalScrollingEnabled  ? (-getChildAt(0).getX() + mMaxOffsetX) / mScale
                                            : (-getChildAt(0).getY() + mMaxOffsetY) / mScale;
    }

    /**
     * With paging, the page holding the leading edge; otherwise the page holding the view's
     * center.
     */
    public int getPage() {
        return mPagingEnabled ? getPageByUp() : getPageByCenter();
    }

    private int getSize() {
        return mHorizontalScrollingEnabled ? getWidth() : getHeight();
    }

    /**
     * With 1000-wide pages and mZeroDot 0, x=-1300 gives offset 1300 and page 1.
     */
    private int getPageByUp() {
        int offset = (int) getOffset();
        return getPageByOffset(offset);
    }

    /**
     * Shifted by half the view's width or height: x=-1600 in a 1000-wide view gives 2100 and page
     * 2.
     */
    private int getPageByCenter() {
        int offset = (int) getOffset();
        offset += getSize() / 2;
        return getPageByOffset(offset);
    }

    /**
     * Needs processPageSizes to have found a LinearLayout.
     */
    public int getPagesCount() {
        return mPageSizes.length;
    }

    /**
     * Walks cumulative sizes from -mZeroDot and returns the first page whose [start, start+size)
     * holds offset; with sizes [1000,1000,1000] and mZeroDot 0, 2100 gives 2 and anything at or
     * past 3000 falls through to the last index.
     */
    private int getPageByOffset(int offset) {
        int page = 0;
        int sumSize = -mZeroDot;
        // Without page sizes every offset maps to page 0.
        if (mPageSizes == null) {
            return page;
        }
        for (int pageSize : mPageSizes) {
            if (sumSize <= offset && offset < sumSize + pageSize) {
                return page;
            }
            sumSize += pageSize;
            page++;
        }
        return mPageSizes.length - 1;
    }

    /**
     * Ticks every 16 ms under id "scrolling" and stops itself once neither scroller advances;
     * positions go through setOffsetX/Y, so fling overscroll past the bounds is clamped away.
     */
    private void startAnimationTimer(final boolean byUser, final boolean firePageChangedExternally) {
        mTimer.addTask(0, UPDATE_DURATION, -1, "scrolling", new ATimer.OnTimerListener() {
            @Override
            public void onLoop(int loop) {
                if (mPagingScroller.computeScrollOffset()) {
                    int x = mPagingScroller.getCurrX();
                    int y = mPagingScroller.getCurrY();
                    setOffsetX(x);
                    setOffsetY(y);
                } else if (mScroller.computeScrollOffset()) {
                    int x = mScroller.getCurrX();
                    int y = mScroller.getCurrY();
                    setOffsetX(x);
                    setOffsetY(y);
                } else {
                    mTimer.stopTask(this);
                }
            }

            @Override
            public void onStop(boolean byId, boolean byListener) {
                // Only when paging is on, scale is 1 and the stop is reported as byListener is the
                // page committed: the non-animated setPage aligns exactly and calls pageChanged.
                if (mPagingEnabled && byListener && mScale == 1) {
                    setPage(getPage(), false, true, false, byUser, firePageChangedExternally);
                }
                // The zoom listener hears the final position after every stop of this task,
                // whatever stopped it.
                if (mZoomListener != null) {
                    mZoomListener.moved(mScale, getContentX(), getContentY());
                }
            }
        });
    }

    /**
     * Not marked as a user change.
     */
    public void setOffsetX(float x) {
        setOffsetX(x, false);
    }

    /**
     * Ignored on a disabled horizontal axis unless zoomed or scaled in the current gesture. The
     * value is clamped to [mMinOffsetX, mMaxOffsetX]; with range [-2001, 0], a request of 150
     * becomes 0.
     */
    public void setOffsetX(float x, boolean byUser) {
        if (mHorizontalScrollingEnabled || mScale != 1 || mWasScaledByCurrentGesture) {
            if (x < mMinOffsetX) {
                x = mMinOffsetX;
            }
            if (x > mMaxOffsetX) {
                x = mMaxOffsetX;
            }
            // An unchanged position skips the page check and the scroll callback.
            if (x  != getChildAt(0).getX()) {
                // While paging at scale 1, page changes come only from setPage. Here getPage runs
                // before setX, so it reflects the position before this move.
                if (!mPagingEnabled || mScale != 1) {
                    int page = getPage();
                    if (mPage != page && mPageChangeListener != null) {
                        mPageChangeListener.pageChanged(page, byUser);
                        mPage = page;
                    }
                }

                getChildAt(0).setX(x);
                if (mOnScrollListener != null) {
                    // Passes content position, zero minimums and range widths maxOffset -
                    // minOffset, e.g. 0 - (-2001) = 2001.
                    mOnScrollListener.scrolled(getContentX(), getContentY(), 0, 0, (int) (-mMinOffsetX + mMaxOffsetX), (int) (-mMinOffsetY + mMaxOffsetY));
                }
            }
        }
    }

    public void setOffsetY(float y) {
        setOffsetY(y, false);
    }

    /**
     * Vertical counterpart of setOffsetX; here page changes are reported whenever paging is off,
     * regardless of scale.
     */
    public void setOffsetY(float y, boolean byUser) {
        if (mVerticalScrollingEnabled || mScale != 1 || mWasScaledByCurrentGesture) {
            if (y < mMinOffsetY) {
                y = mMinOffsetY;
            }
            if (y > mMaxOffsetY) {
                y = mMaxOffsetY;
            }
            if (y != getChildAt(0).getY()) {
                if (!mPagingEnabled) {
                    int page = getPage();
                    if (mPage != page && mPageChangeListener != null) {
                        mPageChangeListener.pageChanged(page, byUser);
                        mPage = page;
                    }
                }

                getChildAt(0).setY(y);
                if (mOnScrollListener != null) {
                    mOnScrollListener.scrolled(getContentX(), getContentY(), 0, 0, (int) (-mMinOffsetX + mMaxOffsetX), (int) (-mMinOffsetY + mMaxOffsetY));
                }
            }
        }
    }

    public void setScale(float scale, float x, float y, boolean force) {
        setScale(scale, x, y, force, false);
    }

    /**
     * Scale is clamped to mMaxScale and then to at least 1, so a max below 1 still yields 1; force
     * reapplies an unchanged scale.
     */
    public void setScale(float scale, float x, float y, boolean force, boolean animate) {
        if (mZoomEnabled) {
            if(scale > mMaxScale) {
                scale = mMaxScale;
            }
            if (scale < 1) {
                scale = 1;
            }
            if (mScale != scale || force) {
                if (animate) {
                    // the scroller animates the scale multiplied by 1000 as its x position
                    int sX = (int) (1000 * mScale);
                    // Going from 1 to 2: sX=1000, sY=2000, then sY becomes the delta 1000;
                    // startScroll without a duration uses Scroller's default length.
                    int sY = (int) (1000 * scale);
                    sY -= sX;
                    mScaleScroller.startScroll(sX, 0, sY, 0);
                    startScaleAnimationTimer(x, y, force);
                } else {
                    // Set before moving so setOffsetX/Y accept offsets on disabled axes and
                    // handleEvent stops panning for the rest of the gesture.
                    mWasScaledByCurrentGesture = true;

                    float eventBiasX = x;
                    float eventBiasY = y;

                    float elementWidth = getChildAt(0).getLayoutParams().width;
                    float elementHeight = getChildAt(0).getLayoutParams().height;

                    float elementMiddleX = elementWidth / 2f;
                    float elementMiddleY = elementHeight / 2f;

                    // Keeps the content point under (x, y) fixed on screen. The child scales
                    // around its center, so its scaled left edge is at getX() - middle*(mScale-1),
                    // negated here. With width 1000, scale 1 to 2 and focus 200: point 200 becomes
                    // 400, new offset 500 - (400 - 200) = 300, leaving it at 300 - 500 + 400 =
                    // 200.
                    float eventInScrollX = elementMiddleX * (mScale - 1) - getChildAt(0).getX();
                    float eventInScaledX = eventInScrollX + eventBiasX;

                    float eventInContentZeroScaleX = eventInScaledX / mScale;
                    float eventInContentCurrentScaleX = eventInContentZeroScaleX * scale;

                    float eventInScrollNewScaleX = eventInContentCurrentScaleX - eventBiasX;
                    float newViewSokhranenie = elementMiddleX * (scale - 1);


                    float newOffsetX = newViewSokhranenie - eventInScrollNewScaleX;

                    // Same computation on the vertical axis.
                    float eventInScrollY = elementMiddleY * (mScale - 1) - getChildAt(0).getY();
                    float eventInScaledY = eventInScrollY + eventBiasY;

                    float eventInContentZeroScaleY = eventInScaledY / mScale;
                    float eventInContentCurrentScaleY = eventInContentZeroScaleY * scale;

                    float eventInScrollNewScaleY = eventInContentCurrentScaleY - eventBiasY;
                    float newViewSokhranenieY = elementMiddleY * (scale - 1);


                    float newOffsetY = newViewSokhranenieY - eventInScrollNewScaleY;

                    getChildAt(0).setScaleX(scale);
                    getChildAt(0).setScaleY(scale);
                    // Bounds must reflect the new scale before the offsets are clamped; passing 0,
                    // 0 also drops any extra range given to layout.
                    mScale = scale;
                    processMinMaxXY(0, 0);
                    setOffsetX(newOffsetX);
                    setOffsetY(newOffsetY);
                }
            }
        }
    }

    /**
     * Each tick turns the scroller's x back into a scale (1500 gives 1.5) and applies it
     * non-animated with the original focal point and force. On stop, onScaleEnd may snap back or
     * realign pages, and the gesture flag is cleared.
     */
    private void startScaleAnimationTimer(final float eventX, final float eventY, final boolean force) {
        mTimer.addTask(0, UPDATE_DURATION, -1, "scale", new ATimer.OnTimerListener() {
            @Override
            public void onLoop(int loop) {
                if (mScaleScroller.computeScrollOffset()) {
                    int x = mScaleScroller.getCurrX();
                    float scale = x / 1000f;
                    setScale(scale, eventX, eventY, force);
                } else {
                    mTimer.stopTask(this);
                }
            }

            @Override
            public void onStop(boolean byId, boolean byListener) {
                onScaleEnd();
                mWasScaledByCurrentGesture = false;
            }
        });
    }

    @Override
    public void onSingleTap(MotionEvent event) {
        // Maps the tap to a page along the active axis from the child's position and the tap
        // coordinate, using the same page walk as getPage, and reports it as the position with
        // null parent and view and id 0.
        if (mOnItemClickListener != null) {
            if (mHorizontalScrollingEnabled) {
                mOnItemClickListener.onItemClick(null, null, getPageByOffset(-mZeroDot - (int) getChildAt(0).getX() + (int) event.getX()), 0);
            } else if (mVerticalScrollingEnabled) {
                mOnItemClickListener.onItemClick(null, null,
                        getPageByOffset(-mZeroDot - (int) getChildAt(0).getY() + (int) event.getY()), 0);
            }
        }
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
        // Toggles between scale 1 and mMaxScale around the tap point.
        toMaxZoomLevelIfCan(event);
    }

    @Override
    public boolean onScale(float x, float y, float scaleFactor) {
        // Multiplies the current scale by the pinch factor around the focal point; setScale clamps
        // the result.
        setScale(mScale * scaleFactor, x, y, false);
        return true;
    }

    /**
     * Content coordinate at the view's left edge: at scale 2, width 1000 and x=-501 it is
     * (501+500)/2 = 500.
     */
    public int getContentX() {
        return (int) ((-getChildAt(0).getX() + mMaxOffsetX)/ mScale);
    }

    public int getContentY() {
        return (int) ((-getChildAt(0).getY() + mMaxOffsetY)/ mScale);
    }

    @Override
    public void onScaleEnd() {
        // Below 1.2 an animated return to 1 starts; mScale is still above 1 at that moment, so
        // page alignment waits until that animation stops and calls onScaleEnd again at scale 1.
        if (mScale < 1.2f) {
            setScale(1, 0,0, false, true);
        }
        if (mScale == 1 && mPagingEnabled) {
            int page = getPage();
            // Distance from the leading-edge page's aligned position: with 1000-wide pages and
            // view, x=-1300 gives 300, so 500 - 300 = 200 stays on page 1; x=-1600 gives 600 and
            // -100, advancing to page 2.
            float pagePos = getOffset(page) - (mHorizontalScrollingEnabled ? getChildAt(0).getX() : getChildAt(0).getY());
            float widthOrHeight = mHorizontalScrollingEnabled ? getLayoutParams().width : getLayoutParams().height;
            float halfWH = widthOrHeight / 2f;
            float middlePagePos = halfWH - pagePos;
            if (! (middlePagePos > 0)) {
                page ++;
            }
            // Forced animated snap, not marked as by the user.
            setPage(page, true, true);
        }
        if (mZoomListener != null) {
            mZoomListener.zoomEnded(mScale, getContentX(), getContentY());
        }
    }

    public void toMaxZoomLevelIfCan(MotionEvent event) {
        if (getScale() == 1) {
            setScale(mMaxScale, event.getX(), event.getY(), false, true);
        } else {
            setScale(1, event.getX(), event.getY(), false, true);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean handleEvent(float startX, float startY, float previousX, float previousY, long timeDelta, boolean horDirection, MotionEvent event) {
        // On down, remember the child's start and stop every scroller and timer task so the finger
        // takes over at once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mElStartX = getChildAt(0).getX();
            mElStartY = getChildAt(0).getY();
            mTimer.stopTask("scrolling");
            cancelFling();
            mPagingScroller.abortAnimation();
            mScaleScroller.abortAnimation();
            mVelocityTracker.clear();
            mTimer.stopAllTasks();
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only configured pointer counts pan, and not once this gesture has scaled.
            if (mPointerNums.contains(event.getPointerCount())) {
                if (! mWasScaledByCurrentGesture) {
                    // Deltas come from the gesture start, not the previous event, so clamping at a
                    // bound never accumulates error.
                    float allXDelta = event.getX() - startX;
                    float allYDelta = event.getY() - startY;
                    float elX = mElStartX + allXDelta;
                    float elY = mElStartY + allYDelta;
                    setOffsetX(elX, true);
                    setOffsetY(elY, true);
                    mVelocityTracker.addMovement(event);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (! mWasScaledByCurrentGesture) {

                // Distance along the main axis only; horizontal wins when both axes are enabled.
                float distanceInPx = mHorizontalScrollingEnabled ? event.getX() - startX : event.getY() - startY;
                float distanceInDp = Math.abs(distanceInPx) * mDp;

                mVelocityTracker.addMovement(event);
                // Velocity in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000);
                if (mPagingEnabled && mScale == 1) {
                    int pageFor;
                    // On page 0 with 1000-wide pages, a long enough drag left to x=-300 gives
                    // getPage 0, and the negative velocity turns it into 1; a short drag returns
                    // to mPage.
                    if (distanceInDp >= MIN_DELTA_TO_PAGING) {
                        pageFor = getPage();
                        float velocity = mHorizontalScrollingEnabled ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity();
                        // Negative velocity means the finger moved left or up, toward later pages;
                        // a drag back already lands on the earlier page through getPage.
                        if (velocity < 0) {
                            pageFor++;
                        }
                    } else {
                        pageFor = mPage;
                    }
                    // Forced, cancels running scrolls, animated and marked as by the user.
                    setPage(pageFor, true, true, true, true);
                } else {
                    int flingStartX = (int) getChildAt(0).getX();
                    int flingStartY = (int) getChildAt(0).getY();
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    int minX = (int) mMinOffsetX;
                    int maxX = (int) mMaxOffsetX;
                    int minY = (int) mMinOffsetY;
                    int maxY = (int) mMaxOffsetY;
                    // Overscroll allowance of half the child's size on each axis; the timer's
                    // setOffsetX/Y clamp those positions back into range.
                    int overScrollX = (int) (getChildAt(0).getLayoutParams().width / 2f);
                    int overScrollY = (int) (getChildAt(0).getLayoutParams().height / 2f);
                    mScroller.fling(flingStartX, flingStartY, velocityX, velocityY, minX, maxX, minY, maxY, overScrollX, overScrollY);
                    startAnimationTimer(true, true);
                }
            }
            // Cleared on every up or cancel so the next gesture can pan again.
            mWasScaledByCurrentGesture = false;
        }
        return true;
    }

    /**
     * Child offset that aligns page with the leading edge: mZeroDot minus the sizes of earlier
     * pages. The loop stops at the array end, so pages past the last map to the end of the last
     * page; needs mPageSizes set.
     */
    private int getOffset(int page) {
        int offset = mZeroDot;
        for (int i = 0; i < page && i < mPageSizes.length; i ++) {
            offset -= mPageSizes[i];
        }
        return offset;
    }

    // Direction flags for one and two pointers are set while the content can still move that way
    @Override
    public int receiveMask() {
        // Without a child the mask is returned as it stands.
        if (getChildCount() == 0) {
            return mReceiveMask;
        }
        // Zooming enables both axes. A rightward drag raises x, so the right bit is kept while x
        // is below its max and the left bit while x is above its min.
        if (mHorizontalScrollingEnabled || mScale != 1) {
            if (getChildAt(0).getX() < mMaxOffsetX) {
                mReceiveMask |= mPointerNums.contains(1) ? RIGHT_EVENT_RECEIVER : 0;
                mReceiveMask |= mPointerNums.contains(2) ? TWO_POINTER_RIGHT_EVENT_RECEIVER : 0;
            } else {
                mReceiveMask &= ~RIGHT_EVENT_RECEIVER;
                mReceiveMask &= ~TWO_POINTER_RIGHT_EVENT_RECEIVER;
            }
            if (getChildAt(0).getX() > mMinOffsetX) {
                mReceiveMask |= mPointerNums.contains(1) ? LEFT_EVENT_RECEIVER : 0;
                mReceiveMask |= mPointerNums.contains(2) ? TWO_POINTER_LEFT_EVENT_RECEIVER : 0;
            } else {
                mReceiveMask &= ~LEFT_EVENT_RECEIVER;
                mReceiveMask &= ~TWO_POINTER_LEFT_EVENT_RECEIVER;
            }
        } else {
            mReceiveMask &= ~ (LEFT_EVENT_RECEIVER | RIGHT_EVENT_RECEIVER | TWO_POINTER_RIGHT_EVENT_RECEIVER | TWO_POINTER_LEFT_EVENT_RECEIVER);
        }
        if (mVerticalScrollingEnabled || mScale != 1) {
            if (getChildAt(0).getY() < mMaxOffsetY) {
                mReceiveMask |= mPointerNums.contains(1) ? DOWN_EVENT_RECEIVER : 0;
                mReceiveMask |= mPointerNums.contains(2) ? TWO_POINTER_DOWN_EVENT_RECEIVER : 0;
            } else {
                mReceiveMask &= ~DOWN_EVENT_RECEIVER;
                mReceiveMask &= ~TWO_POINTER_DOWN_EVENT_RECEIVER;
            }
            if (getChildAt(0).getY() > mMinOffsetY) {
                mReceiveMask |= mPointerNums.contains(1) ? UP_EVENT_RECEIVER : 0;
                mReceiveMask |= mPointerNums.contains(2) ? TWO_POINTER_UP_EVENT_RECEIVER : 0;
            } else {
                mReceiveMask &= ~UP_EVENT_RECEIVER;
                mReceiveMask &= ~TWO_POINTER_UP_EVENT_RECEIVER;
            }
        } else {
            mReceiveMask &= ~ (UP_EVENT_RECEIVER | DOWN_EVENT_RECEIVER | TWO_POINTER_DOWN_EVENT_RECEIVER | TWO_POINTER_UP_EVENT_RECEIVER);
        }
        return mReceiveMask;
    }

    /**
     * Uses layout-param sizes. A 3000-wide child in a 1000-wide view at scale 1 gets x in [-2001,
     * 0]; a 1000-wide child at scale 2 overflows 500 per side, giving [-501, 500]. A minOffset
     * argument only matters when it reaches further than the content does.
     */
    private void processMinMaxXY(float minOffsetX, float minOffsetY) {
        if (getChildAt(0) != null) {

            ViewGroup.LayoutParams parentLp = getLayoutParams();
            ViewGroup.LayoutParams childLp = getChildAt(0).getLayoutParams();

            float elementW = childLp.width;
            float elementH = childLp.height;

            float parentW = parentLp.width;
            float parentH = parentLp.height;

            // Overflow on each side of the center-pivot scaled child.
            float maxX = ((elementW * mScale) - elementW) / 2;
            float maxY = ((elementH * mScale) - elementH) / 2;

            mMinOffsetX = Math.min(-(elementW - parentW + maxX), -minOffsetX) - 1;
            mMinOffsetY = Math.min(-(elementH - parentH + maxY), -minOffsetY) - 1;
            mMaxOffsetX = maxX;
            mMaxOffsetY = maxY;
        }
    }

    /**
     * Returns null without a child; otherwise a new event from obtain, for the caller to recycle,
     * located in unscaled child coordinates: at scale 2 and x=-501, a tap at 100 maps to
     * (100+501+500)/2 = 550.5.
     */
    public MotionEvent getEventInContentCoordinates(MotionEvent event) {
        if (getChildAt(0) == null) {
            return null;
        } else {
            MotionEvent event2 = MotionEvent.obtain(event);
            float x = event2.getX() - getChildAt(0).getX() + mMaxOffsetX;
            x = x / mScale;
            float y = event2.getY() - getChildAt(0).getY() + mMaxOffsetY;
            y = y / mScale;
            event2.setLocation(x,y);
            return event2;
        }
    }

    /**
     * Called after every applied offset with content position, zero minimums and range widths.
     */
    public interface OnScrollListener {
        void scrolled(int x, int y, int minX, int minY, int maxX, int maxY);
    }

    /**
     * zoomEnded comes from onScaleEnd; moved comes whenever the "scrolling" task stops.
     */
    public interface OnZoomListener {
        void zoomEnded(float scale, int x, int y);
        void moved(float scale, int x, int y);
    }

    /**
     * byUser is true for drag moves and for release snaps.
     */
    public interface OnPageChangeListener {
        void pageChanged(int page, boolean byUser);
    }

}
