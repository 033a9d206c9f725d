package io.adev.stabun_flyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks each event in AppsFlyer under its action, with the category, the label and the screen
 * name as event values.
 */
public class FlyerStatisticsWrapper implements StatisticsWrapper {

    private static final String TAG = "FlyerStatisticsW";

    /** The application context: AppsFlyer takes a context with every event. */
    private final Context mContext;

    public FlyerStatisticsWrapper(String appsFlyerDevKey, Context context) {
        // The application context is kept, so a passed Activity is not held for the wrapper's
        // life. When getApplicationContext returns null, the given context is used instead.
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        try {
            // No conversion listener: the app reads no attribution data.
            AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
            appsFlyer.init(appsFlyerDevKey, null, mContext);
            // Tracking starts only when the kept context is an Application. For any other context,
            // init runs but startTracking is never called.
            if (mContext instanceof Application) {
                appsFlyer.startTracking((Application) mContext);
            }
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /** Reads params only: the map stays as it is for the wrappers after this one. */
    @Override
    public void send(String screenName, Map<String, String> params) {
        try {
            // Object values, because trackEvent takes a map of Object values.
            Map<String, Object> eventValues = new HashMap<>();
            putIfNotNull(eventValues, "screen_name", screenName);
            putIfNotNull(eventValues, "category", params.get("category"));
            putIfNotNull(eventValues, "label", params.get("label"));

            // Any failure is caught and logged, so analytics never throws into the caller.
            AppsFlyerLib.getInstance().trackEvent(mContext, eventName(params), eventValues);
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /**
     * A missing value leaves its key out instead of storing a null.
     */
    private static void putIfNotNull(Map<String, Object> map, String key, String value) {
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
