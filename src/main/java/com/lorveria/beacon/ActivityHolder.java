/*
 * Keeps a weak reference to the activity the SDK was handed and, each time one is set, starts the
 * KAnalyticsTag beacon SDK for that activity's application. A new holder instance reads the
 * KAIROS_ENABLED config flag and then starts or stops monitoring. Because the reference is weak,
 * getActivity can return null once the activity is collected.
 */
package com.lorveria.beacon;

import android.app.Activity;
import android.app.Application;

import com.k.analyticstag.KAnalyticsTag;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.LogManager.Level;
import com.lorveria.metadata.ConfigManager;

import java.lang.ref.WeakReference;

/**
 * Holds the activity the SDK was started with and starts the com.k beacon SDK with the app secret
 * and token of the app's "k_app_secret" / "k_app_token" string settings.
 */
public class ActivityHolder {

  /**
   * Starts as a reference to null, so getActivity returns null until setActivity runs.
   */
  private static WeakReference<Activity> activityRef = new WeakReference<>(null);

  public static void setActivity(Activity activity) {
    activityRef = new WeakReference<>(activity);
    // Runs on every setActivity call; passing null clears the reference and start returns early.
    start(activity);
  }

  public static Activity getActivity() {
    return activityRef.get();
  }

  public static void start(Activity activity) {
    if (activity == null) return;

    new ActivityHolder().startBeacons(activity.getApplication());
  }

  private void startBeacons(Application app) {

    boolean shouldStartMonitoring = ConfigManager.getBooleanParam("KAIROS_ENABLED");

    LogManager.log("Beacons", "********** Start beacon manager ***********", Level.DEBUG);
    LogManager.log("Beacons", "    - enabled Beacon : " + shouldStartMonitoring, Level.DEBUG);

    // The secret and token are read from string resources by name each time beacons start.
    KAnalyticsTag proximity = KAnalyticsTag.getInstance(
        app,
        setting(app, "k_app_secret"),
        setting(app, "k_app_token"),
        null);

    if (shouldStartMonitoring) {
      proximity.startMonitoring();
    } else {
      proximity.stopMonitoring();
    }
  }

  private static String setting(Application app, String name) {
    // getIdentifier returns 0 for an unknown name, and getString(0) then throws
    // Resources.NotFoundException.
    return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
  }
}
