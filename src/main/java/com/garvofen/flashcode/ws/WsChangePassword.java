/*
 * Changes the account password on the server. changePassword posts the caller-supplied token and
 * new password. On status 200 it hands the body and the new password to the inherited
 * setAccountInformation; other statuses throw TechnicalException.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.exception.WrongEmailException;
import com.garvofen.flashcode.exception.WrongPasswordException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsChangePassword extends MemberWsBase {
    private static final String TAG = "WsChangePassword";

    private static WsChangePassword instance = null;
    private FlashCodeApp flashCodeApp = null;

    private final String key_authentification_token = "authentification_token";
    private final String key_password = "password";


    private WsChangePassword(){
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsChangePassword getInstance(){
        if(instance == null){
            instance = new WsChangePassword();
        }
        return instance;
    }

    /**
     * Change the account password
     * @param authenticationToken
     * @param newPassword
     * @throws TechnicalException
     * @throws java.io.IOException
     * @throws WrongEmailException
     * @throws WrongPasswordException
     * @throws org.json.JSONException
     * @throws java.text.ParseException
     */

    public void changePassword(String authenticationToken, String newPassword) throws TechnicalException, IOException, WrongEmailException, WrongPasswordException, JSONException, ParseException {
        // Unlike the email change, the token comes from the argument rather than from the app's
        // stored value.
        StringBuilder urlString = new StringBuilder(Constants.WebService.MEMBER_CHANGE_PASSWORD);
        FormBody.Builder builder = new FormBody.Builder();
        // An empty token or password makes the call return silently without a request, so the
        // caller cannot tell it apart from success.
        if(TextUtils.isEmpty(authenticationToken) || TextUtils.isEmpty(newPassword))
            return;
        builder.add(key_authentification_token, authenticationToken);

        builder.add(key_password, newPassword);
        FormBody formBody = builder.build();

        URL url = new URL(urlString.toString());
        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(url, formBody);
        if(response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // The new password is passed on with the body, whereas the email change passes null in
            // this position.
            setAccountInformation(response.getResponseBody(), newPassword);
        } else {
            throw new TechnicalException("Got an error 500 " + response.getResponseBody());
        }

    }

    /**
     * Supplies this class's log tag to the base class.
     */
    @Override
    String getTag() {
        return TAG;
    }
}
