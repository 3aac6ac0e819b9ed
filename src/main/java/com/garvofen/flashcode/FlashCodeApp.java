/*
 * Holds process-wide state for the app in one object, reachable through getInstance once onCreate
 * has run. At startup it loads device details, identifiers, the login session, timestamps, a last
 * location and tutorial flags, mostly from the default shared preferences. Setters for persisted
 * values commit to those preferences at once, so the field and the stored value agree after each
 * call. Login state feeds the Batch user profile: setConnected and setIdDevice both call
 * setBatchUser, which reads the current member and the notifications config. Sync methods push
 * unsynced database rows and pull remote data through the web-service singletons, and small
 * helpers map deal statuses and bank details.
 */
package com.garvofen.flashcode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.BatchUserDataEditor;
import com.batch.android.Config;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garvofen.flashcode.adapter.HistoryMenuListItemAdapter;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.entity.db.MemberItem;
import com.garvofen.flashcode.entity.ws.RegieParamWs;
import com.garvofen.flashcode.entity.ws.SkinParamWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.service.LocationService;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsAlerts;
import com.garvofen.flashcode.ws.WsAlertsSet;
import com.garvofen.flashcode.ws.WsGetOffers;
import com.garvofen.flashcode.ws.WsGetStatusOffer;
import com.garvofen.flashcode.ws.WsLoyaltyCards;
import com.garvofen.flashcode.ws.WsLoyaltyCardsGetCompany;
import com.garvofen.flashcode.ws.WsLoyaltyCardsSet;
import com.garvofen.flashcode.ws.WsScans;
import com.garvofen.flashcode.ws.WsScansSet;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONException;

/**
 * Implements LocationListener so it can receive location fixes and pass each non-null one to
 * Batch; as the Application subclass, one object lives for the whole process.
 */
public class FlashCodeApp extends MultiDexApplication implements LocationListener {

    private static final String TAG = FlashCodeApp.class.getSimpleName();

    public AHBottomNavigation bottomNavigation;

    /**
     * Filled from string-array resources inside onCreate's try block; null until then.
     */
    public static String[] currency;
    public static String[] currencyWs;

    public static Typeface opensans_bold;
    public static Typeface opensans_italic;
    public static Typeface opensans_light;
    public static Typeface opensans_regular;
    public static Typeface opensans_semiblod;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        E_COMMERCE_TRACKER,
    }

    /**
     * Keyed by tracker name and filled lazily by getTracker, whose synchronized modifier guards
     * every access to it.
     */
    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Assigned in onCreate after ads and Firebase start, so getInstance returns null before that
     * point.
     */
    private static FlashCodeApp instance;
    /**
     * Set near the end of onCreate's try block, so an exception earlier in that block leaves it
     * null.
     */
    private Date launchingTime;

    //Application info
    private String apiKey;
    private String versionName;
    private int versionCode;
    private String modelName;
    private String osVersion;
    /**
     * Random UUID persisted under APP_ID; resetCurrentUserSession replaces it with a new one.
     */
    private String appId;
    private String appName;
    private String build;
    private String brand;
    /**
     * Only onCreate (when a member is found) and setConnected change this; it is not persisted, so
     * each start derives it again from the stored token.
     */
    private boolean isConnected;
    private int widthPixels;
    private int heightPixels;
    /**
     * Width and height joined as "WxH", e.g. a 1080 by 1920 display gives "1080x1920".
     */
    private String resolution;
    private String fcmToken;
    /**
     * Stays null until setIdDevice runs or a stored ID_DEVICE is read; setBatchUser uses it as the
     * Batch identifier.
     */
    private String idDevice;
    private SkinParamWs skinParamWs;
    /**
     * Kept in memory only; setRegieParamWs persists just the interstitial flag derived from it.
     */
    private RegieParamWs regieParamWs;
    private Date lastUpdate;
    private Date lastCompaniesUpdate;
    private Date lastOffersUpdate;
    private Date linkDate;
    /**
     * Persisted under LAST_DISPLAYED_ADV_TIME and restored in onCreate when the stored value is
     * not -1.
     */
    private Date lastDisplayedAdvTime;
    private String userCountryCode;
    private Locale userLocale;
    private boolean locationActivationDisplayed;
    private boolean permissionAsked;
    /**
     * Starts true in each new process and is never persisted.
     */
    private boolean appOpenenedOnScan = true;
    private String notificationToken;

    /**
     * The count that computeNotifications shows as the badge on bottom-navigation tab 1.
     */
    public int numberOfDealToNotify = 0;

    //Current values
    private Location currentLocation;
    /**
     * A non-empty token is what marks a stored session; onCreate and getCurrentMember look the
     * member up by it.
     */
    private String authenticationToken;
    private MemberItem currentMember;
    private boolean disconnectedModeSelected;
    private boolean loyaltyCardTutorialShown;
    private boolean promoTutorialShown;
    private boolean scanTutorialShown;
    private RecyclerView recyclerViewFidelity;

    /**
     * Assigned only by computeCurrentLocation; getCurrentLocation passes it on as it is.
     */
    LocationManager locationManager;

    private RalveniaConfigs configs;

    private String gAId;

    /**
     * Public and also exposed through getters and setters; the setters replace the whole map
     * rather than copying entries into it.
     */
    public HashMap<Integer, Integer> checkedIdDeal = new HashMap<>();
    public HashMap<Integer, Integer> reimbursedIdDeal = new HashMap<>();

    private AdManagerInterstitialAd publisherInterstitialAdHome;

    /**
     * Memory-only flag; once setPromoInterShown sets it, it stays true until the process ends.
     */
    private boolean interPromoShown = false;

    public static FlashCodeApp getInstance() {
        return instance;
    }

    /**
     * Ads and Firebase are set up before instance is assigned, the Batch config after it, since
     * Constants.WebService builds its URLs from this instance. The Batch lifecycle helper is
     * registered here so it sees every activity from the first one on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        instance = this;

        Batch.setConfig(new Config(Constants.WebService.getBatchApiKey()));
        registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());

        try {

            // Every step from here on sits in one try block: an exception is logged and the
            // remaining steps are skipped, leaving later fields at their defaults.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            apiKey = "YOUR_API_KEY";
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
            modelName = getDeviceName();
            osVersion = getAndroidVersion();
            appName = getApplicationName();
            // configs must exist before the token block below, because setConnected calls
            // setBatchUser, which reads configs.
            configs = new RalveniaConfigs(this);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String appIdPref = sharedPref.getString("APP_ID", null);
            // On a first start, or when the stored value is empty, generateAppId creates a random
            // UUID and stores it under APP_ID.
            if (TextUtils.isEmpty(appIdPref))
                generateAppId();
            else
                appId = appIdPref;
            String idPref = sharedPref.getString("ID_DEVICE", null);
            if (!TextUtils.isEmpty(idPref))
                idDevice = idPref;
            String notifTokenPref = sharedPref.getString("NOTIFICATION_TOKEN", null);
            if (!TextUtils.isEmpty(notifTokenPref))
                notificationToken = notifTokenPref;
            String authTokenPref = sharedPref.getString("AUTHENTICATION_TOKEN", null);
            // A stored token restores the session: the database is opened and the member looked up
            // by token. Only a found member marks the app connected, which also rewrites the Batch
            // profile.
            if (!TextUtils.isEmpty(authTokenPref)) {
                authenticationToken = authTokenPref;
                DatabaseManager.init(this);
                currentMember = DatabaseManager.getInstance().getMemberByAuthenticationToken(authenticationToken);
                if (currentMember != null)
                    setConnected(true);
            }
            // -1 is the "never stored" marker for each timestamp; any other stored millisecond
            // value becomes a Date.
            Long lastUpdatePref = sharedPref.getLong("LAST_UPDATE", -1);
            if (lastUpdatePref != -1)
                lastUpdate = new Date(lastUpdatePref);
            Long lastCompaniesUpdatePref = sharedPref.getLong("LAST_COMPANIES_UPDATE", -1);
            if (lastCompaniesUpdatePref != -1)
                lastCompaniesUpdate = new Date(lastCompaniesUpdatePref);
            Long lastOffersUpdatePref = sharedPref.getLong("LAST_OFFERS_UPDATE", -1);
            if (lastOffersUpdatePref != -1)
                lastOffersUpdate = new Date(lastOffersUpdatePref);
            Long lastDisplayedAdvTimePref = sharedPref.getLong("LAST_DISPLAYED_ADV_TIME", -1);
            if (lastDisplayedAdvTimePref != -1)
                lastDisplayedAdvTime = new Date(lastDisplayedAdvTimePref);
            String userCountryCodePref = sharedPref.getString("USER_COUNTRY_CODE", null);
            if (!TextUtils.isEmpty(userCountryCodePref)) {
                userCountryCode = userCountryCodePref;
                // Empty language plus the country code, e.g. "FR" gives a locale with country FR
                // and no language.
                userLocale = new Locale("", userCountryCode);
            }
            locationActivationDisplayed = sharedPref.getBoolean("LOCATION_ACTIVATION_ASKED", false);
            float longitude = sharedPref.getFloat("LOCATION_LONGITUDE", -1);
            float latitude = sharedPref.getFloat("LOCATION_LATITUDE", -1);
            // Both coordinates must differ from the -1 default, so a stored value of exactly -1
            // counts as missing. The Location gets an empty provider name because it is rebuilt
            // from preferences, not measured.
            if (longitude != -1 && latitude != -1) {
                currentLocation = new Location("");
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);
            }

            disconnectedModeSelected = sharedPref.getBoolean("DISCONNECTED_MODE", false);

            // A stored advertising id is reused. Otherwise, when Play services are available, the
            // id is fetched on a background thread, so gAId can read null until that finishes;
            // this method keeps the fetched value in memory only.
            String googleADId = sharedPref.getString("GA_ID", null);
            if (!TextUtils.isEmpty(googleADId))
                gAId = googleADId;
            else {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FlashCodeApp.this);
                                // A null adInfo leaves gAId null.
                                gAId = adInfo != null ? adInfo.getId() : null;
                            } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    });
                }
            }

            launchingTime = Calendar.getInstance().getTime();
            build = Build.ID;
            brand = Build.MANUFACTURER;


            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
            resolution = widthPixels+"x"+heightPixels;

            currency = getResources().getStringArray(R.array.currency);
            currencyWs = getResources().getStringArray(R.array.currencyWs);

            // The three tutorial flags default to false, so on a fresh install each tutorial
            // counts as not yet shown.
            loyaltyCardTutorialShown = sharedPref.getBoolean("loyaltyCardTutorialShown",false);
            promoTutorialShown = sharedPref.getBoolean("promoTutorialShown",false);
            scanTutorialShown = sharedPref.getBoolean("scanTutorialShown",false);

            permissionAsked = sharedPref.getBoolean("PERMISSION_ASKED", false);
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public String getgAId() {
        return gAId;
    }

    /**
     * Replaces appId with a fresh random UUID and commits it under APP_ID so it survives restarts;
     * resetCurrentUserSession calls this to give the signed-out app a new id.
     */
    public void generateAppId() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        appId = UUID.randomUUID().toString();
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString("APP_ID", appId);
        sharedPrefEditor.commit();
    }

    /**
     * Commits to preferences before updating the field; onCreate reads PERMISSION_ASKED back at
     * each start.
     */
    public void setPermissionAsked(boolean permission) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("PERMISSION_ASKED", permission);
        sharedPrefEditor.commit();
        this.permissionAsked = permission;
    }

    public boolean isDisconnectedModeSelected() {
        return disconnectedModeSelected;
    }

    public void setDisconnectedModeSelected(boolean disconnectedModeSelected) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("DISCONNECTED_MODE", disconnectedModeSelected);
        sharedPrefEditor.commit();
        this.disconnectedModeSelected = disconnectedModeSelected;
    }

    public boolean isLoyaltyCardTutorialShown() {
        return loyaltyCardTutorialShown;
    }

    /**
     * The key matches the one onCreate reads, so a tutorial marked as shown stays shown across
     * restarts; the two setters below work the same way.
     */
    public void setLoyaltyCardTutorialShown(boolean loyaltyCardTutorialShown) {
        this.loyaltyCardTutorialShown = loyaltyCardTutorialShown;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("loyaltyCardTutorialShown", loyaltyCardTutorialShown);
        sharedPrefEditor.commit();
    }

    public boolean isPromoTutorialShown() {
        return promoTutorialShown;
    }

    public void setPromoTutorialShown(boolean promoTutorialShown) {
        this.promoTutorialShown = promoTutorialShown;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("promoTutorialShown", promoTutorialShown);
        sharedPrefEditor.commit();
    }

    public boolean isScanTutorialShown() {
        return scanTutorialShown;
    }

    public void setScanTutorialShown(boolean scanTutorialShown) {
        this.scanTutorialShown = scanTutorialShown;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("scanTutorialShown", scanTutorialShown);
        sharedPrefEditor.commit();
    }

    /**
     * Each tracker name gets its own Tracker, but all of them are built from the same app_tracker
     * XML. A tracker is created on first request and reused afterwards; synchronized keeps two
     * threads from creating two trackers for one name.
     */
    synchronized public Tracker getTracker(TrackerName trackerName) {
        if (!mTrackers.containsKey(trackerName)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.app_tracker);
            mTrackers.put(trackerName, t);

        }
        return mTrackers.get(trackerName);
    }

    public void setPromoInterShown(){
        interPromoShown = true;
    }
    public boolean getPromoInterShown(){
        return interPromoShown;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getModelName() {
        return modelName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppName() {
        return appName;
    }

    public Date getLaunchingTime() {
        return launchingTime;
    }

    public String getBrand() {
        return brand;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Also rewrites the Batch profile, so its authentication attributes follow the connection
     * state.
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
        setBatchUser();
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * Fetched lazily from Firebase when empty and then cached; a null or empty result is fetched
     * again on the next call.
     */
    public String getFcmToken() {
        if (TextUtils.isEmpty(fcmToken)) {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        }
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    /**
     * The startsWith check is case-sensitive. For example, manufacturer "maker" with model "Z5"
     * gives "Maker Z5", while model "maker Z5" already starts with the manufacturer and also gives
     * "Maker Z5", without repeating it.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "", and an uppercase first character returns s unchanged;
     * otherwise only the first character is raised, so "abc" becomes "Abc".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * SDK level followed by the release string, e.g. SDK 30 with release "11" gives "30 (11)".
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion + " (" + release + ")";
    }

    /**
     * Reads the application label through its string resource id.
     */
    public String getApplicationName() {
        int stringId = getApplicationInfo().labelRes;
        return getString(stringId);
    }

    public RegieParamWs getRegieParamWs() {
        return regieParamWs;
    }

    /**
     * The flag goes to the "userData" preferences file with apply, whereas the other persisted
     * values here use the default file with commit.
     */
    public void setRegieParamWs(RegieParamWs regieParamWs) {
        this.regieParamWs = regieParamWs;
        // The promotions tab shows an interstitial while the server's first ad network is AdMob.
        getSharedPreferences("userData", Context.MODE_PRIVATE).edit().putBoolean(Constants.SHARED_PREFERENCES_PROMO_INTERSTITIAL,
                hasSelectedRegie() && regieParamWs.getAdv().get(0).isAdMobs()).apply();
    }

    /**
     * True as soon as any params have been set; hasSelectedRegie additionally needs the params to
     * report a selected network.
     */
    public boolean hasRegieParam() {
        return regieParamWs != null;
    }

    public boolean hasSelectedRegie() {
        return regieParamWs != null && regieParamWs.hasSelectedRegie();
    }

    public SkinParamWs getSkinParamWs() {
        return skinParamWs;
    }

    public void setSkinParamWs(SkinParamWs skinParamWs) {
        this.skinParamWs = skinParamWs;
    }

    public boolean hasSkinParam() {
        return skinParamWs != null;
    }

    public String getIdDevice() {
        return idDevice;
    }

    /**
     * Committed under ID_DEVICE, then the Batch profile is rewritten so its identifier follows the
     * new id.
     */
    public void setIdDevice(String idDevice) {
        this.idDevice = idDevice;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString("ID_DEVICE", idDevice);
        sharedPrefEditor.commit();
        setBatchUser();
    }

    /**
     * Rebuilds the Batch user. The identifier comes from idDevice, which can still be null. Member
     * details are set only when a member is found; otherwise only is_authentified "no" is set. A
     * notifications config value of 1 sets is_optin_push "true" and opts Batch in, and any other
     * value opts out. The edits take effect on the final save.
     */
    public void setBatchUser() {
        BatchUserDataEditor editor = Batch.User.editor();
        editor.setIdentifier(idDevice);

        MemberItem member = getCurrentMember();
        if (member != null) {
            editor.setAttribute("user_gender", member.getGender());
            editor.setAttribute("user_birthday", member.getBirthdate());
            editor.setAttribute("is_authentified", "yes");
            editor.setAttribute("is_active", "on");
            editor.setAttribute("user_firstname", member.getFirstname());
            editor.setAttribute("user_lastname", member.getLastname());
            editor.setAttribute("user_email", member.getEmail());
        }
        else{
            editor.setAttribute("is_authentified", "no");
        }
        editor.setAttribute("is_optin_push", configs.getIntConfig("notifications") == 1 ? "true" : "false");
        if (configs.getIntConfig("notifications") == 1) {
            Batch.optIn(this);
        }
        else {
            Batch.optOut(this);
        }

        editor.save();
    }

    /**
     * Expects at least nine items in a fixed order: product, link, phone number, message, text,
     * location, email, event, contact; with fewer items the list lookup throws
     * IndexOutOfBoundsException. Each count is sent as its own attribute and their sum as nb_scan,
     * e.g. counts 2 and 5 with zeros elsewhere give nb_scan 7.
     */
    public void setScanTypeCount(ArrayList<HistoryMenuListItemAdapter.MenuItem> menuItems) {
        BatchUserDataEditor editor = Batch.User.editor();
        editor.setIdentifier(FlashCodeApp.getInstance().getIdDevice());

        int sumScans = 0;
        editor.setAttribute("nb_scan_PRODUCT", menuItems.get(0).count);
        sumScans+= menuItems.get(0).count;

        editor.setAttribute("nb_scan_LINK", menuItems.get(1).count);
        sumScans+= menuItems.get(1).count;

        editor.setAttribute("nb_scan_PHONE_NUMBER", menuItems.get(2).count);
        sumScans+= menuItems.get(2).count;

        editor.setAttribute("nb_scan_MESSAGE", menuItems.get(3).count);
        sumScans+= menuItems.get(3).count;

        editor.setAttribute("nb_scan_TEXT", menuItems.get(4).count);
        sumScans+= menuItems.get(4).count;

        editor.setAttribute("nb_scan_LOCATION", menuItems.get(5).count);
        sumScans+= menuItems.get(5).count;

        editor.setAttribute("nb_scan_EMAIL", menuItems.get(6).count);
        sumScans+= menuItems.get(6).count;

        editor.setAttribute("nb_scan_EVENT", menuItems.get(7).count);
        sumScans+= menuItems.get(7).count;

        editor.setAttribute("nb_scan_CONTACT", menuItems.get(8).count);
        sumScans+= menuItems.get(8).count;

        editor.setAttribute("nb_scan", sumScans);

        editor.save();
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    /**
     * Commits even null, and putString with null removes the key, so the next start finds no token
     * and does not restore a session.
     */
    public void setAuthenticationToken(String authenticationToken) {
        this.authenticationToken = authenticationToken;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString("AUTHENTICATION_TOKEN", authenticationToken);
        sharedPrefEditor.commit();
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    /**
     * A null date clears only the field, because preferences are written only for non-null dates;
     * onCreate then restores the last stored LAST_UPDATE on the next start.
     */
    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
        if (lastUpdate != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putLong("LAST_UPDATE", lastUpdate.getTime());
            sharedPrefEditor.commit();
        }
    }

    /**
     * Goes through setLastUpdate with null, so only the in-memory value becomes null.
     */
    public void resetLastUpdate() {
        setLastUpdate(null);
    }

    public Date getLastOffersUpdate() {
        return lastOffersUpdate;
    }

    /**
     * Same write rule as setLastUpdate: null clears the field but leaves LAST_OFFERS_UPDATE
     * stored.
     */
    public void setLastOffersUpdate(Date lastOffersUpdate) {
        this.lastOffersUpdate = lastOffersUpdate;
        if (lastOffersUpdate != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putLong("LAST_OFFERS_UPDATE", lastOffersUpdate.getTime());
            sharedPrefEditor.commit();
        }
    }

    public Date getLinkDate() {
        return linkDate;
    }

    /**
     * Kept in memory only.
     */
    public void setLinkDate(Date linkDate) {
        this.linkDate = linkDate;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    /**
     * Reads the "gps" config, where only the value 1 counts as enabled; enableLocation writes that
     * 1.
     */
    public boolean isLocationEnabled() {
        return configs.getIntConfig("gps").equals(1);
    }

    public void enableLocation() {
        configs.setIntConfig("gps", 1);
    }

    /**
     * Only a "share" value of 1 counts as enabled; getCurrentLocation and setCurrentLocation check
     * the same value before keeping any location.
     */
    public boolean isShareEnabled() {
        return configs.getIntConfig("share").equals(1);
    }

    public void enableShare() {
        configs.setIntConfig("share", 1);
    }

    /**
     * Starts LocationService and stores the LocationManager that getCurrentLocation later hands to
     * SystemUtils, so call this before relying on getCurrentLocation to look up a fix.
     */
    public void computeCurrentLocation() {
        startService(new Intent(this, LocationService.class));
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    /**
     * A location is returned only when the share config is 1, device location is on and the
     * permission is granted. In that case a cached fix, possibly restored from preferences in
     * onCreate, is used, and a new one is looked up only when none is cached. If any condition
     * fails, the cache is cleared and null is returned.
     */
    public Location getCurrentLocation() {
        if ((configs.getIntConfig("share").equals(1)) && SystemUtils.isLocationEnabled(this) && SystemUtils.isLocationPermissionEnabled(this)) {
            if (currentLocation == null)
                currentLocation = SystemUtils.getCurrentLocation(locationManager, this);
        } else {
            currentLocation = null;
        }
        return currentLocation;
    }

    /**
     * With sharing on, a non-null fix is cached and committed as float coordinates, which keep
     * about seven significant digits, e.g. 48.8566123 reads back as about 48.85661. With sharing
     * off the cache is cleared; a null fix with sharing on changes nothing.
     */
    public void setCurrentLocation(Location location) {
        if (location != null && configs.getIntConfig("share").equals(1)) {
            currentLocation = location;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putFloat("LOCATION_LATITUDE", (float) currentLocation.getLatitude());
            sharedPrefEditor.putFloat("LOCATION_LONGITUDE", (float) currentLocation.getLongitude());
            sharedPrefEditor.commit();
        } else if (!configs.getIntConfig("share").equals(1)) {
            currentLocation = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        //Called when location changed
        if (null != location) {
            Log.d(TAG, "Location lat" + location.getLatitude());
            Log.d(TAG, "Location lng" + location.getLongitude());
            Batch.User.trackLocation(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "Location Provider Disabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "Location Provider Enabled: " + provider);

    }

    /**
     * status is used directly as an index into SystemUtils.LOCATION_STATUSES, so that array needs
     * an entry for every status value passed in.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "\n\nProvider Status Changed: " + provider + ", Status="
                + SystemUtils.LOCATION_STATUSES[status] + ", Extras=" + extras);
    }

    /**
     * With no cached member but a non-empty token, the member is reloaded from the database. A
     * null result is not cached, so the lookup repeats on each call while no member matches the
     * token.
     */
    public MemberItem getCurrentMember() {
        if (currentMember == null && !TextUtils.isEmpty(authenticationToken))
            currentMember = DatabaseManager.getInstance().getMemberByAuthenticationToken(authenticationToken);
        return currentMember;
    }

    /**
     * Memory only; the stored authentication token decides which member is restored at the next
     * start.
     */
    public void setCurrentMember(MemberItem currentMember) {
        this.currentMember = currentMember;
    }

    /**
     * Order: a fresh APP_ID, then the member and token are dropped in memory and in preferences
     * and the app is marked signed out, and only then is the local database wiped. init runs
     * before cleanDb so getInstance has a database even if none was opened at startup.
     */
    public void resetCurrentUserSession() {
        generateAppId();
        setCurrentMember(null);
        setAuthenticationToken(null);
        setConnected(false);
        DatabaseManager.init(this);
        DatabaseManager.getInstance().cleanDb();
    }

    public String getUserCountryCode() {
        return userCountryCode;
    }

    /**
     * Committed under USER_COUNTRY_CODE and turned into a country-only locale, the same way
     * onCreate rebuilds it at startup.
     */
    public void setUserCountryCode(String userCountryCode) {
        this.userCountryCode = userCountryCode;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString("USER_COUNTRY_CODE", userCountryCode);
        sharedPrefEditor.commit();
        userLocale = new Locale("", userCountryCode);
    }

    public Locale getUserLocale() {
        return userLocale;
    }

    /**
     * Builds a fixed baseline date from a literal with the dd/MM/yyyy pattern in the default time
     * zone; each call parses again and returns a new Date.
     */
    public static Date getDefaultLastUpdateDate() throws ParseException {
        Date lastUpdate = DateUtils.parseDate("01/01/2017", "dd/MM/yyyy");
        return lastUpdate;
    }

    /**
     * Same approach as getDefaultLastUpdateDate, with its own fixed literal for companies.
     */
    public static Date getDefaultLastUpdateCompaniesDate() throws ParseException {
        Date lastUpdate = DateUtils.parseDate("30/05/2017", "dd/MM/yyyy");
        return lastUpdate;
    }

    /**
     * Opens the database, then uploads pending scans with the current location (null when sharing
     * is off or unavailable), then pending cards, then pending alerts. An exception from one
     * upload propagates, and the later uploads are skipped.
     */
    public void sendNotSyncedData() throws TechnicalException, JSONException, IOException {
        DatabaseManager.init(this);
        List<CodeItem> codeItems = DatabaseManager.getInstance().getNonSyncedCodes();
        WsScansSet.getInstance().set(codeItems, getCurrentLocation());

        List<FidelityCardItem> fidelityCardItems = DatabaseManager.getInstance().getNonSyncedCards();
        WsLoyaltyCardsSet.getInstance().setCards(fidelityCardItems);

        List<AlertItem> alertItems = DatabaseManager.getInstance().getNonSyncedAlerts();
        WsAlertsSet.getInstance().setAlerts(alertItems);
    }

    /**
     * The downloads run one after another. Any exception thrown stops the remaining ones, except
     * a card's company not fetched, which is only logged.
     */
    public void retreiveSyncedData() throws ParseException, TechnicalException, JSONException, IOException {
        Log.d("DEBUG_CARDS", "retreiveSyncedData");
        WsScans.getInstance().scans();
        // A company card's barcode format and logo come from its company, stored here only once
        // fetched.
        for (FidelityCardItem card : WsLoyaltyCards.getInstance().loyaltyCards()) {
            if (!TextUtils.isEmpty(card.getCompanyId()) && DatabaseManager.getInstance().getCompanyByCompanyId(card.getCompanyId()) == null) {
                try {
                    WsLoyaltyCardsGetCompany.getInstance().getCompanies(card.getCompanyId(), null);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        // Alerts, offers and offer statuses are fetched in this order after the cards.
        WsAlerts.getInstance().getAlerts();
        WsGetOffers.getInstance().getOffers();
        WsGetStatusOffer.getInstance().getStatusOffers();
    }

    public RecyclerView getRecyclerViewFidelity() {
        return recyclerViewFidelity;
    }


    public String getNotificationToken() {
        return notificationToken;
    }

    /**
     * Committed under NOTIFICATION_TOKEN; onCreate restores it when the stored value is non-empty.
     */
    public void setNotificationToken(String notificationToken) {
        this.notificationToken = notificationToken;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString("NOTIFICATION_TOKEN", notificationToken);
        sharedPrefEditor.commit();
        this.notificationToken = notificationToken;
    }

    public Date getLastCompaniesUpdate() {
        return lastCompaniesUpdate;
    }

    /**
     * Same null rule as setLastUpdate: null clears the field but leaves LAST_COMPANIES_UPDATE
     * stored.
     */
    public void setLastCompaniesUpdate(Date lastCompaniesUpdate) {
        this.lastCompaniesUpdate = lastCompaniesUpdate;
        if (lastCompaniesUpdate != null){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putLong("LAST_COMPANIES_UPDATE", lastCompaniesUpdate.getTime());
            sharedPrefEditor.commit();
        }
    }

    public boolean isAppOpenenedOnScan() {
        return appOpenenedOnScan;
    }

    public void setAppOpenenedOnScan(boolean appOpenenedOnScan) {
        this.appOpenenedOnScan = appOpenenedOnScan;
    }

    public Date getLastDisplayedAdvTime() {
        return lastDisplayedAdvTime;
    }

    /**
     * Same null rule: only non-null times are committed under LAST_DISPLAYED_ADV_TIME.
     */
    public void setLastDisplayedAdvTime(Date lastDisplayedAdvTime) {
        this.lastDisplayedAdvTime = lastDisplayedAdvTime;
        if (lastDisplayedAdvTime != null){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putLong("LAST_DISPLAYED_ADV_TIME", lastDisplayedAdvTime.getTime());
            sharedPrefEditor.commit();
        }
    }

    public int getNumberOfDealToNotify() {
        return numberOfDealToNotify;
    }

    public void setNumberOfDealToNotify(int numberOfDealToNotify) {
        this.numberOfDealToNotify = numberOfDealToNotify;
    }

    /**
     * Only changes the count; the badge shows the new value only after computeNotifications runs.
     */
    public void increaseNumberOfDealToNotify(){
        this.numberOfDealToNotify++;
    }

    public AHBottomNavigation getBottomNavigation() {
        return bottomNavigation;
    }

    public void setBottomNavigation(AHBottomNavigation bottomNavigation) {
        this.bottomNavigation = bottomNavigation;
    }

    /**
     * Does nothing until setBottomNavigation has supplied a view. A positive count becomes the
     * text of tab 1's badge, e.g. 3 gives "3"; zero or a negative count sets an empty
     * AHNotification on that tab instead.
     */
    public void computeNotifications() {
        if (bottomNavigation != null) {
            if (getNumberOfDealToNotify() > 0)
                bottomNavigation.setNotification(getNumberOfDealToNotify() + "", 1);
            else {
                AHNotification notification = new AHNotification();
                bottomNavigation.setNotification(notification, 1);
            }
        }
    }

    public HashMap<Integer, Integer> getCheckedIdDeal() {
        return checkedIdDeal;
    }

    public void setCheckedIdDeal(HashMap<Integer, Integer> checkedIdDeal) {
        this.checkedIdDeal = checkedIdDeal;
    }

    public HashMap<Integer, Integer> getReimbursedIdDeal() {
        return reimbursedIdDeal;
    }

    public void setReimbursedIdDeal(HashMap<Integer, Integer> reimbursedIdDeal) {
        this.reimbursedIdDeal = reimbursedIdDeal;
    }

    /**
     * True when the member has a PayPal account, or both BIC and IBAN, or all four RIB parts. For
     * example, an IBAN without a BIC and no other details gives false, and no member also gives
     * false.
     */
    public boolean hasBankInfo() {
        boolean result = false;

        MemberItem member = getCurrentMember();

        if (member != null) {
            MemberItem item = getCurrentMember();
            if (!TextUtils.isEmpty(item.getPaypalAccount())) {
                result = true;
            } else if (!TextUtils.isEmpty(item.getBic()) && !TextUtils.isEmpty(item.getIban())) {
                result = true;
            } else if (!TextUtils.isEmpty(item.getRibAccount())
                    && !TextUtils.isEmpty(item.getRibBank())
                    && !TextUtils.isEmpty(item.getRibBranch())
                    && !TextUtils.isEmpty(item.getRibKey())) {
                result = true;
            }
        }

        return result;
    }

    /**
     * MultiDex is installed here, before onCreate runs, so classes in secondary dex files can be
     * loaded from then on.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public boolean isLocationActivationDisplayed() {
        return locationActivationDisplayed;
    }

    /**
     * Committed under LOCATION_ACTIVATION_ASKED, the key onCreate reads at startup.
     */
    public void setLocationActivationDisplayed(boolean locationActivationDisplayed) {
        this.locationActivationDisplayed = locationActivationDisplayed;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putBoolean("LOCATION_ACTIVATION_ASKED", locationActivationDisplayed);
        sharedPrefEditor.commit();
    }

    public AdManagerInterstitialAd getPublisherInterstitialAdHome() {
        return publisherInterstitialAdHome;
    }

    public void setPublisherInterstitialAdHome(AdManagerInterstitialAd publisherInterstitialAdHome) {
        this.publisherInterstitialAdHome = publisherInterstitialAdHome;
    }

    /**
     * Maps each known deal status constant to its localized label; any other value, including
     * null, returns null, so callers need to handle a missing label.
     */
    public String getStatusCompleteLabel(String status){
        if (TextUtils.equals(status, Constants.dealStatusPending))
            return getString(R.string.deal_status_pending);
        else if(TextUtils.equals(status, Constants.dealStatusAccepted))
            return getString(R.string.deal_status_accepted);
        else if(TextUtils.equals(status, Constants.dealStatusRefused))
            return getString(R.string.deal_status_refused);
        else if(TextUtils.equals(status, Constants.dealStatusWaitingProcessing))
            return getString(R.string.deal_status_waiting_processing);
        else if(TextUtils.equals(status, Constants.dealStatusIssued))
            return getString(R.string.deal_status_issued);
        else if(TextUtils.equals(status, Constants.dealStatusFailed))
            return getString(R.string.deal_status_failed);
        else return null;
    }

    /**
     * Refused and failed deals, and any unknown or null status, count as usable; pending,
     * accepted, waiting-processing and issued deals do not.
     */
    public boolean isDealStatusUsable(String status){
        if (TextUtils.equals(status, Constants.dealStatusPending)) return false;
        else if(TextUtils.equals(status, Constants.dealStatusAccepted)) return false;
        else if(TextUtils.equals(status, Constants.dealStatusRefused)) return true;
        else if(TextUtils.equals(status, Constants.dealStatusWaitingProcessing)) return false;
        else if(TextUtils.equals(status, Constants.dealStatusIssued)) return false;
        else if(TextUtils.equals(status, Constants.dealStatusFailed)) return true;
        else return true;
    }
}
