package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for a Google Ad Manager interstitial (play-services-ads 20+ is not served). No ad is
 * ever served: every load ends in onAdFailedToLoad with the "no fill" code.
 */
public class AdManagerInterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;

    public static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No fill."));
    }

    public void show(Activity activity) {
    }
}
