package io.adev.stabun_yandex;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports each event to AppMetrica (Yandex Metrica) under its action, with the category, the
 * label and the screen name as attributes. Activity starts and stops are tracked by the SDK.
 */
public class YandexStatisticsWrapper implements StatisticsWrapper {

    private static final String TAG = "YandexStatisticsW";

    public YandexStatisticsWrapper(String apiKey, Context context, Application application) {
        // Activation comes first and auto-tracking second, in one try. If activation throws,
        // activity tracking is never switched on. Either failure is only logged.
        try {
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(apiKey).build();
            YandexMetrica.activate(context, config);
            YandexMetrica.enableActivityAutoTracking(application);
        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }

    /** Reads params only: the map stays as it is for the wrappers after this one. */
    @Override
    public void send(String screenName, Map<String, String> params) {
        try {
            // A map of its own: only the three known keys go to AppMetrica, never the caller's
            // map.
            Map<String, Object> attributes = new HashMap<>();
            putIfNotNull(attributes, "screen_name", screenName);
            putIfNotNull(attributes, "category", params.get("category"));
            putIfNotNull(attributes, "label", params.get("label"));

            // Any failure is caught and logged, so analytics never throws into the caller.
            YandexMetrica.reportEvent(eventName(params), attributes);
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
