/*
 * Routes each touch gesture to one GestureReceiver chosen through the IssueView, which
 * setIssueView must supply before events arrive. On ACTION_DOWN processEvent resets tracking,
 * hides the menu or hands the gesture to the footer menu, or declines it. Once the first pointer
 * moves past the noise threshold, it builds a direction mask from movement and pointer count, asks
 * the IssueView for a receiver, and then streams every event to it through handleEvent. Each
 * change of receiver sends the old one an ACTION_CANCEL copy. A GestureDetector and a
 * ScaleGestureDetector deliver taps and pinch zoom alongside this routing.
 */
package ru.syneren.viewer.gesture_detector;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ru.syneren.utils.custom_views.GestureReceiver;
import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.custom_views.zoom_view.ZoomView;
import ru.syneren.utils.screen.ScreenUtils;
import ru.syneren.utils.storage.FN;
import ru.syneren.utils.storage.SavedInfo;
import ru.syneren.viewer.article.ArticleView;
import ru.syneren.viewer.issue.IssueView;
import ru.syneren.viewer.menu.MenuPager;
import ru.syneren.viewer.menu.MenuView;
import ru.syneren.viewer.overlay.container.ContainerView;

/**
 * Задачи:
 * 1. Определение, к какому вьюху пришло специфическое движение
 * 2. Сделать это только один раз на движение (направление - проверяется один раз,
 * после первого движения)
 * 3. После этого - передать всю кучу событий в нужный вьюх (то есть - само перетаскивание)
 */
public class GestureDetectorView extends View {

    private static final String TAG = "GestureDetectorView";
    /**
     * The edge band along an axis is size / 12 plus mMaxNoise pixels; see isCorner.
     */
    private static final int CORNER_PART = 12; // доля размера вьюхи, считающаяся краем
    /**
     * In dp; the constructor scales it by ScreenUtils.getDp into mMaxNoise.
     */
    private static final int MAX_NOISE = 10;

    /**
     * Milliseconds a single tap waits so that a second tap can cancel it.
     */
    private static final int DOUBLE_TAP_DELAY = 500;
    private final Handler mSingleTapHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recently scheduled single tap; onDoubleTap cancels it.
     */
    private SingleTapRunnableImpl mSingleTapRunnable;
    private ScaleGestureDetector mScaleGestureDetector;
    private float mMaxNoise;
    /**
     * Copy of the ACTION_DOWN event, replayed to the receiver once the direction is fixed so it
     * sees where the gesture started.
     */
    private MotionEvent mDownEvent;
    /**
     * True until the direction of the current gesture is decided; it is also set again when more
     * pointers go down.
     */
    private boolean mFirstMove = true;

    private float startX;
    private float startY;
    private float previousX;
    private float previousY;
    private long previousTime;
    private int mCurrentMask = 0;
    /**
     * Per-pointer flag, true when horizontal movement outweighs vertical. It starts with two
     * entries, so index 0 can be read before the first move rebuilds the array.
     */
    private boolean[] mIsHorDirection = new boolean[]{true, true};
    private IssueView mIssueView;
    private GestureReceiver mReceiver;
    private GestureDetector mDetector;
    /**
     * Copy of the latest event; the scale listener uses its primary pointer as the zoom focus.
     */
    private MotionEvent mLastEvent;
    private long timeDelta;
    /**
     * Pointer count of the previous event; any change cancels and clears the receiver.
     */
    private int mCurrentPointerCount = 1;
    /**
     * Once set, direction classification and pinch takeover are skipped until the next
     * ACTION_DOWN.
     */
    private boolean mIsTwoPointerEventReceived = false;

    public GestureDetectorView(Context context) {
        this(context, null);
    }

    public GestureDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxNoise = MAX_NOISE * ScreenUtils.getDp(getContext());
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Drops the single tap queued by the first tap, so only the double tap is
                        // delivered.
                        if (mSingleTapRunnable != null) {
                            mSingleTapRunnable.cancel();
                        }
                        GestureReceiver receiver = mIssueView.getReceiver(GestureReceiverConstants.DOUBLE_TAP_RECEIVER, e);
                        if (receiver != null) {
                            receiver.onDoubleTap(e);
                        }
                        return receiver != null;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        // When a double-tap receiver exists at this point, the single tap is
                        // delayed by DOUBLE_TAP_DELAY; otherwise it fires at once.
                        GestureReceiver doubleTapReceiver = mIssueView.getReceiver(GestureReceiverConstants.DOUBLE_TAP_RECEIVER, e);
                        GestureReceiver receiver = mIssueView.getReceiver(GestureReceiverConstants.SINGLE_TAP_RECEIVER, e);
                        mSingleTapRunnable = new SingleTapRunnableImpl(receiver, e);
                        if (doubleTapReceiver != null) {
                            mSingleTapHandler.postDelayed(mSingleTapRunnable, DOUBLE_TAP_DELAY);
                        } else {
                            mSingleTapRunnable.run();
                        }
                        return receiver != null;
                    }
                });

                mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                        ArticleView articleView = mIssueView.getCurrentArticleView();
                        mCurrentMask = GestureReceiverConstants.PINCH_EVENT_RECEIVER;
                        // Pinch goes only to the current article's zoom view, only after the
                        // direction has been classified, and only once per gesture.
                        if (!mIsTwoPointerEventReceived && articleView != null && articleView.getZoomView() != null
                                && !mFirstMove && GestureReceiverConstants.isReceiver(articleView.getZoomView(), mCurrentMask)) {
                            updateReceiver(articleView.getZoomView(), mLastEvent);
                            mIsTwoPointerEventReceived = true;
                            return mReceiver != null;
                        }
                        return false;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                        // Zoom is centred on the last event's primary pointer, not on the
                        // detector's focus point.
                        return mReceiver != null && mReceiver.onScale(mLastEvent.getX(), mLastEvent.getY(), mScaleGestureDetector.getScaleFactor());
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                        if (mReceiver != null) {
                            mReceiver.onScaleEnd();
                        }
                    }
                });
            }
        });
    }

    public void setIssueView(IssueView issueView) {
        mIssueView = issueView;
    }

    public boolean processByDetectors(MotionEvent event) {
        mDetector.onTouchEvent(event);
        // The scale detector sees only events with exactly two pointers.
        if (event.getPointerCount() == 2) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return processEvent(event, false);
    }

    public boolean processEvent(MotionEvent event, boolean byWebView) {
        // When a second finger lands, for example, mFirstMove is set so the direction is
        // classified again for two pointers, and the old receiver is cancelled. A MenuPager keeps
        // the gesture through changes in pointer count.
        if (event.getPointerCount() != mCurrentPointerCount && !(mReceiver instanceof MenuPager)) {
            if (event.getPointerCount() > mCurrentPointerCount) {
                mFirstMove = true;
            }
            updateReceiver(null, event);
            mCurrentPointerCount = event.getPointerCount();
        }

        if (mLastEvent != null) {
            // The previous copy is released before it is replaced.
            mLastEvent.recycle();
        }
        mLastEvent = MotionEvent.obtain(event);
        // The detectors see every event, including an ACTION_DOWN that is declined below.
        processByDetectors(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a fling left over from the previous gesture.
            if (mReceiver instanceof ZoomView) {
                ((ZoomView) mReceiver).cancelFling();
            }
            if (mReceiver instanceof ContainerView) {
                ((ContainerView) mReceiver).getZoomView().cancelFling();
            }
            GestureReceiver nonReceiver = mIssueView.getReceiver(GestureReceiverConstants.NON_RECEIVER, event);
            // A touch over a NON_RECEIVER is declined unless it lies in an edge band and that
            // receiver's mask has a cycle flag for the axis.
            if (nonReceiver != null && !needUseCorner(nonReceiver, true, true, event)) {
                return false;
            }
            ScreenUtils.hideStatusBar((Activity) getContext());
            mReceiver = null;
            mIsTwoPointerEventReceived = false;
            mCurrentPointerCount = 1;
            startX = event.getX();
            startY = event.getY();
            previousX = startX;
            previousY = startY;
            previousTime = event.getEventTime();
            if (mDownEvent != null) {
                mDownEvent.recycle();
            }
            mDownEvent = MotionEvent.obtain(event);
            mFirstMove = true;
            int menuState = mIssueView.getMenuState();
            boolean doFix = true;
            // With the footer shown, the menu controller owns the gesture at once, and direction
            // classification is skipped.
            if (menuState == MenuView.MENU_FOOTER_SHOWED) {
                GestureReceiver menuReceiver = mIssueView.getMenuController();
                updateReceiver(menuReceiver, event);
                mFirstMove = false;
                mIsTwoPointerEventReceived = true;
                doFix = false;
            }
            if (menuState == MenuView.MENU_BODY_SHOWED) {
                // The tracking state has already been reset above, but the whole gesture is
                // declined.
                return false;
            }

            if (doFix) {
                // Every other new touch hides the menu.
                mIssueView.getMenuController().setPage(MenuView.MENU_HIDDEN, true, false);
            }
        }

        timeDelta = event.getEventTime() - previousTime;
        if (mFirstMove && !mIsTwoPointerEventReceived) {
            // Every pointer's offset is measured from the first pointer's down position.
            float[] dX = new float[event.getPointerCount()];
            float[] dY = new float[event.getPointerCount()];
            mIsHorDirection = new boolean[event.getPointerCount()];
            for (int i = 0; i < event.getPointerCount();i++) {
                dX[i] = event.getX(i) - startX;
                dY[i] = event.getY(i) - startY;
                mIsHorDirection[i] = Math.abs(dX[i]) > Math.abs(dY[i]);
            }

            // Определяем направление движения, когда смещение превысило шум
            if (event.getAction() == MotionEvent.ACTION_MOVE &&
                    ((Math.abs(dX[0]) > mMaxNoise) || (Math.abs(dY[0]) > mMaxNoise))) {
                // Example: with mMaxNoise 20, dX 25 and dY -8 give a horizontal move with positive
                // dX, so RIGHT_EVENT_RECEIVER is chosen.
                if (mCurrentPointerCount == 1) {
                    mCurrentMask = mIsHorDirection[0]
                            ? (dX[0] > 0 ? GestureReceiverConstants.RIGHT_EVENT_RECEIVER : GestureReceiverConstants.LEFT_EVENT_RECEIVER)
                            : (dY[0] > 0 ? GestureReceiverConstants.DOWN_EVENT_RECEIVER : GestureReceiverConstants.UP_EVENT_RECEIVER);
                    GestureReceiver receiver = mIssueView.getReceiver(mCurrentMask, event);
                    // Near the edge on the movement axis, a receiver that cycles on that axis is
                    // replaced by the pager receiver for the same mask.
                    if (needUseCorner(receiver, mIsHorDirection[0], !mIsHorDirection[0], event)) {
                        receiver = mIssueView.getPagerReceiver(mCurrentMask);
                    }
                    updateReceiver(receiver, event);
                }
                if (mCurrentPointerCount == 2 && !mIsTwoPointerEventReceived) {
                    if (!byWebView) {
                        // The direction comes from pointer 0; events from the web view instead ask
                        // for all four two-pointer directions.
                        mCurrentMask = mIsHorDirection[0]
                                ? (dX[0] > 0 ? GestureReceiverConstants.TWO_POINTER_RIGHT_EVENT_RECEIVER : GestureReceiverConstants.TWO_POINTER_LEFT_EVENT_RECEIVER)
                                : (dY[0] > 0 ? GestureReceiverConstants.TWO_POINTER_DOWN_EVENT_RECEIVER : GestureReceiverConstants.TWO_POINTER_UP_EVENT_RECEIVER);
                    } else {
                        mCurrentMask = GestureReceiverConstants.TWO_POINTER_RIGHT_EVENT_RECEIVER
                                | GestureReceiverConstants.TWO_POINTER_LEFT_EVENT_RECEIVER
                                | GestureReceiverConstants.TWO_POINTER_DOWN_EVENT_RECEIVER
                                | GestureReceiverConstants.TWO_POINTER_UP_EVENT_RECEIVER;
                    }
                    GestureReceiver receiver = mIssueView.getMenuController();
                    // The menu takes the gesture only when the two pointers disagree on the axis,
                    // such as one horizontal and one vertical.
                    if (GestureReceiverConstants.isReceiver(receiver, mCurrentMask) && mIsHorDirection[0] != mIsHorDirection[1]) {
                        updateReceiver(receiver, event);
                        // Once the menu takes the gesture, the hint flag is stored if it is not
                        // set yet.
                        SavedInfo.putIfNull(FN.HINT_ALREADY_SHOWED, true);
                        mIsTwoPointerEventReceived = true;
                    }
                }

                if (mReceiver != null) {
                    // The saved down event is replayed so the new receiver starts from the
                    // beginning of the gesture.
                    mReceiver.handleEvent(startX, startY, previousX, previousY, timeDelta, mIsHorDirection[0], mDownEvent);
                }
                // Classification runs once per gesture until mFirstMove is set again.
                mFirstMove = false;
            }
        }

        if (mReceiver != null) {
            // previousX, previousY and timeDelta still describe the prior event here.
            mReceiver.handleEvent(startX, startY, previousX, previousY, timeDelta, mIsHorDirection[0], event);
        }
        // Updated only after dispatch, so handleEvent always sees the previous event's values.
        previousTime = event.getEventTime();
        previousX = event.getX();
        previousY = event.getY();
        return true;
    }

    private void updateReceiver(GestureReceiver newReceiver, MotionEvent event) {
        if (mReceiver != null) {
            // The cancel copy carries the current event's coordinates.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mReceiver.handleEvent(startX, startY, previousX, previousY, timeDelta, mIsHorDirection[0], cancel);
        }
        mReceiver = newReceiver;
    }

    /**
     * Example: value 1200, coord 90, mMaxNoise 20 give a band of 100 + 20 = 120; the nearer edge
     * is min(90, 1110) = 90, and 90 < 120, so the point is in the edge band.
     */
    private boolean isCorner(int value, int coord) {
        int opposite = Math.abs(value - coord);
        int cutValue = value / CORNER_PART;
        int usefulCornerValue = cutValue + (int) mMaxNoise;
        int smallerVal = Math.min(coord, opposite);
        return smallerVal < usefulCornerValue;
    }

    private boolean isCornerHor(MotionEvent ev) {
        int w = getWidth();
        return isCorner(w, (int) ev.getX());
    }

    private boolean isCornerVer(MotionEvent ev) {
        int h = getHeight();
        return isCorner(h, (int) ev.getY());
    }

    /**
     * A null receiver gives mask 0, so the result is false. True needs the touch inside the edge
     * band on a requested axis and a cycle flag for that axis.
     */
    private boolean needUseCorner(GestureReceiver receiver, boolean isHor, boolean isVer, MotionEvent event) {
        int receiverMask = receiver != null ? receiver.receiveMask() : 0;
        boolean isCornerHor = isHor && isCornerHor(event);
        boolean isCornerVer = isVer && isCornerVer(event);
        boolean isCorner = isCornerHor || isCornerVer;
        if (isCorner) {
            if (isHor) {
                int maskAndGesture = (receiverMask & (GestureReceiverConstants.RIGHT_CYCLE_RECEIVER | GestureReceiverConstants.LEFT_CYCLE_RECEIVER));
                if (maskAndGesture != 0) {
                    return true;
                }
            }
            if (isVer) {
                int maskAndGesture = (receiverMask & (GestureReceiverConstants.DOWN_CYCLE_RECEIVER | GestureReceiverConstants.UP_CYCLE_RECEIVER));
                if (maskAndGesture != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delivers a single tap, possibly after a delay; the cancelled flag stops delivery after a
     * double tap.
     */
    private class SingleTapRunnableImpl implements Runnable {
        private final GestureReceiver mReceiver;
        private final MotionEvent mEvent;
        private boolean mIsCancelled = false;

        public SingleTapRunnableImpl(GestureReceiver receiver, MotionEvent e) {
            mReceiver = receiver;
            // An owned copy: the framework recycles the event after dispatch, before a delayed
            // run reads it.
            mEvent = MotionEvent.obtain(e);
        }

        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        public void run() {
            if (!mIsCancelled) {
                if (mReceiver != null) {
                    if (mReceiver instanceof MenuPager) {
                        // A tap handled by a MenuPager first cancels and clears the current
                        // receiver, using the stored down event.
                        updateReceiver(null, mDownEvent); // текущий получатель получает ACTION_CANCEL и сбрасывается
                    }
                    mReceiver.onSingleTap(mEvent);
                }
            }
        }
    }
}
