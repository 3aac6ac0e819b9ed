/*
 * Uploads local scans to the scans-set web service and stores what the server sends back. set()
 * returns an empty list without any request for null or empty input. Otherwise
 * scansToJsonArrayString turns each CodeItem into a JSON object, and the array is posted as "data"
 * with the app id and an optional token. On 200, setScanInformation reads response.data, marks
 * each resulting CodeItem synced, writes it through DatabaseManager and returns the parsed CodeWs
 * list. A 500 becomes a TechnicalException carrying the server's message, and other codes a
 * generic one.
 */
package com.garvofen.flashcode.ws;

import android.location.Location;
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
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsScansSet {
	private static final String TAG = WsScansSet.class.getSimpleName();

	private static WsScansSet instance = null;

	/**
	 * Keys of each object in the data array; app_id and authentification_token also serve as form
	 * field names.
	 */
	private final String key_local_id = "local_id";
	private final String key_id_scan = "idscan";
	private final String key_id_device = "iddevice";
	private final String key_latitude_scan = "latitude_scan";
	private final String key_longitude_scan = "longitude_scan";
	private final String key_format = "format";
	private final String key_code_content = "code_content";
	private final String key_label = "label";
	private final String key_type = "type";
	private final String key_app_id = "app_id";
	private final String key_status = "status";
	private final String key_app_token = "authentification_token";

	private FlashCodeApp flashCodeApp;

	private WsScansSet() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsScansSet getInstance() {
		if (null == instance) {
			instance = new WsScansSet();
		}
		return instance;
	}

	/**
	 * Webservice scans set
	 *
	 * @throws com.garvofen.flashcode.exception.TechnicalException
	 * @throws java.io.IOException
	 * @throws org.json.JSONException
	 */
	public List<CodeWs> set(List<CodeItem> codeItems, Location currentLocation) throws TechnicalException, IOException,
			JSONException {
		// Returning early means no request is sent with an empty data array.
		if (codeItems == null || codeItems.isEmpty()) {
			return new ArrayList<CodeWs>();
		}
		StringBuilder sbUrl = new StringBuilder();

		sbUrl.append(Constants.WebService.SCANS_SET);

		FormBody.Builder formBuilder = new FormBody.Builder();
		String dataString = scansToJsonArrayString(codeItems, currentLocation).toString();
		Log.d("WIFIII", "dataString : " + dataString);
		if(!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
			formBuilder.add(key_app_token, flashCodeApp.getAuthenticationToken());
		}
		// Unlike the token, the app id is added unconditionally, so getAppId must not return null
		// here or OkHttp throws NullPointerException.
		formBuilder.add(key_app_id, flashCodeApp.getAppId());
		formBuilder.add("data", dataString);

		FormBody postData = formBuilder.build();

		WsClientUtils.ResponseObject objectServer = WsClientUtils.getInstance().postToServer(new URL(sbUrl.toString()), postData);
		Log.d(TAG, "getResponseCode :" + objectServer.getResponseCode());
		Log.d(TAG, "getResponsebody :" + objectServer.getResponseBody());
		switch (objectServer.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				return setScanInformation(objectServer.getResponseBody());
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				// Expects a body such as {"message":"..."}; without that field a JSONException is
				// thrown instead.
				JSONObject jsonObject = new JSONObject(objectServer.getResponseBody());
				String message = jsonObject.getString("message");
				throw new TechnicalException("Got an error response " + message);
			default:
				throw new TechnicalException("Got a non handled response " + objectServer);
		}
	}

	/**
	 * Expects {"response":{"data":[{"response":{...}}, ...]}} and maps each inner response object
	 * with Jackson. Any exception is logged and the CodeWs objects collected so far are returned,
	 * while the items before the failure stay saved. The list holds the server's CodeWs objects,
	 * not the CodeItems that were stored.
	 */
	private List<CodeWs> setScanInformation(String response) throws IOException, JSONException, TechnicalException {
		List<CodeWs> codeWsList = new ArrayList<>();
		Log.d(TAG, response.toString());
		try {
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONObject("response").getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject codeItemJson = new JSONObject(array.get(i).toString());
				Log.d("WIFIII", "codeItemJson : " + codeItemJson);
				CodeWs codeWs = JsonUtil.getInstance().parseObjectFromJson(
						codeItemJson.getJSONObject("response").toString(), new TypeReference<CodeWs>() {
						});
				CodeItem codeItem = CodeItem.getCodeItemFromCodeItemWs(codeWs);
				Log.d("WIFIII", "setScanInformation type : " + codeItem.getType());
				// Set before the save so the stored row carries the synced flag.
				codeItem.setSynced(true);
				saveCodeItemData(codeItem);
				codeWsList.add(codeWs);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			e.printStackTrace();
		}
		return codeWsList;
	}

	private void saveCodeItemData(CodeItem codeItem) {
		Log.d(TAG, codeItem.toString());
		DatabaseManager.init(FlashCodeApp.getInstance());
		DatabaseManager.getInstance().addOrUpdateCode(codeItem);
	}

	/**
	 * Produces one object per item, adding each field only when it has a value, except label,
	 * which is always present. Example: an item with codeId 0, empty idScan and null title gets no
	 * local_id and no idscan, and its label is the fixed placeholder text.
	 */
	public String scansToJsonArrayString(List<CodeItem> codeItems, Location currentLocation) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (CodeItem codeItem : codeItems) {
			JSONObject itemObject = new JSONObject();


			// Only positive local ids are sent, as JSON numbers.
			if (codeItem.getCodeId() > 0) {
				itemObject.put(key_local_id, codeItem.getCodeId());
			}
			if (!TextUtils.isEmpty(codeItem.getIdScan())) {
				itemObject.put(key_id_scan, codeItem.getIdScan());
			}


            if (!TextUtils.isEmpty(flashCodeApp.getIdDevice())) {
                itemObject.put(key_id_device, flashCodeApp.getIdDevice());
            }
            // Coordinates are shared only when a location exists and FlashCodeApp reports both
            // location and sharing enabled; they are written as strings.
            if (currentLocation != null && flashCodeApp.isLocationEnabled() && flashCodeApp.isShareEnabled()) {
                itemObject.put(key_latitude_scan, String.valueOf(currentLocation.getLatitude()));
				itemObject.put(key_longitude_scan, String.valueOf(currentLocation.getLongitude()));
			}
			// The presence check uses getFormat, but the value written comes from getWsFormat.
			if (!TextUtils.isEmpty(codeItem.getFormat())) {
				itemObject.put(key_format, codeItem.getWsFormat());
			}
			if (!TextUtils.isEmpty(codeItem.getContent())) {
				itemObject.put(key_code_content, codeItem.getContent());
			}
			if(!TextUtils.isEmpty(codeItem.getTitle())) {
				itemObject.put(key_label, codeItem.getTitle());
			} else {
				itemObject.put(key_label, "Scan en cours...");
			}
			if (!TextUtils.isEmpty(codeItem.getTextType())) {
				itemObject.put(key_type, codeItem.getTextType());
			}
			if (!TextUtils.isEmpty(codeItem.getStatus())) {
				itemObject.put(key_status, codeItem.getStatus());
			}

			// When present, the app id is repeated in every item as well as in the form.
			if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
				itemObject.put(key_app_id, flashCodeApp.getAppId());
			}

			jsonArray.put(itemObject);
		}
		return jsonArray.toString();
	}

}
