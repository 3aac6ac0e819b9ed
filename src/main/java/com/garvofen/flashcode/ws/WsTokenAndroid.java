/*
 * Registers the device's FCM token with the token web service, along with whether the user allows
 * notifications for the app. setToken reads the permission state through
 * NotificationManagerCompat, sends "1" or "0" as the enabled flag, and adds common platform data.
 * Without a token nothing is posted.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsTokenAndroid {
    private static final String TAG = WsTokenAndroid.class.getSimpleName();
    public static final String OK = "OK";
    public static final String ERROR = "KO";
    private static final String BT_ACTIVE = "1";
    private static final String BT_UNACTIVE = "0";
    private final String key_token = "token";
    private final String key_enabled = "enabled";
    /**
     * Created on the first getInstance call and reused afterward.
     */
    private static WsTokenAndroid instance;
    private FlashCodeApp flashCodeApp = FlashCodeApp.getInstance();


    private WsTokenAndroid() {
    }

    public static WsTokenAndroid getInstance() {
        if (instance == null) {
            instance = new WsTokenAndroid();
        }
        return instance;
    }

    public void setToken() throws TechnicalException, IOException, JSONException {
        StringBuilder sb = new StringBuilder(Constants.WebService.TOKEN_ANDROID);
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // Read before the token check, so it runs even when the call ends without a request.
        boolean isNotificationsEnabled = NotificationManagerCompat.from(flashCodeApp).areNotificationsEnabled();
        String token = flashCodeApp.getFcmToken();
        // An empty or null token only logs an error; the method then returns normally.
        if (!TextUtils.isEmpty(token)) {

            formBodyBuilder.add(key_token, token);
            String buttonState;
            // Example: notifications blocked in the system settings give enabled=0.
            if(isNotificationsEnabled){
                buttonState = BT_ACTIVE;
            } else {
                buttonState = BT_UNACTIVE;
            }

            formBodyBuilder.add(key_enabled, buttonState);
            formBodyBuilder = WsClientUtils.addPlatformData(formBodyBuilder, flashCodeApp);
            FormBody formBody = formBodyBuilder.build();
            URL url = new URL(sb.toString());
            WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance().postToServer(url, formBody);
            Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
            Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());
            // Only 500 is treated as a failure; every other status, including 4xx, is ignored and
            // the reply is never read.
            switch (responseObject.getResponseCode()) {
                case 500:
                    throw new TechnicalException("Got a non handled response " + responseObject);
                default:
                    break;
            }
        } else {
            Log.e(TAG, "WsToken not called : The token is empty");
        }
    }
}
