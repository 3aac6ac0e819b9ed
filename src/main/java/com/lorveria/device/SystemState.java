/*
 * Provides device and app facts for the device payload: model, API level, app version, launch
 * count and battery level. One shared instance is created lazily from the copy saved in shared
 * preferences, or built from Build and PackageManager values and saved at once. Later changes such
 * as incrementLaunchCount stay in memory until save is called.
 */
package com.lorveria.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import com.lorveria.helper.SharedPrefHelper;

import java.util.Date;

/**
 * Utility class to give access to the current device/system information
 */
public class SystemState {
    private static SystemState instance;
    private String deviceModel;
    private Long firstLaunchDate;
    private int launchCount;
    private int sdkVersion;
    private String appVersion;

    private SystemState(Context context) {
        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        sdkVersion = Build.VERSION.SDK_INT;
        try {
            // If the package is not found, appVersion stays null and is reported that way.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (firstLaunchDate == null || firstLaunchDate == 0) {
            firstLaunchDate = new Date().getTime();
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create and save two instances.
     */
    public static synchronized SystemState getInstance(Context context) {
        if (instance == null) {
            // A stored copy takes precedence, so fields loaded from it keep their saved values and
            // are not read again from Build.
            instance = loadStoredInstance(context);
            if (instance == null) {
                instance = new SystemState(context);
                instance.save(context);
            }
        }
        return instance;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public Long getFirstLaunchDate() {
        return firstLaunchDate;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public int getOsVersion() {
        return sdkVersion;
    }

    public void incrementLaunchCount() {
        // Changes only the in-memory count; call save to keep it across restarts.
        launchCount++;
    }

    /**
     * Returns the charge level, or -1 when it cannot be read.
     */
    static int getBatteryLevel(Context context) {
        int batteryLevel = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null) {
                return batteryLevel;
            }
            // On API 21 and later this property is the remaining capacity as a percentage.
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Registering a null receiver just returns the last sticky battery broadcast. Its
            // EXTRA_LEVEL is relative to EXTRA_SCALE, so it is not always a percentage.
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if(intent != null) {
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            }
        }
        return batteryLevel;
    }

    private static SystemState loadStoredInstance(Context context) {
        SystemState systemState = SharedPrefHelper.getObject("SPTSystemState", SystemState.class, context);
        return systemState;
    }

    public void save(Context context) {
        SharedPrefHelper.storeObject("SPTSystemState", this, context);
    }
}
