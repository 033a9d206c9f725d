package io.adev.derectedviews.scrollable;

/**
 * Called once for each effective move, after clamping.
 */
public interface OnScrollListener {

    /**
     * Callback notifies about scrollView moving
     *
     * @param oldX - old x
     * @param oldY - old y
     * @param x    - new x
     * @param y    - new y
     */
    void onScroll(int oldX, int oldY, int x, int y);
}
