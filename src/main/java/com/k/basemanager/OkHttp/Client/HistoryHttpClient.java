/*
 * Builds a signed DELETE for this client's id, runs it on the calling thread and reduces the
 * outcome to a small result map. The signature covers the path, method, token, secret and current
 * date, with no query parameters and no body.
 */
package com.k.basemanager.OkHttp.Client;

import android.net.Uri;

import com.google.common.base.Optional;
import com.k.basemanager.Logger;
import com.k.basemanager.Utils.UriGenerator;
import com.k.basemanager.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server to erase what it holds for this client: DELETE
 * <base>/v1/erase_client_history/<clientId>.
 */
public class HistoryHttpClient {

    private OkHttpClient mClient;
    private String mAppSecret;
    private String mAppToken;
    private String mClientId;
    private Logger mLogger;
    private Uri mBaseUrl;
    private String mUserAgent;

    public interface HistoryHttpClientListener {
        void onSuccess();
        void onError();
    }

    public HistoryHttpClient(String appSecret, String appToken, String clientId, Logger logger, Uri baseUrl, String userAgent) {
        mClient = new OkHttpClient();
        mAppSecret = appSecret;
        mAppToken = appToken;
        mClientId = clientId;
        mLogger = logger;
        mBaseUrl = baseUrl;
        mUserAgent = userAgent;
    }

    /**
     * Blocks until the answer comes. The result holds "status_code" (0 when the server gave no
     * answer), and "error" when the erase failed.
     */
    public Map deleteClientHistory() {
        final Map result = new HashMap();
        final Uri uri = UriGenerator.getEraseClientHistoryUri(null, mClientId, mBaseUrl);
        final Request request = new Request.Builder()
                .url(uri.toString())
                .headers(Headers.of(Utils.getHmacHeaders(uri.getPath(), "DELETE", mAppToken, mAppSecret,
                        "kairos", Utils.getCurrentDate(), Optional.<Map<String, String>>absent(),
                        Optional.<String>absent()).get()))
                .header("User-Agent", mUserAgent)
                .delete()
                .build();
        // execute blocks, so this method must not be called on Android's main thread.
        // Try-with-resources closes the response on every path.
        try (Response response = mClient.newCall(request).execute()) {
            // For example, a 200 yields {status_code=200}, while a 404 yields {status_code=404,
            // error=<status message>}.
            result.put("status_code", response.code());
            if (!response.isSuccessful()) {
                result.put("error", response.message());
            }
        } catch (Exception e) {
            // Any exception from the call, an I/O failure included, is logged and turned into
            // status 0 with the exception text as the error, so the method returns a map rather
            // than throwing.
            mLogger.e("Erase client history failed: " + e);
            result.put("status_code", 0);
            result.put("error", e.toString());
        }
        return result;
    }
}
