/*
 * Extends ZoomView so that each touch event goes first to ZoomView's handleEvent and then to a
 * GestureDetector that reports single taps through onSingleTap. handleEvent receives the gesture's
 * starting point, the latest move position and a time delta. The constructor creates the detector
 * inside a Runnable given to runOnUiThread, so the context must be an Activity. onTouchEvent uses
 * the detector, so it needs the detector to exist already.
 */
package ru.syneren.utils.custom_views.zoom_view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ZoomViewController extends ZoomView {

    private final static String TAG = ZoomViewController.class.getSimpleName();

    private GestureDetector mDetector;

    private long previousTime;
    private long timeDelta;
    private float previousX;
    private float previousY;
    private float startX;
    private float startY;

    public ZoomViewController(Context context) {
        this(context, null);
    }

    /**
     * The cast fails with ClassCastException unless the context is an Activity. Double taps return
     * false, and each single tap is forwarded to onSingleTap.
     */
    public ZoomViewController(Context context, AttributeSet attrs){
        super(context, attrs);

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDetector = new GestureDetector(getContext(),
                        new GestureDetector.SimpleOnGestureListener(){
                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                return false;
                            }

                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                onSingleTap(e);
                                return true;
                            }
                        }

                );
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new gesture resets the start point, the last move point and the reference time.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();

            previousX = startX;
            previousY = startY;

            previousTime = event.getEventTime();
        }

        // This is computed before a MOVE updates previousTime. It is 0 on DOWN, the gap since the
        // previous move on MOVE, and the time since the last move on UP. Example: DOWN at 1000,
        // MOVE at 1040 gives 40, then UP at 1100 gives 60.
        timeDelta = event.getEventTime() - previousTime;

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            previousTime = event.getEventTime();
            previousX = event.getX();
            previousY = event.getY();
        }

        boolean out = handleEvent(startX, startY, previousX, previousY, timeDelta, false, event);

        // The detector sees every event after handleEvent, and its result does not change the
        // returned value.
        mDetector.onTouchEvent(event);

        return out;
    }
}
