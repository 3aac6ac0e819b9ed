/*
 * Stores and reads consent state in the app's default SharedPreferences, implementing
 * ConsentStorage2 mostly by delegating to the inherited ConsentPreferences helpers. The IAB string
 * is kept under the v2 key or the v1 key, depending on the version ConsentStringDecoder reports,
 * and every read prefers the v2 key. The parsed purpose and vendor getters decode the stored
 * string again on each call, so they reflect whatever setConsentString last wrote. The GDPR
 * subject flag is mapped between the enum and the "1"/"0" strings.
 */
package com.lorveria.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the consents in the default shared preferences: the IAB consent string under
 * the IAB keys ("IABTCF_TCString" for TCF v2, "IABConsent_ConsentString" for v1, as a CMP stores
 * them), and the SDK's own consent flags through ConsentPreferences.
 */
public class ConsentStringReader extends ConsentPreferences implements ConsentStorage2 {

    private static final String TC_STRING_KEY = "IABTCF_TCString";
    private static final String V1_CONSENT_STRING_KEY = "IABConsent_ConsentString";
    private static final String SUBJECT_TO_GDPR_KEY = "IABConsent_SubjectToGDPR";

    public ConsentStringReader() {
    }

    /**
     * The consent string the SDK judges: the TCF v2 string, else the v1 one, else "".
     */
    public String getConsentString(Context context) {
        String tcString = getTcString(context);
        // An empty v2 value counts as absent, so an empty TC string falls back to the v1 key; with
        // neither key stored the result is "".
        return tcString.isEmpty() ? PreferenceManager.getDefaultSharedPreferences(context).getString(V1_CONSENT_STRING_KEY, "") : tcString;
    }

    public String getTcString(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(TC_STRING_KEY, "");
    }

    @Override
    public void setConsentString(String consentString, Context context) {
        // The version comes from decoding, and an empty or undecodable string reports 0, so it is
        // written under the v1 key.
        boolean tcfV2 = ConsentStringDecoder.decode(consentString).getConsentScreen() == 2;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Removing the v2 key when storing a v1 string keeps getConsentString from returning a
        // stale v2 string, since it always reads the v2 key first.
        if (!tcfV2) {
            editor.remove(TC_STRING_KEY);
        }
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following getConsentString sees the new value.
        editor.putString(tcfV2 ? TC_STRING_KEY : V1_CONSENT_STRING_KEY, consentString).apply();
    }

    @Override
    public String getIabConsentString(Context context) {
        return getConsentString(context);
    }

    public String getParsedPurposeConsents(Context context) {
        // Decodes on every call. The result is a '0'/'1' string with purpose 1 first, or "" when
        // nothing is stored or decoding fails.
        String purposes = ConsentStringDecoder.decode(getConsentString(context)).getPurposeConsents();
        return purposes != null ? purposes : "";
    }

    public String getParsedVendorConsents(Context context) {
        String vendors = ConsentStringDecoder.decode(getConsentString(context)).getVendorConsents();
        return vendors != null ? vendors : "";
    }

    @Override
    public String getIabParsedPurposes(Context context) {
        return getParsedPurposeConsents(context);
    }

    @Override
    public String getIabParsedVendors(Context context) {
        return getParsedVendorConsents(context);
    }

    /**
     * True when the server asked for the geo data consent to be read from the IAB consent string.
     */
    public boolean isIabModeEnabled(Context context) {
        return isGeoDataModeEnabled(context);
    }

    public boolean isTcfV2Enabled(Context context) {
        return isIabModeEnabled(context);
    }

    @Override
    public void setIabGeoDataConsent(Boolean enabled, Context context) {
        setBooleanFlag(context, enabled);
    }

    public boolean hasLegacyCmpConsent(Context context) {
        return isGeoDataConsentGranted(context);
    }

    public boolean hasLegacyConsent(Context context) {
        return isGeoMediaConsentGranted(context);
    }

    @Override
    public boolean isGeoDataConsentGranted(Context context) {
        // Reads the consent stored under the key named by getGeoDataKey, the same key
        // setGeoDataConsent writes to.
        return isGeoDataConsented(context, getGeoDataKey(context));
    }

    @Override
    public boolean isGeoMediaConsentGranted(Context context) {
        return isGeoMediaConsented(context, getGeoMediaKey(context));
    }

    @Override
    public void setGeoDataConsent(boolean consent, Context context) {
        setBoolean(context, getGeoDataKey(context), consent);
    }

    @Override
    public void setGeoMediaConsent(boolean consent, Context context) {
        setBoolean(context, getGeoMediaKey(context), consent);
    }

    @Override
    public void setGeoDataConsentKey(String key, Context context) {
        setKeyA(context, key);
    }

    @Override
    public void setGeoMediaConsentKey(String key, Context context) {
        setKeyB(context, key);
    }

    @Override
    public boolean getSinglespotConsent(Context context) {
        return hasSptConsent(context);
    }

    @Override
    public void setSinglespotConsent(boolean consent, Context context) {
        setSptConsent(context, consent);
    }

    @Override
    public boolean isGeoDataCollectAllowed(Context context) {
        return hasSpecialFeature1Consent(context);
    }

    @Override
    public void setGeoDataCollectAllowed(boolean allowed, Context context) {
        setBoolean(context, allowed);
    }

    @Override
    public void setConsent(boolean consent, String key, Context context) {
        setBooleanByKey(context, consent, key);
    }

    /**
     * Stores a flag of the CMP, such as an IAB stack ("stack" + id).
     */
    public void applyConsent(boolean consent, String name, Context context) {
        setBooleanFlag(context, name, consent);
    }

    public boolean isCustomVendorConsented(String key, Context context) {
        // Vendor and purpose consents are read through the same getter, so a key is looked up the
        // same way whichever kind it names.
        return getBoolean2(context, key);
    }

    public boolean isCustomPurposeConsented(String key, Context context) {
        return getBoolean2(context, key);
    }

    public SubjectToGdpr getSubjectToGdpr(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(SUBJECT_TO_GDPR_KEY, null);
        // Only "1" and "0" are recognised; a missing key or any other string gives CMPGDPRUnknown.
        if ("1".equals(value)) {
            return SubjectToGdpr.CMPGDPREnabled;
        }
        return "0".equals(value) ? SubjectToGdpr.CMPGDPRDisabled : SubjectToGdpr.CMPGDPRUnknown;
    }

    public void setSubjectToGdpr(SubjectToGdpr subjectToGdpr, Context context) {
        // CMPGDPRUnknown writes null, which SharedPreferences treats as removing the key, so
        // reading it back gives CMPGDPRUnknown again.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SUBJECT_TO_GDPR_KEY, subjectToGdpr == SubjectToGdpr.CMPGDPREnabled ? "1" : subjectToGdpr == SubjectToGdpr.CMPGDPRDisabled ? "0" : null).apply();
    }
}
