package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point (play-services-analytics: the only release served
 * with its classes, 8.4.0, does not run on the Play services base the app is built with). It
 * hands out trackers that send nothing.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configResId is the tracker's settings (res/xml).
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
