/*
 * Tracks whether the user has given consent by combining geo-media and geo-data flags with IAB
 * parsed vendor and purpose strings from the default SharedPreferences. The constructor caches
 * every value in fields and registers itself as a preference listener. onSharedPreferenceChanged
 * refreshes only the fields tied to the changed key, recomputes hasConsent and posts a
 * PrivacyEvent on the event bus when the overall answer flips. Other getters return the cached
 * fields.
 */
package com.k.basemanager.Privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;
import com.k.basemanager.EventBus.PrivacyEvent;
import com.k.basemanager.Logger;

public class PrivacyManager implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TRACKING_PREFERENCES_OPTIN_DATE = "com_k_tracking_preferences_optin_date";
    public static final String TRACKING_GEOMEDIA = "com_k_allowGeoMediaTracking";
    public static final String TRACKING_GEODATA = "com_k_allowGeoDataTracking";
    private static final String IAB_CONSENT_STRING = "IABConsent_ConsentString";
    private static final String IAB_PARSED_PURPOSE = "IABConsent_ParsedPurposeConsents";
    private static final String IAB_PARSED_VENDOR = "IABConsent_ParsedVendorConsents";
    private static final String IAB_CMP_PRESENT = "IABConsent_CMPPresent";
    /**
     * Vendor id looked up by one-based position in the parsed vendor consent string.
     */
    private static int KAIROS_IAB_VENDOR_ID = 569;

    protected Logger mLogger;

    protected SharedPreferences mSP;
    protected EventBus mEventBus;
    private boolean mIABCMPAvailable;
    private boolean mIsCMPAvailable;
    private boolean mGeoMedia;
    private boolean mGeoData;
    private boolean mHasConsent;
    private Optional mIABConsentString;
    private Optional mIABParsedVendors;
    private Optional mIABParsedPurposes;
    private String mGeoData_key;
    private String mGeoMedia_key;

    public PrivacyManager(Context context, Logger logger, EventBus eventBus) {
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
        mLogger = logger;
        mEventBus = eventBus;
        // The SPT key names must be read before the SPT consent flags below, since those getters
        // look up mGeoMedia_key and mGeoData_key.
        mGeoMedia_key = getSPTGeoMediaConsentKey(mSP);
        mGeoData_key = getSPTGeoDataConsentKey(mSP);
        mIABCMPAvailable = hasCMPAvailable(mSP);
        mIABConsentString = getConsentString(mSP);
        mIABParsedPurposes = getParsedPurposes(mSP);
        mIABParsedVendors = getParsedVendors(mSP);
        mGeoMedia = getSPTGeoMediaConsent(mSP) || getGeoMediaConsent(mSP);
        mGeoData = getSPTGeoDataConsent(mSP) || getGeoDataConsent(mSP);

        // Computed only after all cached fields are filled; it is the baseline the listener
        // compares against before posting an event.
        mHasConsent = hasConsent();
        // SharedPreferences keeps its listeners in a weak map, so this object must stay strongly
        // referenced elsewhere for change callbacks to keep arriving.
        mSP.registerOnSharedPreferenceChangeListener(this);
    }

    private Optional getConsentString(final SharedPreferences p) {
        return Optional.fromNullable(p.getString(IAB_CONSENT_STRING, null));
    }


    /*
     * Get Parsed Purposes and Vendors from SharedPreferences
     */
    private Optional getParsedPurposes(final SharedPreferences p) {
        return Optional.fromNullable(p.getString(IAB_PARSED_PURPOSE, null));
    }

    private Optional getParsedVendors(final SharedPreferences p) {
        return Optional.fromNullable(p.getString(IAB_PARSED_VENDOR, null));
    }

    private boolean hasCMPAvailable(final SharedPreferences p) {
        return p.getBoolean(IAB_CMP_PRESENT, false);
    }


    /** Checks the purpose's bit in the parsed purpose consents.
     * Available purposes :
     *  1 STORAGE_AND_ACCESS (Information storage and access)
     *  2 PERSONALIZATION	(Content personalization)
     *  3 AD_SELECTION	(Ad selection, delivery, reporting)
     *  4 CONTENT_DELIVERY	(Content selection, delivery, reporting)
     *  5 MEASUREMENT (Measurement )
     * @param purpose
     * @return true if the consent bit of the purpose is set
     */
    private boolean isPurposeAllowed(final com.k.basemanager.Privacy.Purpose purpose) {
        // The parsed string holds one character per purpose at position id-1. For example, "10110"
        // allows STORAGE_AND_ACCESS (index 0 is '1') and denies PERSONALIZATION (index 1 is '0').
        // A string shorter than the id, or an absent value, means not allowed.
        if (mIABParsedPurposes.isPresent()) {
            String p = (String) mIABParsedPurposes.get();
            if (p.length() >= purpose.getId() && p.charAt(purpose.getId() - 1) == 49) //ASCII '1'
                return true;
        }
        return false;
    }

    /** Here check if vendor Id is enabled - Kairos is 569
    * @param id
    * @return true if the consent bit of the vendor is set
    */
    private boolean isVendorAllowed(int id) {
        // Same positional rule as for purposes: vendor 569 needs a string of at least 569
        // characters with '1' at index 568.
        if (mIABParsedVendors.isPresent()) {
             String v = (String) mIABParsedVendors.get();
            if (v.length() >= id && v.charAt(id - 1) == 49) //ASCII '1'
                return true;
        }
        return false;
    }

    private String getSPTGeoDataConsentKey(final SharedPreferences p) {
        return mSP.getString("SPTConsent_GeoData_Key", "SPTConsent_GeoData");
    }

    private String getSPTGeoMediaConsentKey(final SharedPreferences p) {
        return mSP.getString("SPTConsent_GeoMedia_key", "SPTConsent_GeoMedia");
    }

    private boolean getGeoDataConsent(final SharedPreferences p) {
        return p.getBoolean(TRACKING_GEODATA, false);
    }

    private boolean getGeoMediaConsent(final SharedPreferences p) {
        return p.getBoolean(TRACKING_GEOMEDIA, false);
    }

    private boolean getSPTGeoMediaConsent(final SharedPreferences p) {
        return p.getBoolean(mGeoMedia_key, false);
    }

    private boolean getSPTGeoDataConsent(final SharedPreferences p) {
        return p.getBoolean(mGeoData_key, false);
    }

    public boolean hasConsent() {
        // Geo consent alone is enough. Otherwise the IAB path needs all three conditions: CMP
        // present, vendor character set, and storage purpose character set.
        return (mGeoMedia || mGeoData ) || (mIABCMPAvailable && isVendorAllowed(KAIROS_IAB_VENDOR_ID) && isPurposeAllowed(Purpose.STORAGE_AND_ACCESS));

    }

    public boolean hasConsentGeoData() {
        return mGeoData;
    }

    public boolean hasConsentGeoMedia() {
        return mGeoMedia;
    }

    public Optional getIABConsentString() {
        return mIABConsentString ;
    }

    public boolean shouldAskTrackingPreferences(final long timeOverInMs) {
        // With no stored date, the default 0 makes the elapsed time the full current epoch millis,
        // so the first call asks. For example, a date stored 1000 ms ago with timeOverInMs 5000
        // gives 1000 > 5000, which is false.
        final long lastPopulation = System.currentTimeMillis() - mSP.getLong(TRACKING_PREFERENCES_OPTIN_DATE, 0);
        return lastPopulation > timeOverInMs;
    }

    public void updatedAskTrackingPreferences() {
        // Records now as the last prompt time that shouldAskTrackingPreferences measures from.
        mSP.edit().putLong(TRACKING_PREFERENCES_OPTIN_DATE, System.currentTimeMillis()).apply();
    }

    public void setTrackingGeoDataEnabled(final boolean value) {
        mSP.edit().putBoolean(TRACKING_GEODATA, value).apply();
    }

    public void setTrackingGeoMediaEnabled(final boolean value) {
        mSP.edit().putBoolean(TRACKING_GEOMEDIA, value).apply();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // A change to a stored key name re-reads it so later checks follow the new SPT flag key;
        // the geo-media name is matched in both capitalisations.
        if (key.equals("SPTConsent_GeoMedia_Key")||key.equals("SPTConsent_GeoMedia_key"))
        {
            mGeoMedia_key = getSPTGeoMediaConsentKey(mSP);
        }

        if (key.equals("SPTConsent_GeoData_Key"))
        {
            mGeoData_key = getSPTGeoDataConsentKey(mSP);
        }

        // Compared after the key-name refresh above, so a change to a newly named flag is picked
        // up in the same callback.
        if (key.equals(mGeoMedia_key)) {
            mGeoMedia = getSPTGeoMediaConsent(mSP);
            mLogger.d("Geomedia consent changed :" + mGeoMedia);
        }
        if (key.equals(mGeoData_key)) {
            mGeoData = getSPTGeoDataConsent(mSP);
            mLogger.d("GeoData consent changed");
        }

        if (key.equals(IAB_CONSENT_STRING)) {
            mIABConsentString = getConsentString(mSP);
            mLogger.d("Consent string changed");
        }
        if (key.equals(IAB_PARSED_PURPOSE)) {
            mIABParsedPurposes = getParsedPurposes(mSP);
            mLogger.d("Consent string changed");
        }
        if (key.equals(IAB_PARSED_VENDOR)) {
            mIABParsedVendors = getParsedVendors(mSP);
            mLogger.d("Consent string changed");
        }
        if (key.equals(TRACKING_GEOMEDIA)) {
            mLogger.d("Geomedia Consent changed");
            mGeoMedia = getGeoMediaConsent(prefs);
        }
        if (key.equals(TRACKING_GEODATA)) {
            mLogger.d("Geodata Consent changed");
            mGeoData = getGeoDataConsent(prefs);
        }

        // Compared with the last known state so the event bus sees one PrivacyEvent per
        // transition: the "yes" form on gaining consent and the no-argument form on losing it.
        final boolean hasConsent = hasConsent();
        if (mHasConsent != hasConsent) {
            mLogger.d("Global Consent has changed to: " + hasConsent);
            mEventBus.post(hasConsent ? new PrivacyEvent("yes") : new PrivacyEvent());
            mHasConsent = hasConsent;
        }


    }
}
