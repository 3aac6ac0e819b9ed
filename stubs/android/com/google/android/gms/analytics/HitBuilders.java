package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders (see GoogleAnalytics): an event or a timing hit as
 * the map of parameters a tracker sends.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class TimingBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public TimingBuilder(String category, String variable, long value) {
            hit.put("&utc", category);
            hit.put("&utv", variable);
            hit.put("&utt", Long.toString(value));
        }

        public TimingBuilder setLabel(String label) {
            hit.put("&utl", label);
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
