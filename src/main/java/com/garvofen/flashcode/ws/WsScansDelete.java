/*
 * Asks the scans-delete web service to remove scans on the server. delete() posts the app id and
 * token when present, plus a "data" field holding the JSON array from scansToJsonArrayString. Any
 * status other than 200 ends in a TechnicalException, and nothing in the local database is changed
 * by this class.
 */
package com.garvofen.flashcode.ws;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.exception.WrongEmailException;
import com.garvofen.flashcode.exception.WrongPasswordException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsScansDelete {
	private static final String TAG = WsScansDelete.class.getSimpleName();

	private static WsScansDelete instance = null;

	private final String key_authentification_token = "authentification_token";
	private final String key_id_scan = "idscan";
	private final String key_app_id = "app_id";

	private FlashCodeApp flashCodeApp;

	private WsScansDelete() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsScansDelete getInstance() {
		if (null == instance) {
			instance = new WsScansDelete();
		}
		return instance;
	}

	/**
	 * Webservice scans delete
	 * 
	 * @throws com.garvofen.flashcode.exception.TechnicalException
	 * @throws com.garvofen.flashcode.exception.WrongPasswordException
	 * @throws com.garvofen.flashcode.exception.WrongEmailException
	 * @throws java.io.IOException
	 * @throws org.json.JSONException
	 */
	public void delete(List<CodeItem> codeItems, Location currentLocation) throws TechnicalException, IOException,
			WrongEmailException, WrongPasswordException, JSONException {
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(Constants.WebService.SCANS_DELETE);

		// Empty app id or token values are left out rather than sent blank.
		FormBody.Builder formBuilder = new FormBody.Builder();
		if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
			formBuilder.add(key_app_id, flashCodeApp.getAppId());
		}
		if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
			formBuilder.add(key_authentification_token, flashCodeApp.getAuthenticationToken());
		}

		// Example: two items with scan ids "a1" and "" give [{"idscan":"a1"},{}] as the data
		// value.
		formBuilder.add("data", scansToJsonArrayString(codeItems, currentLocation).toString());

		FormBody postData = formBuilder.build();

		WsClientUtils.ResponseObject objectServer = WsClientUtils.getInstance().postToServer(new URL(sbUrl.toString()), postData);
		Log.d(TAG, "getResponseCode :" + objectServer.getResponseCode());
		Log.d(TAG, "getResponsebody :" + objectServer.getResponseBody());
		// Success depends on status 200 alone; the body is logged but never read.
		switch (objectServer.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			// A 500 body without a JSON message field raises JSONException instead of the
			// TechnicalException.
			JSONObject jsonObject = new JSONObject(objectServer.getResponseBody());
			jsonObject.getString("message");
			throw new TechnicalException("Got a non handled response " + objectServer);
		default:
			throw new TechnicalException("Got a non handled response " + objectServer);
		}
	}

	/**
	 * Builds one JSON object per item in list order, even when an item has no scan id, so the
	 * array length equals codeItems.size(). A null list throws NullPointerException at the loop.
	 */
	public String scansToJsonArrayString(List<CodeItem> codeItems, Location currentLocation) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (CodeItem codeItem : codeItems) {
			JSONObject itemObject = new JSONObject();

			if (!TextUtils.isEmpty(codeItem.getIdScan())) {
				itemObject.put(key_id_scan, codeItem.getIdScan());
			}

			jsonArray.put(itemObject);
		}
		return jsonArray.toString();
	}
}
