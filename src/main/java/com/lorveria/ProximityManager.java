/*
 * Coordinates device data, consents, CMP, location permissions, geodata and the location service,
 * and runs the start-up sequence when constructed. That sequence reads manifest keys, builds the
 * managers and fetches the advertising id; once the id arrives it starts location updates, posts
 * device data, sends geodata and uploads stored errors. The class implements six listener
 * interfaces, and their callbacks restart or stop location updates, re-post device data or log
 * setup status. Location updates start only through startListeningForLocations, which requires
 * launchable updates plus device state, permission, consent and the server-side enabled flag. The
 * managers are built in finishInit, and most other methods assume it has completed.
 */
package com.lorveria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lorveria.cmp.CmpManager;
import com.lorveria.consents.ConsentsManager;
import com.lorveria.device.DeviceDataManager;
import com.lorveria.device.SdkConfigState;
import com.lorveria.device.SystemState;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.PermissionHelper;
import com.lorveria.helper.ResourceHelper;
import com.lorveria.iab.ConsentStringReader;
import com.lorveria.locServices.LocationCallback2;
import com.lorveria.locServices.LocationManagerBase;
import com.lorveria.metadata.ConfigManager;
import com.lorveria.metadata.ErrorManager;
import com.lorveria.metadata.SptError;
import com.lorveria.network.Debouncer;
import com.lorveria.network.GeoDataApi;
import com.lorveria.permissions.LocPermissionManager;
import com.lorveria.permissions.LocationPermissionHelper;
import com.lorveria.publisher.GeoDataManager;
import com.lorveria.visit.VisitManager;
import com.lorveria.relaunch.RelauncherJobService;
import com.lorveria.relaunch.RelauncherReceiver;
import com.lorveria.beacon.ActivityHolder;

import java.util.Date;

import org.json.JSONObject;

/**
 * Each manager built in finishInit receives this instance as its listener, so callbacks from those
 * managers land in the override methods below.
 */
public class ProximityManager implements RelauncherJobService.RelaunchListener,
        LocationCallback2, CmpManager.CmpListener, LocPermissionManager.LocPermissionListener,
        GeoDataManager.GeoDataEvents, ConsentsManager.ConsentChangeListener {


    // region ---------------------- Constant/Var -----------------------------------------

    protected Context context = null;

    /**
     * Obtained from LocationManagerBase.getInstance, and fetched again in stopListeningForLocation
     * before stopping updates.
     */
    private LocationManagerBase locationService;
    private DeviceDataManager deviceDataManager;
    private ConsentsManager consentsManager;
    private GeoDataApi networkManager;
    private CmpManager cmpManager;
    /**
     * Package-visible, unlike the other managers; it stays null if startup throws before it is
     * built, which is why setGeoDataHandler checks it.
     */
    GeoDataManager geoDataManager;
    private LocPermissionManager locPermissionManager;

    /**
     * Shared by executeWhenPreferenceHasChanged and applyPermissionUpdates, which both schedule
     * preferenceChangedTask; the task replaces this instance each time it runs.
     */
    private Debouncer debouncer = new Debouncer(500);
    /**
     * One reader instance is handed to the consents manager, the geodata manager and the location
     * service, so all three work from the same consent string data.
     */
    private ConsentStringReader iabData = new ConsentStringReader();

    /**
     * Makes the success line in logPublicManagerStatus print once; any partial-setup pass resets
     * it so a later full setup logs success again.
     */
    private boolean successLogged = false;

    // endregion ---------------------------------------------------------------------------------

    // region ---------------------  Constructor -------------------------------------------

    public ProximityManager(Context context) {

        // Logging is initialised before the first log call, since all the later steps log through
        // LogManager.
        LogManager.init(context);
        LogManager.log("ProximityManager", "init", LogManager.Level.DEBUG);

        // Must be stored before startSdk, because finishInit builds every manager from
        // this.context rather than from its parameter.
        this.context = context;

        startSdk(context);

    }

    // endregion ---------------------------------------------------------------------------------

    // region ---------------------- Public Method ------------------------------------------------

    @Override
    public void executeWhenPreferenceHasChanged() {
        // Device data is not posted directly; the debouncer runs preferenceChangedTask, which
        // posts with a null activity.
        debouncer.schedule(preferenceChangedTask);
    }

    public boolean isAtPlace(SPTPlaceCallbackConfig.PlaceType type) {

       // Delegates straight to the geodata manager, so calling it before startup has built that
       // manager fails.
       return geoDataManager.isAtPlace(type);

    }

    public boolean isPlaceCallbackAvailable(Context context, SPTPlaceCallbackConfig.PlaceType type) {
        // Only the "always" location permission counts here; a device with only when-in-use
        // permission gets false without consulting the geodata manager.
        if (!LocationPermissionHelper.hasAlwaysLocation(context)) {
            return false;
        }
        return geoDataManager.isPlaceCallbackAvailable(type);

    }

    public void setPlaceCallbackConfiguration(Context context, SPTPlaceCallbackConfig config) {
        // Passes the caller's context and config through unchanged.
        geoDataManager.setPlaceCallbackConfiguration(context, config);
    }

    // endregion

    // region --------------------- Implements RelaunchListener ----------------------------------------

    @Override
    public boolean serviceRelauncherRelaunched() {
        LogManager.log("ProximityManager", "************ Service Relauncher Relaunched ***************",
                LogManager.Level.DEBUG);
        // Updates are stopped first so the restart begins from a stopped service; if the readiness
        // checks then fail, updates stay stopped and the method returns false.
        locationService.stopUpdates(context);
        return startListeningForLocations();
    }

    // endRegion

    // region -------------------------- Implements LocationCallback2 ----------------------------------------

    @Override
    public void locationReceivedCallback(Location location) {

        LogManager.log("ProximityManager", "locationReceivedCallback triggered", LogManager.Level.DEBUG);

        // A null fix is dropped before reaching the geodata manager.
        if (location == null) {
            return;
        }
        // Geodata is sent only when handleLocation returns true for this fix; other fixes are
        // absorbed by the geodata manager.
        if (geoDataManager.handleLocation(location)) {
            sendGeoData();
        }
    }

    // endregion

    // region ---------------------- CMPManager delegate callback  ----------------------------------------

    @Override
    public void cmpManagerUpdatedConsents(Activity activity, boolean settingsMode) {
        // settingsMode only changes the log text; the handling below is the same for both modes.
        LogManager.log("ProximityManager", "cmpManagerUpdatedConsents " + (settingsMode ? "asSettings" : ""),
                LogManager.Level.DEBUG);
        // The consent check here uses the activity as its context, and the result tells the
        // permission manager whether vendor and purpose consents are in place before it asks for
        // location access.
        locPermissionManager.requestGpsConsent(activity, consentsManager.isConsentVendorAndPurposeOk(activity));
        startListeningForLocations();
    }

    @Override
    public void cmpManagerCompletion() {
        // Completion of the CMP flow only triggers the setup-status log; it does not start
        // location updates.
        logPublicManagerStatus();
    }

    @Override
    public void locPermissionsManagerShallAutoUpdatePermissions() {
        LogManager.log("ProximityManager", "locPermissionsManagerShallAutoUpdatePermissions", LogManager.Level.DEBUG);
        // Re-reads granted permissions, which may schedule a device-data post and attempt to start
        // location updates, before logging status.
        checkAndUpdatePermissions();
        logPublicManagerStatus();
    }

    // region GeoDataManagerEvents

    @Override
    public void visitManagerNeedsPreciseLocation(final VisitManager visitManager) {

        LogManager.log("ProximityManager", "visitManagerNeedPreciseLocation", LogManager.Level.DEBUG);

        // Registers a callback on the location service so the next geodata sample reaches the
        // visit manager, using the stored context rather than any caller's.
        locationService.addGeoDataCallback(new LocationManagerBase.GeoDataCallback() {

            @Override
            public void onGeoDataReceived(LocationSample geoData) {

                // A null visit manager or a null sample is ignored rather than forwarded.
                if(visitManager != null
                        && geoData != null) {

                    visitManager.onPreciseLocation(geoData, context);

                }
            }
        }, context);
    }

    // endregion

    // endregion --------------------------------------------------------------------------------------

    // region ---------------------- Private Method -----------------------------------------------

    private void setEnabled(boolean isEnabled) {
        // Called from the device-post success path with the server's enabled flag; for example
        // isEnabled true continues only when canLaunchLocationUpdate is also true, and
        // startListeningForLocations then still checks readiness.
        LogManager.log("ProximityManager", "setEnabled : " + isEnabled, LogManager.Level.DEBUG);
        // No-op when location updates already run (enabled) or are stopped (disabled); the stored
        // state already holds the new value here.
        if (locationService.canLaunchLocationUpdate() != isEnabled) {
            return;
        }

        // When enabled, starting is still conditional; when disabled, stopListeningForLocation
        // also disables the relauncher.
        if (isEnabled) {
            startListeningForLocations();
        } else {
            stopListeningForLocation();
        }

    }

    /*
     *  Re-check the pending CMP display each time an activity is resumed
     */
    private void registerActivityCallbacks(final Activity activity)
    {
        // Without an activity there is no Application to register on, so nothing is registered
        // when startup ran from a non-activity context.
        if (activity == null) {
            return;
        }

        try {
            // Registered on the Application, so resuming any activity of the app triggers the
            // check, not only the one passed in.
            activity.getApplication().registerActivityLifecycleCallbacks(
                    new Application.ActivityLifecycleCallbacks() {
                        @Override
                        public void onActivityResumed(Activity activityL) {
                            // Only a pending CMP display is refreshed; resumes with nothing
                            // pending do nothing.
                            if (cmpManager.getCmpState().getPendingDisplay() != null) {
                                cmpManager.refreshDisplay(false);
                            }
                        }

                        @Override
                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        }

                        @Override
                        public void onActivityStarted(Activity activity) {
                        }

                        @Override
                        public void onActivityPaused(Activity activity) {
                        }

                        @Override
                        public void onActivityStopped(Activity activity) {
                        }

                        @Override
                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        }

                        @Override
                        public void onActivityDestroyed(Activity activity) {
                        }
                    });
        } catch (Exception e) {
            // A registration failure is only logged; startup continues without the resume hook.
            LogManager.logError("ProximityManager", "Couldn't Register Activity Callbacks correctly");
        }
    }

    private void finishInit(final Context context) {

        LogManager.log("ProximityManager", "finishInit", LogManager.Level.DEBUG);

        // Must run first: the API key and secret read here are passed to GeoDataApi a few lines
        // below.
        SdkConfigState.readManifestKeys(context);

        /*
         * Create all public instances
         */

        SystemState.getInstance(this.context).incrementLaunchCount();
        // The incremented launch count is saved immediately, so each ProximityManager construction
        // counts as one launch.
        SystemState.getInstance(this.context).save(this.context);
        // Config is loaded before the managers are created.
        ConfigManager.loadConfig(this.context);

        // Built before the network manager because its device id is a constructor argument there.
        this.deviceDataManager = new DeviceDataManager(this.context);

        this.networkManager = new GeoDataApi(this.context,
                SdkConfigState.apiKey, SdkConfigState.apiSecret, deviceDataManager.getDeviceId());
        // Consents are created before the geodata manager, the location service and the CMP
        // manager; the CMP manager takes this instance directly.
        this.consentsManager = new ConsentsManager(this.context, iabData, this);
        this.geoDataManager = new GeoDataManager(this.context, iabData, networkManager, this);
        this.locationService = LocationManagerBase.getInstance(this.context, iabData, this);
        this.locPermissionManager = new LocPermissionManager(this.context, this);
        // Permission state is refreshed right after creation so later checks see current
        // authorisation.
        this.locPermissionManager.refreshAuthState();

        this.cmpManager = new CmpManager(this.context, this.consentsManager, networkManager, this);
        // Records a CMP display once the CMP manager exists and before any activity hook is
        // registered.
        this.cmpManager.recordDisplayIfAsked();

        Activity activity = null;
        // Only an Activity context yields an activity; otherwise null flows into the GAID fetch,
        // callback registration and consent request.
        if (ProximityKitController.isActivityContext(context)) {
            activity = (Activity) context;
        }

        // Stored even when null.
        ActivityHolder.setActivity(activity);

        /**
         * Start Sending data
         */
        updateDeviceGaid(activity);
        // The GAID fetch is started before the lifecycle hook and the permission check; location
        // updates, device post and geodata sending wait for its completion.
        registerActivityCallbacks(activity);
        locPermissionManager.requestGpsConsent(activity, consentsManager.isConsentVendorAndPurposeOk(this.context));
        checkAndUpdatePermissions();

    }

    /**
     * Always posts with a null activity, so postDeviceData never starts the CMP in its fallback
     * branch and skips the CMP error notifications.
     */
    private Runnable preferenceChangedTask = new Runnable() {
        @Override
        public void run() {
            // A fresh debouncer is installed before posting, replacing the one that scheduled this
            // run.
            debouncer = new Debouncer(500);
            postDeviceData(null);
        }
    };

    /*
     * Fetch the advertising id, then configure the SDK with it.
     */
    private void updateDeviceGaid(Activity activity) {

        LogManager.log("ProximityManager", "updateDeviceManagerGAID", LogManager.Level.DEBUG);

        // The first argument is true exactly when no activity is available; completion leads to
        // configureWithGaid with the same activity.
        deviceDataManager.fetchAdvertisingId(activity == null,
                new DeviceDataManager.CompletionListener() {
                    @Override
                    public void onComplete() {
                        configureWithGaid(activity);
                    }
                });
    }

    /**
     * Called once the advertising id has been fetched.
     */
    private void configureWithGaid(Activity activity) {

        LogManager.log("ProximityManager", "configure With GAID : " + deviceDataManager.getAdvertisingId(),
                LogManager.Level.DEBUG);

        // Order matters: updates start, then device data is posted, then geodata goes out, then
        // stored errors; each step uses the advertising id fetched just before.
        startListeningForLocations();
        postDeviceData(activity);
        sendGeoData();
        postErrorsApi();

    }

    private void fetchCmpApi(Activity activity) {

        // The server CMP config is requested only with an activity and only when the manifest
        // marks the CMP as active.
        if (activity == null
                || !SdkConfigState.isCmpActive(activity)) {
            return;
        }

        LogManager.log("ProximityManager", "getCmpApi", LogManager.Level.DEBUG);

        this.cmpManager.requestServerConfig(activity, this.networkManager);
    }

    /*
     * Post the Data to geodata
     */
    private void postDeviceData(final Activity activity) {

        LogManager.log("ProximityManager", "postDeviceDataApi", LogManager.Level.DEBUG);

        // Last consent update date and CMP display count are read up front and sent inside the
        // device JSON.
        Long mDebugId = consentsManager.getConsentState().getUpdateDate();

        final int bundleId = this.cmpManager.getCmpState().getDisplayCount();

        // Posting is skipped entirely until the geodata manager has both geofence and beacon
        // lists, since their sizes go into the payload.
        if (geoDataManager.getGeofences() == null
                || geoDataManager.getBeacons() == null) {
            return;
        }

        int geofenceCount = geoDataManager.getGeofences().size();
        int beaconCount = geoDataManager.getBeacons().size();
        final JSONObject deviceData = deviceDataManager.buildDeviceDataJson(consentsManager,
                geofenceCount, beaconCount, mDebugId, bundleId);

        // Sent only when the device data manager decides this payload should go out and a GAID
        // exists; otherwise the else branch runs.
        if (deviceDataManager.shouldPostDeviceData(deviceData)
                && deviceDataManager.getAdvertisingId() != null) {
            networkManager.sendDevice(deviceData, new GeoDataApi.DataCallback() {
                @Override
                public void onSuccess(JSONObject data) {

                    // Enforce consents
                    consentsManager.loadConsentFromJson(data);

                    // Check if the device is enabled
                    deviceDataManager.updateSdkEnabledState(data);
                    /// Start or stop listening for location updates according to the enabled state
                    setEnabled(deviceDataManager.isSdkEnabled());
                    // Sent parameters are saved only after success, after setEnabled has applied
                    // the server's enabled flag.
                    deviceDataManager.saveSentParams(deviceData);
                    ConfigManager.updateConfig(data, context);
                    // Server location-permission config is applied before the status is saved and
                    // before the GPS consent request below.
                    locPermissionManager.applyServerConfig(data);
                    locPermissionManager.saveLocationStatus();
                    // We check first for cmp and after that we check for Location Authorizations
                    fetchCmpApi(activity);

                    // In atLaunch CMP mode the GPS consent request is skipped here; otherwise
                    // status is logged only when requestGpsConsent returns false.
                    if (SdkConfigState.getCmpMode(context) != LorveRia.CmpMode.atLaunch
                            && !locPermissionManager.requestGpsConsent(activity,
                            consentsManager.isConsentVendorAndPurposeOk(context))) {
                        logPublicManagerStatus();
                    }

                    // Pre-init consent is applied after the server consents were loaded at the
                    // start of this callback.
                    consentsManager.applyPreInitConsent();

                    // Final attempt to start updates once consent, enabled state and permissions
                    // have all been refreshed.
                    startListeningForLocations();
                }

                @Override
                public void onError(SptError error) {

                    // Records the failed attempt time; the network-failure branch below does not.
                    deviceDataManager.setLastPostDeviceAttemptTime(new Date().getTime());

                    // The CMP completion error is reported only when an activity was supplied and
                    // a CMP events handler is set.
                    if( activity!=null && cmpManager.getEventsHandler()!=null) {

                        cmpManager.getEventsHandler().onCMPCompletion(false, new Error("[LorveRia] Can't get Device Configuration"));

                    }

                    logPublicManagerStatus();
                }

                @Override
                public void onNoConnection() {

                    if( activity!=null && cmpManager.getEventsHandler()!=null) {

                        cmpManager.getEventsHandler().onCMPCompletion(false, new Error("[LorveRia] Can't get Device Configuration"));

                    }

                    logPublicManagerStatus();
                }
            });
        } else {

            // Without a post, the CMP is started in atLaunch mode, but only when an activity is
            // present.
            if (activity != null) {
                this.cmpManager.startCmp(activity, CmpManager.CmpDisplayType.atLaunch);
            }

        }
    }


    /**
     * Package-visible; also called from locationReceivedCallback and configureWithGaid.
     */
    void sendGeoData() {

        LogManager.log("GeoDataAPI", "*********** Send Geo Data ***********", LogManager.Level.DEBUG);

        String GAID = deviceDataManager.getAdvertisingId();

        // A null or empty advertising id starts a fresh fetch; its completion runs
        // configureWithGaid, which calls this method again.
        if (GAID == null
                ||GAID.isEmpty())
        {
            LogManager.log("GeoDataAPI", "    - mGAID NULL      : -> fetch and return", LogManager.Level.DEBUG);
            updateDeviceGaid(null);
            return;
        }

        LogManager.log("GeoDataAPI", "    - mGAID             : " + deviceDataManager.getAdvertisingId(),
                LogManager.Level.DEBUG);

        // Device id and GAID are passed at send time rather than stored in the geodata manager.
        geoDataManager.sendGeoData(deviceDataManager.getDeviceId(), deviceDataManager.getAdvertisingId());
    }

    /*
     * Try to start listening for location if we have everything needed
     */
    private boolean startListeningForLocations() {

        LogManager.log("ProximityManager", "************ startListeningForLocations ****************",
                LogManager.Level.DEBUG);

        // Both the service's own launch check and isReadyForLocation must pass; the return value
        // tells serviceRelauncherRelaunched whether updates started.
        if (locationService.canLaunchLocationUpdate()) {

            if (isReadyForLocation()) {
                // The relauncher is initialised before updates start; stopListeningForLocation
                // disables it.
                RelauncherReceiver.init(context);
                locationService.startUpdates(context);
                return true;
            }
        }
        return false;
    }

    private boolean isReadyForLocation() {


        LogManager.Level logLevel = LogManager.Level.DEBUG;

        boolean consentsOK = consentsManager.isConsentVendorAndPurposeOk(context);

        // Either location permission level is enough to listen, unlike isPlaceCallbackAvailable,
        // which requires "always".
        boolean locAuthi = (LocationPermissionHelper.hasAlwaysLocation(this.context)
                || LocationPermissionHelper.hasWhenInUseLocation(this.context));

        boolean deviceManagerActive = DeviceDataManager.isActive(context)
                && deviceDataManager.getDeviceState() != null;

        // All four conditions are required; for example granted permission and consent still give
        // false when the server reported the SDK disabled.
        boolean result = deviceManagerActive
                && locAuthi
                && consentsOK
                && deviceDataManager.isSdkEnabled();

        // The breakdown is logged only on failure; the final result line is logged every time.
        if (!result) {
            LogManager.log("ProximityManager", " - DeviceDataManager isActive  : " + DeviceDataManager.isActive(context), logLevel);
            LogManager.log("ProximityManager", " - isActivate                  : " + DeviceDataManager.isActive(context), logLevel);
            LogManager.log("ProximityManager", " - mDeviceState != null        : " + (deviceDataManager.getDeviceState() != null), logLevel);
            LogManager.log("ProximityManager", " - loc always || in Use        : " + locAuthi, logLevel);
            LogManager.log("ProximityManager", " - this.isSdkEnabled()         : " + deviceDataManager.isSdkEnabled(), logLevel);
            LogManager.log("ProximityManager", " - consent                     : " + consentsOK, logLevel);
        }
        LogManager.log("ProximityManager", "   => isReadyForLocation      : " + result, logLevel);

        return result;
    }

    /*
     * Manaulay active or desactive the location manager
     */
    void setActivate(boolean activate) {

        LogManager.log("ProximityManager", "************ Set Activate ****************", LogManager.Level.VERBOSE);
        LogManager.log("ProximityManager", " - activate   : " + activate, LogManager.Level.VERBOSE);
        LogManager.log("ProximityManager", " - isActive() : " + DeviceDataManager.isActive(context),
                LogManager.Level.VERBOSE);

        // Persisted and acted on only when the value changes; repeating the current state does
        // nothing.
        if (activate != DeviceDataManager.isActive(context)) {

            DeviceDataManager.setActive(activate, context);

            // Activating may still not start updates if isReadyForLocation fails; deactivating
            // stops them at once.
            if (activate) {
                startListeningForLocations();
            } else {
                stopListeningForLocation();
            }

        }
    }

    private void checkAndUpdatePermissions() {
        LogManager.log("ProximityManager", "checkAndUpdatePermissions", LogManager.Level.DEBUG);
        String[] permissions = PermissionHelper.getGrantedPermissions(context);
        // A null permission array is skipped; an empty one still reaches applyPermissionUpdates,
        // which then only tries to start updates.
        if (permissions != null) {
            applyPermissionUpdates(context, permissions);
        }
    }

    private void applyPermissionUpdates(Context context, String[] permissions) {

        LogManager.log("ProximityManager", "********* Update Android Permissions ********", LogManager.Level.DEBUG);

        for (String permission : permissions) {
            // Every granted permission is recorded as requested.
            PermissionHelper.markPermissionRequested(context, permission);
        }

        // A device-data post is scheduled through the debouncer only when the permission manager
        // holds a permission change not yet sent.
        if (locPermissionManager.hasUnsentPermissionUpdate(context)) {
            debouncer.schedule(preferenceChangedTask);
        }

        // Attempted regardless of the post, since a newly granted permission may now satisfy
        // isReadyForLocation.
        startListeningForLocations();
    }

    private void stopListeningForLocation() {
        LogManager.log("ProximityManager", "stopListeningForLocation", LogManager.Level.DEBUG);
        // The relauncher is disabled before updates stop, and the service reference is re-fetched
        // from getInstance.
        RelauncherReceiver.disable(context);
        locationService = LocationManagerBase.getInstance(context, iabData, this);
        locationService.stopUpdates(context);
    }

    private void startSdk(final Context context) {

        // The runnable runs synchronously on the calling thread; wrapping it lets the try block
        // capture any exception from finishInit.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finishInit(context);
            }
        };
        try {
            // A failure partway leaves the fields assigned after the failing step null, and the
            // exception is stored rather than thrown from the constructor.
            runnable.run();
        } catch (Exception ee) {
            SptError error = new SptError("Android ProximityManager",
                    "Error while starting the sdk", ee.toString(), null);
            new ErrorManager(context).storeError(error);
        }

    }

    /**
     * We want to know if we are correctly setup on the device
     * Device data need
     * Location auth needed
     */
    private void logPublicManagerStatus() {

        LogManager.log("ProximityManager", "logPublicManagerStatus", LogManager.Level.DEBUG);

        // Status is logged only after the advertising id and device state exist.
        if (deviceDataManager.getAdvertisingId() == null
                || deviceDataManager.getDeviceState() == null) {
            LogManager.log("ProximityManager", "    - no need to log", LogManager.Level.DEBUG);
            return;
        }
        int currentAPIVersion = android.os.Build.VERSION.SDK_INT;
        // The comparison is strict, so on API level M itself the "always" permission is not
        // required for success.
        boolean sdkOver23 = currentAPIVersion > Build.VERSION_CODES.M;
        boolean deviceCreated = locPermissionManager.getServerConfig() != null;
        boolean cmpReceived = cmpManager.getServerConfig() != null;
        boolean hasLocation = LocationPermissionHelper.hasAlwaysLocation(context);
        // Consent needs either CMP consent or TCF v2 consent, and in both cases purpose one must
        // be allowed.
        boolean consentsOk = (ConsentsManager.hasCmpConsent(context) || ConsentsManager.hasTcfV2Consent(context)) && ConsentsManager.readPurposeOneAllowed(context);

        String deviceId = deviceDataManager.getDeviceId();

        // Setup counts as partial when any check fails; the CMP check applies only when the CMP is
        // active, and the location check only when sdkOver23 is true.
        if (deviceCreated == false
                || ((!cmpReceived && SdkConfigState.isCmpActive(context)) == true)
                || ((!hasLocation && sdkOver23) == true)
                || consentsOk == false) {

            successLogged = false;
            Log.d("LorveRia v" + "2.5.0", "Device ID " + deviceId + " Partially initialised : ");
            Log.d("LorveRia v" + "2.5.0", "    - Device created ------> " + (deviceCreated ? "OK" : "NO"));
            if(SdkConfigState.isCmpActive(context)) {
                Log.d("LorveRia v" + "2.5.0", "    - CMP received --------> " + (cmpReceived ? "OK" : "NO"));
            }
            if(sdkOver23) {
                Log.d("LorveRia v" + "2.5.0", "    - Location `Always` ---> " + (hasLocation ? "OK" : "NO"));
            }
            Log.d("LorveRia v" + "2.5.0", "    - User consent --------> " + (consentsOk ? "OK" : "NO"));

            // Consent status:
            if(!consentsOk) {
                LogManager.logDebug("LorveRia v" + "2.5.0", "      - GeoData Consent --------> " + (ConsentsManager.hasCmpConsent(context) ? "OK" : "NO"));
                LogManager.logDebug("LorveRia v" + "2.5.0", "      - GeoMedia Consent --------> " + (ConsentsManager.hasTcfV2Consent(context) ? "OK" : "NO"));
                LogManager.logDebug("LorveRia v" + "2.5.0", "      - SPT Vendor Consent --------> " + (ConsentsManager.readPurposeOneAllowed(context) ? "OK" : "NO"));
            }

            return;
        }

        // Success is logged once; further calls return here until a partial pass clears the flag.
        if (successLogged == true) {
            return;
        }

        successLogged = true;
        Log.d(("LorveRia v" + "2.5.0"), "Successfully initialised: " + "network" + (SdkConfigState.isCmpActive(context) ? ", CMP" : "") + ", Consents and Location Authorization are well set up for device: " + deviceId);
    }

    /**
     * Send the stored errors to the server.
     */
    private void postErrorsApi() {

        LogManager.log("ProximityManager", "postErrorsApi", LogManager.Level.DEBUG);

        // Errors are uploaded only when the network manager has metadata.
        if (networkManager.getMetadata() == null) {
            return;
        }
        networkManager.getMetadata().sendErrors(deviceDataManager.getAdvertisingId(), deviceDataManager.getDeviceId(), networkManager);
    }

    boolean startCmp(Activity activity) {

       LogManager.log("ProximityManager", "startCmp", LogManager.Level.DEBUG);

        // Any mode other than onDemand refuses with false and logs an error, without touching the
        // CMP manager.
        if (SdkConfigState.getCmpMode(context) != LorveRia.CmpMode.onDemand) {
            LogManager.logError("ProximityManager", "You cannot use startCmp if your CmpMode is not set to onDemand");
            return false;
        }
        cmpManager.startCmp(activity, CmpManager.CmpDisplayType.onDemand);
        return true;
    }

    void forwardCmpData(JSONObject cmpData, JSONObject googleConsent) {
        // Both JSON objects are handed to the CMP manager unchanged.
        cmpManager.migrateCmp(cmpData, googleConsent);
    }

    void setGeoDataHandler(LorveRia.GeoDataHandler handler) {
        LogManager.log("ProximityManager", "setGeoDataHandler", LogManager.Level.DEBUG);
        // A null handler, or a missing geodata manager after a failed startup, is ignored.
        if (handler != null && geoDataManager != null) {
            this.geoDataManager.setGeoDataHandler(handler);
        }
    }

    void setCmpEventsHandler(LorveRia.CMPEventsHandler handler) {
        LogManager.log("ProximityManager", "setCMPEventsHandler", LogManager.Level.DEBUG);
        // A null handler is passed through, and only the CMP manager's presence is checked.
        if (cmpManager != null) {
            this.cmpManager.setEventsHandler(handler);
        }
    }

    void updatePermissions(Context context, String[] permissions) {
        LogManager.log("ProximityManager", "********* Update Android Permissions ********", LogManager.Level.DEBUG);
        // The request state is reset before the new permissions are applied, then status is
        // logged.
        this.locPermissionManager.resetRequestState();
        applyPermissionUpdates(context, permissions);
        logPublicManagerStatus();
    }

    /**
     * Call the Auth Asker
     * @param activity - current activity
     * @return - return is true if the SDK needs to display something.
     */
    boolean onDemandLocAuthRequest(Activity activity) {
        LogManager.log("ProximityManager", "onDemandLocAuthRequest", LogManager.Level.DEBUG);
        // The mode is read with the activity as context; other modes return false without
        // requesting.
        if(SdkConfigState.getLocationRequestMode(activity)!= LorveRia.LocationRequestMode.onDemand) {
            return false;
        }
        // The result reports whether the permission manager needs to show something.
        return locPermissionManager.startConsentRequest(activity, consentsManager.isConsentVendorAndPurposeOk(context));
    }

    /**
     * Open the CMP Settings.
     * @param activity - Activity used to display the CMP View if needed.
     * @return - return true if the cmp settings could be open.
     */
    boolean openCmpSettings(Activity activity) {
        LogManager.log("ProximityManager", "openCmpSettings", LogManager.Level.DEBUG);
        // The result comes straight from CmpManager.startCmp in settings mode.
        return cmpManager.startCmp(activity, CmpManager.CmpDisplayType.settings);
    }

    void setConsentsAllowed(Boolean allowed) {
        // A Boolean is passed, so null reaches the consents manager as is.
        consentsManager.setSinglespotConsent(allowed);
    }

    boolean checkFlag(Context context, int flag) {
        // The flag number is looked up by its decimal text, for example 3 becomes "3".
        return ResourceHelper.isFlagEnabled(context, String.valueOf(flag));
    }


    // endregion

}
