// Stand-in for the Google Analytics SDK (com.google.android.gms:play-services-analytics), not
// available here: only the members io.adev.stabun_google.GoogleStatisticsWrapper calls. Hits are
// written to the Android log, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "hit " + mTrackingId + " screen=" + mScreenName + " " + params);
    }
}
