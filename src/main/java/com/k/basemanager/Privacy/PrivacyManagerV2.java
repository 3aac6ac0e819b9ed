/*
 * Gives the overall consent answer by reading geo flags through GEOConsentManager and IAB consent
 * data through TCFV1Manager and TCFV2Manager on every call, without caching the results. The
 * constructor records the initial answer and registers as a preference listener. On each change it
 * logs keys that the managers report via ToObserve, recomputes hasConsent, and posts a
 * PrivacyEvent only when the answer flips.
 */
package com.k.basemanager.Privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;
import com.k.basemanager.EventBus.PrivacyEvent;
import com.k.basemanager.Logger;

public class PrivacyManagerV2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TRACKING_PREFERENCES_OPTIN_DATE = "com_k_tracking_preferences_optin_date";

    protected SharedPreferences mSP;
    protected EventBus mEventBus;
    protected Logger mLogger;

    GEOConsentManager mGcm;
    TCFV1Manager mTcf1;
    TCFV2Manager mTcf2;

    /**
     * Last known overall answer, used as the baseline for detecting a change in
     * onSharedPreferenceChanged.
     */
    private boolean mHasConsent;
    public static int KAIROS_IAB_VENDOR_ID = 569; //GDPR consent id
    public static int KAIROS_IABV2_VENDOR_ID = 569; //GDPR consent id


    public PrivacyManagerV2(Context context,Logger logger,EventBus eventBus) {
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
        mLogger = logger;
        mEventBus = eventBus;
        mGcm = new GEOConsentManager(context);
        mTcf1 = new TCFV1Manager();
        mTcf2 = new TCFV2Manager();
        // The managers must exist before this call, since hasConsent reads through them.
        mHasConsent = hasConsent();
        mSP.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns the TCF v2 string if present, otherwise the v1 consent string.
     */
    public Optional getIABConsentString() {
        Optional consentV1= mTcf1.getConsentString(mSP);
        Optional consentV2 = mTcf2.getTCFString(mSP);
        // The v2 string wins when both are stored, v1 is the fallback, and absent is returned when
        // neither exists.
        if (consentV2.isPresent()) return consentV2;
        if (consentV1.isPresent()) return consentV1;
        return Optional.absent();

    }

    public boolean hasConsent() {
        // Each of the three sources grants consent on its own: the geo flags (own or SPT), TCF v1
        // vendor plus storage purpose, or TCF v2 vendor plus storage purpose.
        boolean a = (hasConsentGeoData() || hasConsentGeoMedia());
        boolean b = mTcf1.isVendorAllowed(mTcf1.getParsedVendors(mSP), KAIROS_IAB_VENDOR_ID) && mTcf1.isPurposeAllowed((mTcf1.getParsedPurposes(mSP)), TCFV1.Purpose.STORAGE_AND_ACCESS);
        boolean c = mTcf2.isTCFVendorAllowed(mTcf2.getTCFVendorConsents(mSP), KAIROS_IABV2_VENDOR_ID) && mTcf2.isTCFPurposeAllowed(mTcf2.getTCFPurposeConsents(mSP), TCFV2.Purpose.STORAGE_AND_ACCESS);
        return  c || a || b;
    }

    public boolean hasConsentGeoData() {
        // Passing true lets the SPT-keyed flag grant consent as well as the own flag.
        return mGcm.isGEOPurposeAllowed(mSP,GEOConsent.Purpose.GEODATA,true);
    }

    public boolean hasConsentGeoMedia() {
        return mGcm.isGEOPurposeAllowed(mSP,GEOConsent.Purpose.GEOMEDIA,true);
    }

    public boolean shouldAskTrackingPreferences(final long timeOverInMs) {
        final long lastPopulation = System.currentTimeMillis() - mSP.getLong(TRACKING_PREFERENCES_OPTIN_DATE, 0);
        return lastPopulation > timeOverInMs;
    }

    public void updatedAskTrackingPreferences() {
        mSP.edit().putLong(TRACKING_PREFERENCES_OPTIN_DATE, System.currentTimeMillis()).apply();
    }

    public void setTrackingGeoDataEnabled(final boolean value) {
        mGcm.setKGeoDataConsent(mSP, value);
    }

    public void setTrackingGeoMediaEnabled(final boolean value) {
        mGcm.setKGeoMediaConsent(mSP, value);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // indexOf returns -1 for unlisted keys, so these checks only choose which log lines
        // appear; the consent recomputation below runs for every key.
        if (0 <= mGcm.ToObserve().indexOf(key)) {
            mLogger.d("Geo consent changed for key: "+key);
        }
        if (0 <= mTcf1.ToObserve().indexOf(key)) {
            mLogger.d("TCFV1 consent changed for key: "+key);
            mLogger.i("TCFV1 string: "+ mTcf1.getConsentString(prefs));
        }
        if (0 <= mTcf2.ToObserve().indexOf(key)) {
            mLogger.d("TCFV2 consent changed for key: "+key);
            mLogger.i("TCFV2 string: "+ mTcf2.getTCFString(prefs));
        }

        final boolean hasConsent = hasConsent();
        if (mHasConsent != hasConsent) {
            mLogger.d("Global Consent has changed to: " + hasConsent);
            mEventBus.post(hasConsent ? new PrivacyEvent("yes") : new PrivacyEvent());
            mHasConsent = hasConsent;
        }
    }


}
