package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders (see GoogleAnalytics): an event or a timing hit as
 * an empty map of parameters, since the tracker sends nothing.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public EventBuilder setLabel(String label) {
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }

    public static class TimingBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public TimingBuilder(String category, String variable, long value) {
        }

        public TimingBuilder setLabel(String label) {
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
