/*
 * Holds server-supplied thresholds for when to first ask for location permission, when to retry
 * and when to promote, plus the ask mode and whether to ask without consent. fromJson builds an
 * instance from a JSON object and keeps the field defaults for any missing key. save and load
 * persist it through SharedPrefHelper under "SPTGpsAuthServerConfig".
 */
package com.lorveria.permissions.model;

import android.content.Context;

import com.lorveria.helper.SharedPrefHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SPTGpsAuthServerConfig {

    /**
     * These defaults (zero days and launches, WhenInUseThenAlways mode, ask without consent) stay
     * in effect whenever the matching JSON key is absent.
     */
    private int askMinDays = 0;
    private int askMinLaunches = 0;
    private int retryMinDays = 0;
    private int retryMinLaunches = 0;
    private ServerAskType askMode = ServerAskType.ServerAskTypeWhenInUseThenAlways;
    private int promoteMinDays = 0;
    private int promoteMinLaunches = 0;
    private boolean askIfNoConsent = true;

    /**
     * Private, so callers obtain instances through fromJson or load.
     */
    private SPTGpsAuthServerConfig() {
    }

    public int getAskMinDays() {
        return askMinDays;
    }

    public int getAskMinLaunches() {
        return askMinLaunches;
    }

    public int getPromoteMinDays() {
        return promoteMinDays;
    }

    public int getPromoteMinLaunches() {
        return promoteMinLaunches;
    }

    public int getRetryMinDays() {
        return retryMinDays;
    }

    public int getRetryMinLaunches() {
        return retryMinLaunches;
    }

    public ServerAskType getAskMode() {
        return askMode;
    }

    /**
     * Load the stored server config
     * @param ctx Context
     * @return SPTGpsAuthServerConfig
     */
    public static SPTGpsAuthServerConfig load(Context ctx) {
        return SharedPrefHelper.getObject("SPTGpsAuthServerConfig", SPTGpsAuthServerConfig.class, ctx);
    }

    /**
     * Create a SPTGpsAuthServerConfig from a json object
     * @param jsonObject JSONObject
     * @return SPTGpsAuthServerConfig, or null if a value has the wrong type
     */
    public static SPTGpsAuthServerConfig fromJson(JSONObject jsonObject) {
        // One try covers every read, so a single bad value such as "ask_min_days": "soon" makes
        // getInt throw, and the whole method returns null rather than a partial config.
        try {
            SPTGpsAuthServerConfig ret = new SPTGpsAuthServerConfig();
            if (jsonObject.has("ask_min_days"))
                ret.askMinDays = jsonObject.getInt("ask_min_days");
            if (jsonObject.has("ask_min_launches"))
                ret.askMinLaunches = jsonObject.getInt("ask_min_launches");
            if (jsonObject.has("retry_min_days"))
                ret.retryMinDays = jsonObject.getInt("retry_min_days");
            if (jsonObject.has("retry_min_launches"))
                ret.retryMinLaunches = jsonObject.getInt("retry_min_launches");
            // Only the key's presence is checked before parseAskMode maps its value, so an absent
            // key keeps WhenInUseThenAlways while any present but unrecognised string gives
            // Always.
            if (jsonObject.has("ios_ask_mode"))
                ret.askMode = parseAskMode(jsonObject.getString("ios_ask_mode"));
            if (jsonObject.has("ios_promote_min_days"))
                ret.promoteMinDays = jsonObject.getInt("ios_promote_min_days");
            if (jsonObject.has("ios_promote_min_launches"))
                ret.promoteMinLaunches = jsonObject.getInt("ios_promote_min_launches");
            if (jsonObject.has("ask_if_no_consent")) {
                // optBoolean does not throw here: a value that is not a boolean falls back to
                // true, the same as the field default.
                ret.askIfNoConsent = jsonObject.optBoolean("ask_if_no_consent", true);
            }
            return ret;
        } catch (JSONException err) {
            return null;
        }
    }

    private static ServerAskType parseAskMode(String str) {
        // Exact, case-sensitive match; every other string maps to ServerAskTypeAlways.
        if (str.equals("when_in_use_only_for_device_after_ios11"))
            return ServerAskType.ServerAskTypeWhenInUseThenAlways;
        else
            return ServerAskType.ServerAskTypeAlways;
    }

    public boolean isAskIfNoConsent() {
        return askIfNoConsent;
    }

    /**
     * Save data
     * @param ctx Context
     */
    public void save(Context ctx) {
        SharedPrefHelper.storeObject("SPTGpsAuthServerConfig", this, ctx);
    }

    /**
     * Two modes for requesting location authorization; stringRepresentation gives each a readable
     * name.
     */
    public enum ServerAskType {
        /**
         * Request alwaysImmediately authorization.
         */
        ServerAskTypeAlways,

        /**
         * Request whenInUse authorization, and then always.
         */
        ServerAskTypeWhenInUseThenAlways;

        /**
         * Return a string value for the specified enum value.
         */
        public String stringRepresentation() {
            switch (this) {
                case ServerAskTypeAlways:
                    return "alwaysImmediately";
                case ServerAskTypeWhenInUseThenAlways:
                    return "whenInUseThenAlways";
                default:
                    return "!valid ServerAskType";
            }
        }
    }
}
