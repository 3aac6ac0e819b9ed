/*
 * Gathers device, app, locale and cell details into mostly static fields and turns them into a
 * redirect URL query string for scanned content. Instance() hands out one shared object.
 * initialize(Context) must succeed before the getters, createRedirectUrl and haveInternet return
 * anything but null or false, and shutdown() undoes it. The constructor fills the OS and device
 * fields, and initialize adds the app version, screen size, language and database helpers.
 * updatePhoneInfos refreshes the cell fields that createRedirectUrl later reads, and the
 * country-to-currency, date-formatting and parameter-appending helpers sit alongside.
 */
package com.ralvenia.sdk.premium.management;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvenia.sdk.premium.database.DatabaseHandler;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.flashcode.utils.RalveniaConfigs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class CustomSdkDataHolder {
	/**
	 * Each key includes its leading ampersand, so it can be appended straight after the previous
	 * value.
	 */
	private static final String URL_PARAM_CONTENT = "&cont=";
	private static final String URL_PARAM_FORMAT = "&format=";
	private static final String URL_PARAM_TYPE = "&type=";
	/**
	 * These two carry a fixed value and are appended whole; createRedirectUrl adds at most one of
	 * them.
	 */
	private static final String URL_PARAM_SOCKET = "&socket=1.0";
	private static final String URL_PARAM_WEBAPP = "&webapp=1.0";
	private static final String URL_PARAM_LANGUAGE = "&lang=";
	private static final String URL_PARAM_COUNTRY = "&country=";
	private static final String URL_PARAM_CELL_ID = "&cell=";
	private static final String URL_PARAM_CELL_LAC = "&lac=";
	private static final String URL_PARAM_UUID = "&uuid=";
	private static final String URL_PARAM_MODEL = "&model=";
	private static final String URL_PARAM_FLAVOR = "&flavor=";
	private static final String URL_PARAM_OS = "&os=";
	private static final String URL_PARAM_OS_VERSION = "&osvers=";
	/**
	 * Value sent after the &os= key, not a key itself.
	 */
	private static final String URL_PARAM_OS_ANDROID = "ANDROID";
	private static final String URL_PARAM_APP_VERSION = "&version=";
	private static final String URL_PARAM_APP_BUILD = "&build=";
	private static final String URL_PARAM_SCREEN_SIZE = "&size=";
	private static final String URL_PARAM_BRAND = "&brand=";
	private static final String URL_PARAM_CURRENCY = "&currency=";

	/**
	 * Static and shared by every caller. updatePhoneInfos and clearGeoLocDatas write them, and
	 * createRedirectUrl encodes whatever they hold at that moment; both are empty by default.
	 */
	public static String cellId = "";
	public static String cellLac = "";

	private RalveniaConfigs mtconfigs;
	/**
	 * Static coordinates, reset to these strings by clearGeoLocDatas and overwritten from the
	 * config by createRedirectUrl when geolocation is on.
	 */
	public static String latitude = "-210";
	public static String longitude = "-110";

	/**
	 * Passed to the DatabaseUtils constructor in initialize.
	 */
	public static final int DATABASE_ITEMS_LIMIT = 100;

	/**
	 * These are static, so the values filled by the constructor or by initialize are what every
	 * createRedirectUrl call sends; mLanguage stays "en" until initialize reads the locale.
	 */
	private static String mOsVersion = "";
	private static String mDeviceBrand = "";
	private static String mDeviceModel = "";
	public static String appVersion = "";
	private static String mAppBuild = "";
	private static String mScreenSize = "";
	private static String mLanguage = "en";

	protected SdkParameters mParameters;
	protected SdkProfile mProfile;
	protected SdkOtherSettings mOthers;

	/**
	 * Each value string is sent as the &type= value; the two retrievers pass VCARD and WEB.
	 */
	public static enum URL_PARAM_TYPE {
		CALL("call"), SMS("sms"), VCARD("vcard"), WEB("web"), OTHERS("note");
		public String value;

		URL_PARAM_TYPE(String value) {
			this.value = value;
		}
	}

	public static enum URL_PARAM_FORMAT {
		DATAMATRIX("call"), QR_CODE("sms"), BARCODE_1D("vcard"), WEB("web"), NFC(
				"note");
		public String value;

		URL_PARAM_FORMAT(String value) {
			this.value = value;
		}
	}

	/**
	 * Key prefixes for addToRedirectUrl; in this file only LATITUDE and LONGITUDE are appended.
	 */
	public static enum URL_PARAM_EXTRA {

		GENDER("&gen="), ZIPCODE("&zipcode="), AGE("&age="), LATITUDE("&la="), LONGITUDE(
				"&lo=");

		public String value;

		URL_PARAM_EXTRA(String value) {
			this.value = value;
		}
	}

	/**
	 * Set only once the database helpers are created in initialize; every getter and the URL
	 * builder check it first.
	 */
	protected boolean mIsInitialized = false;
	protected Context mContext = null;
	protected DatabaseHandler mDatabase = null;
	protected DatabaseUtils mDatabaseUtils = null;

	protected static CustomSdkDataHolder customSdkDataHolderInstance;

	/**
	 * Reads the OS release, the brand and the Build.DEVICE name once, lowercased, into the static
	 * fields.
	 */
	protected CustomSdkDataHolder() {
		mOsVersion = android.os.Build.VERSION.RELEASE.toLowerCase();
		mDeviceBrand = android.os.Build.BRAND.toLowerCase();
		mDeviceModel = android.os.Build.DEVICE.toLowerCase();
	}

	/**
	 * get singleton instance of the SDK data holder
	 * 
	 * @return <code>CustomSdkDataHolder</code> unique instance
	 */
	public static CustomSdkDataHolder Instance() {
		// Created lazily on the first call; every later call returns the same object.
		if (customSdkDataHolderInstance == null) {
			customSdkDataHolderInstance = new CustomSdkDataHolder();
		}
		return customSdkDataHolderInstance;
	}

	/**
	 * Recreates all four settings objects from the given context; initialize calls this every
	 * time, even when already initialized.
	 */
	public void initializeSettings(Context aContext) {
		mParameters = new SdkParameters(aContext);
		mProfile = new SdkProfile(aContext);
		mOthers = new SdkOtherSettings(aContext);
		mtconfigs = new RalveniaConfigs(aContext);
	}

	public boolean initialize(Context aContext) {
		initializeSettings(aContext);
		// The parameters get their defaults (sound and vibration on, a new UUID) the first time.
		if (!mParameters.isInitialized()) {
			mParameters.initializeDefautParameters(false);
		}
		// The rest runs only until it succeeds once; after that, further calls just refresh the
		// settings objects and return true.
		if (!mIsInitialized) {
			mContext = aContext;

			// get version
			try {
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
				// versionName may be null, which throws here and lands in the catch, leaving both
				// version fields empty.
				appVersion = pInfo.versionName.toLowerCase();
				mAppBuild = String.valueOf(pInfo.versionCode).toLowerCase();
			} catch (Throwable t) {
				android.util.Log.e("scansdk", t.getMessage(), t);
				appVersion = "";
				mAppBuild = "";
			}
			try {
				// get screen size
				WindowManager mWinMgr = (WindowManager) aContext
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = mWinMgr.getDefaultDisplay();
				// Gives, for example, "1080x1920" from the display's width and height.
				mScreenSize = String.format("%dx%d", display.getWidth(),
						display.getHeight());
			} catch (Throwable t) {
				android.util.Log.e("scansdk", t.getMessage(), t);
				mScreenSize = "";
			}
			// get Language
			mLanguage = aContext.getResources().getConfiguration().locale
					.getLanguage().toLowerCase();
			// create database utilities
			try {
				// If either constructor throws, the finally block clears mDatabase and mContext
				// and the method returns false; because mIsInitialized stays false, a later call
				// runs this block again.
				mDatabase = new SdkDatabaseHandler(aContext);
				mDatabaseUtils = new DatabaseUtils(mDatabase, DATABASE_ITEMS_LIMIT);
				// init variables
				mIsInitialized = true;
			} catch (Throwable t) {
				android.util.Log.e("scansdk", t.getMessage(), t);
			} finally {
				if (!mIsInitialized) {
					mDatabase = null;
					mContext = null;
				}
			}
		}
		return mIsInitialized;
	}

	/**
	 * Closes the database and clears the initialized state, then shuts down and drops the settings
	 * objects; those last steps run even when the initialized flag is false.
	 */
	public void shutdown() {
		if (mIsInitialized) {
			if (mDatabase != null) {
				mDatabase.close();
			}
			mDatabase = null;
			mContext = null;
			mIsInitialized = false;
		}
		mProfile.shutdown();
		mProfile = null;
		mParameters.shutdown();
		mParameters = null;
		mOthers.shutdown();
		mOthers = null;
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	public DatabaseHandler getDatabaseHandler() {
		// These getters return null until initialize has succeeded, even though the settings
		// objects exist earlier.
		return mIsInitialized ? mDatabase : null;
	}

	public DatabaseUtils getDatabaseUtils() {
		return mIsInitialized ? mDatabaseUtils : null;
	}

	public SdkParameters getParameters() {
		return mIsInitialized ? mParameters : null;
	}

	public SdkProfile getProfile() {
		return mIsInitialized ? mProfile : null;
	}

	public void requestLocationUpdates(Activity aActivity, boolean allowsGeoLoction) {
		// Work is done only in the opt-out case, which clears the cell and coordinate fields.
		if (!allowsGeoLoction) {
			clearGeoLocDatas();
		}
	}

	public void cancelLocationUpdates(Activity aActivity) {
	}

	public void updatePhoneInfos(boolean allowGeoLocation) {
		// update cell & lac
		if (allowGeoLocation) {
			try {
				TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				GsmCellLocation loc = (GsmCellLocation) tel.getCellLocation();
				cellId = String.valueOf(loc.getCid());
				cellLac = String.valueOf(loc.getLac());
			} catch (Throwable t) {
				cellId = "";
				cellLac = "";
			}
		} else {
			cellId = "";
			cellLac = "";
		}

	}

	public String loadRedirectUrl(String content, String contentFormat,
			String actionType, boolean gotoWeb, boolean socket) {
		return "";
	}

	/**
	 * Resets the fields to the same strings they start with.
	 */
	public static void clearGeoLocDatas() {
		cellId = "";
		cellLac = "";
		latitude = "-210";
		longitude = "-110";
	}

	/**
	 * get formatted date
	 * 
	 * @param aTimestamp
	 *            - time in milliseconds since 01/01/1970 (UTC)
	 * @return date in custom format "yyyy/MM/dd"
	 */
	public static String getFormattedDate(long aTimestamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// java.sql.Date is a java.util.Date subclass, so the formatter accepts it; the output uses
		// the default time zone.
		java.util.Date date = new java.sql.Date(aTimestamp);
		return dateFormat.format(date);
	}

	/**
	 * get formatted hour
	 * 
	 * @param aTimestamp
	 *            - time in milliseconds since 01/01/1970 (UTC)
	 * @return hour in custom format "kk:mm:ss"
	 */
	public static String getFormattedHour(long aTimestamp) {
		// The kk pattern gives the hour of day from 1 to 24, so midnight shows as 24:00:00.
		SimpleDateFormat dateFormat = new SimpleDateFormat("kk:mm:ss");
		java.util.Date date = new java.sql.Date(aTimestamp);
		return dateFormat.format(date);
	}

	public static String getCountryFromDeviceSettings(Context aContext) {
		// Returns the lowercased country of the configuration locale, or an empty string when the
		// locale has none.
		String countryCode = "";
		countryCode = aContext.getResources().getConfiguration().locale
				.getCountry().toLowerCase();

		return countryCode;
	}

	public String getCurrencyForCountry(String countryCode) {

		String currency = "";

		// Null or empty input falls back to the device locale. Matching ignores case, so "DE"
		// gives "eur" and "pl" gives "pln", while any unlisted code, including an empty device
		// country, gives "usd".
		if (countryCode == null || "".equals(countryCode))
			countryCode = getCountryFromDeviceSettings(mContext);
		if (countryCode != null) {
			if (countryCode.equalsIgnoreCase("gb"))
				currency = "gbp";
			else if (countryCode.equalsIgnoreCase("fr")
					|| countryCode.equalsIgnoreCase("de")
					|| countryCode.equalsIgnoreCase("at")
					|| countryCode.equalsIgnoreCase("be")
					|| countryCode.equalsIgnoreCase("es")
					|| countryCode.equalsIgnoreCase("fi")
					|| countryCode.equalsIgnoreCase("gr")
					|| countryCode.equalsIgnoreCase("ie")
					|| countryCode.equalsIgnoreCase("it")
					|| countryCode.equalsIgnoreCase("lu")
					|| countryCode.equalsIgnoreCase("nl")
					|| countryCode.equalsIgnoreCase("pt")
					|| countryCode.equalsIgnoreCase("si")
					|| countryCode.equalsIgnoreCase("cy")
					|| countryCode.equalsIgnoreCase("mt")
					|| countryCode.equalsIgnoreCase("sk"))
				currency = "eur";
			else if (countryCode.equalsIgnoreCase("pl"))
				currency = "pln";
			else if (countryCode.equalsIgnoreCase("ru"))
				currency = "rub";
			else
				currency = "usd";
		}
		return currency;
	}

	public static String getCurrencySymbolForCurrency(String currencyCode) {
		// Codes other than eur, usd and gbp come back unchanged, so "pln" returns "pln"; a null
		// code throws.
		String symbol = currencyCode;

		if (currencyCode.equalsIgnoreCase("eur"))
			symbol = "\u20ac";
		else if (currencyCode.equalsIgnoreCase("usd"))
			symbol = "$";
		else if (currencyCode.equalsIgnoreCase("gbp"))
			symbol = "\u00a3";

		return symbol;
	}

	public StringBuilder addToRedirectUrl(StringBuilder url,
			URL_PARAM_EXTRA paramExtra, String value) {
		// Appends the key, then the value form-encoded as UTF-8, so "48.8 N" becomes "&la=48.8+N";
		// if encoding throws, the raw value is appended instead.
		url.append(paramExtra.value);
		try {
			url.append(URLEncoder.encode(value, "UTF-8"));
		} catch (Throwable t) {
			url.append(value);
		}

		return url;
	}

	public StringBuilder createRedirectUrl(String content,
			String contentFormat, String actionType, boolean gotoWeb,
			boolean socket) {
		StringBuilder sb = null;
		// Returns null when not initialized, when any of the three strings is null, or when any
		// step below throws.
		if (mIsInitialized && content != null && contentFormat != null
				&& actionType != null) {
			try {
				// transform format to fit servor
				String format = contentFormat.equals("1d") ? new String("EAN")
						: contentFormat;
				// create redirect url
				sb = new StringBuilder("http://redirect.example/service?");
				// The country from SdkUtils.getCountryCode is sent and also fed to
				// getCurrencyForCountry for the currency; cellId and cellLac carry whatever
				// updatePhoneInfos last stored.
				sb.append(URL_PARAM_CONTENT)
						.append(URLEncoder.encode(content, "UTF-8"))
						.append(URL_PARAM_UUID)
						.append(URLEncoder.encode(mParameters.getUUID(),
								"UTF-8")).append(URL_PARAM_FORMAT)
						.append(format).append(URL_PARAM_TYPE)
						.append(actionType).append(URL_PARAM_OS)
						.append(URL_PARAM_OS_ANDROID)
						.append(URL_PARAM_OS_VERSION)
						.append(URLEncoder.encode(mOsVersion, "UTF-8"))
						.append(URL_PARAM_BRAND)
						.append(URLEncoder.encode(mDeviceBrand, "UTF-8"))
						.append(URL_PARAM_MODEL)
						.append(URLEncoder.encode(mDeviceModel, "UTF-8"))
						.append(URL_PARAM_APP_VERSION)
						.append(URLEncoder.encode(appVersion, "UTF-8"))
						.append(URL_PARAM_APP_BUILD)
						.append(URLEncoder.encode(mAppBuild, "UTF-8"))
						.append(URL_PARAM_LANGUAGE).append(mLanguage)
						.append(URL_PARAM_SCREEN_SIZE).append(mScreenSize)
						.append(URL_PARAM_COUNTRY)
						.append(URLEncoder.encode(SdkUtils.getCountryCode(mContext), "UTF-8"))
						.append(URL_PARAM_CURRENCY)
						.append(URLEncoder.encode(getCurrencyForCountry(SdkUtils.getCountryCode(mContext)), "UTF-8"))
						.append(URL_PARAM_CELL_ID)
						.append(URLEncoder.encode(cellId, "UTF-8"))
						.append(URL_PARAM_CELL_LAC)
						.append(URLEncoder.encode(cellLac, "UTF-8"));
				// gotoWeb takes precedence over socket; when both are false, neither flag is sent.
				if (gotoWeb) {
					sb.append(URL_PARAM_WEBAPP);
				} else if (socket) {
					sb.append(URL_PARAM_SOCKET);
				}

				// add optional flavour ref
				String flavorName = SdkUtils.getRessourceStringFromTag(mContext,
						"flavor");
				// A lookup that returns the tag name itself is treated as missing, and the app
				// label is used instead, or "(unknown)" when the package info cannot be found.
				if (flavorName.equals("flavor")) {
					// no flavor name in string values : try to get app name
					PackageManager pm = mContext.getPackageManager();
					ApplicationInfo ai = null;
					try {
						ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
					} catch (final PackageManager.NameNotFoundException e) {
						ai = null;
					}
					final String applicationName = (String) (ai != null ? pm
							.getApplicationLabel(ai)
							: "(unknown)");

					flavorName = applicationName;
				}
				sb.append(URL_PARAM_FLAVOR);
				try {
					// The name is lowercased and each run of whitespace becomes one underscore, so
					// "My  App" becomes "my_app".
					sb.append(URLEncoder.encode(
							flavorName.toLowerCase().replaceAll("\\s+", "_"),
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append("unknown");
				}

				// request full geolocalisations datas?
				if (mParameters.isGeolocalisationOn()) {
					latitude = (String) this.mtconfigs.getConfig("latitude");
					longitude = (String) this.mtconfigs.getConfig("longitude");
					addToRedirectUrl(sb, URL_PARAM_EXTRA.LATITUDE, latitude);
					addToRedirectUrl(sb, URL_PARAM_EXTRA.LONGITUDE, longitude);
				} else {

					addToRedirectUrl(sb, URL_PARAM_EXTRA.LATITUDE, "-200");
					addToRedirectUrl(sb, URL_PARAM_EXTRA.LONGITUDE, "-100");

				}
				// Logs the full URL only in debuggable builds.
				if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
					Log.d("New CreateRedirectURL:", sb.toString());
				}

			} catch (Exception e) {
				// Any failure discards the partially built URL.
				sb = null;
			}
		}
		return sb;
	}

	public boolean haveInternet() {
		boolean have = false;
		// Returns false before initialize has succeeded, or when there is no active, connected
		// network.
		if (mIsInitialized) {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected()) {
				have = true;
			}
		}
		return have;
	}

}
