package io.adev.stabun_firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.Map;

/**
 * Logs each event to Firebase Analytics under its action, with the category, the label and the
 * screen name as parameters.
 */
public class FirebaseStatisticsWrapper implements StatisticsWrapper {

    private static final String TAG = "FirebaseStatisticsW";

    /** Null when the SDK could not be reached; events are then dropped. */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Firebase takes its project settings from the app's google-services resources, not from a
     * key in code: firebaseKey only tells that Firebase is switched on for this app.
     */
    public FirebaseStatisticsWrapper(String firebaseKey, Context context) {
        // A failure here is only logged and leaves the field null, so a missing SDK never stops
        // construction.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /** Reads params only: the map stays as it is for the wrappers after this one. */
    @Override
    public void send(String screenName, Map<String, String> params) {
        // Every failure is caught and logged, so analytics never throws into the caller.
        try {
            if (mFirebaseAnalytics == null) return;

            // A bundle of its own, so the caller's map never reaches Firebase.
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            // putString stores a null when the key is missing from params, so a missing category
            // or label is passed on as null, not left out.
            bundle.putString("category", params.get("category"));
            bundle.putString("label", params.get("label"));

            // The event name is null when params hold neither action nor category.
            mFirebaseAnalytics.logEvent(eventName(params), bundle);
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /**
     * The action names the event. A wrapper before this one may have taken "action" out of the
     * map (the Facebook wrapper does): the category names it then.
     */
    private static String eventName(Map<String, String> params) {
        String action = params.get("action");
        return action != null ? action : params.get("category");
    }
}
