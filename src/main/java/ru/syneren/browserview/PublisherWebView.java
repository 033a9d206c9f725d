package ru.syneren.browserview;

import android.view.View;

/**
 * A web page shown inside the publisher's screens and overlays.
 */
public interface PublisherWebView {

    /**
     * The view to add to a layout.
     */
    View getView();

    /**
     * Receives the touches of the page itself; returning true keeps them from the page.
     */
    void setInnerOnTouchListener(View.OnTouchListener listener);

    /**
     * Starts loading url in the page. It must not be called after destroy(), since the page is
     * gone by then.
     */
    void loadUrl(String url);

    /**
     * Frees the page; the view must not be used afterwards.
     */
    void destroy();
}
