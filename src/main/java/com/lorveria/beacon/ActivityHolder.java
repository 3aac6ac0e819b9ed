package com.lorveria.beacon;

import android.app.Activity;
import android.app.Application;

import com.k.analyticstag.KAnalyticsTag;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.LogManager.Level;
import com.lorveria.metadata.ConfigManager;

public class ActivityHolder {

  public static void start(Activity activity) {
    // A null activity neither starts nor stops monitoring.
    if (activity == null) return;

    new ActivityHolder().startBeacons(activity.getApplication());
  }

  private void startBeacons(Application app) {

    boolean shouldStartMonitoring = ConfigManager.getBooleanParam("KAIROS_ENABLED");

    LogManager.log("Beacons", "********** Start beacon manager ***********", Level.DEBUG);
    LogManager.log("Beacons", "    - enabled Beacon : " + shouldStartMonitoring, Level.DEBUG);

    KAnalyticsTag proximity = KAnalyticsTag.getInstance(
        app,
        "KAIROS_APP_KEY_PLACEHOLDER",
        "KAIROS_APP_SECRET_PLACEHOLDER",
        null);

    // Every call reapplies the flag, so turning it off stops monitoring that an earlier call
    // started.
    if (shouldStartMonitoring) {
      proximity.startMonitoring();
    } else {
      proximity.stopMonitoring();
    }
  }
}
