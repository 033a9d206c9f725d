package ru.syneren.browserview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding one WebView that fills it. Links open inside the same view.
 */
public class PublisherWebViewImpl extends FrameLayout implements PublisherWebView {

    private WebView mWebView;

    /**
     * @param scale         the page's scale from its layout size to the view size (view px /
     *                      layout px); used only when scaled is set
     * @param scaled        the page is shown at that scale instead of the web view's default
     * @param zoomable      the page fits its width into the view and can be zoomed by pinching
     * @param javaScript    scripts of the page run
     */
    @SuppressLint("SetJavaScriptEnabled")
    public PublisherWebViewImpl(Context context, float scale, boolean scaled, boolean zoomable, boolean javaScript) {
        super(context);
        mWebView = new WebView(context);
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A plain WebViewClient keeps the links a user follows inside this view. Without a client,
        // Android hands them to another app.
        mWebView.setWebViewClient(new WebViewClient());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(javaScript);
        settings.setUseWideViewPort(zoomable);
        settings.setLoadWithOverviewMode(zoomable);
        settings.setSupportZoom(zoomable);
        settings.setBuiltInZoomControls(zoomable);
        // Zoom is pinch-only: the on-screen zoom buttons never show, even when zoomable is set.
        settings.setDisplayZoomControls(false);
        // e.g. a page laid out at 1024 px shown 768 px wide has scale 0.75, an initial scale of 75%
        if (scaled && scale > 0) {
            // setInitialScale takes a percentage, rounded to the nearest whole number: e.g. a
            // scale of 0.755 gives 76.
            mWebView.setInitialScale(Math.round(scale * 100));
        }
        addView(mWebView);
    }

    @Override
    public View getView() {
        // The frame, not the inner WebView, is what goes into a layout.
        return this;
    }

    @Override
    public void setInnerOnTouchListener(View.OnTouchListener listener) {
        mWebView.setOnTouchListener(listener);
    }

    @Override
    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    @Override
    public void destroy() {
        // A second destroy() does nothing, because the field is null after the first.
        if (mWebView != null) {
            // The WebView is taken out of the frame before it is destroyed, so no destroyed
            // WebView stays attached.
            removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
