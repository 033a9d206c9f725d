// Stand-in for the Firebase Analytics SDK (com.google.firebase:firebase-analytics), not available
// here: only the members io.adev.stabun_firebase.FirebaseStatisticsWrapper calls. It sends and
// stores nothing; events are written to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        // This logs any event name, whereas Firebase drops events whose names break its naming
        // rules.
        Log.d(TAG, "logEvent " + name + " " + params);
    }
}
