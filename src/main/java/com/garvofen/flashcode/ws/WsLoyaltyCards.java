/*
 * Synchronises the member's loyalty cards with the server. loyaltyCards posts the app id, the last
 * update date and the token. getCardsInformation walks the returned "response" array, deletes
 * cards the server marks "off", and upserts the others as synced. Only the cards that are kept are
 * returned. One lazily created instance is shared, and the class does not extend MemberWsBase.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.entity.ws.FidelityCardWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsLoyaltyCards {

    private static final String TAG = "WsLoyaltyCards";
	private static WsLoyaltyCards instance;

	private final String key_last_update = "last_update";
	private final String key_app_id = "app_id";

	private FlashCodeApp flashCodeApp;

	private WsLoyaltyCards() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsLoyaltyCards getInstance() {

		if (instance == null) {
			instance = new WsLoyaltyCards();
		}
		return instance;
	}

	/**
	 * The app id and the token are each sent only when non-empty, but last_update is always sent,
	 * so the server gets a date even on the first sync. Any status other than 200 throws
	 * TechnicalException before parsing.
	 */
	public List<FidelityCardItem> loyaltyCards() throws TechnicalException,
			IOException, JSONException, ParseException {
		String date;
		WsClientUtils clientUtils;
		WsClientUtils.ResponseObject response;

		StringBuilder b = new StringBuilder(Constants.WebService.LOYALTY_CARDS);
		FormBody.Builder param = new FormBody.Builder();

		if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
			param.add(key_app_id, flashCodeApp.getAppId());
		}

		// With no stored last update, the date from FlashCodeApp.getDefaultLastUpdateDate is sent
		// instead; both paths use the same database date-time format.
		if (flashCodeApp.getLastUpdate() != null) {
			date = StringUtils.dbDateTimeFormat.format(flashCodeApp
							.getLastUpdate());
		} else {
			date = StringUtils.dbDateTimeFormat.format(FlashCodeApp
					.getDefaultLastUpdateDate());
		}
		param.add(key_last_update, date);

		if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
			param.add("authentification_token",
					flashCodeApp.getAuthenticationToken());
		}

		FormBody form = param.build();

		clientUtils = WsClientUtils.getInstance();
		URL targetUrl = new URL(b.toString());
		response = clientUtils.postToServer(targetUrl, form);

		Log.d(TAG, "getResponseCode :" + response.getResponseCode());
		Log.d(TAG, "getResponsebody :" + response.getResponseBody());

		if (response.getResponseCode() != 200) {
			throw new TechnicalException("Got a non handled response "
					+ response);
		}
		return getCardsInformation(response.getResponseBody());
	}

	/**
	 * Catches everything itself and never returns null: any parsing failure is logged, and the
	 * cards collected up to that point are returned, so an unparsable body gives an empty list.
	 */
	private List<FidelityCardItem> getCardsInformation(String jsonResponse) {

		List<FidelityCardItem> listCardItem = new ArrayList<FidelityCardItem>();
		JSONObject jObject;
		FidelityCardItem fcI;
		Log.d(TAG, jsonResponse.toString());
		try {
			jObject = new JSONObject(jsonResponse);
			JSONArray responseArray = jObject.getJSONArray("response");
			for (int i = 0; i < responseArray.length(); i++) {
				jObject = new JSONObject(responseArray.get(i).toString());
				FidelityCardWs fcWs = JsonUtil.getInstance()
						.parseObjectFromJson(jObject.toString(),
								new TypeReference<FidelityCardWs>() {
								});
				// Example: an array holding card A with status "off" and card B with any other
				// status removes A by its loyalty card id and returns a list containing only B.
				if (TextUtils.equals(fcWs.getStatus(), "off")) {
					DatabaseManager.init(FlashCodeApp.getInstance());
					DatabaseManager.getInstance().removeCardFromIdLoyaltyCard(fcWs.getIdLoyaltyCard());
				} else {
					fcI = FidelityCardItem
							.getFidelityCardItemFromFidelityCardItemWs(fcWs);
					// Cards received from the server are marked synced before saving, so the
					// stored copy carries the synced flag.
					fcI.setSynced(true);
					try {
						DatabaseManager.init(FlashCodeApp.getInstance());
						DatabaseManager.getInstance().addOrUpdateFidelityCard(fcI);
					} catch (Exception e) {
						e.printStackTrace();
					}

					listCardItem.add(fcI);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return listCardItem;
	}

}
