/*
 * Registers the device with the server and applies the configuration and user data the server
 * returns. registerDevice gathers identifiers, app and OS details, Bluetooth and notification
 * state, optional location, locale and the last sync time into one form post. On status 200 it
 * stores the returned device id and the regie and skin parameters on FlashCodeApp. It then upserts
 * the returned scans, alerts and loyalty cards through the three set*Information helpers and
 * records the current time as the last update. An app id rejected with KO-APPID triggers one
 * regeneration and a single recursive retry.
 */
package com.garvofen.flashcode.ws;

import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.entity.ws.AlertWs;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.entity.ws.FidelityCardWs;
import com.garvofen.flashcode.entity.ws.RegieParamWs;
import com.garvofen.flashcode.entity.ws.SkinParamWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get some informations from devices and return some paramters
 *
 */
public class WsDeviceRegister {
    private static final String TAG = "WsDeviceRegister";

    private static final String BT_ACTIVE = "enabled";
    private static final String BT_UNACTIVE = "disabled";

    private static WsDeviceRegister instance = null;
    private FlashCodeApp flashCodeApp = null;

    private final String key_iddevice = "iddevice";
    private final String key_appId = "app_id";
    private final String key_appName = "app_name";
    private final String key_appVersion = "app_version";
    private final String key_osName = "os_name";
    private final String key_osVersion = "os_version";
    private final String key_stateBluetooth = "state_bluetooth";
    private final String key_longitude = "longitude";
    private final String key_latitude = "latitude";
    private final String key_model = "model";
    private final String key_brand = "brand";
    private final String key_resolution = "resolution";
    private final String key_lc2 = "lc2";
    private final String key_cc2 = "cc2";
    private final String key_notificationToken = "notification_token";
    private final String key_ads_id = "ads_id";
    private final String key_state_notification = "state_notification";

    private final String key_last_update = "last_update";

    private WsDeviceRegister(){
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsDeviceRegister getInstance(){
        if(instance == null){
            instance = new WsDeviceRegister();
        }
        return instance;
    }

    /**
     * retry only gates the one-time app id regeneration below: only a value of 0 allows it, and
     * the recursive call passes retry + 1. Throws TechnicalException for unhandled errors and
     * JSONException when a success or error body is not the expected JSON.
     */
    public void registerDevice(Location location, int retry) throws TechnicalException, IOException, JSONException, ParseException {
        Log.d("DEBUG_TOTO", "registerDevice");
        StringBuilder urlString = new StringBuilder(Constants.WebService.SET_DEVICE);
        FormBody.Builder builder = new FormBody.Builder();
        // Device id, token and app id are optional and sent only when non-empty, so a device with
        // no id yet posts without iddevice and takes one from the reply.
        if(!TextUtils.isEmpty(flashCodeApp.getIdDevice()))
            builder.add(key_iddevice, flashCodeApp.getIdDevice());
        Log.d("DEBUG_TOTO", "registerDevice2");
        if(!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken()))
            builder.add("authentification_token", flashCodeApp.getAuthenticationToken());
        if(!TextUtils.isEmpty(flashCodeApp.getAppId()))
            builder.add(key_appId, flashCodeApp.getAppId());
        Log.d("DEBUG_TOTO", "registerDevice3");
        builder.add(key_appName, flashCodeApp.getAppName());
        builder.add(key_appVersion, flashCodeApp.getVersionName());
        builder.add(key_osName, "android");
        builder.add(key_osVersion, flashCodeApp.getOsVersion());
        // getDefaultAdapter returns null on hardware without Bluetooth, which is reported as
        // disabled just like a switched-off adapter.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if(btAdapter != null && btAdapter.isEnabled()) {
            builder.add(key_stateBluetooth, BT_ACTIVE);
        } else{
            builder.add(key_stateBluetooth, BT_UNACTIVE);
        }

        Log.d("DEBUG_TOTO", "ici1");
        // Coordinates are sent only when a location is given; a null location drops both fields.
        if(location != null) {
            builder.add(key_longitude, String.valueOf(location.getLongitude()));
            builder.add(key_latitude, String.valueOf(location.getLatitude()));
        }
        Log.d("DEBUG_TOTO", "ici2");
        builder.add(key_model, flashCodeApp.getModelName());
        builder.add(key_brand, flashCodeApp.getBrand());
        builder.add(key_resolution, flashCodeApp.getResolution());
        builder.add(key_lc2, Locale.getDefault().getLanguage());
        builder.add(key_cc2, Locale.getDefault().getCountry());
        if (!TextUtils.isEmpty(flashCodeApp.getFcmToken())) {
            builder.add(key_notificationToken, flashCodeApp.getFcmToken());
        }
        Log.d("DEBUG_TOTO", "ici3");
        RalveniaConfigs ralveniaConfigs = new RalveniaConfigs(flashCodeApp);
        // Only a config value of 1 sends enable; any other value sends disable.
        Integer notificationActivated = ralveniaConfigs.getIntConfig("notifications");
        if(notificationActivated.equals(1))
            builder.add(key_state_notification, "enable");
        else
            builder.add(key_state_notification, "disable");

        Log.d("DEBUG_TOTO", "ici4");
        // Without a stored last update the default date from FlashCodeApp is sent instead, so the
        // field is always present and formatted by StringUtils.dbDateTimeFormat.
        if(flashCodeApp.getLastUpdate() != null)
            builder.add(key_last_update, StringUtils.dbDateTimeFormat.format(flashCodeApp.getLastUpdate()));
        else
            builder.add(key_last_update, StringUtils.dbDateTimeFormat.format(FlashCodeApp.getDefaultLastUpdateDate()));

        Log.d("DEBUG_TOTO", "ici5");
        if(!TextUtils.isEmpty(flashCodeApp.getgAId())) {
            builder.add(key_ads_id, flashCodeApp.getgAId());
        }
        // The builder is handed to WsClientUtils.addPlatformData, and the builder it returns is
        // the one that gets built and posted.
        FormBody formBody = WsClientUtils.addPlatformData(builder, flashCodeApp).build();
        Log.d("DEBUG_TOTO", "ici6");

        URL url = new URL(urlString.toString());
        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d("DEBUG_TOTO", "ici");
        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d("DEBUG_TOTO", "reponse registerdevice : " + response.getResponseBody());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        if(response.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // The device id is read with getString, so a success body lacking iddevice throws
            // JSONException before any parameters or data are stored.
            JSONObject data = new JSONObject(response.getResponseBody()).getJSONObject("response");
            String newIdDevice = data.getString("iddevice");
            if(!TextUtils.isEmpty(newIdDevice))
                flashCodeApp.setIdDevice(newIdDevice);

            // Regie and skin parameters are parsed in separate try blocks, so a missing or
            // malformed one is only logged and does not stop the other or the data import that
            // follows.
            try {
                RegieParamWs regieParamWs = JsonUtil.getInstance().parseObjectFromJson(
                        data.getJSONObject("regie").toString(),
                        new TypeReference<RegieParamWs>() {});
                if(regieParamWs != null)
                    flashCodeApp.setRegieParamWs(regieParamWs);
            } catch (Exception e){
                Log.e(TAG, e.getMessage(), e);
            }
            try {
                SkinParamWs skinParamWs = JsonUtil.getInstance().parseObjectFromJson(
                        data.getJSONObject("skin").toString(),
                        new TypeReference<SkinParamWs>() {});
                if(skinParamWs != null)
                    flashCodeApp.setSkinParamWs(skinParamWs);
            } catch (Exception e){
                Log.e(TAG, e.getMessage(), e);
            }
            // DatabaseManager is initialised before the three imports. Each import also catches
            // and logs its own errors, so a failure in scans still lets alerts and cards load.
            DatabaseManager.init(FlashCodeApp.getInstance());
            setScansInformation(data);
            setAlertsInformations(data);
            setCardsInformation(data);
            // The timestamp is set after the imports and is sent as last_update on the next
            // registration.
            flashCodeApp.setLastUpdate(new Date());

        }else{
            JSONObject errorJson = new JSONObject(response.getResponseBody());
            String message = errorJson.getString("message");
            // Example: a call with retry 0 gets KO-APPID, generates a new app id and calls again
            // with retry 1; if that call also gets KO-APPID, or any other error message arrives,
            // TechnicalException is thrown. The error body must be JSON with a message field,
            // otherwise JSONException is thrown instead.
            if(TextUtils.equals(message, "KO-APPID") && retry == 0) {
                // generate another app_id
                FlashCodeApp.getInstance().generateAppId();
                registerDevice(location, retry + 1);
            }else {
                throw new TechnicalException("Got a non handled response " + response);
            }
        }
    }

    /**
     * Reads the scans array, converts each entry through CodeWs into a CodeItem marked synced, and
     * upserts it. Any exception, including a missing scans key, is logged and stops the loop, so
     * entries before the failing one stay stored and are the only ones returned.
     */
    private List<CodeItem> setScansInformation(JSONObject response) throws IOException, JSONException, TechnicalException {
        List<CodeItem> result = new ArrayList<>();
        try {
            JSONArray data = response.getJSONArray("scans");
            for (int i = 0; i < data.length(); i++) {
                // Each element is re-serialised with toString and parsed again by JsonUtil into
                // the typed object.
                JSONObject jsonobject = new JSONObject(data.get(i).toString());
                CodeItem codeItemLegacy = CodeItem.getCodeItemFromCodeItemWs(
                        JsonUtil.getInstance().parseObjectFromJson(
                                jsonobject.toString(),
                                new TypeReference<CodeWs>() {}));
                codeItemLegacy.setSynced(true);
                DatabaseManager.init(FlashCodeApp.getInstance());
                DatabaseManager.getInstance().addOrUpdateCode(codeItemLegacy);
                result.add(codeItemLegacy);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Same pattern for the alerts array: each AlertWs becomes a synced AlertItem upserted by the
     * database manager, and the first error ends the loop after being logged.
     */
    private List<AlertItem> setAlertsInformations(JSONObject response) throws IOException, JSONException, TechnicalException {
        List<AlertItem> result = new ArrayList<>();
        try {
            JSONArray data = response.getJSONArray("alerts");
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonobject = new JSONObject(data.get(i).toString());
                AlertWs alertWs = JsonUtil.getInstance().parseObjectFromJson(
                        jsonobject.toString(),
                        new TypeReference<AlertWs>() {}
                );
                AlertItem alertItem = AlertItem.getAlertItemFromAlertWs(alertWs);
                alertItem.setSynced(true);
                DatabaseManager.init(FlashCodeApp.getInstance());
                DatabaseManager.getInstance().addOrUpdateAlert(alertItem);
                result.add(alertItem);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Same pattern for the loyaltycard array, producing synced FidelityCardItem rows. Unlike the
     * other two helpers it declares no checked exceptions, since everything inside is caught.
     */
    private List<FidelityCardItem> setCardsInformation(JSONObject response){
        List<FidelityCardItem> result = new ArrayList<>();
        try {
            JSONArray data = response.getJSONArray("loyaltycard");
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonobject = new JSONObject(data.get(i).toString());
                FidelityCardWs fidelityCardWs = JsonUtil.getInstance().parseObjectFromJson(
                        jsonobject.toString(),
                        new TypeReference<FidelityCardWs>() {});
                FidelityCardItem fidelityCardItem = FidelityCardItem.getFidelityCardItemFromFidelityCardItemWs(fidelityCardWs);
                fidelityCardItem.setSynced(true);
                DatabaseManager.init(FlashCodeApp.getInstance());
                DatabaseManager.getInstance().addOrUpdateFidelityCard(fidelityCardItem);
                result.add(fidelityCardItem);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
}
