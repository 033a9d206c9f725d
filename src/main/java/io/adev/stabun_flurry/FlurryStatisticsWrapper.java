package io.adev.stabun_flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs each event to Flurry under its action, with the category, the label and the screen name
 * as parameters.
 */
public class FlurryStatisticsWrapper implements StatisticsWrapper {

    private static final String TAG = "FlurryStatisticsW";

    public FlurryStatisticsWrapper(String flurryApiKey, Context context) {
        // A setup failure is only logged; the wrapper is still made and send still calls
        // FlurryAgent.
        try {
            // Crash reporting is Crashlytics' job in this app: Flurry does not take over the
            // uncaught exception handler.
            new FlurryAgent.Builder()
                    .withLogEnabled(false)
                    .withCaptureUncaughtExceptions(false)
                    .build(context, flurryApiKey);
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /** Reads params only: the map stays as it is for the wrappers after this one. */
    @Override
    public void send(String screenName, Map<String, String> params) {
        try {
            // A map of its own: only the three known keys go to Flurry, never the caller's map.
            Map<String, String> eventParams = new HashMap<>();
            putIfNotNull(eventParams, "screen_name", screenName);
            putIfNotNull(eventParams, "category", params.get("category"));
            putIfNotNull(eventParams, "label", params.get("label"));

            // Any failure is caught and logged, so analytics never throws into the caller.
            FlurryAgent.logEvent(eventName(params), eventParams);
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /**
     * A missing value leaves its key out instead of storing a null.
     */
    private static void putIfNotNull(Map<String, String> map, String key, String value) {
        if (value != null) map.put(key, value);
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
