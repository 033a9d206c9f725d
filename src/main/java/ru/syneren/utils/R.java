package ru.syneren.utils;

public final class R {
    public static final class string {
        public static final int com_crashlytics_android_build_id = 2131165337;
    }
    public static final class bool {
        public static final int isTab;

        static {
            isTab = 2131230723;
        }
    }

}
