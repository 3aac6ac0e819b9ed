/*
 * Fetches the scan list from the scans web service and mirrors it into the local database. scans()
 * builds a form from FlashCodeApp state (app id, token, last update and link dates) and posts it.
 * On HTTP 200 it hands the body to setScanInformation, which turns each entry into a CodeItem and
 * either stores it as synced or deletes it when its status is "off". Any other status code ends in
 * a TechnicalException, and the single instance keeps the FlashCodeApp it read when it was built.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsScans {

	private static final String TAG = WsScans.class.getSimpleName();

	/**
	 * Created on the first getInstance call; the FlashCodeApp captured then is reused by every
	 * later request.
	 */
	private static WsScans instance = null;

	/**
	 * Form field names; last_update is sent on every request, while link_date and app_id are sent
	 * only when FlashCodeApp has a value for them.
	 */
	private final String key_last_update = "last_update";
	private final String key_link_date = "link_date";
	private final String key_app_id = "app_id";

	private FlashCodeApp flashCodeApp;

	private WsScans() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsScans getInstance() {
		if (null == instance) {
			instance = new WsScans();
		}
		return instance;
	}

	/**
	 * Webservice scans
	 * 
	 * @throws java.io.IOException
	 * @throws org.json.JSONException
	 * @throws com.garvofen.flashcode.exception.TechnicalException
	 * @throws java.text.ParseException
	 */
	public void scans() throws TechnicalException, IOException, JSONException, ParseException {
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(Constants.WebService.SCANS);

		FormBody.Builder formBuilder = new FormBody.Builder();
		// App id and token are optional, so a device without them posts only the date fields.
		if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
			formBuilder.add(key_app_id, flashCodeApp.getAppId());
		}
		if (!TextUtils.isEmpty(FlashCodeApp.getInstance().getAuthenticationToken())) {
			formBuilder.add("authentification_token", flashCodeApp.getAuthenticationToken());
		}
		// A null last update falls back to FlashCodeApp's default date, so the server always
		// receives a lower bound in dbDateTimeFormat.
		if (flashCodeApp.getLastUpdate() != null) {
			formBuilder.add(key_last_update, StringUtils.dbDateTimeFormat.format(flashCodeApp.getLastUpdate()));
		} else {
			formBuilder.add(key_last_update, StringUtils.dbDateTimeFormat.format(FlashCodeApp.getDefaultLastUpdateDate()));
		}
		if (flashCodeApp.getLinkDate() != null) {
			formBuilder.add(key_link_date, StringUtils.dbDateTimeFormat.format(flashCodeApp.getLinkDate()));
		}

		FormBody postData = formBuilder.build();

		// IOException from the post, and MalformedURLException from building the URL, reach the
		// caller unchanged.
		WsClientUtils.ResponseObject objectServer = WsClientUtils.getInstance().postToServer(new URL(sbUrl.toString()), postData);
		Log.d(TAG, "getResponseCode :" + objectServer.getResponseCode());
		Log.d(TAG, "getResponsebody :" + objectServer.getResponseBody());
		switch (objectServer.getResponseCode()) {
		case HttpURLConnection.HTTP_OK:
			// Only the 200 branch touches the database; the list it returns is not used here.
			setScanInformation(objectServer.getResponseBody());
			break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR:
			// The 500 body must be a JSON object with a message field, otherwise a JSONException
			// escapes instead of the TechnicalException.
			JSONObject jsonObject = new JSONObject(objectServer.getResponseBody());
			jsonObject.getString("message");
			throw new TechnicalException("Got a non handled response " + objectServer);

		default:
			throw new TechnicalException("Got a non handled response " + objectServer);
		}
	}

	/**
	 * Handles a body whose "response" is a single object: it maps it through CodeWs into a
	 * CodeItem and saves it, logging and swallowing any parse or save error.
	 */
	private void setScanInformations(String response) throws IOException, JSONException, TechnicalException {
		Log.d(TAG, response.toString());
		JSONObject object = new JSONObject(response);
		try {
			CodeWs codeWs = JsonUtil.getInstance().parseObjectFromJson(object.getJSONObject("response").toString(),
					new TypeReference<CodeWs>() {
					});
			CodeItem codeItem = CodeItem.getCodeItemFromCodeItemWs(codeWs);
			saveCodeItemData(codeItem);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Expects a body shaped as {"response":[...]}. Each element is mapped with Jackson to CodeWs
	 * and then to CodeItem. An empty or missing status, or any value other than exactly "off",
	 * keeps the item. For example, the statuses null, "on" and "off" give two saved and returned
	 * items and one deletion. An exception stops the loop and is only logged, so items saved
	 * before it stay in the database and the partial list is returned.
	 */
	private List<CodeItem> setScanInformation(String response) throws IOException, JSONException, TechnicalException {
		List<CodeItem> result = new ArrayList<CodeItem>();
		Log.d(TAG, response.toString());
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("response");
			for (int i = 0; i < array.length(); i++) {
				JSONObject codeItemJson = new JSONObject(array.get(i).toString());
				CodeWs codeWs = JsonUtil.getInstance().parseObjectFromJson(codeItemJson.toString(), new TypeReference<CodeWs>() {
				});
				CodeItem codeItem = CodeItem.getCodeItemFromCodeItemWs(codeWs);
				if(TextUtils.isEmpty(codeWs.getStatus()) || !TextUtils.equals(codeWs.getStatus(), "off")) {
					codeItem.setSynced(true);
					saveCodeItemData(codeItem);
					result.add(codeItem);
				} else {
					deleteCodeItem(codeItem);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}

	private void saveCodeItemData(CodeItem codeItem) {
		Log.d(TAG, codeItem.toString());
		// init runs before each getInstance here, so the write does not depend on the database
		// manager having been set up elsewhere first.
		DatabaseManager.init(FlashCodeApp.getInstance());
		DatabaseManager.getInstance().addOrUpdateCode(codeItem);
	}

	private void deleteCodeItem(CodeItem codeItem) {
		Log.d(TAG, "Deleting [" + codeItem.toString() + "]");
		DatabaseManager.init(FlashCodeApp.getInstance());
		// Deletion is keyed on the server scan id, not on the local code id.
		DatabaseManager.getInstance().removeCodeFromIdScan(codeItem.getIdScan());
	}
}
