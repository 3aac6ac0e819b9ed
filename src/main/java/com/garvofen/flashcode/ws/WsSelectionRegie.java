/*
 * Posts the brand, an optional location, blank profile fields and platform data to the
 * SELECTION_REGIE endpoint. On HTTP 200 it maps the body into RegieParamWs, stores it on
 * FlashCodeApp when not null and returns it. Any other status throws TechnicalException, and the
 * instance is a lazily created singleton.
 */
package com.garvofen.flashcode.ws;

import android.location.Location;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.ws.RegieParamWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WsSelectionRegie {
	private static final String TAG = WsSelectionRegie.class.getSimpleName();

	private static WsSelectionRegie instance = null;

	private final String key_brand = "brand";
	private final String key_localisation_CP = "localisation_CP";
	private final String key_localisation_lat = "localisation_lat";
	private final String key_localisation_lon = "localisation_lon";
	private final String key_civilite = "civilite";
	private final String key_age = "age";

	private static final String BT_ACTIVE = "1";
	private static final String BT_UNACTIVE = "0";
	public static final String OK = "OK";
	public static final String ERROR = "KO";

	private FlashCodeApp flashCodeApp;

	private WsSelectionRegie() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsSelectionRegie getInstance() {
		if (null == instance) {
			instance = new WsSelectionRegie();
		}
		return instance;
	}

	/**
	 * Webservice regie
	 * 
	 * @throws com.garvofen.flashcode.exception.TechnicalException
	 * @throws java.io.IOException
	 */
	public RegieParamWs selectRegie(Location currentLocation) throws TechnicalException, IOException, JSONException {
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(Constants.WebService.SELECTION_REGIE);

		FormBody.Builder formBuilder = new FormBody.Builder();
		// Brand is always sent; latitude and longitude are sent only as a pair when a location
		// exists; postal code, civilite and age are always empty strings.
		formBuilder.add(key_brand, flashCodeApp.getBrand());
		if(currentLocation != null) {
			formBuilder.add(key_localisation_lat, String.valueOf(currentLocation.getLatitude()));
			formBuilder.add(key_localisation_lon, String.valueOf(currentLocation.getLongitude()));
		}
		formBuilder.add(key_localisation_CP, "");
		formBuilder.add(key_civilite, "");
		formBuilder.add(key_age, "");

		// addPlatformData returns the builder, so build() chains onto it, and the platform fields
		// follow the local ones.
		FormBody postData = WsClientUtils.addPlatformData(formBuilder, flashCodeApp).build();

		WsClientUtils.ResponseObject objectServer = WsClientUtils.getInstance().postToServer(new URL(sbUrl.toString()), postData);
		Log.d(TAG, "getResponseCode :" + objectServer.getResponseCode());
		Log.d(TAG, "getResponsebody :" + objectServer.getResponseBody());
		switch (objectServer.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
			// org.json parses the body first and the result is re-serialized for Jackson, so
			// malformed JSON fails with JSONException before Jackson runs.
			JSONObject jsonObject = new JSONObject(objectServer.getResponseBody());
			RegieParamWs regieParamWs = JsonUtil.getInstance().parseObjectFromJson(jsonObject.toString(), new TypeReference<RegieParamWs>() {
			});
			// When Jackson yields null, the parameters already stored on FlashCodeApp stay in
			// place and null is returned.
			if (regieParamWs != null) {
				flashCodeApp.setRegieParamWs(regieParamWs);
			}
			return regieParamWs;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:

		default:
			throw new TechnicalException("Got a non handled response " + objectServer);
		}
	}
}
