/*
 * Logs a member in by posting email and password plus the WsClientUtils platform data. A 200
 * response body is passed, with the password, to setAccountInformation inherited from
 * MemberWsBase; every other status throws TechnicalException.
 */
package com.garvofen.flashcode.ws;

import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsRegister extends MemberWsBase {
    public static final String OK = "OK";
    public static final String ERROR = "KO";
    private final static String TAG = "WsRegister";

    private static WsRegister instance;

    private FlashCodeApp flashCodeApp;

    //POST Parameters
    private final String key_email = "email";
    private final String key_password = "password";

    private WsRegister() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsRegister getInstance() {
        if (instance == null) {
            instance = new WsRegister();
        }
        return instance;
    }

    /**
     * Returns nothing: the result is whatever setAccountInformation records, and failure is
     * signalled only by exceptions.
     */
    public void login(String email, String password) throws TechnicalException, IOException, JSONException {
        StringBuilder urlBuilder = new StringBuilder(Constants.WebService.MEMBER_LOGIN);

        FormBody.Builder formBody = new FormBody.Builder();

        formBody.add(key_email, email);
        formBody.add(key_password, password);

        // Platform fields are appended to the same builder after email and password, before build.
        FormBody formBodyBuilt = WsClientUtils.addPlatformData(formBody, flashCodeApp).build();

        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(new URL(urlBuilder.toString()), formBodyBuilt);

        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        switch (response.getResponseCode()) {
            case 200:
                setAccountInformation(response.getResponseBody(), password);
                break;
            default:
                throw new TechnicalException("Got a non handled response " + response);
        }
    }

    @Override
    String getTag() {
        return TAG;
    }
}
