/*
 * Posts a scan's favourite flag to the favourites web service as a form. setFavorite needs a
 * non-empty scan id; it adds the app's authentication token and app id only when present, then
 * sends the scan id with a "yes" or "no" flag and checks the status code. Credentials come from
 * the shared FlashCodeApp, and one instance is created on demand and reused.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.FormBody;

public class WsSetFavorite {

    private static final String TAG = WsSetFavorite.class.getSimpleName();
    private final String key_authentification_token ="authentification_token";
    private final String key_app_id ="app_id";
    private final String key_id_scan ="idscan";
    private final String key_is_favourite ="is_favourite";

    /**
     * Created on the first getInstance call and returned unchanged afterward; the private
     * constructor makes this the only way to get one.
     */
    private static WsSetFavorite instance;
    /**
     * Captured once when the singleton is built, so every call reads its credentials from the same
     * application object.
     */
    private FlashCodeApp flashCodeApp = FlashCodeApp.getInstance();

    private WsSetFavorite () {
    }

    public static WsSetFavorite getInstance() {
        if (instance == null) {
            instance = new WsSetFavorite();
        }
        return instance;
    }

    /**
     * Throws IOException from the network call and TechnicalException only when the server answers
     * 500; any other status, including client errors, returns normally.
     */
    public void setFavorite(CodeItem codeItem) throws TechnicalException, IOException {
        if (!TextUtils.isEmpty(codeItem.getIdScan())) {
            StringBuilder sb = new StringBuilder(Constants.WebService.FAVOURITES_SET);
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // An empty token or app id leaves that key out of the form entirely rather than
            // sending an empty value.
            if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
                formBodyBuilder.add(key_authentification_token, flashCodeApp.getAuthenticationToken());
            }
            if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
                formBodyBuilder.add(key_app_id, FlashCodeApp.getInstance().getAppId());
            }
            formBodyBuilder.add(key_id_scan, codeItem.getIdScan());
            // The value can be "yes" or "no"
            if(codeItem.isFavourite()) {
                formBodyBuilder.add(key_is_favourite, "yes");
            } else {
                formBodyBuilder.add(key_is_favourite, "no");
            }
            FormBody formBody = formBodyBuilder.build();
            URL url = new URL(sb.toString());
            WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance().postToServer(url, formBody);
            Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
            Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());
            switch (responseObject.getResponseCode()) {
                case 500:
                    throw new TechnicalException("Got a non handled response " + responseObject);
            }
        } else {
            // With no scan id there is nothing to identify on the server, so no request is made
            // and the caller gets no exception.
            Log.d(TAG, "Error on setFavourite idscan is emty :");
        }
    }

}
