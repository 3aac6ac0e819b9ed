/*
 * Fetches alerts from the server and syncs them into the local database. getAlerts posts a form
 * with the app id, the authentication token and the last-update timestamp. On HTTP 200 it hands
 * the body to setAlertsInformations, which upserts active alerts, deletes those marked off and
 * returns the active ones. A single lazily created instance holds the FlashCodeApp reference.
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

public class WsAlerts {

    private static final String TAG = "WsAlerts";
    private final String key_app_id = "app_id";
    private final String key_idloyalty_card = "idloyalty_card";
    private final String key_last_update = "last_update";
    private static WsAlerts instance;
    private FlashCodeApp flashCodeApp;

    private WsAlerts() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsAlerts getInstance() {
        if (instance == null) {
            instance = new WsAlerts();
        }
        return instance;
    }

    public List<AlertItem> getAlerts() throws TechnicalException, IOException, JSONException,
            ParseException {

        StringBuilder alertsWsBuilder = new StringBuilder(Constants.WebService.ALERTS);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // An empty or missing app id or token is simply left out of the form.
        if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
            formBodyBuilder.add(key_app_id, flashCodeApp.getAppId());
        }

        if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
            formBodyBuilder.add("authentification_token", flashCodeApp
                    .getAuthenticationToken());
        }

        // last_update is always sent: the stored date or, when none exists, FlashCodeApp's default
        // date, both formatted with dbDateTimeFormat.
        if (flashCodeApp.getLastUpdate() != null) {
            String lastUpdateFormated = StringUtils.dbDateTimeFormat.format(flashCodeApp.getLastUpdate());
            formBodyBuilder.add(key_last_update, lastUpdateFormated);
        } else {
            String lastUpdateFormated = StringUtils.dbDateTimeFormat.format(FlashCodeApp.getDefaultLastUpdateDate());
            formBodyBuilder.add(key_last_update, lastUpdateFormated);
        }

        FormBody formBody = formBodyBuilder.build();

        WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance()
                .postToServer(new URL(alertsWsBuilder.toString()), formBody);

        Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
        Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());

        // Any status other than 200, including other 2xx codes, raises TechnicalException with the
        // response object's string form.
        if (responseObject.getResponseCode() == 200) {
            return setAlertsInformations(responseObject.getResponseBody());
        } else {

            throw new TechnicalException("Got a non handled response " + responseObject);
        }

    }

    private List<AlertItem> setAlertsInformations(String obj) throws IOException, JSONException,
            TechnicalException {

        List<AlertItem> alertItemList = new ArrayList<>();

        Log.d(TAG, obj.toString());

        try {
            JSONObject jsonObject = new JSONObject(obj);
            JSONArray jsonArray = jsonObject.getJSONArray("response");
            for (int i = 0; i < jsonArray.length(); i++) {

                // Each array element is re-serialized and parsed into an AlertWs by Jackson.
                JSONObject alertJsonObject = new JSONObject(jsonArray.get(i)
                        .toString());
                AlertWs alertWs = JsonUtil.getInstance()
                        .parseObjectFromJson(alertJsonObject.toString(), new TypeReference<AlertWs>() {
                        });
                AlertItem alertItemFromAlertWs = AlertItem.getAlertItemFromAlertWs(alertWs);

                // An empty status, or any status other than exactly "off", counts as active: the
                // alert is upserted and returned. "off" deletes the stored alert by its device
                // alert id. For example, statuses on, off and missing return the first and third
                // alerts and delete the second.
                if (TextUtils.isEmpty(alertWs.getStatus()) || !TextUtils.equals(alertWs.getStatus(), "off")) {
                    DatabaseManager.init(FlashCodeApp.getInstance());

                    DatabaseManager.getInstance()
                                   .addOrUpdateAlert(alertItemFromAlertWs);
                    alertItemList.add(alertItemFromAlertWs);


                } else {

                    DatabaseManager.init(FlashCodeApp.getInstance());

                    DatabaseManager.getInstance()
                                   .removeAlertFromIdDeviceAlert(alertWs.getIdDeviceAlert());
                }

            }

        } catch (Exception e) {
            // Any parse or database failure stops the loop and is only logged. The alerts
            // processed so far are still returned, so a reply without a "response" array yields an
            // empty list.
            Log.e(TAG, e.getMessage(), e);

        }
        return alertItemList;
    }

}
