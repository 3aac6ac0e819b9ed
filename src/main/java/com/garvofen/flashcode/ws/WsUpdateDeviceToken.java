/*
 * Sends the device's notification token and notification preference to the device-token web
 * service and keeps the device id the server returns. update requires both an FCM token and a
 * stored device id; it posts the app id, the token, an enable or disable state from local
 * configuration, the authentication token when present, and common platform data.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WsUpdateDeviceToken {
    private static final String TAG = WsUpdateDeviceToken.class.getSimpleName();

    private final String key_iddevice = "iddevice";
    private final String key_appId = "app_id";
    private final String key_notificationToken = "notification_token";
    private final String key_state_notification = "state_notification";
    private static final String NOTIFICATION_ENABLE = "enable";
    private static final String NOTIFICATION_DISABLE = "disable";

    private static WsUpdateDeviceToken instance;
    private FlashCodeApp flashCodeApp = FlashCodeApp.getInstance();

    private WsUpdateDeviceToken() {
    }

    public static WsUpdateDeviceToken getInstance() {
        if (instance == null) {
            instance = new WsUpdateDeviceToken();
        }
        return instance;
    }

    /**
     * Any status other than 200 throws TechnicalException; on 200 the reply must hold
     * response.iddevice, otherwise getString throws JSONException.
     */
    public void update(int notificationStateChange) throws TechnicalException, IOException, JSONException, ParseException {

        // With either value empty, only an error is logged and no request is sent, so a device id
        // must already be stored before this can post.
        if (!TextUtils.isEmpty(flashCodeApp.getFcmToken()) && !TextUtils.isEmpty(flashCodeApp.getIdDevice())) {
            StringBuilder sb = new StringBuilder(Constants.WebService.UPDATE_DEVICE_TOKEN);
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            formBodyBuilder.add(key_appId, flashCodeApp.getAppId());
            formBodyBuilder.add(key_notificationToken, flashCodeApp.getFcmToken());
            // The preference comes from the "notifications" integer config: exactly 1 sends
            // "enable", and any other value sends "disable".
            if (new RalveniaConfigs(flashCodeApp).getIntConfig("notifications").equals(1)) {
                formBodyBuilder.add(key_state_notification, NOTIFICATION_ENABLE);
            } else formBodyBuilder.add(key_state_notification, NOTIFICATION_DISABLE);

            if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
                formBodyBuilder.add("authentification_token", flashCodeApp.getAuthenticationToken());
            }

            formBodyBuilder = WsClientUtils.addPlatformData(formBodyBuilder, flashCodeApp);
            FormBody formBody = formBodyBuilder.build();
            URL url = new URL(sb.toString());
            WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance().postToServer(url, formBody);
            Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
            Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());
            switch (responseObject.getResponseCode()) {
                case 200:
                    JSONObject jsonObjectAll = new JSONObject(responseObject.getResponseBody());
                    JSONObject jsonObject = jsonObjectAll.getJSONObject("response");
                    // getString turns a non-string value into text, so a numeric id such as 15 is
                    // stored as "15".
                    String idDevice = jsonObject.getString(key_iddevice);
                    // An empty returned id leaves the stored device id unchanged.
                    if (!TextUtils.isEmpty(idDevice)) {
                        flashCodeApp.setIdDevice(idDevice);
                    }
                    break;
                default:
                    throw new TechnicalException("Got a non handled response " + responseObject);
            }
        } else {
            Log.e(TAG, "Notification token not set can 't call  " + Constants.WebService.UPDATE_DEVICE_TOKEN);
        }
    }
}
