/*
 * Reports a deal offer to the read-offer web service together with a mode. setReadOffer checks its
 * inputs, adds the authentication token when present and the app id, then posts the JSON array
 * from getDataString as a single "data" form field. Only a 200 reply is accepted.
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
import java.text.ParseException;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsSetReadOffer extends MemberWsBase {

    private static final String TAG = WsSetReadOffer.class.getSimpleName();
    private final String key_app_id = "app_id";
    private final String key_id_deal = "iddeal";
    private final String key_mode = "mode";
    private static WsSetReadOffer instance;
    private FlashCodeApp flashCodeApp = FlashCodeApp.getInstance();

    public static final String KO_WRONG_EMAIL = "KO-WRONG-EMAIL";
    public static final String KO_WRONG_PASSWORD = "KO-WRONG-PASSWORD";

    private WsSetReadOffer() {
    }

    public static WsSetReadOffer getInstance() {
        if (instance == null) {
            instance = new WsSetReadOffer();
        }
        return instance;
    }

    /**
     * Returns without posting when the app id, idDeal or mode is empty, so a missing input and a
     * completed call look the same to the caller.
     */
    public void setReadOffer(String idDeal, String mode) throws TechnicalException, IOException, WrongEmailException, WrongPasswordException, JSONException, ParseException {
        StringBuilder sb = new StringBuilder(Constants.WebService.DEALS_SET_READ_OFFER);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // Checked before any form field is added; the builder created above is then simply
        // discarded.
        if (TextUtils.isEmpty(flashCodeApp.getAppId()) || TextUtils.isEmpty(idDeal) || TextUtils.isEmpty(mode)) {
            return;
        }

        if (!TextUtils.isEmpty(FlashCodeApp.getInstance().getAuthenticationToken())) {
            formBuilder.add("authentification_token", flashCodeApp.getAuthenticationToken());
        }

        formBuilder.add(key_app_id, flashCodeApp.getAppId());

        // The payload travels as one JSON-encoded string inside the form rather than as separate
        // form fields.
        formBuilder.add("data", getDataString(idDeal, mode));

        FormBody formBody = formBuilder.build();
        URL url = new URL(sb.toString());
        WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
        Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());
        // Every non-200 status, 500 included, becomes a TechnicalException carrying the whole
        // response object.
        switch (responseObject.getResponseCode()) {
            case 200:
                break;
            case 500:
                throw new TechnicalException("Got a non handled response " + responseObject);
            default:
                throw new TechnicalException("Got a non handled response " + responseObject);
        }
    }

    /**
     * Wraps one object in an array; for example ("42", "m") yields [{"iddeal":"42","mode":"m"}],
     * with org.json escaping applied to the values.
     */
    public String getDataString(String idFlashcode, String mode) throws JSONException{
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key_id_deal, idFlashcode);
        jsonObject.put(key_mode, mode);
        jsonArray.put(jsonObject);
        return jsonArray.toString();
    }

    @Override
    String getTag() {
        return TAG;
    }
}
