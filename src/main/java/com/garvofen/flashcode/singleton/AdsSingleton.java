/*
 * Keeps one lazily created instance that places banner views into containers given by callers and
 * loads the promotions interstitial. The interstitial is gated by a once-per-launch flag on
 * FlashCodeApp. The tab change it precedes happens whether or not the ad loads.
 */
package com.garvofen.flashcode.singleton;

import android.app.Activity;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.HomeActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

/**
 * Loads and shows the ads: banners in the history tab and in the loyalty card list, and the
 * interstitial shown once per launch before the promotions tab.
 */
public class AdsSingleton {

    private static final String AD_UNIT_BANNER_HISTORY = "/flashcode/banner_history";
    private static final String AD_UNIT_BANNER_CARD_LIST = "/flashcode/banner_card_list";
    private static final String AD_UNIT_INTERSTITIAL_DEALS = "/flashcode/interstitial_deals";

    private static AdsSingleton instance;

    private AdsSingleton() {
    }

    public static AdsSingleton getInstance() {
        if (instance == null) {
            instance = new AdsSingleton();
        }
        return instance;
    }

    /**
     * Shows the promotions interstitial once per launch, then switches the home screen to the tab
     * at position.
     */
    public void showInterstitialDeals(final Activity activity, int position, boolean wasSelected) {
        // The flag is set before the load starts, so a failed or slow load still counts as this
        // launch's one showing and no retry is made.
        if (!FlashCodeApp.getInstance().getPromoInterShown()) {
            FlashCodeApp.getInstance().setPromoInterShown();
            // The load is asynchronous, so the tab switch after this block runs at once and the
            // ad, if it arrives, appears over the new tab. The activity must be a HomeActivity for
            // that switch.
            AdManagerInterstitialAd.load(activity, AD_UNIT_INTERSTITIAL_DEALS, new AdManagerAdRequest.Builder().build(),
                    new AdManagerInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                            // The loaded ad is kept on the app object before it is shown over the
                            // activity.
                            FlashCodeApp.getInstance().setPublisherInterstitialAdHome(interstitialAd);
                            interstitialAd.show(activity);
                        }
                    });
        }
        ((HomeActivity) activity).onChangeFragmentProcess(position, wasSelected);
    }

    public void loadAndShowAdManagerAdViewHistoryFragment(AppCompatActivity activity, Fragment fragment, RelativeLayout container) {
        loadBanner(activity, container, AD_UNIT_BANNER_HISTORY);
    }

    /**
     * position is the row of the ad in the card list.
     */
    public void loadAndShowAdManagerAdViewCardList(Activity activity, RelativeLayout container, int position) {
        loadBanner(activity, container, AD_UNIT_BANNER_CARD_LIST);
    }

    private void loadBanner(Activity activity, RelativeLayout container, String adUnitId) {
        // Clearing the container first means each call leaves exactly one banner in it, even when
        // the same container is reused.
        container.removeAllViews();
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // Every banner uses the fixed standard banner size, whatever the container's width.
        adView.setAdSize(AdSize.BANNER);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
