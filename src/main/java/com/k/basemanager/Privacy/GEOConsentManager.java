/*
 * Answers and records geo-media and geo-data consent held in the default SharedPreferences. Each
 * purpose has an own flag under a fixed key and an SPT flag whose key name is itself read from
 * preferences, falling back to a fixed name. isGEOPurposeAllowed combines the two flags, the
 * setters write only the own flags, and ToObserve lists the four keys whose changes matter.
 */
package com.k.basemanager.Privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

public class GEOConsentManager {

    protected SharedPreferences mSP;

    public static final String TRACKING_GEOMEDIA = "com_k_allowGeoMediaTracking";
    public static final String TRACKING_GEODATA = "com_k_allowGeoDataTracking";

    public GEOConsentManager(Context context) {
        mSP = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The SPT flag's key name is looked up on every call, so changing the stored name redirects
     * later reads without recreating this manager.
     */
    private String getSPTGeoDataConsentKey(final SharedPreferences p) {
        return p.getString("SPTConsent_GeoData_Key", "SPTConsent_GeoData");
    }

    private String getSPTGeoMediaConsentKey(final SharedPreferences p) {
        return p.getString("SPTConsent_GeoMedia_key", "SPTConsent_GeoMedia");
    }

    private boolean getSPTGeoMediaConsent(final SharedPreferences p) {
        return p.getBoolean(getSPTGeoMediaConsentKey(p), false);
    }

    private boolean getSPTGeoDataConsent(final SharedPreferences p) {
        return p.getBoolean(getSPTGeoDataConsentKey(p), false);
    }

    private boolean getKGeoMediaConsent(final SharedPreferences p) {
        return p.getBoolean(TRACKING_GEOMEDIA, false);
    }

    private boolean getKGeoDataConsent(final SharedPreferences p) {
        return p.getBoolean(TRACKING_GEODATA, false);
    }

    public List ToObserve()
    {
        // Built fresh on each call with the key names current at that moment, so a listener
        // comparing against it follows a renamed SPT key.
        return Arrays.asList (TRACKING_GEOMEDIA,TRACKING_GEODATA,getSPTGeoMediaConsentKey(mSP),getSPTGeoDataConsentKey(mSP));
    }

    /*
     * When spt is set, the SPT consent keys are accepted as well as the own ones.
     */
    public boolean isGEOPurposeAllowed(final SharedPreferences p, final GEOConsent.Purpose purpose,boolean spt) {
        // Example: with spt true, own flag false and SPT flag true, GEODATA returns true; with spt
        // false the same state returns false. UNDEFINED falls through to false.
        if (purpose == GEOConsent.Purpose.GEODATA)
            return (spt) ? getKGeoDataConsent(p) || getSPTGeoDataConsent(p) : getKGeoDataConsent(p) ;

        if (purpose == GEOConsent.Purpose.GEOMEDIA)
            return (spt) ? getKGeoMediaConsent(p) ||getSPTGeoMediaConsent(p) : getKGeoMediaConsent(p);

        return false;
    }

    public void setKGeoDataConsent(final SharedPreferences p, final boolean b) {
        p.edit().putBoolean(TRACKING_GEODATA, b).apply();
    }

    public void setKGeoMediaConsent(final SharedPreferences p, final boolean b) {
        p.edit().putBoolean(TRACKING_GEOMEDIA, b).apply();
    }


}
