/*
 * Performs one blocking, HMAC-signed GET for the SDK parameters and turns the JSON array answer
 * into an SdkParameters list in server order. getSdkParameters builds the URI from the Config base
 * URL and signs it with the app token and secret. It sends the request on the OkHttpClient made in
 * the constructor and parses each entry. Any failure is logged and comes back as an absent
 * Optional.
 */
package com.k.basemanager.OkHttp.Client;

import android.net.Uri;

import com.google.common.base.Optional;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.SdkParameter.SdkParameters;
import com.k.basemanager.Utils.UriGenerator;
import com.k.basemanager.Utils.Utils;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the SDK parameters from <base>/v1/sdk_parameter: a JSON array of {key, type, value}.
 */
public class SdkParametersHttpClient {

    private OkHttpClient mClient;
    private Logger mLogger;
    private Config mConfig;

    public SdkParametersHttpClient(Logger logger, Config config) {
        mClient = new OkHttpClient();
        mLogger = logger;
        mConfig = config;
    }

    /**
     * Blocks until the answer comes; absent on any failure.
     */
    public Optional<SdkParameters> getSdkParameters() {
        // Only the URI path is signed, together with the GET method and the current date, so the
        // signature headers depend on the URI built here.
        final Uri uri = UriGenerator.getSdkParametersUri(null, mConfig.getBaseUrl());
        final Request request = new Request.Builder()
                .url(uri.toString())
                .headers(Headers.of(Utils.getHmacHeaders(uri.getPath(), "GET", mConfig.getAppToken(),
                        mConfig.getAppSecret(), "kairos", Utils.getCurrentDate(),
                        Optional.<Map<String, String>>absent(), Optional.<String>absent()).get()))
                .header("User-Agent", mConfig.getUserAgent())
                .build();
        // execute blocks the calling thread, so Android rejects this call on the main thread;
        // try-with-resources closes the response on every exit path.
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                mLogger.e("Get SDK parameters failed with status code " + response.code());
                return Optional.absent();
            }
            final JSONArray entries = new JSONArray(response.body().string());
            final SdkParameters parameters = new SdkParameters();
            // A missing key, type or value throws a JSONException, which is caught below, so one
            // bad entry makes the whole result absent rather than a partial list.
            for (int i = 0; i != entries.length(); i++) {
                final JSONObject entry = entries.getJSONObject(i);
                parameters.add(new SdkParameters.SdkParameterEntry(entry.getString("key"),
                        entry.getString("type"), entry.getString("value")));
            }
            return Optional.of(parameters);
        } catch (Exception e) {
            mLogger.e("Get SDK parameters failed: " + e);
            return Optional.absent();
        }
    }
}
