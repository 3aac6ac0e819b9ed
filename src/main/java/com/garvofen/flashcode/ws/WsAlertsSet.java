/*
 * Sends local price alerts to the server in one form post and stores what the server returns.
 * setAlerts serializes the list with alertsToJsonArrayString into the data field and posts it with
 * the app's token and app id. On status 200 it hands the body to setAlertInformation, which
 * converts each returned alert, marks it synced and upserts it through DatabaseManager. The
 * returned list holds the alerts as the server sent them back, not the input objects.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.ws.AlertWs;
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

public class WsAlertsSet {
    private static final String TAG = "WsAlertsSet";

    private static WsAlertsSet instance = null;
    private FlashCodeApp flashCodeApp = null;

    private final String key_local_id = "local_id";
    private final String key_data = "data";
    private final String key_app_id = "app_id";
    private final String key_iddevice_alert = "iddevice_alert";
    private final String key_price_alert = "price_alert";
    private final String key_code_content = "code_content";

    private WsAlertsSet(){
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsAlertsSet getInstance(){
        if(instance == null){
            instance = new WsAlertsSet();
        }
        return instance;
    }

    /**
     * A null or empty list returns a new empty list without contacting the server; any non-200
     * status throws TechnicalException and nothing is written locally.
     */
    public List<AlertItem> setAlerts(List<AlertItem> alertItems) throws TechnicalException, IOException, JSONException{
        if(alertItems == null || alertItems.isEmpty())
            return new ArrayList<AlertItem>();

        StringBuilder urlString = new StringBuilder(Constants.WebService.ALERTS_SET_ALERTS);
        FormBody.Builder builder = new FormBody.Builder();
        if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken()))
            builder.add("authentification_token", flashCodeApp.getAuthenticationToken());
        if (!TextUtils.isEmpty(flashCodeApp.getAppId()))
            builder.add(key_app_id, flashCodeApp.getAppId());
        // All alerts travel as one JSON array string in a single form field, so the number of
        // requests does not grow with the list.
        builder.add(key_data, alertsToJsonArrayString(alertItems));
        FormBody formBody = builder.build();

        URL url = new URL(urlString.toString());
        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        if(response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return setAlertInformation(response.getResponseBody());
        } else {
            throw new TechnicalException("Got a non handled response " + response);
        }
    }

    /**
     * Expects a body shaped as {"response":{"data":[{"response":{alert}}, ...]}}, each alert
     * wrapped in its own response object. Any parse or database error is logged and ends the loop,
     * so the result holds only the alerts stored before the failing entry; a missing data array
     * yields an empty list.
     */
    private List<AlertItem> setAlertInformation(String body) throws IOException, JSONException, TechnicalException{
        List<AlertItem> result = new ArrayList<>();
        Log.d(TAG, body.toString());
        try {
            JSONObject response = new JSONObject(body.toString());
            response = response.getJSONObject("response");
            JSONArray data = response.getJSONArray("data");
            for(int i = 0; i < data.length(); i++){
                // The loop reuses the response variable for the current array element, whose inner
                // response object carries the alert fields.
                response = new JSONObject(data.get(i).toString());
                AlertWs alertWs = JsonUtil.getInstance().parseObjectFromJson(
                        response.getJSONObject("response").toString(),
                        new TypeReference<AlertWs>() {});
                AlertItem alertItem = AlertItem.getAlertItemFromAlertWs(alertWs);
                alertItem.setSynced(true);
                DatabaseManager.init(FlashCodeApp.getInstance());
                DatabaseManager.getInstance().addOrUpdateAlert(alertItem);
                result.add(alertItem);
            }
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Fields are omitted rather than sent empty. For example an alert with local id 5, no server
     * id, price 12.5 and code content abc becomes
     * [{"local_id":5,"price_alert":12.5,"code_content":"abc"}]; a local id of 0 or below, or a
     * price equal to Double.MAX_VALUE, is left out.
     */
    public String alertsToJsonArrayString(List<AlertItem> alerts) throws JSONException {
        JSONArray resultJsonArray = new JSONArray();
        for(AlertItem alert : alerts){
            JSONObject jsonObjectSearch = new JSONObject();
            if(alert.getAlertId() > 0)
                jsonObjectSearch.put(key_local_id, alert.getAlertId());
            if(!TextUtils.isEmpty(alert.getIdDeviceAlert()))
                jsonObjectSearch.put(key_iddevice_alert, alert.getIdDeviceAlert());
            if(alert.getPriceAlert() < Double.MAX_VALUE)
                jsonObjectSearch.put(key_price_alert, alert.getPriceAlert());
            if(!TextUtils.isEmpty(alert.getCodeContent()))
                jsonObjectSearch.put(key_code_content, alert.getCodeContent());
            resultJsonArray.put(jsonObjectSearch);
        }
        return resultJsonArray.toString();
    }
}
