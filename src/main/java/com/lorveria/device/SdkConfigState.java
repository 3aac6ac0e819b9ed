/*
 * Keeps process-wide SDK settings: the consent mode, the location request mode, and the API key
 * and secret from the app manifest. Each mode is cached in a static field and also stored in
 * default shared preferences as an integer. Getters fall back to reading preferences while the
 * cache is unknown, and setters update the cache and preferences together. readManifestKeys loads
 * the credentials and fills both caches.
 */
package com.lorveria.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorveria.LorveRia;
import com.lorveria.helper.LogManager;

/**
 * Helper class to keep the current inner state of the SDK
 */
public class SdkConfigState {
    /**
     * Process-wide caches, where unknown means "read from preferences". locationRequestMode reads
     * as onDemand when nothing is stored.
     */
    private static LorveRia.CmpMode cmpMode = LorveRia.CmpMode.unknown;
    public static LorveRia.LocationRequestMode locationRequestMode = LorveRia.LocationRequestMode.unknown;

    /**
     * Null until readManifestKeys runs, and null after it if the manifest lacks the entry.
     */
    public static String apiKey;
    public static String apiSecret;

    public static LorveRia.CmpMode getCmpMode(Context context) {
        if (cmpMode == LorveRia.CmpMode.unknown) {
            // The loaded value is returned but not cached, so every call reads preferences again
            // until setCmpMode or readManifestKeys fills the field.
            return loadCmpMode(context);
        }
        return cmpMode;
    }

    public static void setCmpMode(Context context, LorveRia.CmpMode mode) {
        cmpMode = mode;
        SdkConfigState.saveCmpMode(context, mode);
    }

    private static LorveRia.CmpMode loadCmpMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 is used when nothing is stored and maps to unknown.
        int cmpModeVal = prefs.getInt("SPT_CMP_MODE_STORAGE_KEY", -1);
        return intToCmpMode(cmpModeVal);
    }

    private static LorveRia.LocationRequestMode loadLocationRequestMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int integer = prefs.getInt("SPT_LOC_REQUEST_MODE_STORAGE_KEY", locationRequestModeToInt(LorveRia.LocationRequestMode.onDemand));
        return intToLocationRequestMode(integer);
    }

    public static void readManifestKeys(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data gets an empty bundle, so both keys become null and no
            // exception is thrown.
            Bundle bundle = ai.metaData != null ? ai.metaData : new Bundle();
            apiKey = bundle.getString("com.lorveria.ApiKey");
            apiSecret = bundle.getString("com.lorveria.ApiSecret");

            // Fills the caches from preferences; when nothing is stored, cmpMode stays unknown and
            // locationRequestMode becomes onDemand.
            cmpMode = SdkConfigState.getCmpMode(context);
            locationRequestMode = SdkConfigState.getLocationRequestMode(context);
        } catch (PackageManager.NameNotFoundException e) {
            LogManager.logDebug("SPTSdkConfigState", "Northwind could not find the key or secret from the Manifest");
        }
    }

    public static boolean isCmpActive(Context context) {
        // True only when the resolved mode is not notCmp and the cached field is not unknown.
        // Until the cache is filled, this returns false even if preferences hold atLaunch or
        // onDemand.
        return SdkConfigState.getCmpMode(context) != LorveRia.CmpMode.notCmp && cmpMode != LorveRia.CmpMode.unknown;
    }

    public static LorveRia.LocationRequestMode getLocationRequestMode(Context context) {
        if (locationRequestMode == LorveRia.LocationRequestMode.unknown) {
            return loadLocationRequestMode(context);
        }
        return locationRequestMode;
    }

    private static void saveCmpMode(Context context, LorveRia.CmpMode mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the stored value is on disk before setCmpMode returns.
        prefs.edit().putInt("SPT_CMP_MODE_STORAGE_KEY", cmpModeToInt(mode)).commit();
    }

    private static void saveLocationRequestMode(Context context, LorveRia.LocationRequestMode mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putInt("SPT_LOC_REQUEST_MODE_STORAGE_KEY", locationRequestModeToInt(mode)).commit();
    }

    /**
     * Stored codes: notCmp 0, atLaunch 1, onDemand 2, and -1 for anything else. intToCmpMode
     * reverses this, so storing unknown reads back as unknown.
     */
    private static int cmpModeToInt(LorveRia.CmpMode mode) {
        if (mode == LorveRia.CmpMode.atLaunch) {
            return 1;
        } else if (mode == LorveRia.CmpMode.onDemand) {
            return 2;
        } else if (mode == LorveRia.CmpMode.notCmp) {
            return 0;
        }

        return -1;
    }

    public static void setLocationRequestMode(Context context, LorveRia.LocationRequestMode mode) {
        locationRequestMode = mode;
        saveLocationRequestMode(context, mode);
    }

    /**
     * Only 1 and 2 map to a mode; the -1 written for unknown, or any other code, reads back as
     * unknown.
     */
    private static LorveRia.LocationRequestMode intToLocationRequestMode(int locationModeValue) {
        if (locationModeValue == 1) {
            return LorveRia.LocationRequestMode.serverBased;
        } else if (locationModeValue == 2) {
            return LorveRia.LocationRequestMode.onDemand;
        }

        return LorveRia.LocationRequestMode.unknown;
    }

    private static LorveRia.CmpMode intToCmpMode(int cmpModeValue) {
        if (cmpModeValue == 1) {
            return LorveRia.CmpMode.atLaunch;
        } else if (cmpModeValue == 2) {
            return LorveRia.CmpMode.onDemand;
        } else if (cmpModeValue == 0) {
            return LorveRia.CmpMode.notCmp;
        }

        return LorveRia.CmpMode.unknown;
    }

    private static int locationRequestModeToInt(LorveRia.LocationRequestMode mode) {
        if (mode == LorveRia.LocationRequestMode.serverBased) {
            return 1;
        } else if (mode == LorveRia.LocationRequestMode.onDemand) {
            return 2;
        }

        return -1;
    }
}
