/*
 * Sorts a view's touch stream into the gesture kinds of Masks and forwards only those a receiver
 * registered for. The framework tap detector sees each event first, then DOWN records the start
 * point. The first MOVE that strays past a noise threshold is classified by direction for one
 * finger, or by axis agreement for two, and checked against mReceiveMask. An accepted gesture
 * streams to GestureReceiver.processEvent, or to the scale detector for a pinch, while a refused
 * one returns false until the gesture ends. Single taps are posted with a delay that a confirmed
 * double tap cancels.
 */
package io.adev.derectedviews.detector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import static io.adev.derectedviews.detector.Masks.DOUBLE_TAP_RECEIVER;
import static io.adev.derectedviews.detector.Masks.DOWN_EVENT_RECEIVER;
import static io.adev.derectedviews.detector.Masks.LEFT_EVENT_RECEIVER;
import static io.adev.derectedviews.detector.Masks.PINCH_EVENT_RECEIVER;
import static io.adev.derectedviews.detector.Masks.RIGHT_EVENT_RECEIVER;
import static io.adev.derectedviews.detector.Masks.SINGLE_TAP_RECEIVER;
import static io.adev.derectedviews.detector.Masks.UP_EVENT_RECEIVER;
import static io.adev.derectedviews.detector.Masks.getMaskString;
import static io.adev.derectedviews.detector.Masks.haveMask;

/**
 * Common class for gestures detection.
 */

public class DirectionGestureDetector {
    private static final boolean DEBUG = false;
    private static final String TAG = "DirGestureDetector";
    /**
     * These are thresholds in dp, scaled to pixels in the constructor; at a density of 3, noise is
     * 30 px and the double-tap spread is 60 px.
     */
    private static final int MAX_NOISE_INT = 10;
    private static final int MAX_DOUBLE_TAP_DELTA_INT = 20;
    /**
     * Milliseconds a single tap waits when double taps are also wanted, giving a second tap time
     * to cancel it.
     */
    private static final int DOUBLE_TAP_DELAY = 500;

    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    private final float mMaxNoise;
    private final float mMaxDoubleTapDelta;
    private final GestureReceiver mReceiver;
    @Masks.Mask
    private int mReceiveMask = 0;

    @NonNull
    private final SingleTapRunnableImpl mSingleTapRunnable = new SingleTapRunnableImpl();
    @NonNull
    private final Handler mSingleTapHandler = new Handler(Looper.getMainLooper());

    private MotionEvent mUpEvent;
    private GestureDetector mTapDetector;
    private ScaleGestureDetector mScaleDetector;

    private volatile boolean mIsDownReceived = false;
    private volatile boolean mIsUpReceived = false;
    private int mCurrentPointerCount = 1;
    private boolean mDirectionUndefined;
    private boolean mCanReceive;
    private volatile boolean mIsScaleReceiver = false;

    private float mStartX;
    private float mStartY;
    private float mPreviousX;
    private float mPreviousY;

    private MotionEvent mCurrentEvent;

    /**
     * The framework detectors are created in a runnable posted to the main looper, since
     * GestureDetector needs a looper on its creating thread; onTouchEvent uses them, so events are
     * expected only after that runnable has run.
     */
    public DirectionGestureDetector(GestureReceiver receiver, final Context context) {
        float pf = getDp(context);
        this.mMaxNoise = pf * MAX_NOISE_INT;
        this.mMaxDoubleTapDelta = pf * MAX_DOUBLE_TAP_DELTA_INT;
        mReceiver = receiver;
        MAIN_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                initDetectors(context);
            }
        });
    }

    /**
     * Flags are OR-ed in, so registering twice changes nothing; adding 1 then 2 gives 3, and
     * removing 2 again leaves 1.
     */
    public void addReceivingEvent(@Masks.Mask int receivingEvent) {
        this.mReceiveMask |= receivingEvent;
    }

    public void removeReceiveingEvent(@Masks.Mask int receivingEvent) {
        this.mReceiveMask &= ~receivingEvent;
    }

    public void clearReceivingEvents() {
        this.mReceiveMask = 0;
    }

    private float getDp(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
    }

    /**
     * Both axis gaps between the second tap's down and the first tap's up must be within 20 dp; a
     * 25 dp gap on either axis refuses the double tap.
     */
    private boolean isDoubleTapValid(MotionEvent currentEvent, MotionEvent upEvent) {
        float deltaX = Math.abs(currentEvent.getX() - upEvent.getX());
        float deltaY = Math.abs(currentEvent.getY() - upEvent.getY());
        return deltaX <= mMaxDoubleTapDelta && deltaY <= mMaxDoubleTapDelta;
    }

    private void initDetectors(final Context context) {
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Without a double-tap receiver the tap is posted with no delay; otherwise it
                // waits 500 ms so onDoubleTap can cancel it.
                if (isReceiver(SINGLE_TAP_RECEIVER)) {
                    long delay = (isReceiver(DOUBLE_TAP_RECEIVER) ? DOUBLE_TAP_DELAY : 0);
                    return mSingleTapHandler.postDelayed(mSingleTapRunnable.update(getMaskedMotionEvent(e)), delay);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // mUpEvent is the copy kept from the previous UP; the second tap's down, the
                // current event, must land near it.
                boolean isDoubleTapValid = isDoubleTapValid(mCurrentEvent, mUpEvent);
                if (isDoubleTapValid) {
                    // This cancels the pending single tap through the one shared runnable, whereas
                    // an invalid double tap leaves that tap pending.
                    mSingleTapHandler.removeCallbacks(mSingleTapRunnable);
                    if (isReceiver(DOUBLE_TAP_RECEIVER)) {
                        return mReceiver.onDoubleTap(getMaskedMotionEvent(e));
                    }
                }
                return false;
            }
        });

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // Accepting every start lets scaling begin as soon as onTouchEvent has chosen a
                // pinch.
                return true;
            }

            // The receiver's result tells the framework detector whether this step was handled; if
            // it was not, the scale factor keeps accumulating from the last handled step.
            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                // Passes the detector's focus point, as onScaleEnd does.
                return mReceiver.onScale(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
                mReceiver.onScaleEnd(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
            }
        });
    }

    /**
     * Every pointer is measured against the single start point taken at DOWN, not against its own
     * first position.
     */
    private static float[] getDeltaX(MaskedMotionEvent maskedEvent) {
        float[] deltaX = new float[maskedEvent.getPointerCount()];
        for (int i = 0; i < maskedEvent.getPointerCount(); i++) {
            deltaX[i] = maskedEvent.getX(i) - maskedEvent.getStartX();
        }
        return deltaX;
    }

    private static float[] getDeltaY(MaskedMotionEvent maskedEvent) {
        float[] deltaY = new float[maskedEvent.getPointerCount()];
        for (int i = 0; i < maskedEvent.getPointerCount(); i++) {
            deltaY[i] = maskedEvent.getY(i) - maskedEvent.getStartY();
        }
        return deltaY;
    }

    /**
     * A pointer counts as horizontal only when its x offset is strictly larger, so equal offsets
     * count as vertical.
     */
    private static boolean[] getIsHorDirection(MaskedMotionEvent maskedEvent) {
        float[] deltaX = getDeltaX(maskedEvent);
        float[] deltaY = getDeltaY(maskedEvent);
        boolean[] isHorDirection = new boolean[maskedEvent.getPointerCount()];
        for (int i = 0; i < maskedEvent.getPointerCount(); i++) {
            isHorDirection[i] = Math.abs(deltaX[i]) > Math.abs(deltaY[i]);
        }
        return isHorDirection;
    }

    /**
     * Only pointer 0 decides. For example, with a start of (100, 200) and a position of (160,
     * 210), dx 60 beats dy 10 and is positive, giving RIGHT; a position of (110, 150) gives dy
     * -50, an upward move since screen y grows downward, giving UP.
     */
    private int getSinglePointerReceiveMask(MaskedMotionEvent maskedEvent) {
        @Masks.Mask int mask = 0;
        float[] deltaX = getDeltaX(maskedEvent);
        float[] deltaY = getDeltaY(maskedEvent);
        boolean[] isHorDirection = getIsHorDirection(maskedEvent);
        if (isHorDirection[0]) {
            if (deltaX[0] > 0) {
                mask |= RIGHT_EVENT_RECEIVER;
            } else {
                mask |= LEFT_EVENT_RECEIVER;
            }
        } else {
            if (deltaY[0] > 0) {
                mask |= DOWN_EVENT_RECEIVER;
            } else {
                mask |= UP_EVENT_RECEIVER;
            }
        }

        return mask;
    }

    /**
     * This reads pointers 0 and 1, so it needs at least two. When both move along the same
     * dominant axis the gesture is a pinch; otherwise the mask stays 0 and matches no receiver.
     */
    private int getDoublePointerReceiveMask(MaskedMotionEvent maskedEvent) {
        @Masks.Mask int mask = 0;
        float[] deltaX = getDeltaX(maskedEvent);
        float[] deltaY = getDeltaY(maskedEvent);
        boolean[] isHorDirection = getIsHorDirection(maskedEvent);
        if (isHorDirection[0] == isHorDirection[1]) {
            mask |= PINCH_EVENT_RECEIVER;
        }
        return mask;
    }

    @Masks.Mask
    private int getReceiveMask(MaskedMotionEvent maskedEvent) {
        // There are only two cases: exactly one pointer, or two or more, of which only the first
        // two are compared.
        int pointerCount = maskedEvent.getMotionEvent().getPointerCount();
        return (pointerCount == 1 ? getSinglePointerReceiveMask(maskedEvent) : getDoublePointerReceiveMask(maskedEvent));
    }

    /**
     * Only pointer 0 is tested, and moving more than 10 dp on either axis ends the noise phase.
     */
    private boolean canDetectDirection(MaskedMotionEvent maskedEvent) {
        return Math.abs(maskedEvent.getX() - maskedEvent.getStartX()) > mMaxNoise
                || Math.abs(maskedEvent.getY() - maskedEvent.getStartY()) > mMaxNoise;
    }

    /**
     * True if any bit is shared, so a multi-bit request matches when any one of its gestures is
     * registered.
     */
    private boolean isReceiver(@Masks.Mask int reqMask) {
        return haveMask(mReceiveMask, reqMask);
    }

    private MaskedMotionEvent getMaskedMotionEvent(MotionEvent event) {
        return new MaskedMotionEvent(event, mStartX, mStartY, mPreviousX, mPreviousY);
    }

    public boolean onTouchEvent(MotionEvent event) {
        mCurrentEvent = event;
        // The tap detector must see the event before the state changes below, because onDoubleTap
        // fires on the second DOWN and reads mUpEvent, which the DOWN case recycles.
        mTapDetector.onTouchEvent(event);
        // getAction keeps pointer-index bits, so secondary-pointer down and up events match no
        // case here; a change of finger count is picked up at the next MOVE.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A repeated DOWN before any UP or CANCEL is ignored, which keeps the start point
                // of the gesture in progress.
                if (!mIsDownReceived) {
                    if (mUpEvent != null) {
                        mUpEvent.recycle();
                    }
                    mCurrentPointerCount = event.getPointerCount();
                    // With the direction undecided, every event flows to the receiver until the
                    // first move past the noise threshold.
                    mDirectionUndefined = true;
                    mCanReceive = false;
                    mIsUpReceived = false;
                    mIsScaleReceiver = false;

                    // initialization
                    mStartX = event.getX();
                    mStartY = event.getY();
                    // The start point is set first so the masked event the receiver gets here
                    // already carries it.
                    processEventByReceiver(event);
                    mIsDownReceived = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsUpReceived) {
                    // The framework recycles dispatched events, so a copy is kept for the
                    // double-tap check at the next DOWN.
                    mUpEvent = MotionEvent.obtain(event);
                    mIsDownReceived = false;
                    // This reopens the path to processEvent below, so the end of the gesture can
                    // reach the receiver even after its direction was refused.
                    mCanReceive = true;
                    mIsUpReceived = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: one finger is moving when a second lands; the next MOVE shows two
                // pointers, so classification restarts and events pass unfiltered until the pinch
                // test decides.
                if (mCurrentPointerCount != event.getPointerCount()) {
                    // if change pointer count
                    mDirectionUndefined = true;
                    mCanReceive = false;
                    mCurrentPointerCount = event.getPointerCount();
                }
                MaskedMotionEvent maskedEvent = getMaskedMotionEvent(event);

                // Classification happens once per pointer count, on the first MOVE past the noise
                // threshold.
                if (mDirectionUndefined && canDetectDirection(maskedEvent)) {
                    // detect direction
                    mDirectionUndefined = false;
                    @Masks.Mask int receiveMask = getReceiveMask(maskedEvent);
                    if (isReceiver(receiveMask)) {
                        if (haveMask(receiveMask, PINCH_EVENT_RECEIVER)) {
                            mIsScaleReceiver = true;
                        }
                        mCanReceive = true;
                    } else {
                        // Refusal leaves the direction decided and mCanReceive false, so every
                        // later MOVE also returns false until UP, CANCEL or a new finger count.
                        return false;
                    }
                }
                break;
        }


        // Once a pinch is accepted the scale detector takes events first, and a true result from
        // it skips processEvent.
        if (mIsScaleReceiver && mScaleDetector.onTouchEvent(event)) {
            return true;
        }


        // The receiver's answer becomes the result only while the direction is undecided or
        // accepted.
        if ((mDirectionUndefined || mCanReceive) && processEventByReceiver(event)) {
            return true;
        } else {
            return false;
        }
    }

    private boolean processEventByReceiver(MotionEvent event) {
        MaskedMotionEvent maskedEvent = getMaskedMotionEvent(event);
        return mReceiver.processEvent(maskedEvent);
    }

    /**
     * One runnable is reused for every single tap: update swaps in the newest event and returns
     * the runnable itself for posting, so removeCallbacks can cancel it.
     */
    private final class SingleTapRunnableImpl implements Runnable {
        @Nullable
        private MaskedMotionEvent mMaskedEvent;

        public SingleTapRunnableImpl update(@NonNull MaskedMotionEvent maskedEvent) {
            this.mMaskedEvent = maskedEvent;
            return this;
        }

        @Override
        public void run() {
            mReceiver.onSingleTap(mMaskedEvent);
        }
    }

    /**
     * The result of processEvent becomes onTouchEvent's result, while onSingleTap runs later from
     * the main-looper handler and its return value is not used.
     */
    public interface GestureReceiver {
        boolean processEvent(MaskedMotionEvent maskedEvent);

        boolean onSingleTap(MaskedMotionEvent maskedEvent);

        boolean onDoubleTap(MaskedMotionEvent maskedEvent);

        boolean onScale(float scaleFactor, float focusX, float focusY);

        void onScaleEnd(float focusX, float focusY);
    }

    /**
     * Lists registered gestures by name in the map's iteration order; for example, mask 3 gives
     * both tap receivers inside braces.
     */
    @Override
    public String toString() {
        return "detector: " + getMaskString(mReceiveMask);
    }
}
