package io.adev.stabun_google;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.Map;

/**
 * Sends each event as a Google Analytics event hit (category, action, label) on the screen the
 * sender names, through a tracker of its own tracking id: two wrappers with two ids send every
 * event to both properties.
 */
public class GoogleStatisticsWrapper implements StatisticsWrapper {

    private static final String TAG = "GoogleStatisticsW";

    /** Null when the SDK could not be reached; events are then dropped. */
    private Tracker mTracker;

    public GoogleStatisticsWrapper(String trackingId, Context context) {
        try {
            // One tracker per wrapper, made for this tracking id. A failure leaves it null, and
            // send then does nothing.
            mTracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /** Reads params only: the map stays as it is for the wrappers after this one. */
    @Override
    public void send(String screenName, Map<String, String> params) {
        try {
            if (mTracker == null) return;

            // The hit is built outside the lock: only the tracker's shared screen name needs
            // guarding.
            Map<String, String> hit = new HitBuilders.EventBuilder()
                    .setCategory(params.get("category"))
                    .setAction(eventName(params))
                    .setLabel(params.get("label"))
                    .build();

            // The screen name is tracker state: set and send together, so that senders on
            // other threads don't mix their screens up.
            synchronized (this) {
                mTracker.setScreenName(screenName);
                mTracker.send(hit);
            }
        } catch (Throwable ignored) {
            // Any failure is caught and logged, so analytics never throws into the caller.
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /**
     * A wrapper before this one may have taken "action" out of the map (the Facebook wrapper
     * does): the category stands for it then.
     */
    private static String eventName(Map<String, String> params) {
        // e.g. params {"category": "newsstand", "label": "x"} give the hit "newsstand" as both
        // category and action.
        String action = params.get("action");
        return action != null ? action : params.get("category");
    }
}
