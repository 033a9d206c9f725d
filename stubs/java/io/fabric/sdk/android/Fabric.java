package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric crash-reporting SDK, a service not available here: it logs through the
 * Android log and reports nothing anywhere.
 */
public final class Fabric {

    private static final Logger LOGGER = new Logger() {
        @Override
        public void i(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void e(String tag, String message) {
            Log.e(tag, message);
        }

        @Override
        public void e(String tag, String message, Throwable throwable) {
            Log.e(tag, message, throwable);
        }
    };

    private Fabric() {
    }

    /**
     * Starts no kits and returns nothing, unlike Fabric, which initializes them.
     */
    public static void with(Context context, Kit... kits) {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
