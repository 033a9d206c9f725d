/*
 * Acts as a base FrameLayout that hands each touch event to its own DirectionGestureDetector and
 * serves as that detector's receiver. By default it accepts raw events and answers false to taps
 * and scaling. Subclasses override these callbacks and register the gestures they want.
 */
package io.adev.derectedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import io.adev.derectedviews.detector.DirectionGestureDetector;
import io.adev.derectedviews.detector.MaskedMotionEvent;
import io.adev.derectedviews.detector.Masks;

/**
 * Classes which extends this view should be used as pagers.
 */
public class GestureReceiverView extends FrameLayout
    implements DirectionGestureDetector.GestureReceiver {

    private static final String TAG = "GestureDetector";

    /**
     * Field initialisers run after the FrameLayout constructor, so getContext already returns the
     * given context here.
     */
    private final DirectionGestureDetector DETECTOR = new DirectionGestureDetector(this, getContext());

    public GestureReceiverView(Context context) {
        this(context, null);
    }

    public GestureReceiverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return DETECTOR.onTouchEvent(event);
    }

    @Override
    public String toString() {
        return DETECTOR.toString();
    }

    /**
     * With no flags added, taps are never delivered and any movement past the noise threshold is
     * refused, though earlier events still reach processEvent.
     */
    public void addReceivingEvent(@Masks.Mask int mask) {
        DETECTOR.addReceivingEvent(mask);
    }

    /**
     * The result becomes onTouchEvent's answer, and a view that declines the DOWN gets no more of
     * that gesture.
     */
    @Override
    public boolean processEvent(MaskedMotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTap(MaskedMotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MaskedMotionEvent event) {
        return false;
    }

    @Override
    public boolean onScale(float scaleFactor, float focusX, float focusY) {
        return false;
    }

    @Override
    public void onScaleEnd(float focusX, float focusY) {

    }
}
