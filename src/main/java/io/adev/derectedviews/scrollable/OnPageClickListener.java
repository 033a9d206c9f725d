/*
 * Callback for a tapped page, with its index, its view and the pager that reported it.
 */
package io.adev.derectedviews.scrollable;

import android.view.View;

public interface OnPageClickListener {

    void onPageClick(int pageNumber, View pageView, AbstractLockableScrollableView pager);

}
