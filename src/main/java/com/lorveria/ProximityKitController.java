/*
 * Routes each public SDK call to one shared, lazily created ProximityManager, or to the consent
 * and device-state stores when no manager is needed. Every init overload funnels into
 * initWithMigration, which stores the modes, creates the manager, forwards migrated consents and
 * attaches the CMP handler, in that order. Methods that need the manager check for null and log or
 * return false, or write a pre-init value instead. The place-callback, stack and place queries use
 * the manager directly, so they require a completed init.
 */
package com.lorveria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorveria.consents.ConsentsManager;
import com.lorveria.device.DeviceDataManager;
import com.lorveria.device.SdkConfigState;
import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.helper.LogManager;
import com.lorveria.iab.ConsentStorage;
import com.lorveria.iab.ConsentStringReader;

import org.json.JSONObject;

public class ProximityKitController {

    /**
     * Created once by getProximityManager and shared by all methods. It stays null until the first
     * successful init or test call, and many methods use that null state to tell whether init has
     * run.
     */
    static private ProximityManager proximityManager;

    /**
     * An Application or Service context yields false here, which is what triggers the warnings in
     * applyInitSettings.
     */
    static boolean isActivityContext(Context context) {
        return context instanceof Activity;
    }

    public static synchronized void initWithHandler(Context mainActivity,
                                             final LorveRia.LocationRequestMode locationRequestMode,
                                             final LorveRia.CmpMode cmpMode,
                                             final LorveRia.CMPEventsHandler cmpEventsHandler) {

        // No migration data is passed, so applyPreviousConsents does nothing for this path.
        initWithMigration(mainActivity, locationRequestMode, cmpMode, cmpEventsHandler, null, null);
    }


    public static synchronized void initWithModes(Context mainActivity, LorveRia.LocationRequestMode locationRequestMode, LorveRia.CmpMode cmpMode) {

        initWithMigration(mainActivity, locationRequestMode, cmpMode, null, null, null);
    }


    public static synchronized void init(Context context) {
        // The defaults here ask for no permissions and show no CMP at init, so an Application
        // context triggers neither warning.
        initWithMigration(context, LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null, null, null);
    }



    public static synchronized void initWithMigration(Context context, LorveRia.LocationRequestMode locationRequestMode, LorveRia.CmpMode cmpMode, LorveRia.CMPEventsHandler cmpEventsHandler, JSONObject previousVendorsConsents, JSONObject previousPurposesConsents) {

        // A null context returns with no log, leaving proximityManager untouched, so later calls
        // still behave as before init.
        if(context == null) {
            return;
        }

        // Block that prevents the SDK from initialising as it is not compatible With low API versions.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LogManager.logInfo("LorveRia","Acme SDK does not work with Android version below API 19 and won't initialise");
            return;
        }

        // Modes are stored before the manager exists, and they are stored again on every init. A
        // second init with a different cmpMode therefore changes the stored mode while reusing the
        // first manager.
        applyInitSettings(context, locationRequestMode, cmpMode);

        // Must come before applyPreviousConsents and setCmpEventsHandler, which dereference
        // proximityManager. The return value is not needed because the static field is set.
        getProximityManager(context);

        applyPreviousConsents(previousVendorsConsents, previousPurposesConsents, cmpMode);

        // A null handler is skipped rather than passed on, so a handler set by an earlier init is
        // not cleared by a later init without one.
        if(cmpEventsHandler != null) {
            proximityManager.setCmpEventsHandler(cmpEventsHandler);
        }
    }

    /**
     * Persists the two modes and, for any CMP mode, marks the user as subject to GDPR. It also
     * warns when the modes need an Activity that was not given.
     */
    private static void applyInitSettings(Context context, LorveRia.LocationRequestMode locationRequestMode, LorveRia.CmpMode cmpMode) {

        // Specific to LorveRia to apply when the CMP is activated.
        if (cmpMode != LorveRia.CmpMode.notCmp) {
            // In the case of LorveRia used as a CMP, making the assumption that the user is subjectToGDPR becomes the default behavior.
            ConsentStringReader reader = new ConsentStringReader();
            reader.setSubjectToGdpr(ConsentStorage.SubjectToGdpr.CMPGDPREnabled, context);
        }

        // We can check if the context is an activity or not.
        if(!isActivityContext(context)) {
            // This is only a warning and init continues. For example,
            // initWithModes(applicationContext, serverBased, atLaunch) logs both warnings, still
            // stores both modes and creates the manager.
            if(locationRequestMode == LorveRia.LocationRequestMode.serverBased) {
                LogManager.logWarning("LorveRia","An activity shall be passed as context in init methods if 'LocationRequestMode.serverBased' is used !!! Location permissions won't be requested");
            }

            if(cmpMode == LorveRia.CmpMode.atLaunch) {
                LogManager.logWarning("LorveRia","An activity shall be passed as context in init methods if 'CmpMode.atLaunch' is used !!! Consents won't be requested");
            }
        }

        SdkConfigState.setLocationRequestMode(context, locationRequestMode);
        SdkConfigState.setCmpMode(context, cmpMode);
    }

    /**
     * Called only after getProximityManager, because it calls proximityManager.forwardCmpData.
     */
    private static void applyPreviousConsents(JSONObject previousVendorsConsents, JSONObject previousPurposesConsents, LorveRia.CmpMode cmpMode) {
        // Both objects must be non-null. If only one is supplied, both are dropped without any
        // log.
        if(previousPurposesConsents != null && previousVendorsConsents != null) {
            if(cmpMode != LorveRia.CmpMode.notCmp ) {
                proximityManager.forwardCmpData(previousVendorsConsents, previousPurposesConsents);
            } else {
                LogManager.logWarning("ProximityKit","previousVendorsConsents and previousPurposesConsents can only be set if Acme is used as CMP");
            }
        }
    }

    /**
     * This is lazy creation. Only the context of the first call is handed to the constructor, and
     * later calls with other contexts return the same instance. The test helpers also call this,
     * which creates a manager even without init.
     */
    public static synchronized ProximityManager getProximityManager(Context context) {
        if (proximityManager == null) {
            proximityManager = new ProximityManager(context);
        }
        return proximityManager;
    }

    static boolean isActivated(Context context) {
        LogManager.logDebug("ProximityKit", "Calling isActivated");
        // The application context is used, so any context type, including an Activity about to be
        // destroyed, reads the same stored flag.
        return DeviceDataManager.isActive(context.getApplicationContext());
    }

    static void deactivate(Context context) {
        LogManager.logDebug("ProximityKit", "Calling deactivate");

        // After init, the change goes through the manager so it can act on it. Before init, only
        // the persisted flag is written, and it is read when the manager is later created.
        if(proximityManager != null) {
            proximityManager.setActivate(false);
        } else {
            // Not initialised yet: only the stored state is updated
            DeviceDataManager.setActive(false, context.getApplicationContext());
        }
    }

    static void activate(Context context) {
        LogManager.logDebug("ProximityKit", "Calling activate");

        if(proximityManager != null) {
            proximityManager.setActivate(true);
        } else {
            // Not initialised yet: only the stored state is updated
            DeviceDataManager.setActive(true, context.getApplicationContext());
        }
    }

    /**
     * Returns true whenever the manager exists and the permissions were forwarded. It says nothing
     * about whether the permissions were granted.
     */
    static boolean updatePermission(Activity context, String[] permissions) {
        if(proximityManager == null) {
            LogManager.logWarning("ProximityKit","updatePermission called before initialisation");
            return false;
        }

        proximityManager.updatePermissions(context, permissions);
        LogManager.logDebug("ProximityKit", "Calling updateAndroidPermissions");

        return true;
    }

    static boolean requestLocationPermissions(Activity context) {
        if(proximityManager == null) {
            LogManager.logWarning("ProximityKit","requestLocationPermissions called before initialisation");
            return false;
        }

        LogManager.logDebug("ProximityKit", "Calling requestLocationPermissions");
        // The boolean comes straight from the manager. It reports whether a request was attempted,
        // not whether the user accepted.
        return proximityManager.onDemandLocAuthRequest(context);
    }







    /**
     * Returns false before init. After init, the result of the manager's startCmp is passed
     * through unchanged.
     */
    static boolean startCmp(Activity activity) {
        LogManager.logDebug("ProximityKit", "Calling startCmp");
        if(proximityManager != null) {
            return proximityManager.startCmp(activity);
        }

        LogManager.logWarning("ProximityKit","startCmp called before initialisation");
        return false;
    }

    static boolean openCMPSettings(Activity activity) {
        if(proximityManager != null) {
            LogManager.logDebug("ProximityKit", "Calling openCMPSettings");
            return proximityManager.openCmpSettings(activity);
        }

        LogManager.logWarning("ProximityKit","openCMPSettings called before initialisation");
        return false;
    }

    /**
     * Before init, the value is kept as a pre-init value and false is still returned. A false
     * result therefore does not mean the value was discarded.
     */
    static boolean setSinglespotConsent(Context context, boolean isAllowed) {

        if(proximityManager == null) {
            ConsentsManager.getPreInitValue().setSinglespot(isAllowed);
            return false;
        }

        // Checked after the pre-init branch, so before init the value is kept even when a CMP mode
        // will be used.
        if (SdkConfigState.isCmpActive(context)) {
            Log.d("LorveRia", " - setSinglespotConsent can only be called if LorveRia is not used as CMP");
            return false;
        }

        LogManager.logDebug("ProximityKit", "Calling setSinglespotConsent as: " + isAllowed);

        // Unlike the geodata setters, this goes through the manager rather than writing the
        // consent string directly.
        proximityManager.setConsentsAllowed(isAllowed);
        return true;
    }

    static boolean getSinglespotConsent(Context context) {
        LogManager.logDebug("ProximityKit", "Calling getSinglespotConsent");
        // The result is read from stored consents, so it works before init and reflects CMP-driven
        // consents too.
        return ConsentsManager.readPurposeOneAllowed(context);
    }







    /**
     * Follows the same three outcomes as setSinglespotConsent: kept as a pre-init value with false
     * before init, refused with false in CMP mode, otherwise written and true.
     */
    static boolean setGeoDataConsent(Context context, boolean isAllowed) {

        if(proximityManager == null) {
            ConsentsManager.getPreInitValue().setGeoData(isAllowed);
            return false;
        }

        if (SdkConfigState.isCmpActive(context)) {
            Log.d("LorveRia", " - setGeoDataConsent can only be called if LorveRia is not used as CMP");
            return false;
        }

        LogManager.logDebug("ProximityKit", "Calling setGeoDataConsent as: " + isAllowed);

        // A new reader is created on each call and the value is written to persisted storage, so
        // no manager state is involved.
        ConsentStringReader reader = new ConsentStringReader();
        reader.setGeoDataConsent(isAllowed, context);
        return true;
    }

    static boolean setGeoMediaConsent(Context context, boolean isAllowed) {

        if(proximityManager == null) {
            ConsentsManager.getPreInitValue().setGeoMedia(isAllowed);
            return false;
        }

        if (SdkConfigState.isCmpActive(context)) {
            Log.d("LorveRia", " - setGeoMediaConsent can only be called if LorveRia is not used as CMP");
            return false;
        }

        LogManager.logDebug("ProximityKit", "Calling setGeoMediaConsent as: " + isAllowed);

        // We give a fair note that never can a call to this function have an affect if the vendor configuration is in IABTcf v2.
        LogManager.logWarning("ProximityKit", "Warning: If your CMP provider is using IABTcf v2, this function will have no effect on the sdk behavior");

        ConsentStringReader reader = new ConsentStringReader();
        reader.setGeoMediaConsent(isAllowed, context);
        return true;
    }

    static boolean getGeoDataConsent(Context context) {
        LogManager.logDebug("ProximityKit", "Calling getGeoDataConsent");
        // The consent is read from the stored CMP state rather than from the value last passed to
        // setGeoDataConsent, so the two can differ.
        return ConsentsManager.hasCmpConsent(context);
    }

    static boolean getGeoMediaConsent(Context context) {
        LogManager.logDebug("ProximityKit", "Calling getGeoMediaConsent");
        return ConsentsManager.hasTcfV2Consent(context);
    }

    /**
     * Before init, the handler is dropped rather than queued, so callers must call this again
     * after init.
     */
    static synchronized void setGeoDataHandlers2(LorveRia.GeoDataHandler geoDataHandler) {
        if(proximityManager == null) {
            LogManager.logWarning("LorveRia","setGeoDataHandlers() called before SDK Initialisation.");
            return;
        }

        LogManager.logVerbose("ProximityKit", "Calling setGeoDataHandlers");
        proximityManager.setGeoDataHandler(geoDataHandler);
    }

    static String getIABConsentString(Context context) {
        LogManager.logDebug("ProximityKit", "Calling getIABConsentString");

        // Each IAB query builds a fresh reader over persisted storage, so none of them needs init.
        ConsentStringReader reader = new ConsentStringReader();
        return reader.getConsentString(context);
    }

    static String getIABParsedPurposeConsents(Context context) {
        LogManager.logDebug("ProximityKit", "Calling getIABParsedPurposeConsents");

        ConsentStringReader reader = new ConsentStringReader();
        return reader.getParsedPurposeConsents(context);
    }

    static String getIABParsedVendorConsents(Context context) {
        LogManager.logDebug("ProximityKit", "Calling getIABParsedVendorConsents");

        ConsentStringReader reader = new ConsentStringReader();
        return reader.getParsedVendorConsents(context);
    }

    static boolean isConsentGivenForCustomVendor(Context context, String customVendorConsent) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForCustomVendor for vendor: " + customVendorConsent);

        ConsentStringReader reader = new ConsentStringReader();

        return reader.isCustomVendorConsented(customVendorConsent, context);
    }

    static boolean isConsentGivenForCustomPurpose(Context context, String customPurposeConsent) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForCustomPurpose for purpose: " + customPurposeConsent);

        ConsentStringReader reader = new ConsentStringReader();
        return reader.isCustomPurposeConsented(customPurposeConsent, context);
    }

    static boolean isConsentGivenForIABPurpose(Context context, int IABPurposeId) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForIABPurpose for IABPurpose: " + IABPurposeId);

        ConsentStringReader reader = new ConsentStringReader();
        // The stored consent string is passed on and all decoding happens in ConsentsManager.
        return (ConsentsManager.isVendorAllowed(IABPurposeId, reader.getConsentString(context)));
    }

    static boolean isConsentGivenForIABVendor(Context context, int IABVendorId) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForIABVendor for IABVendor: " + IABVendorId);

        ConsentStringReader reader = new ConsentStringReader();

        return (ConsentsManager.isVendorConsented(IABVendorId, reader.getConsentString(context)));
    }

    static boolean isLegitimateInterestGivenForIABPurpose(Context context, int IABPurposeId) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForIABPurpose for IABPurpose: " + IABPurposeId);

        ConsentStringReader reader = new ConsentStringReader();
        return (ConsentsManager.isPurposeAllowed(IABPurposeId, reader.getConsentString(context)));
    }

    static boolean isLegitimateInterestGivenForIABVendor(Context context, int IABVendorId) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForIABVendor for IABVendor: " + IABVendorId);

        ConsentStringReader reader = new ConsentStringReader();

        return (ConsentsManager.isPurposeConsented(IABVendorId, reader.getConsentString(context)));
    }

    static boolean isIABSpecialFeatureOptedIn(Context context, int IABSpecialFeatureId) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForIABPurpose for IABPurpose: " + IABSpecialFeatureId);

        ConsentStringReader reader = new ConsentStringReader();
        return (ConsentsManager.isSpecialFeatureAllowed(IABSpecialFeatureId, reader.getConsentString(context)));
    }

    static boolean isConsentGivenForIABStack(Context context, int stackId) {
        LogManager.logDebug("ProximityKit", "Calling isConsentGivenForPurposeStack for IABPurposeStack: " + stackId);

        // The manager is used with no null check, so this needs a completed init.
        return proximityManager.checkFlag(context, stackId);
    }

    static boolean isSubjectToGDPR(Context context) {

        LogManager.logDebug("ProximityKit", "Calling isSubjectToGDPR");

        ConsentStringReader reader = new ConsentStringReader();
        // Only CMPGDPREnabled gives true. Every other stored value, including an unset one, gives
        // false.
        switch (reader.getSubjectToGdpr(context)) {
            case CMPGDPREnabled:
                return true;
            default:
                return false;
        }
    }

    static void setEnterHomeCallback(Context context, SPTPlaceCallbackConfig config) {
        LogManager.logDebug("ProximityKit", "Calling setEnterHomeCallback");
        // A null config is replaced by the default. In every case, the transition and type are
        // then overwritten on the object passed in, so the caller's own config instance is
        // changed.
        if (config == null)
            config = SPTPlaceCallbackConfig.getDefaultConfig();
        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.ENTER);
        config.setType(SPTPlaceCallbackConfig.PlaceType.HOME);

        // Like the other place setters, this uses proximityManager directly and needs a completed
        // init.
        proximityManager.setPlaceCallbackConfiguration(context, config);
    }

    static void setEnterWorkCallback(Context context, SPTPlaceCallbackConfig config) {
        LogManager.logDebug("ProximityKit", "Calling setEnterWorkCallback");

        if (config == null)
            config = SPTPlaceCallbackConfig.getDefaultConfig();

        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.ENTER);
        config.setType(SPTPlaceCallbackConfig.PlaceType.WORK);

        proximityManager.setPlaceCallbackConfiguration(context, config);
    }

    static void setExitHomeCallback(Context context, SPTPlaceCallbackConfig config) {
        LogManager.logDebug("ProximityKit", "Calling setExitHomeCallback");

        if (config == null)
            config = SPTPlaceCallbackConfig.getDefaultConfig();

        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.EXIT);
        config.setType(SPTPlaceCallbackConfig.PlaceType.HOME);

        proximityManager.setPlaceCallbackConfiguration(context, config);
    }

    static void setExitWorkCallback(Context context, SPTPlaceCallbackConfig config) {
        LogManager.logDebug("ProximityKit", "Calling setExitWorkCallback");
        if (config == null)
            config = SPTPlaceCallbackConfig.getDefaultConfig();

        config.setTransition(SPTPlaceCallbackConfig.PlaceTransition.EXIT);
        config.setType(SPTPlaceCallbackConfig.PlaceType.WORK);

        proximityManager.setPlaceCallbackConfiguration(context, config);
    }

    static void setCustomPlaceCallback(Context context, SPTPlaceCallbackConfig generalCallbackConfig) {
        LogManager.logDebug("ProximityKit", "Calling setCustomPlaceCallback");

        if (generalCallbackConfig == null)
            generalCallbackConfig = SPTPlaceCallbackConfig.getDefaultConfig();

        // An id of 0 is treated as not set. It only produces a warning and the config is still
        // registered, so broadcasts from several custom callbacks without ids cannot be told apart
        // by id.
        if (generalCallbackConfig.getId() == 0) // it wasn't set externally by user
        {
            Log.w("LorveRia", "No id was set for CustomPlaceCallback. Make sure you select a unique id in order to correctly parse the returned broadcast");
        }
        // get incoming transition value
        SPTPlaceCallbackConfig.PlaceTransition currentTransition = generalCallbackConfig.getTransition();

        // ensure it is set correctly
        generalCallbackConfig.setTransition(currentTransition);

        // force Type to be CUSTOM
        generalCallbackConfig.setType(SPTPlaceCallbackConfig.PlaceType.CUSTOM);
        proximityManager.setPlaceCallbackConfiguration(context, generalCallbackConfig);
    }

    /**
     * Unlike the other place queries, this takes no context, because the manager keeps the state.
     */
    static boolean isAtPlace(SPTPlaceCallbackConfig.PlaceType placeType) {
        LogManager.logDebug("ProximityKit", "Calling isAtPlace: " + placeType.toString());
        return proximityManager.isAtPlace(placeType);
    }


    /**
     * Needs no manager, so a receiver can be registered before init. Registration uses
     * LocalBroadcastManager, so only broadcasts sent inside this app process with this action
     * reach the receiver.
     */
    static void registerPlaceBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.singlespot.broadcast.PLACE_CALLBACK");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    static boolean isPlaceCallbackAvailable(Context context, SPTPlaceCallbackConfig.PlaceType type) {
        LogManager.logDebug("ProximityKit", "Calling isPlaceCallbackAvailable: " + type.toString());
        // Delegates to the manager without a null check, so the home/work availability checks need
        // a completed init.
        return proximityManager.isPlaceCallbackAvailable(context, type);
    }
}
