package ru.syneren.utils.custom_views;

import android.view.MotionEvent;

/**
 * Implementers state the gestures they accept through receiveMask, using the
 * GestureReceiverConstants bits.
 */
public interface GestureReceiver {
    int receiveMask();
    boolean handleEvent(float x1, float y1, float x2, float y2, long duration, boolean isFirstEvent, MotionEvent event);
    void onDoubleTap(MotionEvent e);
    void onSingleTap(MotionEvent e);
    boolean onScale(float scale, float focusX, float focusY);
    void onScaleEnd();
}
