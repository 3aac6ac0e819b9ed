/*
 * Deletes a stored price alert from the server when it has a server id, and from the local
 * database. The singleton holds the FlashCodeApp reference that supplies the token and app id for
 * the form post. DatabaseManager removes the local row either at once, when the alert was never
 * sent to the server, or only after the server accepts the delete.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.exception.WrongEmailException;
import com.garvofen.flashcode.exception.WrongPasswordException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsAlertsDelete {
    private static final String TAG = "WsAlertsDelete";

    private static WsAlertsDelete instance = null;
    private FlashCodeApp flashCodeApp = null;

    private final String key_app_id = "app_id";
    private final String key_iddevice_alert = "iddevice_alert";

    private WsAlertsDelete(){
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsAlertsDelete getInstance(){
        if(instance == null){
            instance = new WsAlertsDelete();
        }
        return instance;
    }

    /**
     * Returns silently on null input. Any status other than 200 throws TechnicalException and
     * keeps the local row, so a later attempt still finds the alert with its server id.
     */
    public void deleteAlert(AlertItem alertItem) throws TechnicalException, IOException, WrongEmailException, WrongPasswordException, JSONException{
        if(alertItem == null)
            return;
        // An empty server id means the alert only exists locally, so it is removed by its local id
        // and no request is made.
        if(TextUtils.isEmpty(alertItem.getIdDeviceAlert())){
            // Not synced with ws
            DatabaseManager.init(FlashCodeApp.getInstance());
            DatabaseManager.getInstance().removeAlertFromLocalId(alertItem.getAlertId());
            return;
        }

        StringBuilder urlString = new StringBuilder(Constants.WebService.ALERTS_DELETE_ALERTS);
        FormBody.Builder builder = new FormBody.Builder();
        // Token and app id are sent only when non-empty; the server id is always present because
        // the empty case returned above.
        if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken()))
            builder.add("authentification_token", flashCodeApp.getAuthenticationToken());
        if (!TextUtils.isEmpty(flashCodeApp.getAppId()))
            builder.add(key_app_id, flashCodeApp.getAppId());
        builder.add(key_iddevice_alert, alertItem.getIdDeviceAlert());
        FormBody formBody = builder.build();

        URL url = new URL(urlString.toString());
        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        if(response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            Log.d(TAG, "Result success to delete alert ");
            DatabaseManager.init(FlashCodeApp.getInstance());
            DatabaseManager.getInstance().removeAlertFromLocalId(alertItem.getAlertId());
        } else {
            throw new TechnicalException("Got a non handled response " + response);
        }
    }
}
