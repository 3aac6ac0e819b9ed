package com.lorveria.network;

import com.lorveria.helper.LogManager;
import com.lorveria.metadata.SptError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility methods, enums and interfaces for network management
 */
public class NetworkManagerHelper {
    /**
     * Shared by plain and gzipped bodies, so a compressed body still reports application/json; the
     * interceptor adds Content-Encoding on its own.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * An interface for response handling after an HTTP Request.
     */
    public interface ResponseCallback {
        void onSuccess(Object data);

        void onNoConnection();

        void onError(SptError error);
    }

    /**
     * An enum listing the supported HTTP Method types
     */
    public enum HTTPMethodType {
        None,
        Post,
        Put,
        Get
    }

    /**
     * An enum listing the supported HTTP request types
     */
    public enum HTTPRequestType {
        PostDevice, PutDevice, GetDevice, PostConsents, PostConsentWithId, PostConsent, DataReport
    }

    /**
     * An enum listing the supported data ingest types
     */
    public enum DataIngestType {
        locations, visits, traces, errors
    }

    /**
     * A helper method to convert a RequestBody into a string value
     *
     * @param request
     * @return the string equivalent of a RequestBody.
     * @throws IOException
     */
    public static String bodyToString(final RequestBody request) throws IOException {
        // The whole body is copied into memory and decoded as UTF-8 before being returned.
        final Buffer buffer = new Buffer();
        request.writeTo(buffer);
        return buffer.readUtf8();
    }

    /**
     * A method that applies query/body/none parameters as per the specified Method type.
     *
     * @param builder    The request builder to append the parameters on
     * @param urlString  The raw string representation for the url (used only for GET)
     * @param parameters JSON representation of the parameters (or null if none)
     * @param methodType Method type (or none to apply no parameter if needed)
     */
    public static void applyParameters(Request.Builder builder, String urlString, JSONObject parameters, HTTPMethodType methodType) {
        RequestBody requestBody = null;

        // If parameters is null or toString throws, requestBody stays null and the Post and Put
        // cases leave the builder's method and body untouched.
        if (parameters != null) {
            // will be used for POST and PUT
            String jsonBodyString = null;
            try {
                jsonBodyString = parameters.toString();
            } catch (Exception e) {
                LogManager.logDebug("NetworkManagerHelper", "Couldn't use toString() on parameters while building the request");
            }
            if (jsonBodyString != null) {
                requestBody = RequestBody.create(JSON_MEDIA_TYPE, jsonBodyString);
            }
        }

        // apply request parameters (if needed) as per provided request method type
        switch (methodType) {
            case Post:
                if (requestBody != null)
                    builder.post(requestBody);
                break;
            case Put:
                if (requestBody != null)
                    builder.put(requestBody);
                break;
            case Get:
                // For a GET request, we add the parameters (if they exist) to the url as query parameters
                if (parameters != null) {
                    Iterator<String> iter = parameters.keys();
                    // A URL that HttpUrl cannot parse drops every query parameter and leaves the
                    // builder's URL as it was.
                    HttpUrl baseHttpUrl = HttpUrl.parse(urlString);
                    if (baseHttpUrl == null)
                        return;
                    HttpUrl.Builder httpBuilder = baseHttpUrl.newBuilder();

                    // Building the query param collection
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // A key whose value cannot be read as a string is skipped; the remaining
                        // keys are still added.
                        try {
                            if (parameters.has(key))
                                httpBuilder.addQueryParameter(key, parameters.getString(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    builder.url(httpBuilder.build());
                }
                break;
            default:
                // No parameters to apply
                break;
        }
    }

    /**
     * A helper method that converts the request type to the corresponding HTTP request method type
     *
     * @param requestType
     * @return The HTTP Method type as per the request type
     */
    public static HTTPMethodType toMethodType(final HTTPRequestType requestType) {
        // Only the post-style request types map to Post. PutDevice and GetDevice fall through to
        // None, so applyParameters adds neither a body nor query parameters for them.
        HTTPMethodType methodType = HTTPMethodType.None;

        switch (requestType) {
            case PostDevice:
            case PostConsent:
            case PostConsents:
            case PostConsentWithId:
            case DataReport:
                methodType = HTTPMethodType.Post;
                break;
        }
        return methodType;
    }

    /**
     * Builds the error message for a failing relative URL
     *
     * @param urlSuffix
     * @return the error message to send
     */
    public static String buildErrorMessage(String urlSuffix) {
        String errMsg;

        LogManager.logInternal("NetworkManagerHelper", "Notify Error on relative Url: " + urlSuffix + " with message: ", LogManager.Level.DEBUG);

        // Switching on a null String throws NullPointerException, so urlSuffix must be non-null.
        // The suffix is appended with no separator: "visits" gives "Error API Pulsarvisits".
        switch (urlSuffix) {
            case "locations":
            case "visits":
            case "devices_errors":
                errMsg = "Error API Pulsar" + urlSuffix;
                break;
            default:
                errMsg = "Error API Acme" + urlSuffix;
                break;
        }
        return errMsg;
    }

    // Class that encodes our gzip request
    static class GzipInterceptor implements Interceptor {

        /**
         * Method that compresses Request's body
         *
         * @param str JSON String to compresses
         * @return Compresses byte table
         * @throws IOException
         */
        public static byte[] gzipCompress(String str) throws IOException {
            //Compress body content
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(str.length());
            GZIPOutputStream gzip = new GZIPOutputStream(byteArrayOutputStream);
            gzip.write(str.getBytes());
            // Close comes before toByteArray because closing writes the gzip trailer; reading the
            // buffer earlier would give an incomplete stream.
            gzip.close();
            byte[] compressed = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            return compressed;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String requestUrl = request.url().toString();
            Response response;
            //Gzip the body of data stream requests that have a body and no Content-Encoding header yet, except device errors
            if (request.body() != null && request.header("Content-Encoding") == null
                    && !requestUrl.equals("https://data-stream-input.example/devices_errors")
                    && requestUrl.substring(0, 19).equals("https://data-stream")) {
                RequestBody gzipRequestBody = RequestBody.create(JSON_MEDIA_TYPE, gzipCompress(bodyToString(request.body())));
                // The original method is kept, so POST and PUT keep their verb while the body is
                // replaced by its compressed form.
                Request gzipRequest = request.newBuilder()
                        .header("Content-Encoding", "gzip")
                        .removeHeader("Accept-Encoding")
                        .method(request.method(), gzipRequestBody)
                        .build();
                response = chain.proceed(gzipRequest);
            } else {
                response = chain.proceed(request);
            }
            return response;
        }
    }
}
