package com.batch.android;

import android.content.Context;
import android.location.Location;

/**
 * Stand-in for the Batch SDK's entry point (push notifications, in-app messages, user profile and
 * events), which no registry serves. It takes the calls the app makes and sends nothing.
 */
public final class Batch {

    private Batch() {
    }

    public static void setConfig(Config config) {
    }

    public static void optIn(Context context) {
    }

    public static void optOut(Context context) {
    }

    /**
     * The user's profile and events.
     */
    public static final class User {

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        public static void trackEvent(String event) {
        }

        public static void trackEvent(String event, String label) {
        }

        public static void trackLocation(Location location) {
        }
    }

    /**
     * In-app messages; none is ever pending here.
     */
    public static final class Messaging {

        private Messaging() {
        }

        public static void setDoNotDisturbEnabled(boolean enabled) {
        }

        public static BatchMessage popPendingMessage() {
            return null;
        }

        public static void show(Context context, BatchMessage message) {
        }
    }
}
