/*
 * Holds the server-sent settings for the consent page: its id, URL and content, the minimum
 * launches and days, whether to ask for consent, and whether the consent string is locked.
 * fromJSON builds a new instance and updateFromJSON patches an existing one. Both go through
 * tryUpdateFromJSON, which touches only keys present in the payload. retrieved loads the copy
 * stored under "SPTCmpServerConfig", and when none exists it rebuilds one from legacy device data
 * and stores it.
 */
package com.lorveria.cmp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SPTCmpServerConfig {
    private final static String PREF_KEY = "SPTCmpServerConfig";
    private final static String TAG = "SptCmpServerConfig";
    private static final String LEGACY_PREF_NAME = "LorveRiaPreferences";

    /**
     * These defaults stay for any field the server payload omits: no page, no launch or day
     * threshold, consent to be asked, and the string not locked.
     */
    private String mConsentPageId = null;
    private String mConsentPageUrl = null;
    private String mConsentPageContent = null;
    private int mMinLaunches = 0;
    private int mMinDays = 0;
    private boolean mShouldAskConsent = true;
    private boolean mConsentStringLocked = false;

    public static SPTCmpServerConfig fromJSON(JSONObject jsonObject) {
        try {
            SPTCmpServerConfig newInstance = new SPTCmpServerConfig();
            newInstance.tryUpdateFromJSON(jsonObject);
            return newInstance;
        } catch (JSONException e)
        {
            // Any typed-getter failure discards the whole instance, so the caller gets null rather
            // than a partly filled config.
            return null;
        }
    }
    /**
     * Returns false when the key is missing or the value is the literal string "null", so such a
     * field keeps its current value. Values that are not strings pass through to the typed getter.
     */
    private boolean isJsonKeyOk(JSONObject json,String key) throws JSONException {
        if (!json.has(key))
            return false;
        if (!(json.get(key) instanceof String))
            return true;
        if (json.getString(key).equals("null"))
            return false;
        return true;
    }
    private static SPTCmpServerConfig legacyServerConsentConfig(Context context) {
        SPTCmpServerConfig ret = null;
        if (context == null)
            return null;
        try {
            SharedPreferences preferences = context.getSharedPreferences(LEGACY_PREF_NAME, Context.MODE_PRIVATE);
            String deviceData = preferences.getString("SPTDeviceData", null);

            if (deviceData != null) {
                JSONObject jsonObject = new JSONObject(deviceData);
                // mServerConsentConfiguration is itself a JSON string inside the device data,
                // hence the second parse; if it is missing, getString throws and control ends in
                // the catch.
                String serverConsentConfigurationStr = jsonObject.getString("mServerConsentConfiguration");
                JSONObject serverConsentConfiguration = new JSONObject(serverConsentConfigurationStr);
                ret = new SPTCmpServerConfig();
                // Unlike tryUpdateFromJSON, this path requires all six fields; any missing one
                // throws, and the method returns null without saving.
                ret.mConsentPageContent = serverConsentConfiguration.getString("consentPageContent");
                ret.mConsentPageId = serverConsentConfiguration.getString("consentPageId");
                ret.mConsentPageUrl = serverConsentConfiguration.getString("consentPageUrl");
                ret.mMinDays = serverConsentConfiguration.getInt("minDays");
                ret.mMinLaunches = serverConsentConfiguration.getInt("minLaunches");
                ret.mShouldAskConsent = serverConsentConfiguration.getBoolean("shouldAskConsent");
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The lock flag comes from the default preferences, not from the device data, and
                // is false when absent.
                ret.mConsentStringLocked = sharedPreferences.getBoolean("iab_consent_string_locked",false);
                // Saving under PREF_KEY lets later retrieved calls find the stored copy and skip
                // this path; the legacy device data itself stays in place.
                ret.save(context);
            }
        }
        catch (Exception e) {
            LogManager.logInternal(TAG, "Error while getting legacy server consent config: " + e, LogManager.Level.ERROR);
            ret = null;
        }
        return ret;
    }

    public static SPTCmpServerConfig retrieved(Context context) {
        SPTCmpServerConfig retrieved = SharedPrefHelper.getObject(PREF_KEY, SPTCmpServerConfig.class,context);
        if (retrieved == null) {
            retrieved = legacyServerConsentConfig(context);
        }
        return retrieved;
    }

    private void tryUpdateFromJSON(JSONObject jsonObject) throws JSONException {
        // Assignments happen in key order, so a failing key leaves earlier fields updated and
        // later ones untouched; for example, {"consent_page_id":"a","min_days":"x"} sets the id to
        // "a" and then throws at min_days.
        if (isJsonKeyOk(jsonObject,"consent_page_id"))
            this.mConsentPageId = jsonObject.getString("consent_page_id");
        if (isJsonKeyOk(jsonObject,"consent_page_url"))
            this.mConsentPageUrl = jsonObject.getString("consent_page_url");
        if (isJsonKeyOk(jsonObject,"consent_page_content"))
            this.mConsentPageContent = jsonObject.getString("consent_page_content");
        // The numeric and lock keys only check for presence, so a "null" string or a non-numeric
        // value throws JSONException instead of being skipped.
        if (jsonObject.has("min_days"))
            this.mMinDays = jsonObject.getInt("min_days");
        if (jsonObject.has("min_launches"))
            this.mMinLaunches = jsonObject.getInt("min_launches");
        if (isJsonKeyOk(jsonObject,"should_ask_for_consent"))
            this.mShouldAskConsent = jsonObject.getBoolean("should_ask_for_consent");
        if (jsonObject.has("iab_consent_string_locked"))
            this.mConsentStringLocked = jsonObject.getBoolean("iab_consent_string_locked");
    }
    public String getConsentPageContent() {
        return mConsentPageContent;
    }

    public String getConsentPageId() {
        return mConsentPageId;
    }

    public String getConsentPageUrl() {
        return mConsentPageUrl;
    }

    public boolean getConsentStringLocked() {
        return mConsentStringLocked;
    }

    public int getMinDays() {
        return mMinDays;
    }

    public int getMinLaunches() {
        return mMinLaunches;
    }

    public Boolean getShouldAskConsent() {
        return mShouldAskConsent;
    }

    public void save(Context context) {
        SharedPrefHelper.storeObject(PREF_KEY, this,context);
    }

    public void updateFromJSON(JSONObject jsonObject) {
        try {
            // The exception is swallowed, so an update can apply in part, and no error reaches the
            // caller.
            tryUpdateFromJSON(jsonObject);
        } catch (JSONException e) {

        }
    }
}
