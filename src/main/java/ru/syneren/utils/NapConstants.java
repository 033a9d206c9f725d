/*
 * Shared constants: error codes, overlay type names, bit flags, broadcast action names and two
 * easing curves.
 */
package ru.syneren.utils;

import android.view.animation.Interpolator;

public abstract class NapConstants {
    public static final int NO_ERROR_CODE = 0;
    public static final int INVALID_LOG_PASS_CODE = 1;
    public static final int CONNECTION_ERROR_CODE = 2;

    public final static String VIDEO_OVERLAY_NAME = "video";
    public final static String AUDIO_OVERLAY_NAME = "audio";
    public final static String IMAGE_OVERLAY_NAME = "image";
    public final static String PANORAMA_OVERLAY_NAME = "panorama";
    public final static String IMAGE_PAN_OVERLAY_NAME = "imagepan";
    public final static String IMAGE_SEQUENCE_OVERLAY_NAME = "360";
    public final static String HYPERLINK_OVERLAY_NAME = "hyperlink";
    public final static String WEB_VIEW_OVERLAY_NAME = "webview";
    public final static String BUTTON_OVERLAY_NAME = "button";
    public final static String CONTAINER_OVERLAY_NAME = "container";

    public final static String ISSUE_ID_KEY = "issue_id_key";
    /**
     * The flags are separate bits (1 and 16), so both can be ORed into one int and tested
     * independently.
     */
    public static final int QUARTER_RESOLUTION_FLAG = 1; //if need capture resource on 0.25 scale
    public static final int PINCHED_COLOR_FLAG = 1 << 4;

    /**
     * This prefix is built during class initialisation from NapApplication.appContext. The class
     * must therefore not be loaded before the application's onCreate has set that context.
     * Otherwise the static initialiser throws a NullPointerException. Every action name below is
     * this package-specific prefix plus its own suffix.
     */
    private final static String PREFIX = NapApplication.appContext.getPackageName() + ".DownloadService";
    public final static String SENDER_ADD_DOWNLOAD_ACTION  = PREFIX + ".SENDER_ADD_DOWNLOAD_ACTION";
    public final static String SENDER_SUSPEND_DOWNLOAD_ACTION  = PREFIX + ".SENDER_SUSPEND_DOWNLOAD_ACTION";
    public final static String SENDER_UPDATE_ISSUE_LIST  = PREFIX + ".SENDER_UPDATE_ISSUE_LIST";
    public static final String SENDER_GET_UPDATE = PREFIX + ".SENDER_GET_UPDATE";


    public final static String RECEIVER_UPDATE_ACTION = PREFIX + ".RECEIVER_UPDATE_ACTION";
    public final static String RECEIVER_ISSUES_LIST_UPDATED_ACTION = PREFIX + ".RECEIVER_ISSUES_LIST_UPDATED_ACTION";
    public final static String RECEIVER_UPDATE_ITEM_ACTION = PREFIX + ".RECEIVER_UPDATE_ITEM_ACTION";
    public static final String RECEIVER_ISSUE_PROGRESS_CHANGE_ACTION = PREFIX + ".RECEIVER_ISSUE_PROGRESS_CHANGE_ACTION";
    public static final String RECEIVER_ARTICLE_PROGRESS_CHANGE_ACTION = PREFIX + ".RECEIVER_ARTICLE_PROGRESS_CHANGE_ACTION";
    public static final String RECEIVER_RESPOND = PREFIX + ".RECEIVER_RESPOND";

    /**
     * The curve climbs steeply at first and then flattens. It maps 0 to 0 and 1 to 1, and input
     * 0.5 gives 0.5^0.33, about 0.796.
     */
    public static final Interpolator IN_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return (float) Math.pow(input, 0.33);
        }
    };

    /**
     * This is the mirror of IN_INTERPOLATOR: it starts slowly and finishes steeply. It maps 0 to 0
     * and 1 to 1, and input 0.5 gives 1 - 0.5^0.33, about 0.204.
     */
    public static final Interpolator OUT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            return 1-(float) Math.pow(1 - input, .33);
        }
    };




}
