/*
 * Posts a scanned code's content to the product information service. The request also carries the
 * device language, the location when one is known, and the platform data that WsClientUtils adds.
 * Any status other than 200 throws TechnicalException.
 */
package com.garvofen.flashcode.ws;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsProductInformation {
    private static final String TAG = "WsProductInformation";

    private static WsProductInformation instance;

    private FlashCodeApp flashCodeApp;

    //POST Parameters
    private final String key_app_Id = "appId";
    private final String key_content = "content";
    private final String key_lang = "lang";
    private final String key_localisation_CP = "localisation_CP";
    private final String key_localisation_lat = "localisation_lat";
    private final String key_localisation_lon = "localisation_lon";
    private final String key_currency = "currency";

    private WsProductInformation() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsProductInformation getInstance() {
        if (instance == null) {
            instance = new WsProductInformation();
        }
        return instance;
    }

    public List<AlertItem> getProductInformations(String code, Location location) throws TechnicalException, IOException, JSONException {
        StringBuilder urlBuilder = new StringBuilder(Constants.WebService.PRODUCT_INFORMATION);

        FormBody.Builder formBody = new FormBody.Builder();

        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
            // Sent under the name appId here, not the app_id used by the loyalty card requests.
            formBody.add(key_app_Id, FlashCodeApp.getInstance().getAppId());
        }
        // The code is added without an emptiness check, unlike the optional fields.
        formBody.add(key_content, code);
        formBody.add(key_lang, Locale.getDefault().getLanguage());
        formBody.add(key_localisation_CP, "");
        // Latitude and longitude are sent together or not at all; String.valueOf turns 48.8566
        // into "48.8566".
        if (location!=null) {
            formBody.add(key_localisation_lat, String.valueOf(location.getLatitude()));
            formBody.add(key_localisation_lon, String.valueOf(location.getLongitude()));
        }
        formBody.add(key_currency, "");

        // addPlatformData works on the builder, so it has to run before build(); the built
        // FormBody takes no further fields.
        FormBody formBodyBuilt = WsClientUtils.addPlatformData(formBody, flashCodeApp).build();

        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(new URL(urlBuilder.toString()), formBodyBuilt);

        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        // On success the body is only logged, not read.
        switch (response.getResponseCode()) {
            case 200:
                return null;
            default:
                throw new TechnicalException("Got a non handled response " + response);
        }
    }
}
