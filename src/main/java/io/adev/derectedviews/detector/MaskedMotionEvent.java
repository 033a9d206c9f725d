/*
 * Pairs a MotionEvent with the gesture's start point and a previous point so receivers can measure
 * movement. The action is captured when the wrapper is built. The position and pointer-count
 * getters read the wrapped event on every call, so they reflect that event object's state at the
 * time of the call.
 */
package io.adev.derectedviews.detector;

import android.annotation.TargetApi;
import android.view.MotionEvent;

public class MaskedMotionEvent {
    private final int mAction;
    private final MotionEvent mMotionEvent;
    private final float mStartX;
    private final float mStartY;
    private final float mPreviousX;
    private final float mPreviousY;

    public MaskedMotionEvent(MotionEvent event, float startX, float startY, float previousX, float previousY) {
        this.mMotionEvent = event;
        this.mAction = event.getAction();
        this.mStartX = startX;
        this.mStartY = startY;
        this.mPreviousX = previousX;
        this.mPreviousY = previousY;
    }

    public int getAction() {
        return mAction;
    }

    /**
     * Without an index, these getters read pointer 0.
     */
    public float getX() {
        return getMotionEvent().getX();
    }

    public float getX(int i) {
        return getMotionEvent().getX(i);
    }

    public float getY() {
        return getMotionEvent().getY();
    }

    public float getY(int i) {
        return getMotionEvent().getY(i);
    }

    public float getStartX() {
        return mStartX;
    }

    public float getStartY() {
        return mStartY;
    }

    public float getPreviousX() {
        return mPreviousX;
    }

    public float getPreviousY() {
        return mPreviousY;
    }

    public int getPointerCount() {
        return getMotionEvent().getPointerCount();
    }

    /**
     * Returns the same object that was passed to the constructor.
     */
    public MotionEvent getMotionEvent() {
        return mMotionEvent;
    }

    /**
     * MotionEvent.actionToString is available only from API 19, as the annotation marks.
     */
    @TargetApi(19)
    @Override
    public String toString() {
        return "MaskedMotionEvent { " +
                "action=" + MotionEvent.actionToString(getAction()) +
                ", x=" + getX() +
                ", y =" + getY() +
                ", startX=" + getStartX() +
                ", startY=" + getStartY() +
                ", previousX=" + getPreviousX() +
                ", previousY=" + getPreviousY() +
                " }";
    }
}
