/*
 * Sends analytics event hits through the app-wide Google Analytics tracker that FlashCodeApp hands
 * out for APP_TRACKER. Each public track method is a fixed-argument wrapper. It picks a screen
 * name, category, action and label from the string constants below and passes them to the
 * four-argument trackClick. That method logs the four values, sets the screen name on the tracker
 * and sends one event. Some wrappers join caller-supplied text onto a label constant with
 * underscores, so those labels depend on the strings passed in. The class holds only constants,
 * but the screen name it sets stays on the shared tracker for later hits.
 */
package com.garvofen.flashcode.utils;

import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvofen.flashcode.FlashCodeApp;

/**
 * Class to track action
 * 
 *
 */
public class GAAnalytics {

    /**
     * Log tag equal to the simple class name, so renaming the class changes the tag shown in
     * logcat.
     */
    private static final String TAG = GAAnalytics.class.getSimpleName();

    /**
     * Event categories sent as the category of each hit. Application is used by three opening
     * wrappers, ADV by the two ad wrappers, and UA by the rest of the shown wrappers.
     */
    public static final String TRACKING_CATEGORY_APPLICATION = "Application";
    public static final String TRACKING_CATEGORY_UA = "UA";
    public static final String TRACKING_CATEGORY_SCANNER = "Scanner";
    public static final String TRACKING_CATEGORY_HISTORY = "History";
    public static final String TRACKING_CATEGORY_CREATE = "Create";
    public static final String TRACKING_CATEGORY_ADV = "ADV";

    /**
     * Event actions. Several share their text with a screen-name or label constant (history_screen
     * is an action, a screen name and a label), so searching reports by text alone can match more
     * than one role.
     */
    public static final String TRACKING_ACTION_OPEN_APPLICATION = "Open_application";
    public static final String TRACKING_ACTION_LOGIN_SCREEN = "loginScreen";
    public static final String TRACKING_ACTION_SIGNUP_SCREEN = "signupScreen";
    public static final String TRACKING_ACTION_SCAN_SCREEN = "scanScreen";
    public static final String TRACKING_ACTION_VIEW_LC = "viewLC";
    public static final String TRACKING_ACTION_CREATE_LC = "createLC";
    public static final String TRACKING_ACTION_PROMOTIONS_SCREEN = "promotions_screen";
    public static final String TRACKING_ACTION_HISTORY_SCREEN = "history_screen";
    public static final String TRACKING_ACTION_CATEGORY_HISTORY_SCREEN = "categoryHistory_screen";
    public static final String TRACKING_ACTION_CATEGORY_HISTORY = "categoryHistory";
    public static final String TRACKING_ACTION_PRODUCT_SCREEN = "product_screen";
    public static final String TRACKING_ACTION_PRODUCT = "product";
    public static final String TRACKING_ACTION_SETTINGS_SCREEN = "settings_screen";
    public static final String TRACKING_ACTION_CLICK = "Click";
    public static final String TRACKING_ACTION_DISPLAY = "Display";

    // UA launch login
    public static final String TRACKING_ACTION_LAUNCH_LOGIN = "Launch_login";
    /**
     * Same text as TRACKING_ACTION_LAUNCH_LOGIN, but trackLaunchLogin sends it as the label under
     * the Open_application action, not as an action.
     */
    public static final String TRACKING_LABEL_NEW_LAUNCH_LOGIN = "Launch_login";

    // Application launch scan
    public static final String TRACKING_ACTION_LAUNCH = "Launch";
    /**
     * trackLaunchScan pairs this label with the Open_application action rather than with
     * TRACKING_ACTION_LAUNCH.
     */
    public static final String TRACKING_LABEL_NEW_LAUNCH_SCAN = "Launch_scan";

    // Success / fail scan
    public static final String TRACKING_ACTION_SCAN = "scan";
    public static final String TRACKING_LABEL_NEW_SCAN_SUCCESS = "New_scan_success";
    public static final String TRACKING_LABEL_NEW_SCAN_FAIL = "New_scan_fail";
    public static final String TRACKING_LABEL_NEW_HISTORY_ACCESS = "New_history_access";

    /**
     * Prefix of the composed labels built by trackScanSuccess and trackScan, for example labels
     * "A" and "B" give "success_A_B".
     */
    public static final String TRACKING_LABEL_SUCCESS = "success";



    //ScreenName
    public static final String SCREEN_NAME_LOGIN = "login_screen";
    /**
     * Screen names set on the tracker before each hit; the ad wrappers pass TRACKING_LABEL_ADV as
     * the screen, which has the same text as SCREEN_NAME_ADV_SCREEN.
     */
    public static final String SCREEN_NAME_SCAN = "scan_screen";
    public static final String SCREEN_NAME_LOYALTY_CARD = "loyaltyCard_screen";
    public static final String SCREEN_NAME_CREATE_LOYALTY_CARD = "createLoyaltyCard_screen";
    public static final String SCREEN_NAME_VIEW_LOYALTY_CARD = "viewLoyaltyCard_screen";
    public static final String SCREEN_NAME_PROMOTION = "promotions_screen";
    public static final String SCREEN_NAME_HISTORY = "history_screen";
    public static final String SCREEN_NAME_CATEGORY_HISTORY = "categoryHistory_screen";
    public static final String SCREEN_NAME_SETTINGS_SCREEN = "settings_screen";
    public static final String SCREEN_NAME_PRODUCT_SCREEN = "product_screen";
    public static final String SCREEN_NAME_ADV_SCREEN = "ADV";


    // LABEL
    public static final String TRACKING_LABEL_DELETE = "delete";
    public static final String TRACKING_LABEL_UPDATE = "update";
    public static final String TRACKING_LABEL_LANDSCAPE = "landscape";
    public static final String TRACKING_LABEL_CREATE = "create";
    public static final String TRACKING_LABEL_CANCEL = "cancel";
    public static final String TRACKING_LABEL_CLIC_LINING = "clicLining";
    public static final String TRACKING_LABEL_FORGOT_PASSWORD = "forgotPassword";
    public static final String TRACKING_LABEL_ALREADY_ACCOUNT = "alreadyAccount";
    public static final String TRACKING_LABEL_LOYALTY_CARD_SCREEN = "loyaltyCard_screen";
    public static final String TRACKING_LABEL_VIEW_LOYALTY_CARD_SCREEN = "viewLoyaltyCard_screen";
    public static final String TRACKING_LABEL_CREATE_LOYALTY_CARD_SCREEN = "createLoyaltyCard_screen";
    public static final String TRACKING_LABEL_LOGIN_WITH_FB = "login_withFB";
    public static final String TRACKING_LABEL_SIGNUP_WITH_FB = "signup_withFB";
    public static final String TRACKING_LABEL_LOGIN_WITH_FORM = "login_withForm";
    public static final String TRACKING_LABEL_USE_NOT_CONNECTED = "useNotConnected";
    public static final String TRACKING_LABEL_DISPLAY_MANUAL_SEARCH = "displayManualSearch";
    public static final String TRACKING_LABEL_USE_MANUAL_SEARCH = "useManualSearch";
    public static final String TRACKING_LABEL_HISTORY_SCREEN = "history_screen";
    public static final String TRACKING_LABEL_PROMOTIONS_SCREEN = "promotions_screen";
    public static final String TRACKING_LABEL_CATEGORY_HISTORY_SCREEN = "categoryHistory_screen";
    public static final String TRACKING_LABEL_PRODUCT_SCREEN = "product_screen";
    public static final String TRACKING_LABEL_SETTINGS_SCREEN = "settings_screen";
    /**
     * Reports show the text ending in Reach, not the constant name, so searches must use the text.
     */
    public static final String TRACKING_LABEL_ADD_PRICE = "addPriceReach";
    public static final String TRACKING_LABEL_UPD_PRICE = "updPriceReach";
    public static final String TRACKING_LABEL_DEL_PRICE = "delPriceReach";
    public static final String TRACKING_LABEL_ADD_FAVORITE = "addFavorite";
    public static final String TRACKING_LABEL_DEL_FAVORITE = "delFavorite";
    /**
     * Used both as the screen name and as the prefix of the label in the two ad wrappers.
     */
    public static final String TRACKING_LABEL_ADV = "ADV";


    /**
     * Records the login screen as an app opening: screen login_screen, category Application,
     * action Open_application, label Launch_login.
     */
    public static void trackLaunchLogin() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_APPLICATION, GAAnalytics.TRACKING_ACTION_OPEN_APPLICATION, GAAnalytics.TRACKING_LABEL_NEW_LAUNCH_LOGIN);
    }

    /**
     * This wrapper and the next four send category UA with action loginScreen on screen
     * login_screen and differ only in the label. A new login-screen event needs just a new label
     * constant and a wrapper of the same shape.
     */
    public static void trackForgotPassword() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_LOGIN_SCREEN, GAAnalytics.TRACKING_LABEL_FORGOT_PASSWORD);
    }

    public static void trackLoginWithForm() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_LOGIN_SCREEN, GAAnalytics.TRACKING_LABEL_LOGIN_WITH_FORM);
    }

    public static void trackLoginWithFB() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_LOGIN_SCREEN, GAAnalytics.TRACKING_LABEL_LOGIN_WITH_FB);
    }

    public static void trackLoginSignupWithFB(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_LOGIN_SCREEN, GAAnalytics.TRACKING_LABEL_SIGNUP_WITH_FB);
    }

    public static void trackLoginUseNotConnected() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_LOGIN_SCREEN, GAAnalytics.TRACKING_LABEL_USE_NOT_CONNECTED);
    }

    /**
     * The three signup wrappers keep screen login_screen but use action signupScreen. Their labels
     * loginWithForm and useNotConnected are also used by the login wrappers, so only the action
     * tells the two screens apart.
     */
    public static void trackSignupLoginWithForm() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SIGNUP_SCREEN, GAAnalytics.TRACKING_LABEL_LOGIN_WITH_FORM);
    }

    public static void trackSignupUseNotConnected() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SIGNUP_SCREEN, GAAnalytics.TRACKING_LABEL_USE_NOT_CONNECTED);
    }

    public static void trackSignupAlreadyAccount(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOGIN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SIGNUP_SCREEN, GAAnalytics.TRACKING_LABEL_ALREADY_ACCOUNT);
    }
    
    /**
     * Same category and action as trackLaunchLogin; only the screen and the Launch_scan label mark
     * the scanner as the start point.
     */
    public static void trackLaunchScan(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_SCAN, GAAnalytics.TRACKING_CATEGORY_APPLICATION, GAAnalytics.TRACKING_ACTION_OPEN_APPLICATION, GAAnalytics.TRACKING_LABEL_NEW_LAUNCH_SCAN);
    }

    /**
     * Display and use of manual search share action scanScreen; comparing the two label counts
     * gives how often the shown search is actually used.
     */
    public static void trackDisplayManualSearch() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_SCAN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SCAN_SCREEN, GAAnalytics.TRACKING_LABEL_DISPLAY_MANUAL_SEARCH);
    }

    public static void trackUseManualSearch() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_SCAN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SCAN_SCREEN, GAAnalytics.TRACKING_LABEL_USE_MANUAL_SEARCH);
    }

    /**
     * Label is clicLining, an underscore and the given text, so "X" gives "clicLining_X". A null
     * argument is joined as the text "null", as with every composed label here.
     */
    public static void trackScanClicLining(String label) {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_SCAN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SCAN_SCREEN, GAAnalytics.TRACKING_LABEL_CLIC_LINING + "_" + label);
    }

    /**
     * Label is success_labelOne_labelTwo. For example "EAN" and "123" give "success_EAN_123", sent
     * under action scanScreen on scan_screen.
     */
    public static void trackScanSuccess(String labelOne, String labelTwo) {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_SCAN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SCAN_SCREEN, GAAnalytics.TRACKING_LABEL_SUCCESS + "_" + labelOne + "_" + labelTwo);
    }

    /**
     * Sends the same screen, category, action and label as trackScanSuccess for the same two
     * arguments.
     */
    public static void trackScan(String labelOne, String labelTwo) {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_SCAN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SCAN_SCREEN, GAAnalytics.TRACKING_LABEL_SUCCESS + "_" + labelOne + "_" + labelTwo);
    }

    /**
     * Counts opening on the loyalty-card screen with category Application and action
     * Open_application, like the other launch wrappers.
     */
    public static void trackLaunchLoyaltyCard(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_APPLICATION, GAAnalytics.TRACKING_ACTION_OPEN_APPLICATION, GAAnalytics.TRACKING_LABEL_LOYALTY_CARD_SCREEN);
    }

    /**
     * Uses category UA but still the Open_application action, with the screen-name text repeated
     * as the label.
     */
    public static void trackLaunchCreateLoyaltyCard(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_CREATE_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_OPEN_APPLICATION, GAAnalytics.TRACKING_LABEL_CREATE_LOYALTY_CARD_SCREEN);
    }

    /**
     * Label joins five parts with underscores: "create" then the four arguments. For example "a",
     * "b", "c", "d" give "create_a_b_c_d".
     */
    public static void trackCreateLoyaltyCard(String labelOne, String labelTwo, String labelThree, String labelFour){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_CREATE_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_CREATE_LC, GAAnalytics.TRACKING_LABEL_CREATE + "_" + labelOne + "_" + labelTwo + "_" + labelThree + "_" + labelFour);
    }

    /**
     * Shares action createLC with trackCreateLoyaltyCard; the fixed cancel label tells the two
     * apart.
     */
    public static void trackCancelCreateLoyaltyCard(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_CREATE_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_CREATE_LC, GAAnalytics.TRACKING_LABEL_CANCEL);
    }

    /**
     * This wrapper and the next three share screen viewLoyaltyCard_screen and action viewLC; the
     * labels are the screen name, landscape, update or delete.
     */
    public static void trackLaunchViewLoyaltyCard(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_VIEW_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_VIEW_LC, GAAnalytics.TRACKING_LABEL_VIEW_LOYALTY_CARD_SCREEN);
    }

    public static void trackLoyaltyCardLandscape(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_VIEW_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_VIEW_LC, GAAnalytics.TRACKING_LABEL_LANDSCAPE);
    }

    public static void trackUpdateLoyaltyCard(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_VIEW_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_VIEW_LC, GAAnalytics.TRACKING_LABEL_UPDATE);
    }

    public static void trackDeleteLoyaltyCard(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_VIEW_LOYALTY_CARD, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_VIEW_LC, GAAnalytics.TRACKING_LABEL_DELETE);
    }

    /**
     * The next three launch wrappers use the same text for screen name, action and label, so each
     * sends one repeated string three times.
     */
    public static void trackLaunchPromotions(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_PROMOTION, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_PROMOTIONS_SCREEN, GAAnalytics.TRACKING_LABEL_PROMOTIONS_SCREEN);
    }

    public static void trackLaunchHistory(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_HISTORY, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_HISTORY_SCREEN, GAAnalytics.TRACKING_LABEL_HISTORY_SCREEN);
    }

    public static void trackLaunchCategoryHistory(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_CATEGORY_HISTORY, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_CATEGORY_HISTORY_SCREEN, GAAnalytics.TRACKING_LABEL_CATEGORY_HISTORY_SCREEN);
    }

    /**
     * Adding and removing a favourite share action categoryHistory; only the addFavorite or
     * delFavorite label separates them.
     */
    public static void trackAddFavoriteCategoryHistory() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_CATEGORY_HISTORY, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_CATEGORY_HISTORY, GAAnalytics.TRACKING_LABEL_ADD_FAVORITE);
    }

    public static void trackDelFavoriteCategoryHistory() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_CATEGORY_HISTORY, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_CATEGORY_HISTORY, GAAnalytics.TRACKING_LABEL_DEL_FAVORITE);
    }

    /**
     * Screen-entry event for the product screen. The price wrappers after it switch the action to
     * product, so entry and price edits fall under different actions.
     */
    public static void trackLaunchProductScreen(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_PRODUCT_SCREEN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_PRODUCT_SCREEN, GAAnalytics.TRACKING_LABEL_PRODUCT_SCREEN);
    }

    /**
     * This wrapper and the next two differ only in the label: addPriceReach, updPriceReach or
     * delPriceReach.
     */
    public static void trackProductScreenAddPrice() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_PRODUCT_SCREEN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_PRODUCT, GAAnalytics.TRACKING_LABEL_ADD_PRICE);
    }

    public static void trackProductScreenUpdatePrice() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_PRODUCT_SCREEN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_PRODUCT, GAAnalytics.TRACKING_LABEL_UPD_PRICE);
    }

    public static void trackProductScreenDeletePrice() {
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_PRODUCT_SCREEN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_PRODUCT, GAAnalytics.TRACKING_LABEL_DEL_PRICE);
    }

    /**
     * Settings-screen entry with the same settings_screen text as screen, action and label.
     */
    public static void trackLaunchSettingsScreen(){
        GAAnalytics.trackClick(GAAnalytics.SCREEN_NAME_SETTINGS_SCREEN, GAAnalytics.TRACKING_CATEGORY_UA, GAAnalytics.TRACKING_ACTION_SETTINGS_SCREEN, GAAnalytics.TRACKING_LABEL_SETTINGS_SCREEN);
    }

    /**
     * Ad display hit: screen ADV, category ADV, action Display, label ADV_ plus the payload. For
     * example payload "p1" gives "ADV_p1".
     */
    public static void trackDisplayAdvScreen(final String payloadAdv) {
        GAAnalytics.trackClick(GAAnalytics.TRACKING_LABEL_ADV, GAAnalytics.TRACKING_CATEGORY_ADV, GAAnalytics.TRACKING_ACTION_DISPLAY, GAAnalytics.TRACKING_LABEL_ADV + "_" + payloadAdv);
    }

    /**
     * Same as trackDisplayAdvScreen except the action is Click, so displays and clicks for one
     * payload share a label.
     */
    public static void trackClicAdvScreen(final String payloadAdv) {
        GAAnalytics.trackClick(GAAnalytics.TRACKING_LABEL_ADV, GAAnalytics.TRACKING_CATEGORY_ADV, GAAnalytics.TRACKING_ACTION_CLICK, GAAnalytics.TRACKING_LABEL_ADV + "_" + payloadAdv);
    }

    /**
     * Logs first, so the values reach logcat even if getting the tracker fails. It then sets the
     * screen name on the shared tracker, where it stays for later hits, and sends one event built
     * from category, action and label.
     */
    private static void trackClick(String screenName, String category, String action, String label) {
        Log.i(TAG, "Tracking GAAnalytics =>  ScreenName :[" + screenName + "] Category:[" + category + "] - Action:[" + action + "] - Label:[" + label + "]");
        Tracker tracker = FlashCodeApp.getInstance().getTracker(FlashCodeApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * This variant does not set a screen name, so its hit carries whatever screen the last earlier
     * call left on the tracker. It logs through DebugLog after sending instead of through Log
     * before.
     */
    private static void trackClick(String category, String action, String label) {
        Tracker tracker = FlashCodeApp.getInstance().getTracker(FlashCodeApp.TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        DebugLog.i(TAG, "Tracking GAAnalytics => Category:[" + category + "] - Action:[" + action + "] - Label:[" + label + "]");
    }

    /**
     * Sends a timing hit, not an event. The value argument becomes the timing variable name and
     * time the duration, with the label and the screen name attached. time is unboxed to long, so
     * a null value throws NullPointerException.
     */
    private static void trackTime(String category, String value, String label, Long time, String screenName) {
        FlashCodeApp application = FlashCodeApp.getInstance();
        Tracker tracker = application.getTracker(FlashCodeApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        HitBuilders.TimingBuilder timeBuilder = new HitBuilders.TimingBuilder(category, value, time);
        timeBuilder.setLabel(label);
        tracker.send(timeBuilder.build());
    }
}
