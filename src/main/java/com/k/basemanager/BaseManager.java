/*
 * Abstract base for a beacon SDK that validates credentials, follows activity lifecycle events to
 * switch the AltBeacon BeaconManager between foreground and background scanning, and turns region
 * entries, exits and ranged beacons into analytics events. Collaborators (config, event bus,
 * logger, privacy manager, SDK parameters manager) arrive through @Inject setters after
 * construction, and most methods dereference them, so injection has to finish before monitoring
 * starts. startMonitoring checks API level, BLE, location permission, mInstance and consent, then
 * waits for mAnalyticsManagerFuture on mDagguerExecutor before configuring scanning, pruning stale
 * regions and bootstrapping region monitoring. Consent events and permission results come back in
 * through startMonitoring and stopMonitoring.
 */
package com.k.basemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.core.app.ActivityCompat;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.k.basemanager.Analytics.AnalyticsManager;
import com.k.basemanager.EventBus.NetworkEvent;
import com.k.basemanager.EventBus.PrivacyEvent;
import com.k.basemanager.EventBus.QueueEvent;
import com.k.basemanager.OkHttp.Client.HistoryHttpClient;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;
import com.k.basemanager.Utils.NetworkChecker;
import com.k.basemanager.Utils.Utils;
import com.k.basemanager.Utils.WiFiStateChecker;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/*
 *   This is the manager holding all listeners and events.
 *   A single instance is kept in mInstance.
 */
public abstract class BaseManager implements Application.ActivityLifecycleCallbacks, BaseManagerInterface, RangeNotifier, BootstrapNotifier {

    // Forward your onRequestPermissionsResult calls to onRequestPermissionsResult of this manager
    public static final int K_PERMISSIONS_REQUEST_CODE = 333; // you can forward permission result to this SDK to get monitoring/ranging started as soon as permission is granted

    /**
     * Holds the most recent activity seen by onActivityCreated, onActivityStarted or
     * onActivityResumed; it is absent until the first of these fires, and onActivityDestroyed does
     * not clear it.
     */
    private Optional mLastKnownActivity;

    /**
     * Receives the onError messages from the start checks; it is absent when the constructor gets
     * a null listener, whereas setListener wraps with Optional.of, which throws on null.
     */
    Optional<BaseManagerInterface.ManagerListener> mListener;
    /**
     * startMonitoring returns early while this static is null and passes it to RegionBootstrap as
     * the notifier, so it must be assigned before monitoring starts.
     */
    protected static BaseManager mInstance;             // singleton

    protected Config config;            // general SDK parameters
    protected EventBus mEventBus;       // event bus used to broadcast events
    protected Logger mLogger;                   // logger
    protected PrivacyManagerV2 mPrivacyManager;
    protected AnalyticsManager mAnalyticsManager;
    protected SdkParametersManager mSdkParametersManager;
    protected Application mApp;               // the application context
    /**
     * Both futures are resolved outside this class; startMonitoring waits on the analytics one and
     * eraseClientHistory on the history one, each with callbacks on mDagguerExecutor.
     */
    protected ListenableFuture mAnalyticsManagerFuture;
    protected ListenableFuture mHistoryClientFuture;

    /**
     * Two-thread pool built in the constructor; it runs the future callbacks, including the whole
     * beacon setup in startMonitoring.
     */
    protected ListeningExecutorService mDagguerExecutor;

    /**
     * Used only by startForegroundRanging to return to background mode 15 seconds later.
     */
    private ScheduledExecutorService mSchedulerExecutor;


    /**
     * Set by setDebug; when true, startMonitoring turns on BeaconManager debug logging, and only
     * when the config is a debug build.
     */
    protected boolean mProdDebug = false;
    private boolean mVisible = false;
    /**
     * Raised on each resume and lowered on each pause; a positive value means foreground for
     * isAppInForeground, and a value at or below zero puts scanning in background mode.
     */
    private int mActiveActivityCount = 0;

    /**
     * Created and registered once, in startMonitoring's success callback; the null check there
     * keeps later runs from registering another receiver.
     */
    NetworkChecker mNetworkReceiver;
    /**
     * Stays null until startMonitoring's success callback runs, which is why the stop and pause
     * paths check it first.
     */
    BeaconManager mBeaconManager;  // SDK local resources

    public BaseManager(Application context, String appSecret, String appToken, BaseManagerInterface.ManagerListener listener) {
        this.config = null;
        this.mEventBus = null;
        this.mLogger = null;
        this.mAnalyticsManager = null;
        this.mSdkParametersManager = null;

        if (appSecret == null || appToken == null) {
            throw new IllegalArgumentException("Secret or appToken MUST not be empty");
        }

        if (appSecret.length() != 32) {
            throw new IllegalArgumentException("Bad secret length, you might have inverted token and secret.");
        }

        // Optional.of throws NullPointerException for a null application, so a missing context
        // fails here.
        this.mApp = Optional.of(context).get();

        this.mLastKnownActivity = Optional.absent();
        this.mListener = Optional.fromNullable(listener);

        // From here on the application delivers lifecycle events to this manager, and those events
        // drive the foreground and background scan switching below.
        this.mApp.registerActivityLifecycleCallbacks(this);
        this.mDagguerExecutor = MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(2));
        this.mSchedulerExecutor = Executors.newScheduledThreadPool(2);

    }

    /**
     * Stops monitoring each region whose unique id contains "k.region" and whose first identifier
     * is not in srvUUID. Regions are keyed by their id1 string, so when two monitored regions
     * share an id1, only the last one stays in the map and only that one can be stopped. Example:
     * monitored regions with id1 A and B and a server set {A}: both go into the map, A is removed,
     * and B is stopped.
     */
    final void cleanRegions(ImmutableSet<String> srvUUID, BeaconManager manager) {
        HashMap<String, Region> aliveRegions = new HashMap<>();

        // Organize our regions per uuid
        for (Region region : manager.getMonitoredRegions()) {
            // Only regions tagged with "k.region" in their unique id are considered, so regions
            // monitored by other code are left running.
            if (region.getUniqueId().contains("k.region")) {
                aliveRegions.put(region.getId1().toString(), region);
            }
        }

        // Destroy region not set in our regionset
        for (String uuid : srvUUID) {
            aliveRegions.remove(uuid);
        }

        // Destroy regions return by manager minus server provided set
        for (Region region : aliveRegions.values()) {
            mLogger.i("stop monitoring for region " + region.getUniqueId());
            // A failed stop is logged and the loop goes on with the remaining regions.
            try {
                mBeaconManager.stopMonitoringBeaconsInRegion(region);
            } catch (RemoteException e) {
                mLogger.e("Failed to unregister region " + region.getUniqueId());
            }
        }
    }

    /*
     *  private helper used to erase historic
     */
    private void eraseClientHistory(final HistoryHttpClient.HistoryHttpClientListener listener) {
        // Once the history client resolves, the delete request runs on a new thread. A response
        // map with an "error" key reports onError, and any other response reports onSuccess. If
        // the client future itself fails, the listener still gets onSuccess.
        Futures.addCallback(this.mHistoryClientFuture, new FutureCallback<HistoryHttpClient>() {
                    @Override
                    public void onSuccess(final HistoryHttpClient client) {
                        new Thread() {
                            public void run() {
                                if (client.deleteClientHistory().get("error") != null) {
                                    listener.onError();
                                } else {
                                    listener.onSuccess();
                                }
                            }
                        }.start();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // We were not able to delete anything from server side
                        listener.onSuccess();
                    }
                },
                mDagguerExecutor
        );
    }

    /**
     * Starts ranging one region, logging and printing a RemoteException instead of rethrowing it;
     * mBeaconManager must already be set, because it is used without a null check.
     */
    private void startRangingRegion(Region region) {
        try {
            if (this.mLogger != null) {
                this.mLogger.i("Start ranging region: " + region.getUniqueId());
            }
            mBeaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            this.mLogger.e("Cannot range region: " + region.getUniqueId());
            e.printStackTrace();
        }
    }

    /**
     * Returns with a warning when the beacon manager has not been set up yet; otherwise it stops
     * ranging the one region and prints any RemoteException.
     */
    private void stopRangingRegion(Region region) {
        if (mBeaconManager == null) {
            this.mLogger.w("Manager is null");
            return;
        }
        try {
            if (this.mLogger != null) {
                this.mLogger.i("Stop ranging region: " + region.getUniqueId());
            }
            mBeaconManager.stopRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops ranging every monitored region, not only the "k.region" ones, and carries on past a
     * region that fails.
     */
    private void stopRangingRegions() {
        if (mBeaconManager == null) {
            this.mLogger.w("Manager is null");
            return;
        }

        for (Region region : this.mBeaconManager.getMonitoredRegions()) {
            try {
                if (this.mLogger != null) {
                    this.mLogger.i("Stop ranging region: " + region.getUniqueId());
                }
                mBeaconManager.stopRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Event-bus subscriber: only the exact payload "yes" starts monitoring, and any other string
     * stops it.
     */
    @Subscribe
    public void ConsentChangeEvent(PrivacyEvent event) {
        if (event.getEventData().equals("yes")) {
            this.mLogger.i("Received privacy event: consent was given");
            this.startMonitoring();
        } else {
            this.mLogger.i("Received privacy event: consent was withdrawed");
            this.stopMonitoring();
        }
    }

    /**
     * Only logs; this includes the "network_up" events that this class posts itself on resume and
     * on connectivity changes.
     */
    @Subscribe
    public void NetworkChangeEvent(NetworkEvent event) {
        this.mLogger.i("Received network event " + event.getEventData() + " signal in " + this.getClass().getName() + " class");
    }

    /**
     * Only the "cancel" payload is logged; other queue events are ignored.
     */
    @Subscribe
    public void QueueChangeEvent(QueueEvent event) {
        if (event.getEventData().equals("cancel")) {
            this.mLogger.i("Received " + event.getEventData() + " signal in " + this.getClass().getName() + " class");
        }
    }

    /**
     * Requests permissions only on API 23 (M) and later. It asks for the caller's list together
     * with any missing location permissions, under K_PERMISSIONS_REQUEST_CODE, so that a forwarded
     * result is recognised by onRequestPermissionsResult. No request is made when the array is
     * empty.
     */
    @Override
    public void askPermissions(Activity activity, List permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] perms = this.getRequiredPermissions(activity, permissions);
            if (perms.length > 0) {
                ActivityCompat.requestPermissions(activity, perms, K_PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    @Override
    public void askPermissions(Activity activity) {
        askPermissions(activity, null);
    }

    /**
     * Fails below API 18, and also fails when the config reports no BLE on a real device; each
     * failure is reported to the logger and the listener. A simulator passes with only a warning.
     * Needs config and mLogger already injected.
     */
    protected final boolean canRun() {
        if (Build.VERSION.SDK_INT < 18) {
            this.mLogger.e("Cannot start beacon manager: api must be greater than 18");
            if (mListener.isPresent()) {
                mListener.get().onError("Cannot start beacon manager: api must be greater than 18");
            }
            return (false);
        }

        if (!this.config.hasBLE() && !Utils.isSimulator()) {
            this.mLogger.e("Cannot start beacon manager: missing BLE chip");
            if (mListener.isPresent()) {
                mListener.get().onError("Cannot start beacon manager: missing BLE chip");
            }
            return (false);
        }

        if (Utils.isSimulator()) {
            this.mLogger.w("Application cannot run on the simulator");
        }

        return (true);

    }


    /**
     * Starts ranging whenever the monitor reports INSIDE, so a region the device is already in at
     * startup gets ranged without an enter event; other states do nothing here.
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        if (state == MonitorNotifier.INSIDE) {
            if (this.mLogger != null) {
                this.mLogger.d("Inside region: " + region.getUniqueId());
            }
            try {
                this.mBeaconManager.startRangingBeaconsInRegion(region);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends region_event/enter_region with the region's unique id as the label, then starts
     * ranging. mAnalyticsManager must be set, which happens in startMonitoring's success callback.
     */
    @Override
    public void didEnterRegion(Region region) {
        if (this.mLogger != null) {
            this.mLogger.i("Enter region: " + region.getUniqueId());
        }

        this.mAnalyticsManager.sendAnalyticsEvent("region_event",
                "enter_region",
                region.getUniqueId(), // The event name
                region,
                null
        );

        this.startRangingRegion(region);
    }

    /**
     * Reports the exit only; ranging of the region is not stopped here.
     */
    @Override
    public void didExitRegion(Region region) {
        if (this.mLogger != null) {
            this.mLogger.i("Exit region: " + region.getUniqueId());
        }

        this.mAnalyticsManager.sendAnalyticsEvent("region_event",
                "exit_region",
                region.getUniqueId(),
                region,
                null
        );

    }

    /**
     * Empty batches are logged and skipped. Otherwise each beacon gives one found_beacon event
     * whose label is its distance turned into a string, for example 1.5 becomes "1.5", along with
     * the current location or null.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        if (beacons.isEmpty()) {
            this.mLogger.d("didRangeBeacons with no beacons");
            return;
        }

        for (Beacon beacon : beacons) {

            this.mAnalyticsManager.sendAnalyticsEvent("beacon_event",
                    "found_beacon",
                    String.valueOf(Optional.fromNullable(beacon.getDistance()).or(-1D)),
                    beacon,
                    Utils.getLocation(mApp.getApplicationContext()).orNull()
            );
        }
    }

    @Override
    public Context getApplicationContext() {
        return (this.mApp.getApplicationContext());
    }

    /**
     * Returns the stored Optional itself, which is absent until a create, start or resume callback
     * has run.
     */
    protected Optional getLastKnownActivity() {
        return (this.mLastKnownActivity);
    }

    @Override
    public String[] getRequiredPermissions(Activity activity) {
        return (getRequiredPermissions(activity, null));
    }

    /**
     * Collects into a set so that duplicates collapse: the caller's list plus coarse and/or fine
     * location when they are not held. Example: the caller passes [ACCESS_FINE_LOCATION] and the
     * app holds coarse but not fine, so the result has one element. The order follows the HashSet,
     * not the input order.
     */
    @Override
    public String[] getRequiredPermissions(Activity activity, List permissions) {
        Set<String> perms = new HashSet<>();

        if (permissions != null) {
            perms.addAll(permissions);
        }

        if (!Utils.hasCoarseLocation(this.mApp.getApplicationContext())) {
            if (this.config.isDebugBuild()) {
                this.mLogger.i("should ask ACCESS_COARSE_LOCATION permission");
            }

            perms.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!Utils.hasFineLocation(this.mApp.getApplicationContext())) {
            if (this.config.isDebugBuild()) {
                this.mLogger.i("should ask ACCESS_FINE_LOCATION permission");
            }

            perms.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return (perms.toArray(new String[perms.size()]));
    }

    /**
     * On API 23+ a missing location permission returns false and is reported to the listener. On
     * API 29+ (Q) a missing background location permission only logs a warning and still returns
     * true. Below API 23 this always returns true.
     */
    public final boolean hasLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.hasLocationAllowed(mApp.getApplicationContext())) {
            this.mLogger.e("Cannot start beacon manager: location permissions not granted");
            if (mListener.isPresent()) {
                mListener.get().onError("Cannot start beacon manager: location permissions not granted");
            }
            return (false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Utils.hasBackgroundLocation(mApp.getApplicationContext())) {
            this.mLogger.w("Background location permission not granted, app won't be able to work correctly in background");
        }

        return (true);
    }


    /**
     * Returns true when either geodata or geomedia consent is held.
     */
    @Override
    @Deprecated
    public final boolean hasTrackingEnabled() {
        this.mLogger.w("hasTrackingEnabled has been deprecated, please use hasTrackingGeodataEnabled or hasTrackingGeomediaEnabled.");
        return (this.mPrivacyManager.hasConsentGeoData() || this.mPrivacyManager.hasConsentGeoMedia());
    }

    @Override
    public final boolean hasTrackingGeodataEnabled() {
        return (this.mPrivacyManager.hasConsentGeoData());
    }

    @Override
    public final boolean hasTrackingGeomediaEnabled() {
        return (this.mPrivacyManager.hasConsentGeoMedia());
    }

    /**
     * Derived from the resume/pause counter, so it reflects resumed activities, not visible ones.
     */
    protected final boolean isAppInForeground() {
        return (mActiveActivityCount > 0);
    }

    /*
     * @see android.app.Application.ActivityLifecycleCallbacks
     */

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (this.mLogger != null) {
            this.mLogger.d("Activity created");
        }
        // Every created, started or resumed activity becomes the last known one.
        mLastKnownActivity = Optional.of(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to do there
        if (this.mLogger != null) {
            this.mLogger.d("Activity destroyed");
        }
    }

    // Set the manager in background mode once no activity is active anymore.
    @Override
    public void onActivityPaused(Activity activity) {
        // The counter is lowered even before the beacon manager exists, so it stays in step with
        // the resumes.
        mActiveActivityCount -= 1;
        if (this.mLogger != null) {
            this.mLogger.d("Activity paused");
        }
        if (mBeaconManager != null) {
            // Switches to background scan periods only when no resumed activity is left.
            if (mActiveActivityCount <= 0) {
                this.mLogger.d("setBackgroundMode to true");
                mBeaconManager.setBackgroundMode(true);
            }
        }
    }

    // Set the manager in foreground mode as soon as an activity is resumed.
    @Override
    public void onActivityResumed(Activity activity) {
        this.mLogger.d(">> Activity resumed");
        // The activity is recorded and counted before the permission and consent checks, so
        // isAppInForeground stays right even when those checks return early.
        mLastKnownActivity = Optional.of(activity);

        mActiveActivityCount += 1;
        // Clamps a count that had gone negative: for example -1 becomes 0 after the increment and
        // is then set to 1, so this resumed activity counts as foreground.
        if (mActiveActivityCount <= 0) {
            // Only update activity count when > 0
            mActiveActivityCount = 1;
        }

        if (!this.hasLocationPermissions()) {
            this.mLogger.d(">> No location permissions");
            return;
        }

        // This is really important to check consents right now
        // If the user revoked the consent while the application was unactive
        if (!this.mPrivacyManager.hasConsent()) {
            this.mLogger.d(">> No consent");
            return;
        }

        // Switches to foreground scanning only when the config asks for ranging at start;
        // otherwise the background mode set by onActivityPaused stays.
        if (mBeaconManager != null && this.config.getStartRanging() == true) {
            this.mLogger.d(">> setBackgroundMode to false");
            mBeaconManager.setBackgroundMode(false);
        }

        // Subscribers, including NetworkChangeEvent, see each resume as the network coming up.
        if (mEventBus != null) {
            // just notifies this context is on-line
            mEventBus.post(new NetworkEvent("network_up"));
        }

        // Sends an open_app event on every activity resume, not just at app launch, with the
        // current location or null.
        if (this.mAnalyticsManager != null) {
            this.mAnalyticsManager.sendAnalyticsEvent("app_event",
                    "open_app",
                    null, // The event name
                    Utils.getLocation(mApp.getApplicationContext()).orNull()
            );
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing to do there
        if (this.mLogger != null) {
            this.mLogger.d("Activity saved");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.mLogger != null) {
            this.mLogger.d("Activity started");
        }
        mLastKnownActivity = Optional.of(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing to do there
        if (this.mLogger != null) {
            this.mLogger.d("Activity stopped");
        }
    }

    /**
     * Kept as an alias that forwards to onRequestPermissionsResult.
     */
    @Override
    @Deprecated
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Acts only on this SDK's request code. A granted coarse location starts monitoring, a denied
     * one is logged, and results for fine location or other permissions are ignored. The
     * permissions and grantResults arrays are read in parallel by index.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == K_PERMISSIONS_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    this.mLogger.i("ACCESS_COARSE_LOCATION permission granted");
                    startMonitoring();
                } else if (permissions[i].equals(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    this.mLogger.w("ACCESS_COARSE_LOCATION permission refused, can't start monitoring");
                }
            }
        }
    }

    /**
     * Delegates to the privacy manager so it can refresh its stored ask-tracking state.
     */
    @Override
    public void resfreshOptinTrackingDate() {
        mPrivacyManager.updatedAskTrackingPreferences();
    }

    /**
     * The first injected config wins and later calls are ignored; the event bus, logger and
     * privacy manager setters follow the same rule.
     */
    @Inject
    public void setConfig(Config config) {
        if (this.config == null) {
            this.config = config;
        }
    }

    /**
     * Applies to the logger now if one is injected; the stored flag is read later by
     * startMonitoring.
     */
    @Override
    public void setDebug(boolean status) {
        if (this.mLogger != null) {
            this.mLogger.setDebug(status);
        }
        this.mProdDebug = status;
    }

    @Inject
    void setEventBus(EventBus bus) {
        if (this.mEventBus == null) {
            this.mEventBus = bus;
        }
    }

    @Override
    public void setListener(ManagerListener listener) {
        this.mListener = Optional.of(listener);
    }

    @Inject
    void setLogger(Logger logger) {
        if (this.mLogger == null) {
            this.mLogger = logger;
        }
    }

    @Inject
    public void setPrivacyManager(PrivacyManagerV2 manager) {
        if (this.mPrivacyManager == null) {
            this.mPrivacyManager = manager;
        }
    }

    /**
     * Unlike the other setters, this one overwrites on every call.
     */
    @Inject
    public void setSdkParametersManager(SdkParametersManager manager) {
        this.mSdkParametersManager = manager;
    }

    /**
     * The status argument has no effect; the method only logs.
     */
    @Override
    @Deprecated
    public final void setTrackingEnabled(boolean status) {
        this.mLogger.e("SetTrackingEnabled has been deprecated and won't do anything.");
        this.mLogger.e("Please use an IAB compatible CMP or setTrackingGeomediaEnabled and setTrackingGeodataEnabled provided methods.");
    }

    @Override
    public final void setTrackingGeodataEnabled(boolean status) {
        this.mPrivacyManager.setTrackingGeoDataEnabled(status);
    }

    @Override
    public final void setTrackingGeomediaEnabled(boolean status) {
        this.mPrivacyManager.setTrackingGeoMediaEnabled(status);
    }

    /**
     * Alias of shouldAskTrackingPreferences.
     */
    @Override
    public boolean shouldAskTracking() {
        return (this.shouldAskTrackingPreferences());
    }

    /**
     * The privacy manager decides, using the tracking authorization interval from the config.
     */
    @Override
    public boolean shouldAskTrackingPreferences() {
        return (this.mPrivacyManager.shouldAskTrackingPreferences(config.getTrackingAuthorizationInterval()));
    }

    /**
     * Needs canRun, a beacon manager that is set up, consent and a foreground app. It switches to
     * foreground scanning, ranges every monitored region, then schedules a task that sets
     * background mode after 15000 ms.
     */
    public void startForegroundRanging() {
        if (this.canRun() && mBeaconManager != null && this.mPrivacyManager.hasConsent() && this.isAppInForeground()) {
            this.mLogger.i("Start foreground ranging");
            if (mBeaconManager.getBackgroundMode()) {
                mBeaconManager.setBackgroundMode(false);
            }
            for (Region region : mBeaconManager.getMonitoredRegions()) {
                startRangingRegion(region);
            }
            // Go back to background mode after 15 seconds
            mSchedulerExecutor.schedule(new Runnable() {
                public void run() {
                    // Runs on mSchedulerExecutor and sets background mode without checking whether
                    // the app is still in the foreground.
                    mBeaconManager.setBackgroundMode(true);
                }
            }, 15000L, TimeUnit.MILLISECONDS);
        } else {
            this.mLogger.e("Cannot start foreground ranging");
        }
    }

    /*
     * The startMonitoring command is the begining of the SDK flow
     * this will start the scan operation for iBeacons.
     */
    @Override
    public void startMonitoring() {
        // The checks run in a fixed order: platform and BLE, location permission, mInstance, and
        // then consent. Each failure returns without throwing, and only the first two notify the
        // listener.
        if (!canRun()) {
            return;
        }

        if (!this.hasLocationPermissions()) {
            return;
        }

        if (mInstance == null) {
            this.mLogger.d("Beacon Manager has not been initialized");
            return;
        }

        if (config.isDebugBuild()) {
            this.mLogger.w("App was build with debug flavor");
        }

        // Check consent
        if (!this.mPrivacyManager.hasConsent()) {
            this.mLogger.d("Cannot start beacon manager: no consent");
            return;
        }

        // Load the analytics manager, then set up the beacon manager
        Futures.addCallback(this.mAnalyticsManagerFuture, new FutureCallback<AnalyticsManager>() {
                    @Override
                    public void onSuccess(AnalyticsManager am) {
                        // Runs on mDagguerExecutor once the analytics future resolves, so the
                        // beacon setup happens off the caller's thread. It also installs
                        // mAnalyticsManager, which the region and ranging callbacks depend on.
                        BaseManager.this.mAnalyticsManager = am;
                        // Without a client id, setup stops before any receiver or beacon manager
                        // is created.
                        if (!am.mTrackingParameters.getClientID().isPresent()) {
                            BaseManager.this.mLogger.e("Cannot start beacon manager: no client id available");
                            if (mListener.isPresent()) {
                                mListener.get().onError("Cannot start beacon manager: no advertisement id available");
                            }
                            return;
                        }

                        // Receivers are registered only on the first successful run; the WiFi
                        // checker sits inside the same guard, so it is also registered at most
                        // once.
                        if (mNetworkReceiver == null) {
                            mNetworkReceiver = new NetworkChecker() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    BaseManager.this.mLogger.e("network change " + Utils.isConnected(context));
                                    // Only a connected state posts network_up; a disconnect is
                                    // just logged.
                                    if (Utils.isConnected(context)) {
                                        mEventBus.post(new NetworkEvent("network_up"));
                                    }
                                }
                            };

                            mApp.getApplicationContext().registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

                            if (config.isWifiStateEnabled()) {
                                mApp.getApplicationContext().registerReceiver(new WiFiStateChecker(config), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                            }
                        }

                        // The library keeps one BeaconManager per application.
                        mBeaconManager = BeaconManager.getInstanceForApplication(mApp);
                        if (mProdDebug) {
                            BeaconManager.setDebug(config.isDebugBuild());
                        }

                        // Appends a parser built from the configured iBeacon layout to the
                        // manager's parser list on each successful run.
                        mBeaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(config.getIbeaconLayout()));
                        // With persistence off, region state is not restored after a restart and
                        // is worked out again by the library.
                        mBeaconManager.setRegionStatePersistenceEnabled(false);

                        
                        // Re-config scan rate with new layout
                        mBeaconManager.setBackgroundScanPeriod(config.getBackgroundScanDuration());
                        // The config's duration values feed the scan periods, and its period
                        // values feed the between-scan periods.
                        mBeaconManager.setBackgroundBetweenScanPeriod(config.getBackgroundScanPeriod());
                        mBeaconManager.setForegroundScanPeriod(config.getForegroundScanDuration());
                        mBeaconManager.setForegroundBetweenScanPeriod(config.getForegroundScanPeriod());

                        try {
                            // Pushes the new periods to a running scan service; a RemoteException
                            // is swallowed, and applySettings afterwards applies the settings as
                            // well.
                            mBeaconManager.updateScanPeriods();
                        } catch (RemoteException e) {
                            // ignored
                        }

                        // fire the beacon manager with the new settings
                        mBeaconManager.applySettings();

                        // Set ranging parameter and regions
                        mBeaconManager.addRangeNotifier(BaseManager.this);

                        // Regions the config no longer lists are dropped before the current set is
                        // bootstrapped.
                        cleanRegions(config.getRegions(), mBeaconManager);

                        if (BaseManager.this.config.isDebugBuild()) {
                            BaseManager.this.mLogger.i("Starting " + this.getClass().getSimpleName());
                        }

                        if (BaseManager.this.config.isDebugBuild()) {
                            // Print our regions in debug mode
                            BaseManager.this.mLogger.i(config.parseRegions().toString());
                        }

                        // Starts monitoring the parsed regions with mInstance as notifier, so the
                        // enter, exit and state callbacks arrive on the static instance.
                        new RegionBootstrap(mInstance, config.parseRegions());
                        // Ranges the regions already monitored at this point, after checking
                        // canRun and consent again.
                        startRangingRegions();

                        // Switch to foreground scanning when the app is visible
                        if (isAppInForeground() && config.getStartRanging()) {
                            // Foreground scanning is used only when an activity is resumed and the
                            // config asks for ranging at start.
                            mBeaconManager.setBackgroundMode(false);
                        }

                        BaseManager.this.mLogger.i("Started monitoring regions");

                    }

                    @Override
                    public void onFailure(Throwable thrown) {
                        // A failed analytics future is only logged; the listener is not notified.
                        if (BaseManager.this.mLogger != null) {
                            BaseManager.this.mLogger.e("Cannot start beacon manager: " + thrown.getMessage());
                        }
                    }
                },
                mDagguerExecutor
        );

    }

    /**
     * Does nothing until startMonitoring has created the beacon manager; after that it starts
     * ranging every monitored region, and it needs canRun and consent to pass.
     */
    public void startRangingRegions() {
        if (this.canRun() && mBeaconManager != null && this.mPrivacyManager.hasConsent()) {
            this.mLogger.i("Add all regions to ranging");
            for (Region region : mBeaconManager.getMonitoredRegions()) {
                this.startRangingRegion(region);
            }
        }
    }

    /*
     * Stop monitoring the SDK regions
     */
    public void stopMonitoring() {
        // Stops monitoring only the "k.region" regions and swallows failures; ranging and the
        // registered receivers are left in place.
        if (mBeaconManager == null) {
            this.mLogger.w("Manager has not been initialized");
            return;
        }

        for (Region region : mBeaconManager.getMonitoredRegions()) {
            if (region.getUniqueId().contains("k.region")) {
                try {
                    mBeaconManager.stopMonitoringBeaconsInRegion(region);
                } catch (RemoteException e) {

                }
            }
        }

        this.mLogger.i("Stopped monitoring regions");
    }


}
