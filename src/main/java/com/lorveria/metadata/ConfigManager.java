/*
 * Keeps the integer settings of the library in a static cache made of built-in defaults overridden
 * by server-sent values saved in SharedPreferences as JSON. loadConfig fills the cache once and
 * must run before the getters return stored values; until then getIntParam returns 1 and
 * getBooleanParam false for every key. updateConfig replaces the saved values, writes them, and
 * rebuilds the cache from the defaults plus the new saved map. Getters accept Integer, Double or
 * numeric String values and turn them into an int.
 */
package com.lorveria.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lorveria.helper.LogManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    private static final String TAG = "ConfigManager";

    // KEYS for params from config.

    // Filters
    private static final String HOME_FILTER_RANGE_START_MIN = "HOME_FILTER_RANGE_START_MIN";
    private static final String HOME_FILTER_RANGE_START_MAX = "HOME_FILTER_RANGE_START_MAX";
    private static final String HOME_FILTER_RANGE_END_MIN = "HOME_FILTER_RANGE_END_MIN";
    private static final String HOME_FILTER_RANGE_END_MAX = "HOME_FILTER_RANGE_END_MAX";

    private static final String WORK_FILTER_SIMPLE_RANGE_START_1 = "WORK_FILTER_SIMPLE_RANGE_START_1";
    private static final String WORK_FILTER_SIMPLE_RANGE_END_1 = "WORK_FILTER_SIMPLE_RANGE_END_1";
    private static final String WORK_FILTER_SIMPLE_RANGE_START_2 = "WORK_FILTER_SIMPLE_RANGE_START_2";
    private static final String WORK_FILTER_SIMPLE_RANGE_END_2 = "WORK_FILTER_SIMPLE_RANGE_END_2";
    private static final String WORK_FILTER_RANGE_START_MIN = "WORK_FILTER_RANGE_START_MIN";
    private static final String WORK_FILTER_RANGE_START_MAX = "WORK_FILTER_RANGE_START_MAX";
    private static final String WORK_FILTER_RANGE_END_MIN = "WORK_FILTER_RANGE_END_MIN";
    private static final String WORK_FILTER_RANGE_END_MAX = "WORK_FILTER_RANGE_END_MAX";

    public static final String SNOWFLAKE_MAX_SEND_THROTTLE = "SNOWFLAKE_MAX_SEND_THROTTLE";

    private static final String FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD = "FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD";
    private static final String FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD = "FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD";

    // Device
    public static final String LOGS_REQUEST_SEND_TIME_INTERVAL = "LOGS_REQUEST_SEND_TIME_INTERVAL";
    private static final String LOGS_REQUEST_ATTEMPT_TIME_INTERVAL = "LOGS_REQUEST_ATTEMPT_TIME_INTERVAL";
    private static final String GET_DEVICE_REQUEST_TIME_INTERVAL = "GET_DEVICE_REQUEST_TIME_INTERVAL";

    // Geofencing
    private static final String LOCATION_TRIGGER_REGION_ENABLED = "LOCATION_TRIGGER_REGION_ENABLED";
    private static final String LOCATION_TRIGGER_REGION_MIN_RADIUS_METER = "LOCATION_TRIGGER_REGION_MIN_RADIUS_METER";

    // Location Manager
    public static final String LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL = "LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL";
    public static final String LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL = "LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL";
    public static final String LOCATIONS_ARRAY_BUFFER_SIZE = "LOCATIONS_ARRAY_BUFFER_SIZE";

    // Visit Extraction
    public static final String VISIT_BUFFER_SIZE = "VISIT_BUFFER_SIZE";

    public static final String SPT_CONFIG_PLACE_ACTIVATED = "SPT_CONFIG_PLACE_ACTIVATED";

    public static final String PLACE_MIN_LOCATIONS_OUTSIDE = "PLACE_MIN_LOCATIONS_OUTSIDE";
    public static final String PLACE_DISTANCE_MAX = "PLACE_DISTANCE_MAX";
    public static final String PLACE_MIN_ACC_THRESHOLD = "PLACE_MIN_ACC_THRESHOLD";

    public static final String VISIT_GROUP_DISTANCE_FILTER = "VISIT_GROUP_DISTANCE_FILTER";

    public static final String LOCATION_MIN_SPEED_KH_H = "LOCATION_MIN_SPEED_KH_H";
    public static final String VISIT_MANAGER_DMAX = "VISIT_MANAGER_DMAX";
    public static final String VISIT_MANAGER_MIN_ACC_THRESHOLD = "VISIT_MANAGER_MIN_ACC_THRESHOLD";
    public static final String VISIT_MANAGER_TMIN = "VISIT_MANAGER_TMIN";
    public static final String VISIT_MANAGER_TMAX = "VISIT_MANAGER_TMAX";
    public static final String VISITS_ARRAY_BUFFER_SIZE = "VISITS_ARRAY_BUFFER_SIZE";

    private static final String TRACE_TIME_MAX = "TRACE_TIME_MAX";

    public static final String NEW_LOC_TIME_THRESHOLD_SEC = "NEW_LOC_TIME_THRESHOLD_SEC";

    // Data testing
    public static final String DATA_TESTING = "DATA_TESTING";

    // Errors
    public static final String ERRORS_COLLECT_ACTIVATED = "ERRORS_COLLECT_ACTIVATED";

    public static final String ERRORS_POST_TIME_INTERVAL = "ERRORS_POST_TIME_INTERVAL";
    public static final String ERRORS_ATTEMPT_POST_TIME_INTERVAL = "ERRORS_ATTEMPT_POST_TIME_INTERVAL";
    public static final String ERRORS_ACTIVE_ARRAY_BUFFER_SIZE = "ERRORS_ACTIVE_ARRAY_BUFFER_SIZE";
    public static final String ERRORS_LATENT_ARRAY_BUFFER_SIZE = "ERRORS_LATENT_ARRAY_BUFFER_SIZE";

    // Report
    public static final String REPORT_FREQUENCY_CYCLE = "REPORT_FREQUENCY_CYCLE";
    public static final String REPORT_ARRAY_BUFFER_SIZE = "REPORT_ARRAY_BUFFER_SIZE";

    public static final String KAIROS_ENABLED = "KAIROS_ENABLED";

    // Logs
    public static final String DISPLAY_LOGS = "DISPLAY_LOGS";


    // Config location key
    private static String savedParamsKey = "sptSavedSDKRemoteParameters";


    // Config params cache
    private static Map<String, Object> configCache = null;

    /**
     * default parameters
     * @return Map
     */
    private static Map<String, Object> defaultParameters() {
        // A new map is built on every call, so mergeConfig can overwrite entries with saved values
        // without affecting later calls. Every default is an Integer, which getParam returns
        // unchanged.
        Map<String, Object> params = new HashMap<>();

        params.put(HOME_FILTER_RANGE_START_MIN, 16);
        params.put(HOME_FILTER_RANGE_START_MAX, 4);
        params.put(HOME_FILTER_RANGE_END_MIN, 4);
        params.put(HOME_FILTER_RANGE_END_MAX, 12);

        params.put(WORK_FILTER_SIMPLE_RANGE_START_1, 6);
        params.put(WORK_FILTER_SIMPLE_RANGE_END_1, 14);
        params.put(WORK_FILTER_SIMPLE_RANGE_START_2, 12);
        params.put(WORK_FILTER_SIMPLE_RANGE_END_2, 21);

        params.put(WORK_FILTER_RANGE_START_MIN, 7);
        params.put(WORK_FILTER_RANGE_START_MAX, 12);
        params.put(WORK_FILTER_RANGE_END_MIN, 15);
        params.put(WORK_FILTER_RANGE_END_MAX, 21);

        params.put(SNOWFLAKE_MAX_SEND_THROTTLE, 200);

        params.put(FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD, 5);
        params.put(FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD, 5);

        // DEVICE
        params.put(LOGS_REQUEST_SEND_TIME_INTERVAL, 24);

        params.put(LOGS_REQUEST_ATTEMPT_TIME_INTERVAL, 2);
        params.put(GET_DEVICE_REQUEST_TIME_INTERVAL, 48);

        // Geofencing
        params.put(LOCATION_TRIGGER_REGION_ENABLED, 1);
        params.put(LOCATION_TRIGGER_REGION_MIN_RADIUS_METER, 30);

        // LOCATION Manager
        params.put(LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL, 3);
        params.put(VISIT_BUFFER_SIZE, 200);

        // Place Data Provider - Active
        params.put(SPT_CONFIG_PLACE_ACTIVATED, 1);

        // Place Data Provider - Algo
        params.put(PLACE_MIN_LOCATIONS_OUTSIDE, 1);
        params.put(PLACE_DISTANCE_MAX, 50);
        params.put(PLACE_MIN_ACC_THRESHOLD, 78);

        // Visit Group - Algo
        params.put(VISIT_GROUP_DISTANCE_FILTER, 50);

        // Visit Extraction - Algo
        params.put(LOCATION_MIN_SPEED_KH_H, 1);
        params.put(VISIT_MANAGER_DMAX, 50);
        params.put(VISIT_MANAGER_MIN_ACC_THRESHOLD, 78);
        params.put(VISIT_MANAGER_TMIN, 5);
        // 10 * 60 stores 600.
        params.put(VISIT_MANAGER_TMAX, 10 * 60);

        params.put(VISITS_ARRAY_BUFFER_SIZE, 500);

        params.put(TRACE_TIME_MAX,2);

        params.put(LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL,2);
        params.put(LOCATIONS_ARRAY_BUFFER_SIZE, 1000);

        //Data - Kairos
        params.put(NEW_LOC_TIME_THRESHOLD_SEC, 60);

        // Data Sending test
        params.put(DATA_TESTING, 0);

        // Errors
        params.put(ERRORS_COLLECT_ACTIVATED, 0);

        params.put(ERRORS_POST_TIME_INTERVAL, 48);
        params.put(ERRORS_ATTEMPT_POST_TIME_INTERVAL, 12);
        params.put(ERRORS_ACTIVE_ARRAY_BUFFER_SIZE, 50);
        params.put(ERRORS_LATENT_ARRAY_BUFFER_SIZE, 10);

        // Report
        params.put(REPORT_FREQUENCY_CYCLE, 1);
        params.put(REPORT_ARRAY_BUFFER_SIZE, 100);

        // DATA
        params.put(KAIROS_ENABLED, 1);

        // DISPLAY LOGS
        params.put(DISPLAY_LOGS, 0);

        return params;
    }

    /**
     * @param keyName keyName for int access
     * @return int value
     */
    public static Integer getIntParam(String keyName) {
        // The fallback of 1 is returned when the cache is not loaded, the key is absent, or the
        // value is of another type such as Boolean.
        int defaultValue = 1;

        return getParam(keyName, defaultValue);
    }

    /**
     * @param keyName keyName for boolean value
     * @return boolean
     */
    public static boolean getBooleanParam(String keyName) {
        // Only a stored value of exactly 1 counts as true; 0, 2 or -1 give false, and before
        // loadConfig the fallback 0 gives false.
        return getParam(keyName, 0) == 1;
    }

    /**
     * @param keyName keyName for reading
     * @param defaultValue a defaultValue if value can't be found
     * @return the found value
     */
    private static Integer getParam(String keyName, Integer defaultValue) {
        // Defaults are Integer, while values read back through Gson as an untyped Map arrive as
        // Double. So 3.0 becomes 3, and 2.9 is truncated to 2 by the int cast.
        Integer value = defaultValue;

        // Read value from cache
        if (configCache != null) {
            Object val = configCache.get(keyName);
            if (val instanceof Integer) {
                value = (Integer) val;
            }
            else if (val instanceof Double) {
                double dValue = (Double) val;

                value = (int)dValue;
            } else if (val instanceof String)  {
                String stringVal = (String) val;

                // A String that is not a whole number, such as "3.5" or "abc", makes
                // Integer.valueOf throw NumberFormatException, which is not caught here and
                // reaches the caller.
                value = Integer.valueOf(stringVal);
            }


        }

        return value;
    }

    /**
     * Load the config into the cache if not loaded yet
     * @param context context
     */
    public static void loadConfig(Context context) {
        // Later calls do nothing while the cache is set; updateConfig clears it first to force a
        // rebuild.
        if (configCache == null) {
            configCache = mergeConfig(context);
        }
    }

    /**
     * update config with the given params
     * @param newParams newParams
     * @param context context
     */
    public static void updateConfig(JSONObject newParams, Context context) {

        // An empty object leaves the saved values and the cache untouched.
        if (newParams.length() == 0) {
            return;
        }

        Map<String, Object> jsonMap = new HashMap<>();

        try {
            // Only entries under "config" are taken; if that key is missing, the exception is
            // logged and the previous saved params are kept.
            JSONObject json = newParams.getJSONObject("config");
            if (json.length() >= 0) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String keyValue = keys.next();
                    // Each top-level entry of the config object is copied as it is, including keys
                    // that have no default and nested objects. getParam later turns only numbers
                    // and numeric strings into ints.
                    Object valueObj = json.get(keyValue);

                    jsonMap.put(keyValue, valueObj);
                }
            }
        } catch (JSONException e) {
            LogManager.logError(TAG, "Error while trying to updateConfig: " + e);
            return;
        }

        // The new map replaces the whole saved map rather than merging with it, so a key sent in
        // an earlier update but missing now goes back to its default.
        SharedPreferences prefs = context.getSharedPreferences("LorveRiaPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String jsonResult = gson.toJson(jsonMap);
        editor.putString(savedParamsKey, jsonResult);
        editor.apply();

        // Force reload of config
        configCache = null;
        // apply updates the in-memory preferences before returning, so this reload already reads
        // the new JSON. Clearing the cache just before is what lets loadConfig rebuild it.
        loadConfig(context);
    }

    /**
     * load from sharedPreferences the remote params
     * @param context context
     * @return Map
     */
    private static Map loadSavedConfig(Context context) {
        // Returns null when the context is null, nothing has been saved yet, or reading or parsing
        // fails; the caller then keeps the defaults only.
        Map localParams = null;

        try {
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences("LorveRiaPreferences", Context.MODE_PRIVATE);
                Gson gson = new Gson();

                String jsonParams = prefs.getString(savedParamsKey, null);
                if (jsonParams != null) {
                    // Gson turns an untyped JSON object into a Map whose numbers are Double, which
                    // is why getParam handles Double.
                    localParams = gson.fromJson(jsonParams, Map.class);
                }
            }

        } catch (Exception e) {
            LogManager.logError(TAG, "Error while trying to get savedConfig: " + e);
        }

        return localParams;
    }

    /**
     * @param context context
     * @return default parameters overridden by the saved ones
     */
    private static Map<String, Object> mergeConfig(Context context) {
        // Saved values win over defaults. With a saved {"VISIT_BUFFER_SIZE": 300}, the map holds
        // 300.0 under that key and getIntParam returns 300 instead of 200. Keys without a saved
        // value keep their default.
        Map<String, Object> baseParams = defaultParameters();

        Map localParams = loadSavedConfig(context);

        if (localParams != null) {
            baseParams.putAll(localParams);
        }

        return baseParams;
    }
}
