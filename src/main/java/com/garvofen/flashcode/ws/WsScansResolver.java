/*
 * Sends one scanned code, together with device, locale, app and optional location details, to the
 * SCANS_SET endpoint. resolve() fills the form in a fixed sequence, appends platform data through
 * WsClientUtils.addPlatformData, posts it and accepts only HTTP 200. Every other status, 500
 * included, throws TechnicalException. The instance is a lazily created singleton holding the
 * FlashCodeApp read at construction.
 */
package com.garvofen.flashcode.ws;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

public class WsScansResolver {
	private static final String TAG = WsScansResolver.class.getSimpleName();

	private static WsScansResolver instance = null;
	/**
	 * Wire keys for the resolver form; zipcode, age, gen, currency, lac, cell, address and
	 * signature are always posted as empty strings rather than left out.
	 */
	private final String key_deviceId = "uuid";
	private final String key_format = "format";
	private final String key_content = "cont";
	private final String key_osvers = "osvers";
	private final String key_brand = "brand";
	private final String key_lo = "lo";
	private final String key_la = "la";
	private final String key_type= "type";
	private final String key_country = "country";
	private final String key_zipcode = "zipcode";
	private final String key_age = "age";
	private final String key_gender = "gen";
	private final String key_currency = "currency";
	private final String key_locale = "locale";
	private final String key_flavor = "flavor";
	private final String key_lac = "lac";
	private final String key_appVersion = "version";
	private final String key_appBuild = "build";
	private final String key_size = "size";
	private final String key_cell = "cell";
	private final String key_address = "address";
	private final String key_signature = "signature";
	private final String key_app_Id = "appId";

	private FlashCodeApp flashCodeApp;

	private WsScansResolver() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsScansResolver getInstance() {
		if (null == instance) {
			instance = new WsScansResolver();
		}
		return instance;
	}

	/**
	 * Webservice scan resolver
	 * 
	 * @throws com.garvofen.flashcode.exception.TechnicalException
	 * @throws java.io.IOException
	 */
	public List<AlertItem> resolve(CodeItem codeItem, Location currentLocation) throws TechnicalException, IOException {
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(Constants.WebService.SCANS_SET);

		FormBody.Builder formBuilder = new FormBody.Builder();
		// OkHttp's FormBody.Builder.add throws NullPointerException on a null value, so the device
		// id, format, content, OS version, brand, type and the app details below must be non-null.
		formBuilder.add(key_deviceId, FlashCodeApp.getInstance().getIdDevice());
		formBuilder.add(key_format, codeItem.getFormat());
		formBuilder.add(key_content, codeItem.getContent());
		formBuilder.add(key_osvers, flashCodeApp.getOsVersion());
		formBuilder.add(key_brand, flashCodeApp.getBrand());
		// Latitude and longitude are sent only as a pair, as String.valueOf of the doubles (48.85
		// becomes "48.85"); without a location both keys are absent.
		if(currentLocation != null) {
			formBuilder.add(key_la, String.valueOf(currentLocation.getLatitude()));
			formBuilder.add(key_lo, String.valueOf(currentLocation.getLongitude()));
		}
		formBuilder.add(key_type, codeItem.getTextType());
		// Country and language come from the default Locale; fr_FR gives "FR" and "fr", while a
		// language-only locale gives an empty country.
		formBuilder.add(key_country, Locale.getDefault().getCountry());
		formBuilder.add(key_zipcode, "");
		formBuilder.add(key_age, "");
		formBuilder.add(key_gender, "");
		formBuilder.add(key_currency, "");
		formBuilder.add(key_locale, Locale.getDefault().getLanguage());
		formBuilder.add(key_flavor, flashCodeApp.getApplicationName());
		formBuilder.add(key_lac, "");
		formBuilder.add(key_appVersion, flashCodeApp.getVersionName());
		formBuilder.add(key_appBuild, flashCodeApp.getBuild());
		formBuilder.add(key_size, flashCodeApp.getResolution());
		formBuilder.add(key_cell, "");
		formBuilder.add(key_address, "");
		formBuilder.add(key_signature, "");
		// Sent under the key "appId", unlike the "app_id" key used by the other scan services, and
		// only when non-empty.
		if(!TextUtils.isEmpty(flashCodeApp.getAppId())) {
			formBuilder.add(key_app_Id, FlashCodeApp.getInstance().getAppId());
		}

		// Platform fields are added to the same builder after every local field.
		WsClientUtils.addPlatformData(formBuilder, flashCodeApp);

		FormBody postData = formBuilder.build();

		WsClientUtils.ResponseObject objectServer = WsClientUtils.getInstance().postToServer(new URL(sbUrl.toString()), postData);
		Log.d(TAG, "getResponseCode :" + objectServer.getResponseCode());
		Log.d(TAG, "getResponsebody :" + objectServer.getResponseBody());
		// The body is logged but not parsed; a 500 falls through to the default branch.
		switch (objectServer.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:

		default:
			throw new TechnicalException("Got a non handled response " + objectServer);
		}
		return null;
	}
}
