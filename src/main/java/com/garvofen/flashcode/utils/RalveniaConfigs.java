/*
 * Reads and writes app settings in the default SharedPreferences, keeping latitude and longitude
 * as strings and the other keys as ints. Currency is stored as an index into the currency array
 * taken from FlashCodeApp at construction. setConfig turns a currency name into its index,
 * getConfig turns the index back into the name, and getWSCurrency returns the entry at that index
 * in the parallel currencyWs array. Missing keys fall back to the defaults below, so sound,
 * vibration, gps, share and both notification keys read as 1 until set.
 */
package com.garvofen.flashcode.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garvofen.flashcode.FlashCodeApp;

import java.util.Arrays;

public class RalveniaConfigs {

    public static final boolean DEBUG_MODE = false;
    private static final String TAG = "MT_CONFIGURATION";
    private static RalveniaConfigs instance;
    public static final String SOUND = "sound";
    public static final String VIBRATION = "vibration";
    public static final String GPS = "gps";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String SHARE = "share";
    public static final String CURRENCY = "currency";
    public static final String NOTIFICATIONS = "notifications";
    public static final String NOTIFICATIONS_IBEACON = "notifications_ibeacon";


    /**
     * Returned as strings by getStringConfig and getConfig when no latitude or longitude has been
     * stored.
     */
    public static final String DEFAULT_LATITUDE = "-500";
    public static final String DEFAULT_LONGITUDE = "-500";

    /**
     * Int fallbacks used by getDefault; currency defaults to index 0, the first entry of the
     * currency array.
     */
    private static final int DEFAULT_SOUND = 1;
    private static final int DEFAULT_VIBRATION = 1;
    private static final int DEFAULT_GPS = 1;
    private static final int DEFAULT_SHARE = 1;
    private static final int DEFAULT_CURRENCY = 0;
    private static final int DEFAULT_NOTIFICATIONS = 1;
    private static final int DEFAULT_NOTIFICATIONS_IBEACON = 1;

    /**
     * Parallel arrays from FlashCodeApp in which one stored index selects both the display name
     * and the matching currencyWs entry, so they must keep the same order and length.
     */
    private String[] currency;
    private String[] currencyWs;
    private Context context;

    public RalveniaConfigs(Context context) {
        this.context = context;
        currency = FlashCodeApp.getInstance().currency;
        currencyWs = FlashCodeApp.getInstance().currencyWs;
    }

    /**
     * Latitude and longitude are stored through String.valueOf; every other key needs an Integer,
     * or the cast throws ClassCastException.
     */
    public void setConfig(String ConfigKey, Object object) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        
        if (ConfigKey.equals("currency")) {
            // Stores the position instead of the name, so the second entry stores 1; a value not
            // in the array stores -1, as returned by indexOf.
            object = Arrays.asList(currency).indexOf(object);
        }
        
        if (ConfigKey.equals(RalveniaConfigs.LATITUDE) || ConfigKey.equals(RalveniaConfigs.LONGITUDE)) {
            editor.putString(ConfigKey, String.valueOf(object));
            // commit blocks until the write finishes.
            editor.commit();
        } else {
            editor.putInt(ConfigKey, (Integer) object);
            editor.commit();
        }
    }

    /**
     * Skips the currency conversion, so a currency passed here must already be an index.
     */
    public void setIntConfig(String ConfigKey, Object object) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putInt(ConfigKey, (Integer) object);
        editor.commit();
    }

    /**
     * Stores any object as its String.valueOf text, with no special handling for any key.
     */
    public void setStringConfig(String ConfigKey, Object object) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = sharedPrefs.edit();

            editor.putString(ConfigKey, String.valueOf(object));
            editor.commit();
    }

    /**
     * Falls back through getDefaultString, which gives null for keys other than latitude and
     * longitude.
     */
    public Object getStringConfig(String ConfigKey) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sharedPrefs.getString(ConfigKey, getDefaultString(ConfigKey));
    }

    /**
     * For currency this returns the raw stored index, not the name; unknown missing keys give 0.
     */
    public Integer getIntConfig(String ConfigKey) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        return sharedPrefs.getInt(ConfigKey, getDefault(ConfigKey));
    }

    /**
     * Mirrors setConfig: coordinates come back as strings, and currency as the name at the stored
     * index, so stored 2 returns currency[2].
     */
    public Object getConfig(String ConfigKey) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (ConfigKey.equals(RalveniaConfigs.LATITUDE) || ConfigKey.equals(RalveniaConfigs.LONGITUDE)) {
            return sharedPrefs.getString(ConfigKey, getDefaultString(ConfigKey));
         } else {
            int conf = sharedPrefs.getInt(ConfigKey, getDefault(ConfigKey));
            if (ConfigKey.equals("currency")) {
                return currency[conf];
            }
            return conf;
        }
    }

    /**
     * Default ints for the int-valued keys; any key not listed, including latitude and longitude,
     * gives 0.
     */
    private int getDefault(String key) {
        if (key.equals(RalveniaConfigs.SOUND)) {
            return DEFAULT_SOUND;
        } else if (key.equals(RalveniaConfigs.VIBRATION)) {
            return DEFAULT_VIBRATION;
        } else if (key.equals(RalveniaConfigs.GPS)) {
            return DEFAULT_GPS;
        } else if (key.equals(RalveniaConfigs.CURRENCY)) {
            return DEFAULT_CURRENCY;
        } else if (key.equals(RalveniaConfigs.NOTIFICATIONS)) {
            return DEFAULT_NOTIFICATIONS;
        } else if (key.equals(RalveniaConfigs.NOTIFICATIONS_IBEACON)) {
            return DEFAULT_NOTIFICATIONS_IBEACON;
        } else if (key.equals(RalveniaConfigs.SHARE)) {
            return DEFAULT_SHARE;
        }

        return 0;
    }

    private String getDefaultString(String key) {
        if (key.equals(RalveniaConfigs.LATITUDE)) {
            return DEFAULT_LATITUDE;
        } else if (key.equals(RalveniaConfigs.LONGITUDE)) {
            return DEFAULT_LONGITUDE;
        }
        return null;
    }

    /**
     * Reads the stored currency index, default 0, and returns the currencyWs entry at that same
     * index instead of the display name.
     */
    public String getWSCurrency() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        int conf = sharedPrefs.getInt(RalveniaConfigs.CURRENCY, getDefault(RalveniaConfigs.CURRENCY));
        String ws = currencyWs[conf];
        return ws;
    }
}
