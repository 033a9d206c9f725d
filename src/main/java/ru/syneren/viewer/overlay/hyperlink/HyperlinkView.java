/*
 * Overlay that turns a single tap into link navigation. init adds the single-tap bit to the
 * inherited receive mask, and onSingleTap reads the URL and the in-app flag from the model. It
 * passes them to the issue view, reached through the article view, and then reports the link to
 * analytics.
 */
package ru.syneren.viewer.overlay.hyperlink;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.syneren.utils.custom_views.GestureReceiverConstants;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.analytics.InteractiveAnalyticsSender;
import ru.syneren.viewer.overlay.OverlayView;

public class HyperlinkView extends OverlayView{
    private static final String TAG = HyperlinkView.class.getSimpleName();

    private static final boolean DEBUG = DebugInfo.DEBUG_HyperlinkView;

    public HyperlinkView(Context context) {
        this(context, null);
    }

    public HyperlinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init() {
        super.init();
        // tap events
        receiveMask |= GestureReceiverConstants.SINGLE_TAP_RECEIVER;
    }

    @Override
    public void onSingleTap(MotionEvent e) {
        String url = getModel().hyperlinkUrl;
        boolean openInApp = getModel().openInApp;
        if(DEBUG)ALog.i(TAG, "link=" + url + ", openInApp=" + openInApp + ", " + this.toString());
        // Navigation runs before the analytics call, so an exception thrown by link means the link
        // is not reported.
        getArticleView().getIssueView().link(url, openInApp);
        InteractiveAnalyticsSender.INSTANCE.onLink(getModel());
    }

}
