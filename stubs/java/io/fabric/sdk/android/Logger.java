package io.fabric.sdk.android;

/** Fabric's logger (stand-in: writes to the Android log). */
public interface Logger {
    void i(String tag, String message);

    void e(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
