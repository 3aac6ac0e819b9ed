/*
 * Turns a set of events into one JSON array, signs the request with HMAC headers built from the
 * config's token and secret, and sends it on OkHttp's queue. The outcome reaches the caller only
 * through the listener: onResponse with the code for a 2xx answer, and onError with an error map
 * for any other answer or a network failure.
 */
package com.k.basemanager.OkHttp.Client;

import android.net.Uri;

import com.google.common.base.Optional;
import com.k.basemanager.Analytics.KEvent;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.Utils.UriGenerator;
import com.k.basemanager.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Posts a batch of analytics events to <base>/v1/analytics/multi: a JSON array of the events'
 * JSON, signed with the app token and secret.
 */
public class AnalyticsHTTPClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private OkHttpClient mClient;
    private Logger mLogger;
    private Config mConfig;

    /**
     * onError gets "error" (String) and "status_code" (Integer, 0 when the server gave no answer).
     */
    public interface AnalyticsHttpClientListener {
        void onError(Map error);
        void onResponse(Integer statusCode);
    }

    public AnalyticsHTTPClient(Logger logger, Config config) {
        mClient = new OkHttpClient();
        mLogger = logger;
        mConfig = config;
    }

    /**
     * Returns at once; the listener is called from OkHttp's thread.
     */
    public void postAnalytics(Set events, final AnalyticsHttpClientListener listener) {
        final JSONArray batch = new JSONArray();
        // The set is raw, so each element is cast to KEvent here, and any other element throws
        // ClassCastException before a request is made. An empty set posts [].
        for (Object event : events) {
            batch.put(((KEvent) event).getJSON());
        }
        // The same string is passed to the signature and used as the body, so the signed content
        // and the sent content match.
        final String payload = batch.toString();
        final Uri uri = UriGenerator.getFullMultiAnalyticsUri(null, mConfig.getBaseUrl());
        // headers() replaces every header set so far, so User-Agent is added after it. The
        // trailing get() unwraps the signed headers and throws if none were built.
        final Request request = new Request.Builder()
                .url(uri.toString())
                .headers(Headers.of(Utils.getHmacHeaders(uri.getPath(), "POST", mConfig.getAppToken(),
                        mConfig.getAppSecret(), "kairos", Utils.getCurrentDate(),
                        Optional.<Map<String, String>>absent(), Optional.of(payload)).get()))
                .header("User-Agent", mConfig.getUserAgent())
                .post(RequestBody.create(payload, JSON))
                .build();
        mLogger.i("Post " + events.size() + " events to " + uri);

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError(error(e.toString(), 0));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only the status line is used, so the body is closed unread at once to free the
                // connection; the code and message stay readable after close.
                response.close();
                if (response.isSuccessful()) {
                    listener.onResponse(response.code());
                } else {
                    listener.onError(error(response.message(), response.code()));
                }
            }
        });
    }

    private static Map error(String description, int statusCode) {
        final Map error = new HashMap();
        error.put("error", description);
        error.put("status_code", statusCode);
        return error;
    }
}
