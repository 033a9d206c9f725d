/*
 * The callback contract for gesture targets: receiveMask declares which GestureReceiverConstants
 * bits the target accepts, and the other methods receive taps, moves and scaling.
 */
package ru.syneren.utils.custom_views;

import android.view.MotionEvent;

public interface GestureReceiver {
    int receiveMask();
    boolean handleEvent(float startX, float startY, float previousX, float previousY, long duration, boolean horDirection, MotionEvent event);
    void onDoubleTap(MotionEvent e);
    void onSingleTap(MotionEvent e);
    boolean onScale(float focusX, float focusY, float scaleFactor);
    void onScaleEnd();
}
