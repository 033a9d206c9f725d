package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** Stand-in for the Crashlytics kit: the crash-reporting service is not available here. */
public class Crashlytics extends Kit {
}
