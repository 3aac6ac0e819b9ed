/*
 * Fetches the app's skin settings from the skin web service and stores them on the shared
 * FlashCodeApp. getSkin posts the brand, the location when known, empty profile fields and common
 * platform data, then on 200 maps the whole reply with Jackson into a SkinParamWs. One instance is
 * created on demand and reused.
 */
package com.garvofen.flashcode.ws;

import android.location.Location;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.ws.SkinParamWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WsSkin {
    private static final String TAG = WsSkin.class.getSimpleName();
    public static final String OK = "OK";
    public static final String ERROR = "KO";

    private static WsSkin instance;

    private final String key_brand = "brand";
    private final String key_localisation_CP = "localisation_CP";
    private final String key_localisation_lat = "localisation_lat";
    private final String key_localisation_lon = "localisation_lon";
    private final String key_civilite = "civilite";
    private final String key_age = "age";

    private FlashCodeApp flashCodeApp = FlashCodeApp.getInstance();


    private WsSkin() {
    }

    public static WsSkin getInstance() {
        if (instance == null) {
            instance = new WsSkin();
        }
        return instance;
    }

    /**
     * Returns the parsed skin on 200 and null for any status other than 200 or 500; a 500 throws
     * TechnicalException.
     */
    public SkinParamWs getSkin(Location location) throws TechnicalException, IOException, JSONException {
        StringBuilder sb = new StringBuilder(Constants.WebService.SKIN);
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add(key_brand, flashCodeApp.getBrand());
        // Without a location both coordinate keys are left out rather than sent empty.
        if (location != null) {
            formBodyBuilder.add(key_localisation_lat, String.valueOf(location.getLatitude()));
            formBodyBuilder.add(key_localisation_lon, String.valueOf(location.getLongitude()));
        }
        // These three keys are always sent, each with an empty value.
        formBodyBuilder.add(key_localisation_CP,"");
        formBodyBuilder.add(key_civilite,"");
        formBodyBuilder.add(key_age,"");
        // The builder returned by addPlatformData replaces the local one, so the form is built
        // from that returned builder.
        formBodyBuilder = WsClientUtils.addPlatformData(formBodyBuilder, flashCodeApp);
        FormBody formBody = formBodyBuilder.build();
        URL url = new URL(sb.toString());
        WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
        Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());
        SkinParamWs skinParamWs = null;
        switch (responseObject.getResponseCode()) {
            case 200:
                // The body is parsed with org.json first and then written back out for Jackson, so
                // a body that is not a JSON object throws JSONException before any mapping.
                JSONObject jsonObjectAll = new JSONObject(responseObject.getResponseBody());
                skinParamWs = JsonUtil.getInstance().parseObjectFromJson(jsonObjectAll.toString(), new TypeReference<SkinParamWs>() {
                });
                // The application keeps its previous skin when mapping yields null.
                if(skinParamWs != null) {
                    flashCodeApp.setSkinParamWs(skinParamWs);
                }
                break;
            case 500:
                throw new TechnicalException("Got a non handled response " + responseObject);
            default:
                break;
        }
        return skinParamWs;
    }
}
