/*
 * Sends app events to Firebase Analytics through the FirebaseAnalytics object held by
 * FlashCodeApp. Each public screen or action method fixes an event name, and some add a Bundle of
 * string parameters. All of them end in logStandardEvent, for names defined by
 * FirebaseAnalytics.Event, or logCustomEvent, for the app's own names. Both paths first write the
 * event name and bundle to Logcat at info level and then call logEvent. So FlashCodeApp's instance
 * and its analytics object must exist before any call.
 */
package com.garvofen.flashcode.utils;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.garvofen.flashcode.FlashCodeApp;

public class FAAnalytics {
	
	private static final String TAG = "FAAnalytics";
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	/**
	 * APP_OPEN is sent with no parameters.
	 */
	public static void logAppOpen() {
		logStandardEvent(FirebaseAnalytics.Event.APP_OPEN);
	}
	
	/* Login + Signup */
	public static void logArrivedLogin() {
		// The viewScreen_ names come from the methods named for arriving on a screen. The other
		// names start with UA_ followed by a screen name.
		logCustomEvent("viewScreen_login");
	}
	
	public static void logForgotPassword() {
		logCustomEvent("UA_login_forgotPassword");
	}
	
	/**
	 * All three values go as string parameters under the keys user_id, sexe and age on the
	 * standard LOGIN event. logSignup sends the same keys on SIGN_UP.
	 */
	public static void logLogin(String userId, String sex, String age) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("sexe", sex);
		bundle.putString("age", age);
		
		logStandardEvent(FirebaseAnalytics.Event.LOGIN, bundle);
	}
	
	public static void logSignup(String userId, String sex, String age) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", userId);
		bundle.putString("sexe", sex);
		bundle.putString("age", age);
		
		logStandardEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
	}
	
	public static void logLoginUserNotConnected() {
		logCustomEvent("UA_login_useNotConnected");
	}
	
	public static void logSignupUserNotConnected() {
		logCustomEvent("UA_signup_useNotConnected");
	}
	
	public static void logSignupAlreadyAccount() {
		logCustomEvent("UA_signup_alreadyAccount");
	}
	/* ------------- */
	
	/* Scan */
	public static void logArrivedOnScan() {
		logCustomEvent("viewScreen_scan");
	}
	
	public static void logScanDisplayManualSearch() {
		logCustomEvent("UA_scan_displayManualSearch");
	}
	
	public static void logScanUseManualSearch() {
		logCustomEvent("UA_scan_useManualSearch");
	}
	
	/**
	 * The status argument is sent under the key zone.
	 */
	public static void logScanClicLining(String status) {
		Bundle bundle = new Bundle();
		bundle.putString("zone", status);
		
		logCustomEvent("UA_scan_clicLining", bundle);
	}
	
	/**
	 * The type argument goes under the key format, and click goes under the key type.
	 */
	public static void logScanUseScanner(String type, String click) {
		Bundle bundle = new Bundle();
		bundle.putString("format", type);
		bundle.putString("type", click);
		
		logCustomEvent("UA_scan_useScanner", bundle);
	}
	/* ------------- */
	
	/* Loyality Card */
	//View
	public static void logArrrivedOnLoyaltyCard() {
		logCustomEvent("viewScreen_loyaltyCard");
	}
	
	//Create & modify
	public static void logArrivedOnCreateLoyaltyCard() {
		logCustomEvent("viewScreen_createLoyaltyCard");
	}
	
	/**
	 * The category parameter is added only when categId is non-empty. So a null or empty id sends
	 * the event with three parameters instead of four.
	 */
	public static void logCreateANewLoyaltyCard(String countryCode, String name, String enseigneId, String categId) {
		Bundle bundle = new Bundle();
		bundle.putString("LC_country", countryCode);
		bundle.putString("LC_company", name);
		bundle.putString("LC_idCompany", enseigneId);
		if (!TextUtils.isEmpty(categId))
			bundle.putString("LC_idCategory", categId);
		
		logCustomEvent("UA_createLC_create", bundle);
	}
	
	public static void logCancelLoyaltyCard() {
		logCustomEvent("UA_createLC_cancel");
	}

	//View
	public static void logArrivedOnViewLoyaltyCard() {
		logCustomEvent("viewScreen_viewLoyaltyCard");
	}
	
	public static void logViewLoyaltyCardLandscape() {
		logCustomEvent("UA_viewLC_landscape");
	}
	
	public static void logViewLoyaltyCardUpdate() {
		logCustomEvent("UA_viewLC_update");
	}
	
	public static void logViewLoyaltyCardDelete() {
		logCustomEvent("UA_viewLC_delete");
	}
	/* ------------- */
	
	/* Promotions */
	public static void logArrivedOnPromotion() {
		logCustomEvent("viewScreen_promotions");
	}
	/* ------------- */
	
	/* History */
	public static void logArrivedOnHistory() {
		logCustomEvent("viewScreen_history");
	}
	
	public static void logArrivedOnCategoryHistory() {
		logCustomEvent("viewScreen_categoryHistory");
	}
	
	public static void logCategoryHistoryAddFavorite() {
		logCustomEvent("UA_categoryHistory_addFavorite");
	}
	
	public static void logCategoryHistoryDelFavorite() {
		logCustomEvent("UA_categoryHistory_delFavorite");
	}
	/* ------------- */
	
	/* Product */
	public static void logArrivedOnProductScreen() {
		logCustomEvent("viewScreen_product");
	}
	
	public static void logProductScreenAddPrice() {
		logCustomEvent("UA_product_addPriceReach");
	}
	
	public static void logProductScreenUpdatePrice() {
		logCustomEvent("UA_product_updPriceReach");
	}
	
	public static void logProductScreenDeletePrice() {
		logCustomEvent("UA_product_delPriceReach");
	}
	/* ------------- */
	
	/* Settings */
	public static void logArrivedOnSettingsScreen() {
		logCustomEvent("viewScreen_settings");
	}
	/* ------------ */
	
	public static void logStandardEvent(String eventName, Bundle params) {
		Log.i(TAG, "Log FAAnalytics =>  EventName :[" + eventName + "] bundle = " + params);
		FlashCodeApp.getInstance().getmFirebaseAnalytics().logEvent(eventName, params);
	}
	
	public static void logStandardEvent(String eventName) {
		Log.i(TAG, "Log FAAnalytics =>  EventName :[" + eventName + "]");
		FlashCodeApp.getInstance().getmFirebaseAnalytics().logEvent(eventName, null);
	}
	
	/**
	 * A new custom name must follow Firebase's rules for event names: at most 40 characters of
	 * letters, digits and underscores, starting with a letter. Every name used here follows them.
	 */
	public static void logCustomEvent(String eventName, Bundle params) {
		Log.i(TAG, "Log FAAnalytics =>  EventName :[" + eventName + "] bundle = " + params);
		FlashCodeApp.getInstance().getmFirebaseAnalytics().logEvent(eventName, params);
	}
	
	/**
	 * Without parameters, the event is sent with a null bundle, so it carries no parameters.
	 */
	public static void logCustomEvent(String eventName) {
		Log.i(TAG, "Log FAAnalytics =>  EventName :[" + eventName + "]");
		FlashCodeApp.getInstance().getmFirebaseAnalytics().logEvent(eventName, null);
	}

	private static void logEvent(String id, String name, String contentType, String slot) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
		FlashCodeApp.getInstance().getmFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

}
