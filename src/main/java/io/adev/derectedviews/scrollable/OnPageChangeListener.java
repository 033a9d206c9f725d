package io.adev.derectedviews.scrollable;

import android.view.View;

/**
 * This listener can be used in case when we just need to
 * determine to what specific view we scrolled.
 */
public interface OnPageChangeListener {

    /**
     * Fires when page was changed
     *
     * @param pageNumber - page number.
     * @param pageView   - view of page
     * @param pager      - origin pager object
     */
    void onPageChange(int pageNumber, View pageView, Pager pager);
}
