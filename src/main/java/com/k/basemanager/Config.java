/*
 * Gathers the SDK's runtime configuration once, at construction: scan timings, retry, dedup and
 * debouncer settings and the beacon region list come from the private shared preferences file k_sp
 * with built-in defaults, while app identity, the API base URL, screen data and the User-Agent
 * come from the Context and its resources. Callers read everything through getters. refreshParams
 * re-reads only the preference-backed values and regions, so identity, URL and User-Agent stay
 * fixed for the object's life. The DEBUG constant chooses between stored values and fixed debug
 * timings, and between the app's URL and the preprod one.
 */
package com.k.basemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.k.basemanager.SdkParameter.ParametersInterface;
import com.k.basemanager.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;

public class Config extends ParametersInterface {

  // API
  public static final Uri BASE_URL = Uri.parse("https://sdk.vendor.example/api");
  public static final Uri BASE_URL_DEBUG = Uri.parse("https://preprod.sdk.vendor.example/api");

  // Debug build configuration
  private final boolean DEBUG = false;

  // Version
  private final String SDK_VERSION = "1.7.2";
  private final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

  /// App parameters
  // App base package name
  private String packageName;

  // App given user friendly name
  private String appName;
  /**
   * Normalized form of appName from Utils.normalizeString, used in the User-Agent.
   */
  private String mAppNameNormalized;

  // App version, fallback to "unknown" if null
  private String appVersion;
  private String mAppToken;
  private String mSecret;

  /// Sdk Parameters
  // Background scan duration in millis
  private long background_scan_duration;

  // Foreground scan duration in millis
  private long foreground_scan_duration;

  // Background scan period in millis
  private long background_scan_period;

  // Foreground scan period in millis
  private long foreground_scan_period;

  // Huawei background scan period in millis
  private long huawei_background_scan_period;

  // Foreground duration in millis
  private long foreground_duration;

  // Sampling percentage for resetting Android Bluetooth
  private int bluetooth_reset_sampling_percentage;

  // Start ranging flag
  private int startRanging;

  // Device metrics like pixel density etc.
  private DisplayMetrics metrics;

  // iBeacon regions
  private ImmutableSet regions;

  // HasBLE
  private boolean hasBLE;

  // Base User-Agent
  private String userAgent;

  // API base URL, from the app's server_base_url setting
  private Uri baseUrl;

  // Screen size
  private Point screenSize;

  private String mLoggerTag;

  // Tracking authorization interval in millis
  private long tracking_authorization_interval;

  // Configuration event check interval in millis
  private long configuration_event_check_interval;

  // Retry options: max retries / base retry / backoff & max delay
  private int maxRetryNb;
  private long baseRetry;
  private float retryBackoff;
  private long maxRetryDelay;

  private long dedupDelta;

  private boolean enableWifiState = false;
  /**
   * Updated later through setWifiState; the constructor reads the device state only when
   * enableWifiState is true.
   */
  private boolean wifiState = false;

  // Delay for the debouncer
  private long debouncerDelay;

  /**
   * Preferences and regions are loaded first; app_name and server_base_url are resolved by
   * resource name, so a host app lacking either makes the lookup fail with
   * Resources.NotFoundException.
   */
  public Config(Context ctx, String loggerTag, String token, String secret) {
    super();

    initSdkParameters(ctx);
    initRegions(ctx);

    packageName = Optional.fromNullable(ctx.getPackageName()).or("unknown");

    appName = (Optional.of(ctx.getResources()
            .getText(ctx.getResources().getIdentifier("app_name", "string", ctx.getPackageName()))
            .toString())).or("unknown");
    mAppNameNormalized = Utils.normalizeString(appName);
    // Appends the single path segment k to the configured base, so a setting ending in /api yields
    // one ending in /api/k; buildUpon inserts the slash.
    baseUrl = Uri.parse(ctx.getString(ctx.getResources().getIdentifier("server_base_url", "string", ctx.getPackageName())))
            .buildUpon().appendPath("k").build();
    appVersion = getAppVersion(ctx);
    hasBLE = Utils.hasBLE(ctx);
    metrics = Utils.getMetrics(ctx);
    screenSize = Utils.getScreenRes(ctx);

    mLoggerTag = loggerTag;
    mAppToken = token;
    mSecret = secret;

    // Build user-agent
    userAgent = System.getProperty("http.agent") +" " + mAppNameNormalized +"/"+ appVersion + " sdkv/" + SDK_VERSION;

    // Check the wifi state
    if (enableWifiState)
      wifiState = Utils.getWifiStatus(ctx);

  }

  /**
   * Returns the installed package's versionName, or unknown when the lookup throws
   * NameNotFoundException or versionName is null.
   */
  private String getAppVersion(Context ctx) {
    String version = "unknown";

    try {
      PackageInfo pInfo = ctx.getPackageManager()
              .getPackageInfo(ctx.getPackageName(), 0);
      version = Optional.fromNullable(pInfo.versionName).or(version);
    } catch (PackageManager.NameNotFoundException e) {
      // Keep "unknown"
    }

    return version;
  }

  /**
   * Reads the stored region UUID strings from k_sp, using the eight built-in UUIDs when the key is
   * absent; copyOf takes a fixed snapshot, so a changed stored set is seen only after
   * refreshParams.
   */
  private void initRegions(Context context) {
    SharedPreferences sp = context.getSharedPreferences("k_sp", Context.MODE_PRIVATE);
    this.regions = ImmutableSet.copyOf(sp.getStringSet("com_k_sdk_parameters_regions",
        new HashSet<>(Arrays.asList(
            // Default ones
            "e6b7716e-df7a-4e61-9469-6b1a1f9a11fe",
            "cb77a7ef-e3f6-4375-baed-a107205dae7f", "af09fc2f-bc0a-4ca1-afbf-8f1c17496783",
            "79da019a-bb25-4b07-bdbf-489e350577b9", "cb8c1c19-86f9-4e56-b1a0-948cb4992581",
            "7e34161f-e71a-454a-9594-09b891584f4a", "aab7420a-c255-4ec2-bddf-045e619140dc",
            "94301127-8936-44ed-a472-f0bf610b1523"
        ))
    ));

  }

  /**
   * With DEBUG false the stored values or their defaults apply: background scans of 10 s every 5
   * min (every 20 min on Huawei), a configuration check every 7 days (604,800,000 ms) and tracking
   * authorization every 390 days (33,696,000,000 ms, beyond int range, which needs long).
   */
  private void initSdkParameters(Context context) {

    SharedPreferences sp = context.getSharedPreferences("k_sp", Context.MODE_PRIVATE);
    // Loaded debug parameters
    if (DEBUG) {
      // Debug Sdk params
      background_scan_duration = 10000;
      background_scan_period = 20000;
      huawei_background_scan_period = 20000;
      bluetooth_reset_sampling_percentage = 10;
      configuration_event_check_interval = 5000;
      tracking_authorization_interval = 5000;
    }
    // Prod Sdk parameters
    else {
      background_scan_duration = sp.getLong("com_k_sdk_parameters_bg_scan_duration", 10000);
      background_scan_period = sp.getLong("com_k_sdk_parameters_bg_scan_period", 300000);
      huawei_background_scan_period = sp.getLong("com_k_sdk_parameters_bg_scan_period_huawei", 1200000);
      // Stored as a float and truncated toward zero, so a stored 12.9 gives 12.
      bluetooth_reset_sampling_percentage = (int) sp.getFloat("com_k_sdk_parameters_bt_reset_sampling", 10);
      configuration_event_check_interval = sp.getLong("com_k_sdk_parameters_config_event_check_interval", TimeUnit.DAYS.toMillis(7));
      tracking_authorization_interval = sp.getLong("com_k_sdk_parameters_tracking_auth_interval", TimeUnit.DAYS.toMillis(390));
    }

    // Shared
    foreground_scan_duration = sp.getLong("com_k_sdk_parameters_fg_scan_duration", 15000);
    foreground_scan_period = sp.getLong("com_k_sdk_parameters_fg_scan_period", 150000);
    foreground_duration = sp.getLong("com_k_sdk_parameters_fg_duration", 35000);
    startRanging = sp.getInt("com_k_sdk_parameters_start_ranging", 0);

    // Retries
    maxRetryNb = sp.getInt("com_k_sdk_parameters_max_retry_nb", 5);
    baseRetry = sp.getLong("com_k_sdk_parameters_base_retry", 1000);
    retryBackoff = sp.getFloat("com_k_sdk_parameters_retry_backoff", 1.3f);
    maxRetryDelay = sp.getLong("com_k_sdk_parameters_max_retry_delay", 5000);

    // De-dup delta
    dedupDelta = sp.getLong("com_k_sdk_parameters_dedup_delta", 2000);

    // Debouncer delay
    debouncerDelay = sp.getLong("com_k_sdk_parameters_debouncer_delay", 5000);
  }

  ///
  /// Getters
  ///

  public String getAppName() {
    return appName;
  }

  public String getAppSecret() {
    return mSecret;
  }

  public String getAppToken() { return mAppToken; }

  public String getAppVersion() {
    return appVersion;
  }

  public long getBackgroundScanDuration() {
    return background_scan_duration;
  }

  public long getBackgroundScanPeriod() {
    // Huawei devices on Android 9 (API 28) or newer get the separate period, 1,200,000 ms by
    // default instead of 300,000 ms; lowering the case first does not change the equalsIgnoreCase
    // result.
    if("huawei".equalsIgnoreCase(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      return huawei_background_scan_period;
    }
    return background_scan_period;
  }

  public long getBaseRetry() { return baseRetry; }

  public Uri getBaseUrl() {
    // The preprod URL is used only when DEBUG is true; otherwise the app's server_base_url setting
    // followed by the SDK's path "k".
    return isDebugBuild() ? BASE_URL_DEBUG : baseUrl;
  }

  public int getBluetoothSamplingRate() {
    return bluetooth_reset_sampling_percentage;
  }

  public long getConfigurationCheckInterval() {
    return configuration_event_check_interval;
  }

  public long getDebouncerDelay() {
    return debouncerDelay;
  }

  public long getDedupDelta() { return dedupDelta; }

  public long getForegroundDuration() {
    return foreground_duration;
  }

  public long getForegroundScanDuration() {
    return foreground_scan_duration;
  }

  public long getForegroundScanPeriod() {
    return foreground_scan_period;
  }

  public String getIbeaconLayout() {
    return this.IBEACON_LAYOUT;
  }

  public String getLoggerTag() {
    return mLoggerTag;
  }

  public long getMaxRetryDelay() {
    return maxRetryDelay;
  }

  public int getMaxRetryNb() {
    return maxRetryNb;
  }

  public DisplayMetrics getMetrics() {
    return metrics;
  }

  public String getPackageName() {
    return packageName;
  }

  public ImmutableSet getRegions() {
    return regions;
  }

  public float getRetryBackoff() {
    return retryBackoff;
  }

  public Point getScreenSize() {
    return screenSize;
  }

  /**
   * True only when the stored value is exactly 1; 0, 2 or any other value gives false.
   */
  public boolean getStartRanging() {
    return startRanging == 1;
  }

  public long getTrackingAuthorizationInterval() {
    return tracking_authorization_interval;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public String getVersion() { return SDK_VERSION; }

  public boolean getWifiState() { return wifiState; }

  public boolean hasBLE() {
    return hasBLE;
  }

  public boolean isDebugBuild() {
    return DEBUG;
  }

  public boolean isWifiStateEnabled() { return enableWifiState; }


  /*
   * Exposed utility
   */

  // Parse regions
  public ArrayList parseRegions() {
    // Builds one altbeacon Region per stored UUID, named k.region.0, k.region.1 and so on in set
    // iteration order; the second and third identifiers are null, so each region matches any major
    // and minor.
    ArrayList ret_regions;
    ret_regions = new ArrayList<>();
    int counter = 0;

    for(Iterator<String> it = regions.iterator(); it.hasNext(); ){
      String s = it.next();
      ret_regions.add(new Region("k.region." + counter, Identifier.parse(s),null, null));
      counter++;
    }
    return ret_regions;
  }

  /**
   * Re-reads the preference-backed timings and regions; app name, version, URL, User-Agent and
   * screen data keep their constructor values.
   */
  public void refreshParams(Context context) {
    initSdkParameters(context);
    initRegions(context);
  }

  public void setWifiState(boolean state) { this.wifiState = state; }

}
