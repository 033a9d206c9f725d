/*
 * Forwards statistics events to Facebook app events. The constructor starts SDK initialization,
 * and its callback activates the app and stores a logger in a static field that all instances
 * share. send logs a bundle of the screen name, category and label, using the action param as the
 * event name.
 */
package io.adev.stabun_facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import io.adev.stabun.core.wrapper.StatisticsWrapper;

import java.util.Map;

public class FacebookStatisticsWrapper implements StatisticsWrapper {

    private static final String TAG = "FacebookStatisticsW";

    private static AppEventsLogger facebookLogger;

    public FacebookStatisticsWrapper(final String facebookAppId, final Context context) {
        // Only this null check guards initialization, so every instance built before the callback
        // has run starts SDK initialization again.
        if (facebookLogger == null) {
            try {
                FacebookSdk.sdkInitialize(context, new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        AppEventsLogger.activateApp(context, facebookAppId);
                        facebookLogger = AppEventsLogger.newLogger(context, facebookAppId);
                    }
                });
            } catch (Throwable ignored) {
                Log.e(TAG, Log.getStackTraceString(ignored));
            }
        }
    }

    @Override
    public void send(String screenName, Map<String, String> params) {
        // Any failure here is only logged. Events sent before initialization has set the logger
        // are lost.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("category", params.get("category"));
            bundle.putString("label", params.get("label"));

            // remove takes action out of the caller's map, so wrappers that later receive the same
            // map no longer see it. A missing action gives a null event name.
            String action = params.remove("action");

            AppEventsLogger fbLogger = facebookLogger;
            if (fbLogger != null) fbLogger.logEvent(action, bundle);

        } catch (Throwable ignored) {
            Log.e(TAG, Log.getStackTraceString(ignored));
        }
    }
}
