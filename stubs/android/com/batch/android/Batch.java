package com.batch.android;

import android.app.AlertDialog;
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
     * In-app messages: a message that came is held until the app pops it, and showing it opens a
     * dialog with its text.
     */
    public static final class Messaging {

        private static BatchMessage pendingMessage;

        private Messaging() {
        }

        /**
         * A message sent by Batch's servers (which the real SDK receives by push).
         */
        public static void receive(BatchMessage message) {
            pendingMessage = message;
        }

        public static void setDoNotDisturbEnabled(boolean enabled) {
        }

        public static BatchMessage popPendingMessage() {
            BatchMessage message = pendingMessage;
            pendingMessage = null;
            return message;
        }

        public static void show(Context context, BatchMessage message) {
            new AlertDialog.Builder(context).setTitle(message.getTitle()).setMessage(message.getBody())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
