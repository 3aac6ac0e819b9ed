package com.lorveria.iab;

import android.content.Context;

/**
 * The consent store the managers read and write: the IAB consent string and the SDK's own consent
 * flags.
 */
public interface ConsentStorage2 {

    String getIabConsentString(Context context);

    String getIabParsedPurposes(Context context);

    String getIabParsedVendors(Context context);

    /**
     * Stores the consent given on the CMP under its storage key.
     */
    void setConsent(boolean consent, String key, Context context);

    boolean getSinglespotConsent(Context context);

    void setSinglespotConsent(boolean consent, Context context);

    boolean isGeoDataCollectAllowed(Context context);

    void setGeoDataCollectAllowed(boolean allowed, Context context);

    boolean isGeoDataConsentGranted(Context context);

    boolean isGeoMediaConsentGranted(Context context);

    void setConsentString(String consentString, Context context);

    void setGeoDataConsent(boolean consent, Context context);

    void setGeoMediaConsent(boolean consent, Context context);

    /**
     * Names the key that holds the geo data consent.
     */
    void setGeoDataConsentKey(String key, Context context);

    void setGeoMediaConsentKey(String key, Context context);

    /**
     * Whether the geo data consent is read from the IAB consent string.
     */
    void setIabGeoDataConsent(Boolean enabled, Context context);
}
