package com.lorveria;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;

import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.helper.LogManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This object is used as an interface for anyone wishing to:
 * - Initialise the SDK
 * - Read and configure the user consents
 * - Configure and read place callbacks
 *
 * To understand how to interact with this object, check the following methods: init / setEnterHomeCallback / setExitWorkCallback / registerPlaceBroadcastReceiver.
 */
public class LorveRia {


    private static final String TAG = "ProximityKit";

    /**
     * Kept only for the deprecated init overloads, which map onDemand to
     * LocationRequestMode.onDemand and anything else to serverBased.
     */
    @Deprecated
    public enum Mode {
        /**
         * Permissions are asked during the init
         */
        serverBased,
        /**
         * Permissions are asked on demand by the App
         */
        onDemand
    }

    /**
     * This mode indicates the way the location permissions will be asked to the user
     *
     * * onDemand:
     * The user will be asked location permissions when you call requestLocationPermissions.
     *
     * * serverBased:
     * The user will be asked location permissions by LorveRia at the point it is initialised.
     * An activity shall be passed as context in init methods, otherwise location permissions won't be requested.
     */

    public enum LocationRequestMode {
        serverBased,
        onDemand,
        /**
         * unknown is never produced by the mappings in this file. A caller passing it gets no
         * serverBased warning at init.
         */
        unknown
    }

    /*
     * This mode indicates how LorveRia will interract with CMPs
     * - notCMP means that you prefer to call setSinglespotConsent in order to update the SDK's consent purposes
     * - atLaunch will open the CMP at SDK launch; an activity shall be passed as context in init methods, otherwise consents won't be requested.
     * - onDemand will allow you to call the startCmp method when you need it.
     * With any mode other than notCmp, the user is considered subject to GDPR.
     */
    public enum CmpMode {
        notCmp,
        atLaunch,
        onDemand,
        /**
         * unknown counts as a CMP mode, because the checks only test for notCmp. Init with unknown
         * marks the user as subject to GDPR and allows previous consents to be forwarded.
         */
        unknown
    }

    /**
     * Deprecated init.
     * - mode: Mode.onDemand maps to LocationRequestMode.onDemand, otherwise LocationRequestMode.serverBased is used.
     * - needGDPRConsent: true maps to CmpMode.atLaunch, false to CmpMode.notCmp.
     */
    @Deprecated
    public static synchronized void init(Activity mainActivity, Mode mode, boolean needGDPRConsent) {

        ///// Block that prevents the SDK from initialising as it is not compatible With low API versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Returns before any state is written, so on older devices the SDK stays
            // uninitialised. Calls that check for init then return false.
            LogManager.logVerbose("LorveRia","Acme SDK does not with Android version below API 19 and won't initialise");
            return;
        }

        LogManager.logVerbose("ProximityKit", "Calling init deprecated");
        // A null mainActivity reaches initWithMigration, which returns without initialising and
        // without logging.
        init(mainActivity,
                mode == Mode.onDemand ? LocationRequestMode.onDemand : LocationRequestMode.serverBased,
                needGDPRConsent ? CmpMode.atLaunch : CmpMode.notCmp);
    }

    /**
     * Deprecated init with a CMPEventsHandler.
     * - mode: Mode.onDemand maps to LocationRequestMode.onDemand, otherwise LocationRequestMode.serverBased is used.
     * - needGDPRConsent: true maps to CmpMode.atLaunch, false to CmpMode.notCmp.
     */
    @Deprecated
    public static synchronized void init(Activity mainActivity, Mode mode, boolean needGDPRConsent, final CMPEventsHandler cmpEventsHandler) {

        ///// Block that prevents the SDK from initialising as it is not compatible With low API versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LogManager.logVerbose("LorveRia","Acme SDK does not support Android version below API 19 and won't initialise");
            return;
        }

        LogManager.logVerbose("ProximityKit", "Calling deprecated init with CMPEventsHandler");

        // The handler is attached only when it is non-null. Passing null keeps any handler set by
        // an earlier init.
        init(mainActivity,
                mode == Mode.onDemand ? LocationRequestMode.onDemand : LocationRequestMode.serverBased,
                needGDPRConsent ? CmpMode.atLaunch : CmpMode.notCmp,
                cmpEventsHandler);
    }

    /**
     * - locationRequestMode:
     *   - With LocationRequestMode.serverBased: Request the user to accept location permissions at init.
     *   - With LocationRequestMode.onDemand: Request user location permissions only when calling requestLocationPermissions.
     *
     * - cmpMode:
     *   - With CmpMode.notCmp: Suppose that your app handles cmp consents and call SetSinglespotConsent when necessary.
     *   - With CmpMode.atLaunch: Opens the CMP at init.
     *   - With CmpMode.onDemand: Enable the CMP, but CMP will only be opened when calling startCmp manually from your application.
     * */
    public static synchronized void init(Context context, LocationRequestMode locationRequestMode, CmpMode cmpMode) {
        // A non-Activity context is accepted. For serverBased or atLaunch only a warning is
        // logged, and those requests are not made.
        ProximityKitController.initWithModes(context, locationRequestMode, cmpMode);
    }

    /**
     * Same as init(Context, LocationRequestMode, CmpMode), with a handler notified of the CMP events.
     * */
    public static synchronized void init(final Context context,
                                         final LocationRequestMode locationRequestMode,
                                         final CmpMode cmpMode,
                                         final CMPEventsHandler cmpEventsHandler) {
        // A null handler leaves any previously set handler in place.
        ProximityKitController.initWithHandler(context, locationRequestMode, cmpMode, cmpEventsHandler);
    }

    /**
     * Initialises with LocationRequestMode.onDemand and CmpMode.notCmp.
     */
    public static synchronized void init(Context context) {
        // Every init overload rewrites the stored modes. Calling this after another init replaces
        // its modes with onDemand and notCmp.
        ProximityKitController.init(context);
    }

    /**
     * Initialises the SDK and forwards previous vendors and purposes consents.
     * The previous consents are only applied if the SDK is used as CMP.
     */
    public static synchronized void initWithMigration(Context context,
                                                      LocationRequestMode locationRequestMode,
                                                      CmpMode cmpMode,
                                                      CMPEventsHandler cmpEventsHandler,
                                                      JSONObject previousVendorsConsents,
                                                      JSONObject previousPurposesConsents) {
        // Consents are forwarded only when both JSON objects are non-null. If either one is null,
        // both are ignored without a warning. With notCmp a warning is logged instead.
        ProximityKitController.initWithMigration(context, locationRequestMode, cmpMode, cmpEventsHandler, previousVendorsConsents, previousPurposesConsents);
    }

    /**
     * Callback interface for CMP events.
     * Adopters can register this callback when calling the initialization function.
     */
    public interface CMPEventsHandler {

        /**
         * Handler when the CMP is displayed.
         */
        void onCMPDisplay();

        /**
         * Callback when the CMP settings are closed.
         */
        void onCMPSettingsClose();

        /**
         * Callback when the CMP settings view is displayed.
         */
        void onCMPSettingsDisplay();

        /**
         * Callback when CMP consent handling procedure is completed.
         * @param didGetConsent, true if the required consent is granted
         * @param error, not null if an error has occurred during the procedure.
         */
        void onCMPCompletion(boolean didGetConsent, Error error);
        /**
         * Callback when any vendor/purpose consent changes.
         */
        void onCMPConsentsChanged();
    }

    /* ============================================
     * Following Lines are the Public API of SDK.
     *///============================================

    /* ----------------------------------------------
     * Set & Read current state of activation.
     */

    /**
     *  @return TRUE if the LorveRia features are activated
     */
    public static boolean isActivated(Context context) {
        // Reads the stored flag through DeviceDataManager, so it answers before init too. The
        // context must not be null.
        return ProximityKitController.isActivated(context);
    }

    /**
     * Deactivates all the LorveRia features.
     */
    public static void deactivate(Context context) {
        // Before init only the stored flag is changed. After init the manager applies the change.
        ProximityKitController.deactivate(context);
    }

    /**
     * Activates all the LorveRia features.
     */
    public static void activate(Context context) {
        ProximityKitController.activate(context);
    }






    /* ----------------------------------------------
     * Methods relative to Android permissions
     */

    /**
     * This function will forward the result from the permission request to LorveRia
     * */
    public static boolean updatePermission(Activity context, String[] permissions) {
        // Before init the permission result is dropped and false is returned.
        return ProximityKitController.updatePermission(context, permissions);
    }


    /**
     * This function will request location permissions if they were missing.
     * Requests can only work if a previous call to init() was performed.
     *
     * If your location mode is onDemand, call it whenever the user open a section that has a relation with the Geolocation features.
     *
     * @return false if called before init, otherwise whether a request permission was attempted.
     * */
    public static boolean requestLocationPermissions(Activity context) {
        return ProximityKitController.requestLocationPermissions(context);
    }






    /* ----------------------------------------------
     * Methods relative to LorveRia CMP
     */

    /**
     * startCMP will open the CMP.
     * */
    public static boolean startCmp(Activity activity) {
        // Returns false before init, otherwise the manager's result.
        return ProximityKitController.startCmp(activity);
    }

    /**
     * Open the CMP settings.
     * */
    public static boolean openCMPSettings(Activity activity) {
        return ProximityKitController.openCMPSettings(activity);
    }






    /* ----------------------------------------------
     * Methods relative to DIY management of the SDK consents
     * Please note that you cannot call these functions if you are using the SDK as CMP
     */

    /**
     * Toggle the SDK consent of the user.
     *
     * ATTENTION: Don't call this method if you are using the SDK as CMP
     *
     * @return FALSE if called before init or if the SDK is used as CMP
     */
    public static boolean setSinglespotConsent(Context context, boolean isAllowed) {
        // Before init the value is kept by ConsentsManager as a pre-init value, yet false is still
        // returned. So false does not always mean the value was discarded.
        return ProximityKitController.setSinglespotConsent(context, isAllowed);
    }

    /**
     * Returns true if the user gave its consent as far as the SDK internal consent management solution is concerned
     */
    public static boolean getSinglespotConsent(Context context) {
        // Read from ConsentsManager with no init check.
        return ProximityKitController.getSinglespotConsent(context);
    }







    /* ----------------------------------------------
    * Methods relative to DIY management of consents
    */

    /**
     * Toggle the Consent GeoData purposes for user.
     *
     * @return TRUE if it was completed
     *
     * ATTENTION: Don't call this method if you are using the SDK as CMP
     */
    public static boolean setGeoDataConsent(Context context, boolean isAllowed) {
        // Before init the value is kept as a pre-init value and false is returned. After init,
        // false is also returned while the SDK is used as CMP.
        return ProximityKitController.setGeoDataConsent(context, isAllowed);
    }

    /**
     * Toggle the Consent GeoMedia purposes for user.
     * If your CMP provider is using IABTcf v2, this function has no effect on the sdk behavior.
     *
     * @return TRUE if it was completed
     */
    public static boolean setGeoMediaConsent(Context context, boolean isAllowed) {
        // Same rules as setGeoDataConsent: the value is kept and false returned before init, and
        // the call is refused while the SDK is used as CMP.
        return ProximityKitController.setGeoMediaConsent(context, isAllowed);
    }








    /* ----------------------------------------------
     * Methods relative to the Geodata/traces/visits/locations
     */

    public interface GeoDataHandler {
        void onVisitsGathered(JSONArray listOfVisits);
        void onLocationsGathered(JSONArray listOfLocations);
        void onTracesGathered(JSONArray t);
    }


    /**
     * Sets the handler notified of the gathered geodata.
     * It can only be set after the SDK initialisation.
     * @param geoDataHandler that will be called every time geodata have been gathered
     */
    public static synchronized void setGeoDataHandlers(GeoDataHandler geoDataHandler) {
        // Before init the handler is dropped with a warning and is not kept for later.
        ProximityKitController.setGeoDataHandlers2(geoDataHandler);
    }

    /**
     * getGeoDataConsent returns true if interaction with the user is allowed for the geoDataConsent purpose
     */
    public static boolean getGeoDataConsent(Context context) {
        // Answered by ConsentsManager.hasCmpConsent, with no init check.
        return ProximityKitController.getGeoDataConsent(context);
    }

    /**
     * getGeoMediaConsent returns true if interaction with the user is allowed for the geoMediaConsent purpose
     */
    public static boolean getGeoMediaConsent(Context context) {
        // Answered by ConsentsManager.hasTcfV2Consent, with no init check.
        return ProximityKitController.getGeoMediaConsent(context);
    }







    /* ----------------------------------------------
     * Methods relative to IAB features
     */

    /**
     * @return the current stored IAB consentString
     */
    public static String getIABConsentString(Context context) {
        return ProximityKitController.getIABConsentString(context);
    }

    /**
     * @return a String representation of all the IAB purposes and their current status
     */
    public static String getIABParsedPurposeConsents(Context context) {
        return ProximityKitController.getIABParsedPurposeConsents(context);
    }

    /**
     * @return a String representation of all the IAB vendors and their current status
     */
    public static String getIABParsedVendorConsents(Context context) {
        return ProximityKitController.getIABParsedVendorConsents(context);
    }

    /**
     * @param customVendorConsent of the vendor
     * @return true if the user's consent is given for this custom vendor
     */
    public static boolean isConsentGivenForCustomVendor(Context context, String customVendorConsent) {
        return ProximityKitController.isConsentGivenForCustomVendor(context, customVendorConsent);
    }

    /**
     * @param customPurposeConsent of the purpose
     * @return true if the user's consent is given for this custom purpose
     */
    public static boolean isConsentGivenForCustomPurpose(Context context, String customPurposeConsent) {
        return ProximityKitController.isConsentGivenForCustomPurpose(context, customPurposeConsent);
    }

    /**
     * @param IABPurposeId of the purpose
     * @return true if the user's consent is given for this IAB purpose
     */
    public static boolean isConsentGivenForIABPurpose(Context context, int IABPurposeId) {
        // Decoded from the stored IAB consent string on every call. Nothing is cached and init is
        // not needed.
        return ProximityKitController.isConsentGivenForIABPurpose(context, IABPurposeId);
    }

    /**
     * @param IABPurposeId id of the IAB vendor to check
     * @return true if the user's consent is given for this IAB vendor
     */
    public static boolean isConsentGivenForIABVendor(Context context, int IABPurposeId) {
        // The id is checked against the consent string as a vendor id.
        return ProximityKitController.isConsentGivenForIABVendor(context, IABPurposeId);
    }

    /**
     * This method is used to know if legitimate interest is given by the user for this specific purpose.
     *
     * @param IABPurposeId used to check it
     * @return True if it is given
     */
    public static boolean isLegitimateInterestGivenForIABPurpose(Context context, int IABPurposeId) {
        return ProximityKitController.isLegitimateInterestGivenForIABPurpose(context, IABPurposeId);
    }

    /**
     * This method is used to know if legitimate interest is given by the user for this specific vendor.
     *
     * @param IABVendorId used to check it
     * @return True if it is given
     */
    public static boolean isLegitimateInterestGivenForIABVendor(Context context, int IABVendorId) {
        return ProximityKitController.isLegitimateInterestGivenForIABVendor(context, IABVendorId);
    }

    /**
     * This function is used to know if the user has opted in to an IAB special feature.
     *
     * @param IABSpecialFeatureId used to check it
     * @return True if it is given
     */
    public static boolean isIABSpecialFeatureOptedIn(Context context, int IABSpecialFeatureId) {
        return ProximityKitController.isIABSpecialFeatureOptedIn(context, IABSpecialFeatureId);
    }

    /**
     * @param stackId of the stack
     * @return true if the user's consent include the Purpose stack flag
     */
    public static boolean isConsentGivenForIABStack(Context context, int stackId) {
        // Goes through the manager, so init must have run first.
        return ProximityKitController.isConsentGivenForIABStack(context, stackId);
    }

    /**
     * @return a boolean determining if the user is under
     * the European privacy laws
     */
    public static boolean isSubjectToGDPR(Context context) {
        // True only when the stored state is CMPGDPREnabled. Init with any CmpMode other than
        // notCmp sets that state.
        return ProximityKitController.isSubjectToGDPR(context);
    }





    /* ----------------------------------------------
     * Methods relative to (enter/exit)(Home/Work) notifications
     */

    /**
     * Sets the callback configuration used when the user is entering home.
     * The default configuration is used if config is null.
     */
    public static void setEnterHomeCallback(Context context, SPTPlaceCallbackConfig config) {
        // Init must have run. The passed config is changed in place: its transition and type are
        // overwritten. A config object reused across these setters ends up with the values of the
        // last call.
        ProximityKitController.setEnterHomeCallback(context, config);
    }

    /**
     * Sets the callback configuration used when the user is entering work.
     * The default configuration is used if config is null.
     */
    public static void setEnterWorkCallback(Context context, SPTPlaceCallbackConfig config) {
        // Init must have run. The config's transition becomes ENTER and its type WORK.
        ProximityKitController.setEnterWorkCallback(context, config);
    }

    /**
     * Sets the callback configuration used when the user is exiting home.
     * The default configuration is used if config is null.
     */
    public static void setExitHomeCallback(Context context, SPTPlaceCallbackConfig config) {
        // Init must have run. The config's transition becomes EXIT and its type HOME.
        ProximityKitController.setExitHomeCallback(context, config);
    }

    /**
     * Sets the callback configuration used when the user is exiting work.
     * The default configuration is used if config is null.
     */
    public static void setExitWorkCallback(Context context, SPTPlaceCallbackConfig config) {
        // Init must have run. The config's transition becomes EXIT and its type WORK.
        ProximityKitController.setExitWorkCallback(context, config);
    }

    /**
     * Set a custom place callback config; its type is forced to CUSTOM.
     * A unique id should be set in order to correctly parse the returned broadcast.
     */
    public static void setCustomPlaceCallback(Context context, SPTPlaceCallbackConfig config) {
        // The caller's transition is kept. An id of 0 only logs a warning, and the config is still
        // applied.
        ProximityKitController.setCustomPlaceCallback(context, config);
    }

    /**
     * This function is used to know if the user is currently at Home
     */
    public static boolean isAtHome(Context context) {
        // The context is not used. The answer comes from the manager, so init must have run.
        return ProximityKitController.isAtPlace(SPTPlaceCallbackConfig.PlaceType.HOME);
    }

    /**
     * This function is used to know if the user is currently at Work
     */
    public static boolean isAtWork(Context context) {
        // The context is not used, and init must have run.
        return ProximityKitController.isAtPlace(SPTPlaceCallbackConfig.PlaceType.WORK);
    }

    /**
     * This function is used to know if the user has a Home place
     */
    public static boolean isHomePlaceAvailable(Context context) {
        // Answered by the manager, so init must have run.
        return ProximityKitController.isPlaceCallbackAvailable(context, SPTPlaceCallbackConfig.PlaceType.HOME);
    }

    /**
     * This function is used to know if the user has a Work place
     */
    public static boolean isWorkPlaceAvailable(Context context) {
        return ProximityKitController.isPlaceCallbackAvailable(context, SPTPlaceCallbackConfig.PlaceType.WORK);
    }

    /**
     * Register your local broadcast receiver that will be called with
     * the callbacks data
     */
    public static void registerPlaceBroadcastReceiver(Context context, BroadcastReceiver receiver) {
        // Can be called before init. The receiver gets only in-process local broadcasts with the
        // place callback action. Unregistering through LocalBroadcastManager is left to the
        // caller.
        ProximityKitController.registerPlaceBroadcastReceiver(context, receiver);
    }

    /**
     * Provide a callback listener to receive an event when a location trigger occurs
     */
    public interface LocationEventsCallback {
        void onTrigger();
    }
}
