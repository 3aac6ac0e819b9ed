package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for a Google Ad Manager interstitial (play-services-ads 20+ is not served). Every load
 * gives an ad at once, and showing it displays nothing.
 */
public class AdManagerInterstitialAd {

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new AdManagerInterstitialAd());
    }

    public void show(Activity activity) {
    }
}
