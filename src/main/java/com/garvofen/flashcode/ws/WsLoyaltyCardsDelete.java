/*
 * Deletes one loyalty card on the server by its id with a single form POST, and counts only HTTP
 * 200 as success. The request also carries the app id and the stored authentication token, each
 * only when present. Both are read from the app singleton that the constructor captures once.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.exception.WrongEmailException;
import com.garvofen.flashcode.exception.WrongPasswordException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsLoyaltyCardsDelete {
    private final static String TAG = "WsLoyaltyCardsDelete";

    private static WsLoyaltyCardsDelete instance;

    private FlashCodeApp flashCodeApp;

    //POST Parameters
    private final String key_idloyalty_card = "idloyalty_card";

    /**
     * This spelling is the parameter name the server receives, and WsLoyaltyCardsSet sends the
     * same name as a literal.
     */
    private final String key_authentication_token = "authentification_token";
    private final String key_app_id = "app_id";

    private WsLoyaltyCardsDelete() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsLoyaltyCardsDelete getInstance() {
        if (instance == null) {
            instance = new WsLoyaltyCardsDelete();
        }
        return instance;
    }

    /**
     * Returns false without any network call when the id is null or empty, returns true on a 200
     * answer, and throws TechnicalException for any other status.
     */
    public boolean delete(String idLoyaltyCard) throws TechnicalException, IOException, WrongEmailException, WrongPasswordException, JSONException {
        StringBuilder urlBuilder = new StringBuilder(Constants.WebService.LOYALTY_CARDS_DELETE);

        FormBody.Builder formBody = new FormBody.Builder();

        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
            formBody.add(key_app_id, flashCodeApp.getAppId());
        }
        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
            formBody.add(key_authentication_token, flashCodeApp.getAuthenticationToken());
        }
        // The card id is the only required field: the app id and token may be left out, but
        // without an id the method stops before the body is built.
        if (!TextUtils.isEmpty(idLoyaltyCard)) {
            formBody.add(key_idloyalty_card, idLoyaltyCard);
        }else{
            return false;
        }

        FormBody formBodyBuilt = formBody.build();

        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(new URL(urlBuilder.toString()), formBodyBuilt);

        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        // Only the status code decides the result; the response body is logged and never read.
        switch (response.getResponseCode()) {
            case 200:
                return true;
            default:
                throw new TechnicalException("Got a non handled response " + response);
        }
    }
}
