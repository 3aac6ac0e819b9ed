/*
 * Downloads the current offer list for this installation, saves each offer locally and returns the
 * list. getOffers builds the form and posts it. The string overload of setOffersInformation turns
 * the body into JSON. The JSONObject overload walks the "response" array, upserts each deal
 * through DatabaseManager, then passes the collected ids to removeDealNotIn. One lazily created
 * instance is shared; it holds the FlashCodeApp reference taken at construction, which is used to
 * read the app id and token and to record the last offers update.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.entity.ws.DealWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsGetOffers extends MemberWsBase {
	private static final String TAG = "WsGetOffers";
	private static WsGetOffers instance;
	private final String key_email = "email";
	private final String key_password = "password";
	private final String key_app_id = "app_id";
	private final String key_last_update = "last_update";

	public static final String KO_WRONG_EMAIL = "KO-WRONG-EMAIL";
	public static final String KO_WRONG_PASSWORD = "KO-WRONG-PASSWORD";
	public static final String OK = "OK";

	public static final String ERROR = "KO";

	private FlashCodeApp flashCodeApp;

	private WsGetOffers() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static WsGetOffers getInstance() {

		if (instance == null) {
			instance = new WsGetOffers();
		}
		return instance;
	}

	/**
	 * Returns null without any network call when no app id is known. A 200 answer returns the
	 * parsed list, and any other status code throws TechnicalException carrying the response.
	 */
	public List<DealItem> getOffers() throws TechnicalException, IOException,
			JSONException, ParseException {
		WsClientUtils clientutils = null;
		WsClientUtils.ResponseObject response = null;
		List<DealItem> listDeal = null;

		StringBuilder b = new StringBuilder(
				Constants.WebService.DEALS_GET_OFFERS);

		FormBody.Builder param = new FormBody.Builder();
		if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
			param.add(key_app_id, flashCodeApp.getAppId());
			// The token is optional: an empty one is left out of the form, so the request then
			// carries only the app id.
			if (!TextUtils.isEmpty(FlashCodeApp.getInstance()
					.getAuthenticationToken()))
				param.add("authentification_token",
						flashCodeApp.getAuthenticationToken());
		} else {
			return null;
		}

		FormBody form = param.build();

		clientutils = WsClientUtils.getInstance();
		URL targetUrl = new URL(b.toString());
		response = clientutils.postToServer(targetUrl, form);

		Log.d(TAG, "url :" + b.toString());
		Log.d("DEBUG_TOTO", "offers url: " + b.toString());
		Log.d("DEBUG_TOTO", "offers code: " + response.getResponseCode());
		Log.d("DEBUG_TOTO", "offers reponse: " + response.getResponseBody());

		Log.d(TAG, "getResponseCode :" + response.getResponseCode());
		Log.d(TAG, "getResponsebody :" + response.getResponseBody());

		switch (response.getResponseCode()) {
		case 200:
			listDeal = setOffersInformation(response.getResponseBody());
			break;
		default:
			throw new TechnicalException("Got a non handled response "
					+ response);
		}

		return listDeal;
	}

	/**
	 * The JSONObject constructor sits outside the try, so a body that is not a JSON object throws
	 * JSONException to the caller. Failures from the parsing overload are only logged and leave
	 * the result null.
	 */
	protected List<DealItem> setOffersInformation(String responseBody)
			throws IOException, JSONException {
		JSONObject jObject = new JSONObject(responseBody);
		List<DealItem> listDealItem = null;
		try {

			listDealItem = setOffersInformation(jObject);

		} catch (Exception e) {
			Log.e(getTag(), e.getMessage(), e);
		}

		return listDealItem;
	}

	/**
	 * Returns whatever was built before a failure. For example, if the third element cannot be
	 * parsed, the first two deals are already saved and returned, but the pruning and timestamp
	 * steps after the loop are skipped.
	 */
	private List<DealItem> setOffersInformation(JSONObject payload)
			throws IOException, JSONException, TechnicalException {
		List<DealItem> listDealItem = new ArrayList<DealItem>();
		try {
			JSONArray responseArray = payload.getJSONArray("response");

            List<Integer> idDealList = new ArrayList<Integer>();
			for (int i = 0; i < responseArray.length(); i++) {
				// Each array entry wraps the deal fields in its own nested "response" object, and
				// that inner object is what Jackson maps onto DealWs.
				JSONObject jObject = new JSONObject(
						responseArray.get(i).toString());
				JSONObject responseItemInfos = jObject.getJSONObject("response");
				DealWs deal = JsonUtil.getInstance().parseObjectFromJson(
						responseItemInfos.toString(),
						new TypeReference<DealWs>() {
						});

				DealItem dI = DealItem.getDealItemFromDealWs(deal);

                    DatabaseManager.init(FlashCodeApp.getInstance());
                    DatabaseManager.getInstance().addOrUpdateDeal(dI);

				// Ids are collected in the order received. An empty array leaves this list empty
				// and still reaches the pruning call.
				idDealList.add(dI.getIdDeal());
				listDealItem.add(dI);
			}

            //si une offre a été supprimé/bloqué la supprimer de la base de données
            DatabaseManager.init(FlashCodeApp.getInstance());
            DatabaseManager.getInstance().removeDealNotIn(idDealList);

			// This line runs only after the whole array and the pruning call succeeded, so a
			// partial parse does not advance the last offers update.
			flashCodeApp.setLastOffersUpdate(new Date());

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return listDealItem;
	}

	@Override
	String getTag() {
		return TAG;
	}
}
