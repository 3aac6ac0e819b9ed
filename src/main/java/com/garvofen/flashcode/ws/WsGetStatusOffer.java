/*
 * Fetches the status of each offer for this installation, stores each status locally and returns
 * them. getStatusOffers posts the app id and the optional token, and the string overload of
 * setOffersStatusInformation parses the body. The JSONObject overload maps each array entry to a
 * DealStatusItem, upserts it, and then passes the collected external ids to removeDealStatusNotIn.
 * Unlike the offers call, entries are not wrapped in a nested "response" object and no update date
 * is recorded. One lazily created instance is shared.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealStatusItem;
import com.garvofen.flashcode.entity.ws.DealStatusWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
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

public class WsGetStatusOffer extends MemberWsBase {
    private static final String TAG = "WsGetStatusOffer";
    private static WsGetStatusOffer instance;
    private final String key_app_id = "app_id";


    private FlashCodeApp flashCodeApp;

    private WsGetStatusOffer() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    /**
     * Creates the instance on first use and returns the same object on later calls.
     */
    public static WsGetStatusOffer getInstance() {

        if (instance == null) {
            instance = new WsGetStatusOffer();
        }
        return instance;
    }

    /**
     * Returns null before any request when the app id is empty. A 200 answer is parsed, and any
     * other status code throws TechnicalException carrying the response.
     */
    public List<DealStatusItem> getStatusOffers() throws TechnicalException, IOException,
            JSONException, ParseException {
        WsClientUtils clientutils = null;
        WsClientUtils.ResponseObject response = null;
        List<DealStatusItem> listDeal = null;

        StringBuilder b = new StringBuilder(
                Constants.WebService.DEALS_GET_STATUS_OFFER);

        FormBody.Builder param = new FormBody.Builder();
        if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
            param.add(key_app_id, flashCodeApp.getAppId());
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

        Log.d("DEBUG_TOTO", "WsGetStatusOffer url: " + b.toString());
        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        switch (response.getResponseCode()) {
            case 200:
                listDeal = setOffersStatusInformation(response.getResponseBody());
                break;
            default:
                throw new TechnicalException("Got a non handled response "
                        + response);
        }

        return listDeal;
    }

    /**
     * The log call and the JSONObject constructor run before the try, so a body that is not a JSON
     * object reaches the caller as JSONException. Failures inside the parsing overload are only
     * logged.
     */
    protected List<DealStatusItem> setOffersStatusInformation(String responseBody)
            throws IOException,
            JSONException {
        Log.d(getTag(), responseBody.toString());
        JSONObject jObject = new JSONObject(responseBody);
        List<DealStatusItem> listDealItemStatus = null;
        try {

            listDealItemStatus = setOffersStatusInformation(jObject);

        } catch (Exception e) {
            Log.e(getTag(), e.getMessage(), e);
        }

        return listDealItemStatus;
    }

    /**
     * On a failure part-way through the array, statuses already upserted stay in the database and
     * are returned, and the removeDealStatusNotIn call is skipped.
     */
    private List<DealStatusItem> setOffersStatusInformation(JSONObject payload)
            throws IOException, JSONException, TechnicalException {
        List<DealStatusItem> listDealItemStatus = new ArrayList<DealStatusItem>();
        try {
            JSONArray responseArray = payload.getJSONArray("response");
            List<Integer> idDealList = new ArrayList<Integer>();
            for (int i = 0; i < responseArray.length(); i++) {
                // Each array element is itself the status object, so it is handed to Jackson
                // unchanged and mapped onto DealStatusWs.
                JSONObject jObject = new JSONObject(
                        responseArray.get(i).toString());
                DealStatusWs deal = JsonUtil.getInstance().parseObjectFromJson(
                        jObject.toString(),
                        new TypeReference<DealStatusWs>() {
                        });

                // Logs the label as received from the server; the log after the conversion shows
                // the value that the DealStatusItem holds.
                Log.d("TATAMEME", "status From ws : " + deal.getStatusLabel());
                DealStatusItem dI = DealStatusItem.getDealItemStatusFromDealStatusWs(deal);
                Log.d("TATAMEME", "status From ws 2 : " + dI.getStatusLabel());

                DatabaseManager.init(FlashCodeApp.getInstance());
                DatabaseManager.getInstance().addOrUpdateDealStatus(dI);

                // Pruning keys on the external id rather than a local id. For an answer with
                // external ids 4 and 9, the list passed to removeDealStatusNotIn is [4, 9].
                idDealList.add(dI.getExternalId());
                listDealItemStatus.add(dI);
            }

            //si une offre a été supprimé/bloqué la supprimer de la base de données
            DatabaseManager.init(FlashCodeApp.getInstance());
            DatabaseManager.getInstance().removeDealStatusNotIn(idDealList);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return listDealItemStatus;
    }

    @Override
    String getTag() {
        return TAG;
    }
}
