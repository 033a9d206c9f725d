// Stand-in for the Google Analytics SDK (com.google.android.gms:play-services-analytics), not
// available here: only the members io.adev.stabun_google.GoogleStatisticsWrapper calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mParams = new HashMap<>();

        public EventBuilder() {
        }

        /**
         * This stub keys the map "category", "action" and "label"; the real builder uses "&ec",
         * "&ea", "&el" and adds "&t".
         */
        public EventBuilder setCategory(String category) {
            return put("category", category);
        }

        public EventBuilder setAction(String action) {
            return put("action", action);
        }

        public EventBuilder setLabel(String label) {
            return put("label", label);
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }

        private EventBuilder put(String key, String value) {
            if (value != null) mParams.put(key, value);
            return this;
        }
    }
}
