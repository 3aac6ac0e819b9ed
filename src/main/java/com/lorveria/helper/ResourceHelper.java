package com.lorveria.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the CMP consent list, a JSON object
 * {"purposes": [{"storage_key", "consent", ...}], "vendors": [{"storage_key", "consent"}]}, and for
 * the consent flags stored in the default shared preferences.
 */
public class ResourceHelper {

    /**
     * Never returns null: a null list gives an empty one, and missing or mistyped "purposes" /
     * "vendors" entries become empty arrays.
     */
    public static JSONObject sanitize(JSONObject consentList) {
        JSONObject sanitized = new JSONObject();
        try {
            sanitized.put("purposes", consentList != null && consentList.optJSONArray("purposes") != null ? consentList.getJSONArray("purposes") : new JSONArray());
            sanitized.put("vendors", consentList != null && consentList.optJSONArray("vendors") != null ? consentList.getJSONArray("vendors") : new JSONArray());
        } catch (JSONException e) {
            LogManager.logInternal("ResourceHelper", "Couldn't sanitize the consent list: " + e, LogManager.Level.ERROR);
        }
        return sanitized;
    }

    /**
     * Builds a consent list from the consents of a previous CMP, each given as
     * {storage key: consent}; either may be null.
     */
    public static JSONObject mergeConsents(JSONObject vendorsNLPurposes, JSONObject purposes) {
        JSONObject merged = new JSONObject();
        try {
            merged.put("purposes", toEntries(purposes));
            merged.put("vendors", toEntries(vendorsNLPurposes));
        } catch (JSONException e) {
            LogManager.logInternal("ResourceHelper", "Couldn't merge the consents: " + e, LogManager.Level.ERROR);
        }
        return merged;
    }

    private static JSONArray toEntries(JSONObject consents) throws JSONException {
        JSONArray entries = new JSONArray();
        if (consents == null) {
            return entries;
        }
        Iterator<String> keys = consents.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            entries.put(new JSONObject().put("storage_key", key).put("consent", consents.optBoolean(key)));
        }
        return entries;
    }

    /**
     * For logs: the consent list as {"purposes": {storage key: consent}, "vendors": {...}}.
     */
    public static JSONObject formatConsents(JSONObject consentList) {
        JSONObject formatted = new JSONObject();
        for (String group : new String[]{"purposes", "vendors"}) {
            JSONArray entries = consentList.optJSONArray(group);
            JSONObject byKey = new JSONObject();
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null && entry.has("storage_key")) {
                    try {
                        byKey.put(entry.optString("storage_key"), entry.opt("consent"));
                    } catch (JSONException e) {
                        LogManager.logInternal("ResourceHelper", "Couldn't format a consent: " + e, LogManager.Level.ERROR);
                    }
                }
            }
            try {
                formatted.put(group, byKey);
            } catch (JSONException e) {
                LogManager.logInternal("ResourceHelper", "Couldn't format the consents: " + e, LogManager.Level.ERROR);
            }
        }
        return formatted;
    }

    /**
     * True when the IAB stack flag was consented on the CMP: it is stored as "stack" + its id.
     */
    public static boolean isFlagEnabled(Context context, String flag) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("stack" + flag, false);
    }
}
