/*
 * Uploads a batch of loyalty cards to the server and stores the server's copies locally. setCards
 * turns the list into one JSON array via fidelityCardToJsonString and posts it as a single data
 * form field with the app id and token. On HTTP 200 it hands the body to setCardsInformation,
 * which parses each returned card, marks it synced, writes it through DatabaseManager and collects
 * it for the caller. Any other status throws TechnicalException, while a parse failure after a 200
 * is only logged.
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
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsLoyaltyCardsSet {
    private final static String TAG = "WsLoyaltyCardsSet";

    private static WsLoyaltyCardsSet instance;

    private FlashCodeApp flashCodeApp;

    //POST Parameters
    private final String key_local_id = "local_id";
    private final String key_app_id = "app_id";
    private final String key_idloyalty_card = "idloyalty_card";
    private final String key_label = "label";
    /**
     * Used with two meanings: as the form field holding the whole serialized batch and as each
     * card's own data entry inside that JSON.
     */
    private final String key_data = "data";
    private final String key_picture_data = "picture_data";
    private final String key_company = "company";
    private final String key_idcompany = "idcompany";
    private final String key_format = "format";

    private WsLoyaltyCardsSet() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsLoyaltyCardsSet getInstance() {
        if (instance == null) {
            instance = new WsLoyaltyCardsSet();
        }
        return instance;
    }

    public List<FidelityCardItem> setCards(List<FidelityCardItem> fidelityCards) throws TechnicalException, IOException, JSONException {
        List<FidelityCardItem> ret = new ArrayList<>();

        // A null or empty list returns an empty list and sends nothing.
        if (fidelityCards == null || fidelityCards.isEmpty()) {
            return ret;
        }

        StringBuilder urlBuilder = new StringBuilder(Constants.WebService.LOYALTY_CARDS_SET_CARDS);

        FormBody.Builder formBody = new FormBody.Builder();

        // Serialization runs before the form is built, so a JSONException leaves no request sent.
        final String json = fidelityCardToJsonString(fidelityCards);

        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
            formBody.add(key_app_id, flashCodeApp.getAppId());
        }
        formBody.add(key_data, json);

        if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
            // Same parameter name as the authentication key in WsLoyaltyCardsDelete; it is left
            // out when no token is stored.
            formBody.add("authentification_token", flashCodeApp.getAuthenticationToken());
        }

        FormBody formBodyBuilt = formBody.build();

        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(new URL(urlBuilder.toString()), formBodyBuilt);

        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        switch (response.getResponseCode()) {
            case 200:
                return setCardsInformation(response.getResponseBody());
            default:
                throw new TechnicalException("Got a non handled response " + response);
        }
    }

    /**
     * Each card becomes one object holding the app id and only the fields that are set, where an
     * id counts as set when it is greater than zero. Example: codeId 7, idLoyaltyCard 0, label
     * "Gym" and nothing else gives an object with app_id, local_id 7 and label "Gym" only.
     */
    public String fidelityCardToJsonString(List<FidelityCardItem> fidelityCards) throws JSONException {
        JSONArray array = new JSONArray();

        for (FidelityCardItem card : fidelityCards) {
            JSONObject object = new JSONObject();
            object.put(key_app_id, flashCodeApp.getAppId());
			// A card with a local id of 0 or below goes without local_id, and one with a server id
			// of 0 or below goes without idloyalty_card.
			if (card.getCodeId()>0) {
				object.put(key_local_id,card.getCodeId());
			}
			if (card.getIdLoyaltyCard()>0){
                object.put(key_idloyalty_card, card.getIdLoyaltyCard());
            }
            if (!TextUtils.isEmpty(card.getLabel())) {
                object.put(key_label, card.getLabel());
            }
            if (!TextUtils.isEmpty(card.getCompanyId())) {
                object.put(key_idcompany, card.getCompanyId());
            }
            if (!TextUtils.isEmpty(card.getData())) {
                object.put(key_data, card.getData());
            }
            // The picture goes inline as a Base64 string inside the same JSON, so the data form
            // field grows with each card that has one.
            if (!TextUtils.isEmpty(card.getBase64Picture())) {
                object.put(key_picture_data, card.getBase64Picture());
            }
            if (!TextUtils.isEmpty(card.getCompany())) {
                object.put(key_company, card.getCompany());
            }
            if (!TextUtils.isEmpty(card.getCompanyId())) {
                object.put(key_idcompany, card.getCompanyId());
            }
            if (!TextUtils.isEmpty(card.getFormat())) {
                object.put(key_format, card.getFormat());
            }
            array.put(object);
        }

        return array.toString();
    }

    // Expects {"response": {"data": [{"response": {...card...}}, ...]}}
    private List<FidelityCardItem> setCardsInformation(String response) {
        Log.d(TAG, response.toString());
        List<FidelityCardItem> cards = new ArrayList<>();
        FidelityCardItem fidelityCard;

        // Any exception ends the loop and is only logged. Cards saved before the failure stay in
        // the database and are returned; the remaining ones are dropped.
        try {
            JSONObject jsonObject = new JSONObject(response);
            jsonObject = jsonObject.getJSONObject("response");
            JSONArray array = jsonObject.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = new JSONObject(array.get(i).toString());
                // Each array element wraps its card in its own response object, which is unwrapped
                // before Jackson maps it to FidelityCardWs.
                object = object.getJSONObject("response");

                FidelityCardWs fidelityCardWs = JsonUtil.getInstance().parseObjectFromJson(object.toString(), new TypeReference<FidelityCardWs>() {
                });
                fidelityCard = FidelityCardItem.getFidelityCardItemFromFidelityCardItemWs(fidelityCardWs);
                // Set before saving, since this record is the copy the server returned.
                fidelityCard.setSynced(true);
                DatabaseManager.init(FlashCodeApp.getInstance());
                DatabaseManager.getInstance().addOrUpdateFidelityCard(fidelityCard);
                cards.add(fidelityCard);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return cards;
    }
}
