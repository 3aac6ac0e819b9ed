/*
 * Asks the server to change the account email for the current session. changeEmail posts the app's
 * stored authentication token with the new email and type. On status 200 it passes the body to the
 * inherited setAccountInformation with a null password; the singleton supplies the FlashCodeApp
 * reference.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsChangeEmail extends MemberWsBase{
    private static final String TAG = "WsChangeEmail";

    private static WsChangeEmail instance = null;
    private FlashCodeApp flashCodeApp = null;

    private final String key_authentification_token = "authentification_token";
    private final String key_email = "email";
    private final String key_type = "type";

    private WsChangeEmail(){
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsChangeEmail getInstance(){
        if(instance == null){
            instance = new WsChangeEmail();
        }
        return instance;
    }

    public void changeEmail(String newEmail, String newType) throws TechnicalException, IOException, JSONException, ParseException {
        StringBuilder urlString = new StringBuilder(Constants.WebService.MEMBER_CHANGE_EMAIL);
        FormBody.Builder builder = new FormBody.Builder();
        // With no stored token, or with an empty type, the method returns before any request and
        // reports nothing to the caller; newEmail itself is not checked.
        if(TextUtils.isEmpty(flashCodeApp.getAuthenticationToken()))
            return;
        builder.add(key_authentification_token, flashCodeApp.getAuthenticationToken());

        if(TextUtils.isEmpty(newType))
            return;
        builder.add(key_email, newEmail);
        builder.add(key_type, newType);
        FormBody formBody = builder.build();

        URL url = new URL(urlString.toString());
        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        // Any status other than 200 throws TechnicalException carrying the response body.
        if(response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            setAccountInformation(response.getResponseBody(), null);
        } else {
            throw new TechnicalException("Got an error 500 " + response.getResponseBody());
        }
    }

    /**
     * Gives the base class this class's log tag.
     */
    @Override
    String getTag() {
        return TAG;
    }
}
