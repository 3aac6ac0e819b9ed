package com.ralvenia.sdk.premium.management;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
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
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Data Holder that is highly used in the SdkHelper class. Handle every datas
 * that are need in SdkHelper.
 */
public class SdkDataHolder {
	/** This class is a singleton. The unique instance of this class. */
	protected static SdkDataHolder sdkDataHolderInstance = null;

	/** Indicate if this class was initialized (prevent double initialization). */
	protected boolean mIsInitialized = false;

	/** The context of the application (store it to not need giving it again. */
	protected Context mContext = null;

	/** The database handler for the history. */
	protected DatabaseHandler mDatabase = null;

	/** The database utility for accessing to the history data. */
	protected DatabaseUtils mDatabaseUtils = null;

	/** The number of items in history. Constant. */
	public static final int DATABASE_ITEMS_LIMIT = 100;

	/** The settings for parameters management (register). */
	protected SdkParameters mParameters = null;

	/** The settings for profile management (register). */
	protected SdkProfile mProfile = null;

	/** The settings for others informations management (register). */
	protected SdkOtherSettings mOthers = null;

	
	/**
	 * Built in initializeSettings and read only when createRedirectUrl takes latitude and
	 * longitude while geolocation is on.
	 */
	private RalveniaConfigs mtconfigs;
	   /**
		 * @hide
		 */	
	public static String latitude = "-210";
	   /**
	     * @hide
	     */		
	public static String longitude = "-110";
	
	/**
	 * Filled from versionCode in initialize, and set to "" when the package lookup fails, so URL
	 * building never sees null.
	 */
	private static String mAppBuild = "";

	/** Contain the OS Version (a cache). */
	private static String mOsVersion = "";

	/** Contain the Brand names of the device. */
	private static String mDeviceBrand = "";

	/** Contain the Model names of the device. */
	private static String mDeviceModel = "";

	/**
	 * Indicates the language of the Android device. This value is set to EN
	 * if the language is not defined yet.
	 */
	private static String mLanguage = "en";

	/** Contain the screen size of the device. */
	private static String mScreenSize = "";

	/** The cell infos */
	public static String cellId = "";

	/**
	 * Filled together with cellId by updatePhoneInfos, and reset to "" whenever access is off or
	 * the lookup fails.
	 */
	public static String cellLac = "";

	

	// ======================================================================================================================

	/**
	 * Initialize the SDK Data Holder. It is a singleton, so only one isntance
	 * per Android application.
	 */
	protected SdkDataHolder() {
		// The device values below are static, so every new instance rewrites them with the same
		// lowercased build values.
		super();

		// Save infos about the OS.
		SdkDataHolder.mOsVersion = Build.VERSION.RELEASE
				.toLowerCase();
		SdkDataHolder.mDeviceBrand = Build.BRAND.toLowerCase();
		SdkDataHolder.mDeviceModel = Build.DEVICE.toLowerCase();

	}

	/**
	 * Return the unique instance of this singleton.
	 * 
	 * @return The unique instance of this class.
	 */
	public static SdkDataHolder Instance() {
		// Lazy creation without locking: the first call is expected from a single thread, or more
		// than one instance may be built.
		if (null == sdkDataHolderInstance) {
			sdkDataHolderInstance = new SdkDataHolder();
		}
		return sdkDataHolderInstance;
	}

	// ======================================================================================================================
	//
	// SETTINGS RELATED
	//

	public void initializeSettings(Context context) {
		// Initialize parameters manager.
		mParameters = new SdkParameters(context);

		// Initialize profile manager.
		mProfile = new SdkProfile(context);

		// Initialize others settings manager.
		mOthers = new SdkOtherSettings(context);
		
		// Every call replaces all four managers with new ones bound to the given context.
		mtconfigs = new RalveniaConfigs(context);
	}

	// ======================================================================================================================
	//
	// INITIALIZATION RELATED
	//

	/**
	 * Initialize this class. Should be call before using this class and
	 * prevents double initialization (shared by many instances and it would
	 * slower performances if many initializations).
	 * 
	 * @param context
	 *            The context of the application
	 * @return Indicate if the initialization was done correctly.
	 */
	public boolean initialize(Context context) {
		
		// Runs on every call, before the guard, so the settings managers are rebuilt even when the
		// rest of the initialization is skipped.
		initializeSettings(context);
		// The parameters get their defaults (sound and vibration on, a new UUID) the first time.
		if (!mParameters.isInitialized()) {
			mParameters.initializeDefautParameters(false);
		}

		// Check initialization
		if (false == mIsInitialized) {
			// Save context.
			this.mContext = context;

			// Save the application version.
			try {
				// Throwable also covers a null versionName. Both values fall back to "" so they
				// stay non-null for URLEncoder.
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				SdkDataHolder.appVersion = packageInfo.versionName.toLowerCase();
				SdkDataHolder.mAppBuild = String.valueOf(
						packageInfo.versionCode).toLowerCase();
			} catch (Throwable e) {
				Log.e("ralvenia", e.getMessage(), e);
				SdkDataHolder.appVersion = "";
				SdkDataHolder.mAppBuild = "";
			}

			// Save the screen size of the device.
			try {
				WindowManager windowMgr = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE));

				@SuppressWarnings("deprecation")
				Display display = windowMgr.getDefaultDisplay();

				// Width and height of the default display, e.g. "1080x1920". It is "" if the
				// window service or display is unavailable.
				SdkDataHolder.mScreenSize = String.format("%dx%d",
						display.getWidth(), display.getHeight());
			} catch (Throwable e) {
				Log.e("ralvenia", e.getMessage(), e);
				SdkDataHolder.mScreenSize = "";
			}

			// Save the actual language of the device.
			SdkDataHolder.mLanguage = context.getResources().getConfiguration().locale
					.getLanguage().toLowerCase();

			// The flag turns true only if DatabaseUtils is built. On failure the finally block
			// clears the context and database, so the getters return null and a later call
			// retries.
			try {
				// Initialise the connection to the database.
				// This retrieve items and delete if needed too much items.
				mDatabase = new SdkDatabaseHandler(context);
				mDatabaseUtils = new DatabaseUtils(mDatabase,
						SdkDataHolder.DATABASE_ITEMS_LIMIT);

				// OK, all initializations are done.
				mIsInitialized = true;

			} catch (Throwable e) {
				// Logged, not rethrown: the caller learns of the failure only from the false
				// result.
				Log.e("ralvenia", e.getMessage(), e);
			} finally {
				// finally doesn't catch exceptions but is always called.
				// If the last statement is executed, then the flag is
				// true.
				if (false == mIsInitialized) {
					// Make sure everything is reset to null in case of a
					// failure in the previous statements.
					mDatabase = null;
					mContext = null;
				}
			}
		}

		// Also true when an earlier call already completed the initialization.
		return mIsInitialized;

	}

	/**
	 * Release every resources needed by the SdkDataHolder. After that the class
	 * can be release safely without any problems.
	 */
	public void shutdown() {
		// The database part runs only when initialized. The manager shutdowns below always run and
		// need initializeSettings to have run first, since a second shutdown finds them null.
		if (mIsInitialized) {
			// Close the connection to the database.
			if (null != mDatabase) {
				mDatabase.close();
			}
			mDatabase = null;
			mContext = null;

			mIsInitialized = false;

		}

		// Release resources of other modules
		mProfile.shutdown();
		mProfile = null;

		mParameters.shutdown();
		mParameters = null;

		mOthers.shutdown();
		mOthers = null;
	}

	/**
	 * Get the initialization status of this class.
	 * 
	 * @return True, the class was initialized else false.
	 */
	public boolean isInitialized() {
		return mIsInitialized;
	}

	// ======================================================================================================================
	//
	// ACCESSOR
	//

	/**
	 * Get the database handler correctly initialized.
	 * 
	 * @return The database handler needed for accessing to the database.
	 */
	public DatabaseHandler getDatabaseHandler() {
		if (false == mIsInitialized) {
			return null;
		}
		return mDatabase;
	}

	/**
	 * Get the database utilities for database access that are already
	 * initialized.
	 * 
	 * @return The DatabaseUtils correctly initialized.
	 */
	public DatabaseUtils getDatabaseUtils() {
		if (false == mIsInitialized) {
			return null;
		}
		return mDatabaseUtils;
	}

	/**
	 * Get the parameters (register) settings manager. It allows you to get or
	 * set every registered settings.
	 * 
	 * @return The settings for parameters.
	 */
	public SdkParameters getParameters() {
		// Null until initialize succeeds, even though initializeSettings has already built the
		// manager.
		if (false == mIsInitialized) {
			return null;
		}
		return mParameters;
	}

	/**
	 * Get the Profile settings. It constaints every informations about the user
	 * profile. You can set all of them.
	 * 
	 * @return The settings for profile.
	 */
	public SdkProfile getProfile() {
		if (false == mIsInitialized) {
			return null;
		}
		return mProfile;
	}

	// ======================================================================================================================
	//
	// ANDROID PARAMETERS RELATED
	// Some of them are sent in the URL to be passed to the Redirection Service.

	/** Contain the version of the app (read once). */
	public static String appVersion = "";

	/**
	 * Only the false case does anything: it clears the cell and coordinate values.
	 */
	public void requestLocationUpdates(Activity act, boolean catchLocation) {
		if (!catchLocation)
			clearGeoLocDatas();

	}

	/**
	 * Use of this function require the android.permission.ACCESS_FINE_LOCATION
	 * permission
	 */
	public void updatePhoneInfos(boolean access) {
		// The catch covers a null context, a missing or non-GSM cell location and a denied
		// permission. In each case both cell values become "".
		if (access) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				GsmCellLocation location = (GsmCellLocation) telephonyManager
						.getCellLocation();
				cellId = String.valueOf(location.getCid());
				cellLac = String.valueOf(location.getLac());
			} catch (Throwable e) {
				cellId = "";
				cellLac = "";
			}
		} else {
			cellId = "";
			cellLac = "";
		}
	}

	/**
	 * remove geoloc datas
	 */
	public static void clearGeoLocDatas() {
		// The same defaults as the field initializers.
		cellId = "";
		cellLac = "";
		latitude = "-210";
		longitude = "-110";
	}

	/** return the date formatted as year/month/day for rest service */
	public static String getFormattedDate(long timestamps) {
		// A new formatter per call, because SimpleDateFormat instances are not safe to share
		// across threads. It uses the default time zone, e.g. 0 gives "1970/01/01" under UTC.
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd");
		Date scanDate = new Date(timestamps);
		String strDisplayDate = sdfDate.format(scanDate);
		return strDisplayDate;
	}

	/** return the hour formatted as hh:mm:ss for rest service */
	public static String getFormattedHour(long timestamps) {
		// "HH" counts hours 0 to 23, so midnight prints as "00:00:00".
		SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
		Date scanDate = new Date(timestamps);
		String strDisplayTime = sdfTime.format(scanDate);
		return strDisplayTime;
	}

	/**
	 * @return the country from the device locale settings
	 */
	public static String getCountryFromDeviceSettings(Context c) {
		// Lowercased, and "" when the locale has no country.
		return c.getResources().getConfiguration().locale.getCountry()
				.toLowerCase();
	}

	/**
	 * @return the currency for a country code
	 */
	public String getCurrencyForCountry(String countryCode) {
		String currency = "";
		// A null or empty code falls back to the device locale. An empty locale country matches
		// nothing below and ends in "usd".
		if (countryCode == null || "".equals(countryCode))
			countryCode = getCountryFromDeviceSettings(mContext);
		if (countryCode != null) {
			// Case-insensitive matching. Any code not listed, e.g. "us" or "jp", gives "usd".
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
					|| countryCode.equalsIgnoreCase("sk")) {
				currency = "eur";
			} else if (countryCode.equalsIgnoreCase("pl"))
				currency = "pln";
			else if (countryCode.equalsIgnoreCase("ru"))
				currency = "rub";
			else {
				currency = "usd";
			}
		}
		return currency;
	}

	/** @return the currency symbol, or the currency itself if unknown */
	public static String getCurrencySymbolForCurrency(String currency) {
		// A null currency throws. Codes without a symbol, e.g. "pln", come back unchanged.
		String symbol = currency;
		if (currency.equalsIgnoreCase("eur"))
			symbol = "\u20ac";
		else if (currency.equalsIgnoreCase("usd"))
			symbol = "$";
		else if (currency.equalsIgnoreCase("gbp"))
			symbol = "\u00a3";
		return symbol;
	}

	// ======================================================================================================================
	/**
	 * Values of the Param format sent to the RedirectionService.
	 * 
	 * @hide
	 */
	@SuppressWarnings("javadoc")
	public enum URL_PARAM_FORMAT {
		DATAMATRIX("call"), QR_CODE("sms"), BARCODE_1D("vcard"), WEB("web"), NFC(
				"note");

		public String value;

		URL_PARAM_FORMAT(String value) {
			this.value = value;
		}
	}

	/**
	 * Values of the Param type sent to the RedirectionService.
	 * 
	 * @hide
	 */
	@SuppressWarnings("javadoc")
	public enum URL_PARAM_TYPE {
		CALL("call"), SMS("sms"), VCARD("vcard"), WEB("web"), OTHERS("note");

		public String value;

		URL_PARAM_TYPE(String value) {
			this.value = value;
		}
	}

	/**
	 * Values of the Param extra sent to the RedirectionService.
	 * 
	 * @hide
	 */
	@SuppressWarnings("javadoc")
	public enum URL_PARAM_EXTRA {
		/**
		 * Each value already holds the leading "&" and "=", so addToRedirectUrl appends the value
		 * right after it.
		 */
		GENDER("&gen="), ZIPCODE("&zipcode="), AGE("&age="), LATITUDE("&la="), LONGITUDE(
				"&lo=");

		public String value;

		URL_PARAM_EXTRA(String value) {
			this.value = value;
		}
	}

	/**
	 * Key for the URL parameter about the uuid.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_UUID = "&uuid=";

	/**
	 * Key for the URL parameter about the content scanned.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_CONTENT = "&cont=";

	/**
	 * Key for the URL parameter about the content format.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_FORMAT = "&format=";

	/**
	 * Key for the URL parameter about the content type.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_TYPE = "&type=";

	/**
	 * Key for the parameter about the operating system.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_OS = "&os=";

	/**
	 * Key for the parameter about the version of OS.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_OS_VERSION = "&osvers=";

	/**
	 * Key for the parameter about the brand of the device.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_BRAND = "&brand=";

	/** @hide **/
	private final static String URL_PARAM_MODEL = "&model=";

	/**
	 * Key for the parameter about the build of the app.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_APP_BUILD = "&build=";

	/**
	 * Key for the parameter about the version of the app
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_APP_VERSION = "&version=";

	/**
	 * Key for the parameter about the provider cell ID
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_CELL_ID = "&cell=";

	/**
	 * Key for the parameter about the provider lac
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_CELL_LAC = "&lac=";



	/**
	 * Key for the URL parameter about the language of Android OS.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_LANGUAGE = "&lang=";

	/**
	 * Key for the URL parameter about the size of screen of the device.
	 * 
	 * @hide
	 */
	private final static String URL_PARAM_SCREEN_SIZE = "&size=";

	/** @hide **/
	private final static String URL_PARAM_COUNTRY = "&country=";

	/** @hide **/
	private final static String URL_PARAM_CURRENCY = "&currency=";

	/** @hide **/
	private final static String URL_PARAM_FLAVOR = "&flavor=";

	/** Key for the URL parameter about the version of the webapp. */
	private final static String URL_PARAM_WEBAPP = "&webapp=1.0";

	/** Key for the URL parameter about the version of the Socket Server. */
	private final static String URL_PARAM_SOCKET = "&socket=1.0";

	/** Value of URL_PARAM_OS to go into the redirect URL. */
	private final static String URL_PARAM_OS_ANDROID = "ANDROID";

	/**
	 * @hide
	 */
	public StringBuilder addToRedirectUrl(StringBuilder url,
			URL_PARAM_EXTRA key, String value) {
		url.append(key.value);
		// A null value makes encode throw, so the catch appends it raw, which StringBuilder writes
		// as "null".
		try {
			url.append(URLEncoder.encode(value, "UTF-8"));
		} catch (Throwable e) {
			url.append(value);
		}

		return url;
	}

	/**
	 * Create the redirect URL with all needed parameters ready to be used by
	 * the webapp. Execute BEFORE any request to the web.
	 * 
	 * @param content
	 *            The content contained in the code.
	 * @param format
	 *            The format from RalveniaSdkFormat.
	 * @param type
	 *            The type of content.
	 * @param useDg
	 *            Add the webapp version parameter
	 * @param isImageBased
	 *            Add the socket version parameter (only if useDg is false)
	 * @return The redirect URL, or null if it could not be built.
	 * 
	 * @hide
	 */
	public StringBuilder createRedirectUrl(String content, String format,
			String type, boolean useDg, boolean isImageBased) {
		/*
		 * Check correct initialization and if data passed are not null.
		 */
		if ((false == mIsInitialized) || (null == content) || (null == format)
				|| (null == type)) {
			// Null when not initialized or when any argument is null. Callers must check before
			// using the result.
			return null;
		}

		/*
		 * Create URL with those parameters. It is a long stream of code because
		 * of the big number of parameters (proceed to more than 10 parameters).
		 */
		try {

			// Hack for no barcode type 1D !
			if (format.equals("1d"))
				format = new String("EAN");

			// The redirect service: the app's server_base_url setting, then "ralvenia/service?".
			StringBuilder redirectUrl = new StringBuilder(mContext.getString(mContext.getResources()
					.getIdentifier("server_base_url", "string", mContext.getPackageName())) + "ralvenia/service?");
			/* Key to pass the content to redir service */
			redirectUrl.append(URL_PARAM_CONTENT);
			redirectUrl.append(URLEncoder.encode(content, "UTF-8"));

			// User ID
			redirectUrl.append(URL_PARAM_UUID);
			// A null UUID makes encode throw, and the outer catch then returns null for the whole
			// URL.
			redirectUrl.append(URLEncoder.encode(mParameters.getUUID(), "UTF-8"));

			/* Key to pass the format (QR code or Datamatrix) */
			redirectUrl.append(URL_PARAM_FORMAT);
			// Format and type go in unencoded, so they must already be URL-safe, like the enum
			// values.
			redirectUrl.append(format);

			/* Key to pass the type (call, web, vcard) */
			redirectUrl.append(URL_PARAM_TYPE);
			redirectUrl.append(type);

			/* Key to pass the OS name */
			redirectUrl.append(URL_PARAM_OS);
			redirectUrl.append(URL_PARAM_OS_ANDROID);

			/* Key to pass the OS version */
			redirectUrl.append(URL_PARAM_OS_VERSION);
			redirectUrl.append(URLEncoder.encode(mOsVersion, "UTF-8"));

			/* Key to pass the brand */
			redirectUrl.append(URL_PARAM_BRAND);
			redirectUrl.append(URLEncoder.encode(mDeviceBrand, "UTF-8"));

			/* Key to pass the model */
			redirectUrl.append(URL_PARAM_MODEL);
			redirectUrl.append(URLEncoder.encode(mDeviceModel, "UTF-8"));

			/* Key to pass the version of the app */
			redirectUrl.append(URL_PARAM_APP_VERSION);
			redirectUrl.append(URLEncoder.encode(appVersion, "UTF-8"));

			/* Key to pass the build of the app */
			redirectUrl.append(URL_PARAM_APP_BUILD);
			redirectUrl.append(URLEncoder.encode(mAppBuild, "UTF-8"));

			/* Key to pass the language */
			redirectUrl.append(URL_PARAM_LANGUAGE);
			// Language and screen size go in unencoded. Lowercase letters and "WxH" need no
			// escaping.
			redirectUrl.append(mLanguage);

			/* Key to pass the screen size */
			redirectUrl.append(URL_PARAM_SCREEN_SIZE);
			redirectUrl.append(mScreenSize);

			// Add the country
			String country = SdkUtils.getCountryCode(SdkDataHolder.this.mContext);
			// If the country lookup yields null, encode throws and the method returns null.
			redirectUrl.append(URL_PARAM_COUNTRY);
			redirectUrl.append(URLEncoder.encode(country, "UTF-8"));
			// Add the currency
			String currency = SdkDataHolder.this
					.getCurrencyForCountry(SdkUtils.getCountryCode(mContext));
			redirectUrl.append(URL_PARAM_CURRENCY);
			redirectUrl.append(URLEncoder.encode(currency, "UTF-8"));
			// add the providerId
			redirectUrl.append(URL_PARAM_CELL_ID);
			redirectUrl.append(URLEncoder.encode(cellId, "UTF-8"));

			// add the provider lac
			redirectUrl.append(URL_PARAM_CELL_LAC);
			redirectUrl.append(URLEncoder.encode(cellLac, "UTF-8"));

			// useDg wins: the socket parameter is added only when useDg is false and isImageBased
			// is true.
			if (useDg) {
				// for the webapp key version
				redirectUrl.append(URL_PARAM_WEBAPP);
			} else if (isImageBased) {
				// Add a parameter to signify a button is pressed from image
				redirectUrl.append(URL_PARAM_SOCKET);
			}

			String appFlavor = SdkUtils.getRessourceStringFromTag(mContext,
					"flavor");
			// A "flavor" resource equal to its own tag name counts as unset, so the application
			// label is used instead, or "(unknown)" if the package lookup fails.
			if (appFlavor.equals("flavor")) {
				final PackageManager pm = SdkDataHolder.this.mContext
						.getPackageManager();
				ApplicationInfo ai;
				try {
					ai = pm.getApplicationInfo(
							SdkDataHolder.this.mContext.getPackageName(), 0);
				} catch (final PackageManager.NameNotFoundException e) {
					ai = null;
				}
				appFlavor = (String) (ai != null ? pm.getApplicationLabel(ai)
						: "(unknown)");
			}

			/* Key to pass the flavor name */
			redirectUrl.append(URL_PARAM_FLAVOR);
			try {
				// Lowercased, with whitespace runs turned into "_", e.g. "My App" becomes
				// "my_app".
				redirectUrl.append(URLEncoder.encode(appFlavor.toLowerCase()
						.replaceAll("\\s+", "_"), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				redirectUrl.append("unknown");
			}

			// When on, the static coordinates are overwritten from the configs. When off, fixed
			// values are sent and the static fields are left as they are.
			if (mParameters.isGeolocalisationOn()) {
				latitude = (String) mtconfigs.getConfig("latitude");
				longitude = (String) mtconfigs.getConfig("longitude");
				addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.LATITUDE, latitude);
				addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.LONGITUDE,
						longitude);

			} else {
				addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.LATITUDE, "-200");
				addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.LONGITUDE, "-100");
			}
			
			if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				Log.d("CreateRedirectURL:", redirectUrl.toString());
			}
			return redirectUrl;
		} catch (final Exception e) {
			Log.e("ralvenia", e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Load the with profile redirect url to start redirection process.
	 * 
	 * @param content
	 *            The content contained in the code.
	 * @param format
	 *            The format from RalveniaSdkFormat.
	 * @param type
	 *            The type of content.
	 * @param useDg
	 *            Add the webapp version parameter
	 * @param isImageBased
	 *            Add the socket version parameter (only if useDg is false)
	 * @return the URL that was load.
	 * 
	 * @hide
	 */
	public String loadRedirectUrl(String content, String format, String type,
			boolean useDg, boolean isImageBased) {

		if (false == mIsInitialized) {
			return null;
		}
		// Must run before createRedirectUrl, which reads cellId and cellLac.
		updatePhoneInfos(mParameters.isGeolocalisationOn());
		final StringBuilder redirectUrl = createRedirectUrl(content, format,
				type, useDg, isImageBased);

		// A null result from createRedirectUrl is passed on to the caller.
		if (null == redirectUrl) {
			return null;
		}
		if (mProfile.isActivated()) {
			addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.GENDER, mProfile
					.getGender().value);
			addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.ZIPCODE,
					mProfile.getZipcode());
			// The AGE key carries the year of birth, e.g. "&age=1985". A year of 0 or less sends
			// an empty value, so the key is present whenever the profile is activated.
			if (mProfile.getYearOfBirth() > 0) {
				addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.AGE, String
						.valueOf(mProfile.getYearOfBirth()).toLowerCase());
			}else{
				addToRedirectUrl(redirectUrl, URL_PARAM_EXTRA.AGE, "");
				
			}

		}
		if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Log.d("LoadRedirectURL:", redirectUrl.toString());
		}
		return redirectUrl.toString();
	}

	/**
	 * Check if the connection to Internet can be established (active
	 * connection).
	 * 
	 * @return True, Internet connected else false.
	 */
	public boolean haveInternet() {
		// False without touching the context when not initialized.
		if (mIsInitialized) {
			final NetworkInfo networkInfo = ((ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
				return true;
		}
		return false;
	}

	/**
	 * @hide
	 */
	public void cancelLocationUpdates(Activity activity) {

	}


}
