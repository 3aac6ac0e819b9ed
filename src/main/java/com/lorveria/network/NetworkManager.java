/*
 * Builds the SDK's HTTP calls and sends them asynchronously with a gzip-intercepted OkHttpClient.
 * request, sendIngest and findAreas each only pick a path and a method and pass the parameters to
 * send. send checks connectivity, adds the authentication headers, lets NetworkManagerHelper place
 * the parameters and enqueues the call. Every outcome reaches the ResponseCallback through a
 * Handler on the main looper, so callbacks never run on OkHttp's worker threads. Failures go
 * through deliverError, which records the SptError with the ErrorManager before calling onError.
 */
package com.lorveria.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorveria.helper.LogManager;
import com.lorveria.metadata.ErrorManager;
import com.lorveria.metadata.SptError;
import com.lorveria.network.NetworkManagerHelper.DataIngestType;
import com.lorveria.network.NetworkManagerHelper.HTTPRequestType;
import com.lorveria.network.NetworkManagerHelper.ResponseCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the SDK's requests over OkHttp. Every URL starts with the app's "server_base_url" string
 * setting followed by "lorveria/"; every request carries the API key and secret read from the
 * manifest and the SDK's device id. Results are handed to the callback on the main looper: a JSON
 * object when the answer parses as one, else its text. Failed requests are stored as errors.
 */
class NetworkManager {

    private final Context context;
    private final String apiKey;
    private final String apiSecret;
    private final String deviceId;
    private final ErrorManager errorManager;
    private final OkHttpClient client;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    NetworkManager(Context context, String apiKey, String apiSecret, String deviceId, ErrorManager errorManager) {
        // Keeps the application context when one exists, so this long-lived manager does not hold
        // an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.deviceId = deviceId;
        this.errorManager = errorManager;
        this.client = new OkHttpClient.Builder().addInterceptor(new NetworkManagerHelper.GzipInterceptor()).build();
    }

    ErrorManager getErrorHandler() {
        return errorManager;
    }

    void request(Context context, HTTPRequestType type, JSONObject parameters, String[] urlSuffix, ResponseCallback callback) {
        String path;
        switch (type) {
            case PostConsent:
                path = "consent_page";
                break;
            case PostConsents:
                path = "consents";
                break;
            case PostConsentWithId:
                // The suffix parts are joined with "/", so {"abc", "2"} gives "consents/abc/2"; a
                // null suffix leaves "consents/".
                path = "consents/" + (urlSuffix != null ? String.join("/", urlSuffix) : "");
                break;
            case DataReport:
                path = "data_reports";
                break;
            default:
                path = "devices";
                break;
        }
        send(path, parameters, NetworkManagerHelper.toMethodType(type), callback);
    }

    void sendIngest(JSONObject parameters, DataIngestType type, ResponseCallback callback) {
        // The errors ingest type is posted to "devices_errors"; every other type uses its enum
        // name as the path.
        send(type == DataIngestType.errors ? "devices_errors" : type.name(), parameters, NetworkManagerHelper.HTTPMethodType.Post, callback);
    }

    void findAreas(double latitude, double longitude, ResponseCallback callback) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("latitude", latitude);
            parameters.put("longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("areas", parameters, NetworkManagerHelper.HTTPMethodType.Get, callback);
    }

    private void send(final String path, JSONObject parameters, NetworkManagerHelper.HTTPMethodType methodType, final ResponseCallback callback) {
        // Without connectivity no call is made, and onNoConnection is still posted to the main
        // looper, so callers get it on the same thread as every other outcome.
        if (!ConnectivityChecker.isConnected(context)) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNoConnection();
                }
            });
            return;
        }
        // The base URL comes from a string resource looked up by name at run time, so an app
        // without "server_base_url" makes getString throw here.
        String url = context.getString(context.getResources().getIdentifier("server_base_url", "string", context.getPackageName())) + "lorveria/" + path;
        // String.valueOf turns a null key, secret or device id into the text "null" instead of
        // failing header validation.
        Request.Builder builder = new Request.Builder().url(url)
                .header("X-Api-Key", String.valueOf(apiKey))
                .header("X-Api-Secret", String.valueOf(apiSecret))
                .header("X-Device-Id", String.valueOf(deviceId));
        NetworkManagerHelper.applyParameters(builder, url, parameters, methodType);
        LogManager.logInternal("NetworkManager", methodType + " " + url, LogManager.Level.DEBUG);

        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(path, e.toString(), callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    deliverError(path, e.toString(), callback);
                    return;
                }
                // The body is read first so that a non-2xx answer can carry it in the error
                // message, as in "HTTP 404 <body>".
                if (!response.isSuccessful()) {
                    deliverError(path, "HTTP " + response.code() + " " + body, callback);
                    return;
                }
                Object data;
                // A body that is not a JSON object, such as an array or plain text, is passed on
                // as the raw String, so onSuccess receives either type.
                try {
                    data = new JSONObject(body);
                } catch (JSONException e) {
                    data = body;
                }
                final Object result = data;
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }

    private void deliverError(String path, String message, final ResponseCallback callback) {
        final SptError error = new SptError(NetworkManagerHelper.buildErrorMessage(path), message, null, null);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // The error is stored before the callback runs, so a callback that reads the
                // ErrorManager already finds it.
                errorManager.storeError(error);
                callback.onError(error);
            }
        });
    }
}
