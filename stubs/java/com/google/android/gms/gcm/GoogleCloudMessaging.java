package com.google.android.gms.gcm;

/**
 * Stand-in for Google's push service (GCM, not available here): the token scope name only.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
