package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' entry point (play-services-ads 20+ is not served). Nothing is
 * started.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }
}
