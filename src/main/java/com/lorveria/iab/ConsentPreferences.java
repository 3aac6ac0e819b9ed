/*
 * Persists consent flags and configurable consent key names in the default SharedPreferences, and
 * turns a changed preference key into ConsentActionListener callbacks. The geo data and geo media
 * flags live under key names that are themselves stored preferences, so getGeoDataKey and
 * getGeoMediaKey must be read before those flags can be found. dispatchConsentChange compares the
 * changed key with fixed IAB keys and the stored geo key names. It hands TC string and geo data
 * changes to dispatchTcString, which decides the vendor permission passed to the listener.
 */
package com.lorveria.iab;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lorveria.consents.ConsentsManager;

public class ConsentPreferences extends ConsentStorage {
    /**
     * A single key change fires at most two of these: one from the exclusive key chain in
     * dispatchConsentChange and, for the TC string or special feature key, onSpecialFeatureChanged
     * as well.
     */
    public interface ConsentActionListener {
        void onPurposeConsentsChanged(Context context);
        void onParsedVendorConsentsChanged(Context context);
        void onSpecialFeatureChanged(Context context, boolean newValue);
        void onSptConsentChanged(Context context);
        void onGeoDataModeChanged(Context context, boolean newValue);
        void onGeoMediaKeyChanged(Context context);
    }

    private static final String SPT_CONSENT_KEY = "SPT_CONSENT";
    private static final String GEO_DATA_MODE_KEY = "SPTConsent_Iab_GeoData_Mode_Key";
    /**
     * Preference holding the name of the geo data flag; setKeyA writes it, and getGeoDataKey
     * returns DEFAULT_GEO_DATA_KEY while it is absent.
     */
    private static final String GEO_DATA_KEY_KEY = "SPTConsent_GeoData_Key";
    private static final String GEO_MEDIA_KEY_KEY = "SPTConsent_GeoMedia_key";
    private static final String SPECIAL_FEATURE_1_KEY = "SPTConsent_Special_feature_1_Key";
    private static final String DEFAULT_GEO_DATA_KEY = "SPTConsent_GeoData";
    private static final String DEFAULT_GEO_MEDIA_KEY = "SPTConsent_GeoMedia";

    static void setBooleanByKey(Context context, boolean newValue, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, newValue).apply();
    }

    static void setBooleanFlag(Context ctx, String key, Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).apply();
    }

    static String getGeoDataKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(GEO_DATA_KEY_KEY, DEFAULT_GEO_DATA_KEY);
    }

    static String getGeoMediaKey(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(GEO_MEDIA_KEY_KEY, DEFAULT_GEO_MEDIA_KEY);
    }

    /**
     * A null or empty name falls back to the default flag name, and a flag never written reads as
     * false, so isGeoDataConsented(ctx, "") reads the default flag.
     */
    static Boolean isGeoDataConsented(Context context, String str) {
        if(str == null || str.equals("")){
            str = DEFAULT_GEO_DATA_KEY;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(str, false);
    }

    static boolean isGeoMediaConsented(Context context, String str) {
        if (str == null || str.equals("")) {
            str = DEFAULT_GEO_MEDIA_KEY;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(str, false);
    }

    static Boolean isGeoDataModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GEO_DATA_MODE_KEY, false);
    }

    static Boolean hasSptConsent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SPT_CONSENT_KEY, false);
    }

    static Boolean hasSpecialFeature1Consent(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SPECIAL_FEATURE_1_KEY, false);
    }

    static void setBoolean(Context context, String key, Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    static boolean getBoolean2(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    static void setBoolean(Context context, boolean z) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SPECIAL_FEATURE_1_KEY, z).apply();
    }

    static void setBooleanFlag(Context context, boolean newValue) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(GEO_DATA_MODE_KEY, newValue).apply();
    }

    /**
     * A null name is ignored, so the previously stored name, or the default, stays in effect; an
     * empty string is stored as is.
     */
    static void setKeyA(Context context, String newValue) {
        if (newValue == null)
            return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(GEO_DATA_KEY_KEY, newValue).apply();
    }

    static void setKeyB(Context context, String newValue) {
        if (newValue == null)
            return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(GEO_MEDIA_KEY_KEY, newValue).apply();
    }

    static void setSptConsent(Context context, Boolean consentGranted) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SPT_CONSENT_KEY, consentGranted).apply();
    }

    /**
     * changedKey must be non-null because equals is called on it. The geo media name is tested
     * before the geo data name, so if both stored names were equal only onGeoMediaKeyChanged would
     * fire. A TC string change reaches dispatchTcString only while IAB mode is enabled.
     */
    public static void dispatchConsentChange(Context context, String changedKey, ConsentActionListener listener) {
        if (changedKey.equals(SPT_CONSENT_KEY))
            listener.onSptConsentChanged(context);
        else if (changedKey.equals("IABConsent_ParsedVendorConsents") ||
                changedKey.equals("IABTCF_VendorConsents"))
            listener.onParsedVendorConsentsChanged(context);
        else if (changedKey.equals(getGeoMediaKey(context)))
            listener.onGeoMediaKeyChanged(context);
        else if (changedKey.equals(getGeoDataKey(context)) ||
                (changedKey.equals("IABTCF_TCString") && new ConsentStringReader().isIabModeEnabled(context))) {
            dispatchTcString(context, changedKey, listener);
        }
        else if (changedKey.equals("IABTCF_PurposeConsents"))
            listener.onPurposeConsentsChanged(context);

        // Runs independently of the chain above. The value comes from decoding the stored TC
        // string and checking special feature 1, not from the changed value.
        if (changedKey.equals("iab_special_feature_1") ||
                changedKey.equals("IABTCF_TCString")) {
            boolean hasSpecialConsent = ConsentStringDecoder.decode(new ConsentStringReader().getTcString(context))
                    .hasSpecialFeatureOptIn(1);
            listener.onSpecialFeatureChanged(context, hasSpecialConsent);
        }
    }

    private static void dispatchTcString(Context context, String changedKey, ConsentActionListener listener) {
        boolean vendorAllowed;
        // A TC string change checks vendor id 9 in the stored TC string, while a change of the
        // stored geo data flag uses ConsentsManager.hasCmpConsent instead.
        if (changedKey.equals("IABTCF_TCString") && new ConsentStringReader().isIabModeEnabled(context)) {
            String tcString = new ConsentStringReader().getTcString(context);
            vendorAllowed = ConsentsManager.isVendorAllowed(9, tcString);
        } else
            vendorAllowed = ConsentsManager.hasCmpConsent(context);

        listener.onGeoDataModeChanged(context, vendorAllowed);
    }
}
