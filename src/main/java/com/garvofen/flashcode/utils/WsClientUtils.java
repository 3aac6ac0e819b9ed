/*
 * Provides one shared OkHttpClient, with 60-second connect and read timeouts, through a lazily
 * created singleton. Its blocking GET, POST and DELETE calls return the status code and body text
 * as a ResponseObject. Most calls follow one 307 by hand: they read the Location header, close the
 * first response and resend the same method, body and header to the new URL. addPlatformData fills
 * a form builder with app and device fields for a post. Each call runs with execute() and blocks
 * its thread, and Android rejects network calls on the main thread.
 */
package com.garvofen.flashcode.utils;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WsClientUtils {
    private static final String TAG = WsClientUtils.class.getSimpleName();
    /**
     * In milliseconds; used for both the connect and read timeouts.
     */
    private static final long TIME_OUT = 60000;
    private static WsClientUtils mInstance;
    private OkHttpClient client;

    /**
     * Each newBuilder().build() returns a new client that keeps the earlier settings, so the three
     * steps together give one client with both timeouts and SSL redirect following.
     */
    private WsClientUtils() {

        client = new OkHttpClient();

        client = client.newBuilder()
                .connectTimeout((TIME_OUT), TimeUnit.MILLISECONDS)
                .build();

        client = client.newBuilder()
                .readTimeout((TIME_OUT), TimeUnit.MILLISECONDS)
                .build();

        client = client.newBuilder()
                .followSslRedirects(true)
                .build();
    }

    /**
     * Builds the shared instance on first use and returns the same one afterwards.
     */
    public static WsClientUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WsClientUtils();
        }
        return mInstance;
    }

    /**
     * Adds each app field only when it is non-empty, always adds os=android, and returns the same
     * builder for chaining; e.g. an app without an API key yields a form with no apiKey entry.
     */
    public static FormBody.Builder addPlatformData(FormBody.Builder builder, FlashCodeApp app) {
        if (!TextUtils.isEmpty(app.getAppId())) {
            builder.add("appId", app.getAppId());
        }

        if (!TextUtils.isEmpty(app.getApiKey())) {
            builder.add("apiKey", app.getApiKey());
        }

        if (!TextUtils.isEmpty(app.getAppName())) {
            builder.add("appName", app.getAppName());
        }

        if (!TextUtils.isEmpty(app.getVersionName())) {
            builder.add("appVersion", app.getVersionName());
        }

        if (!TextUtils.isEmpty(app.getModelName())) {
            builder.add("model", app.getModelName());
        }

        builder.add("os", "android");

        if (!TextUtils.isEmpty(app.getOsVersion())) {
            builder.add("osVersion", app.getOsVersion());
        }

        if (!TextUtils.isEmpty(Locale.getDefault().getLanguage())) {
            builder.add("lang", Locale.getDefault().getLanguage());
        }
        return builder;
    }

    /**
     * Unlike the other calls, this one throws IOException on a non-2xx status instead of returning
     * a ResponseObject with a null body.
     */
    public ResponseObject getResultFromServer(URL url) throws IOException, Exception {
        Log.i(TAG, "Get - " + url.toString());
        Request request = new Request.Builder().url(url).build();
        Response response = client.newCall(request).execute();

        // Only one 307 is followed; a response to the resend that is itself a redirect goes to the
        // success check below.
        if (response.code() == 307) {
            String newUrl = response.header("Location");
            request = new Request.Builder().url(new URL(newUrl)).build();
            response.close();
            response = client.newCall(request).execute();
        }

        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }

        // body().string() reads the whole body into memory and closes the response.
        return new ResponseObject(response.code(), response.body().string());
    }

    public ResponseObject getResultFromServer(URL url, String headerName, String headerValue) throws IOException, Exception {
        Log.i(TAG, "Get - " + url.toString());
        Request request = new Request.Builder().url(url).addHeader(headerName, headerValue).build();
        Response response = client.newCall(request).execute();

        if (response.code() == 307) {
            String newUrl = response.header("Location");
            request = new Request.Builder().url(newUrl).addHeader(headerName, headerValue).build();
            response.close();
            response = client.newCall(request).execute();
        }

        if (!response.isSuccessful()) {
            response.close();
            // A non-2xx status comes back as its code with a null body instead of an exception.
            return new ResponseObject(response.code(), null);
        }

        return new ResponseObject(response.code(), response.body().string());
    }

    /**
     * Returns the status and body for any HTTP status, with no redirect handling or success check;
     * only transport failures throw.
     */
    public ResponseObject postToServer(URL url, RequestBody body) throws IOException {
        Log.d("DEBUG_TOTO", "postToServer");

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Log.d("DEBUG_TOTO", "postToServer1");

        // A network failure reaches the caller as an IOException.
        Response response = client.newCall(request).execute();
        Log.d("DEBUG_TOTO", "postToServer2");

        return new ResponseObject( response.code(), response.body().string());


    }

    public ResponseObject postToServer(URL url, String json) throws IOException, Exception {
        Log.i(TAG, "Post - " + url.toString());
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8.
        RequestBody body = RequestBody.create(JSON, json);

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        if (response.code() == 307) {
            String newUrl = response.header("Location");
            // The same body object is sent again; a body built from a string can be written more
            // than once.
            request = new Request.Builder()
                    .url(newUrl)
                    .post(body)
                    .build();
            response.close();
            response = client.newCall(request).execute();
        }

        if (!response.isSuccessful()) {
            response.close();
            return new ResponseObject(response.code(), null);
        }

        return new ResponseObject(response.code(), response.body().string());
    }

    public ResponseObject postToServer(URL url, RequestBody body, String headerName, String headerValue) throws IOException, Exception {
        Log.i(TAG, "Post - " + url.toString());

        Request request = new Request.Builder()
                .url(url)
                .addHeader(headerName, headerValue)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        if (response.code() == 307) {
            String newUrl = response.header("Location");
            request = new Request.Builder()
                    .url(newUrl)
                    .addHeader(headerName, headerValue)
                    .post(body)
                    .build();
            response.close();
            response = client.newCall(request).execute();
        }


        if (!response.isSuccessful()) {
            response.close();
            return new ResponseObject(response.code(), null);
        }
        return new ResponseObject(response.code(), response.body().string());
    }

    public ResponseObject deleteFromServer(URL url, String headerName, String headerValue) throws IOException, Exception {
        Log.i(TAG, "Delete - " + url.toString());
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader(headerName, headerValue)
                .build();

        Response response = client.newCall(request).execute();

        if (response.code() == 307) {
            String newUrl = response.header("Location");
            request = new Request.Builder()
                    .url(newUrl)
                    .delete()
                    .addHeader(headerName, headerValue)
                    .build();
            response.close();
            response = client.newCall(request).execute();
        }

        if (!response.isSuccessful()) {
            response.close();
            return new ResponseObject(response.code(), null);
        }

        return new ResponseObject(response.code(), response.body().string());
    }

    /**
     * Holds a status code and body text; the body is null when a call returned a non-success
     * status.
     */
    public static class ResponseObject {

        private int responseCode;
        private String responseBody;

        public ResponseObject() {
            super();
        }

        public ResponseObject(int responseCode, String responseBody) {
            super();
            this.responseCode = responseCode;
            this.responseBody = responseBody;

        }

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }

        @Override
        public String toString() {
            return "ResponseObject [responseCode=" + responseCode + ", responseBody=" + responseBody + "]";
        }
    }
}
