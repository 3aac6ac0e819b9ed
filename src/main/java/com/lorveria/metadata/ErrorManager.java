/*
 * Collects SptError objects in a bounded list persisted in SharedPreferences and posts them in one
 * batch together with app and device details. sendErrors posts only when the list is non-empty, an
 * API manager is given, and shouldPostErrors allows it based on the last sent and last attempt
 * times. A successful post records the sent time, zeros the attempt time and removes the errors it
 * covered. A failed post records only the attempt time.
 */
package com.lorveria.metadata;

import android.content.Context;

import com.lorveria.device.SystemState;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.helper.StringHelper;
import com.lorveria.helper.TimeCheckHelper;
import com.lorveria.network.GeoDataApi;
import com.lorveria.network.NetworkManagerHelper;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorManager {

    private static final String TAG = "ErrorManager";

    // Key to get errors
    private static final String SHARED_PREFS_KEY_ERRORS = "spt_error_array";

    // CONSTANTS
    private static final String KEY_SPT_DATA_ERROR_LAST_ATTEMPT_DATE = "spt_error_last_attempt_date";
    private static final String KEY_SPT_DATA_ERROR_LAST_SENT_DATE = "spt_error_last_sent_date";

    private ArrayList<SptError> errors;

    private Context context;

    /**
     * Constructor
     * @param context context
     */
    public ErrorManager(Context context) {
        this.context = context;
        // Errors stored by earlier instances are read back, so they survive restarts until sent.
        this.errors = SharedPrefHelper.getList(SHARED_PREFS_KEY_ERRORS,
                SptError[].class, context);
    }

    /**
     * @return last Attempt time
     */
    private long getLastAttemptTime() {
        long timeResult = SharedPrefHelper
                .getLong(KEY_SPT_DATA_ERROR_LAST_ATTEMPT_DATE, this.context);

        return timeResult;
    }

    /**
     * @return last sent time
     */
    private long getLastSentTime() {
        long timeResult = SharedPrefHelper
                .getLong(KEY_SPT_DATA_ERROR_LAST_SENT_DATE, this.context);

        return timeResult;
    }

    /**
     * @return if we should sent Errors
     */
    private boolean shouldPostErrors() {

        // Both times come from SharedPreferences; markSent sets the attempt time back to 0 after
        // each successful post.
        long lastAttemp = getLastAttemptTime();
        long lastSent = getLastSentTime();

        long mustSendTimeInterval = ConfigManager.getIntParam(ConfigManager.ERRORS_POST_TIME_INTERVAL);
        long minSendTimeInterval = ConfigManager.getIntParam(ConfigManager.ERRORS_ATTEMPT_POST_TIME_INTERVAL);

        // Hours to milliseconds: 48 gives 172800000 and 12 gives 43200000.
        mustSendTimeInterval = mustSendTimeInterval * 60 * 60 * 1000;
        minSendTimeInterval = minSendTimeInterval * 60 * 60 * 1000;

        LogManager.logInternal(TAG, "********** Should Post Errors ************", LogManager.Level.DEBUG);


        // The decision is left to TimeCheckHelper, given the last sent time with the
        // ERRORS_POST_TIME_INTERVAL span and the last attempt time with the
        // ERRORS_ATTEMPT_POST_TIME_INTERVAL span.
        boolean shouldPost = TimeCheckHelper.isElapsedCombined(lastSent, mustSendTimeInterval, lastAttemp, minSendTimeInterval, false);

        LogManager.logInternal(TAG, "    -> " + shouldPost, LogManager.Level.DEBUG);

        return shouldPost;
    }

    /**
     * @return buffer size
     */
    private int getBufferSize() {
        // The limit depends on ERRORS_COLLECT_ACTIVATED: 50 by default when it is 1, and 10
        // otherwise.
        if (ConfigManager.getIntParam(ConfigManager.ERRORS_COLLECT_ACTIVATED) == 1) {
            return ConfigManager.getIntParam(ConfigManager.ERRORS_ACTIVE_ARRAY_BUFFER_SIZE);
        } else {
            return ConfigManager.getIntParam(ConfigManager.ERRORS_LATENT_ARRAY_BUFFER_SIZE);
        }
    }

    /**
     * store the sent time and reset the attempt time
     */
    private void markSent() {
        // Zeroing the attempt time means only the sent time is taken into account until the next
        // failed post.
        long currentTime = new Date().getTime();

        SharedPrefHelper.storeLong(KEY_SPT_DATA_ERROR_LAST_SENT_DATE, currentTime, this.context);
        SharedPrefHelper.storeLong(KEY_SPT_DATA_ERROR_LAST_ATTEMPT_DATE, 0L, this.context);
    }

    /**
     * Save errors
     */
    private void saveErrors() {
        SharedPrefHelper.storeList(SHARED_PREFS_KEY_ERRORS, errors, context);
    }

    // PUBLIC METHODS

    /**
     * On storeError, we checkBufferSize
     * @param error error
     */
    public void storeError(SptError error) {
        LogManager.logInternal(TAG, "********** Store error ************", LogManager.Level.DEBUG);

        int currentSize = errors.size();

        // The oldest error is dropped only when the list already exceeds the limit, so with the
        // latent limit of 10 it holds up to 11 errors.
        if (currentSize > 0 && currentSize > getBufferSize()) {
            errors.remove(0);
        }

        errors.add(error);
        saveErrors();
    }

    /**
     * Send the stored errors
     * @param gaid google id
     * @param sptID spt Id
     * @param apiManager geoapimanager
     */
    public void sendErrors(String gaid, String sptID, GeoDataApi apiManager) {

        // An empty list returns before shouldPostErrors is evaluated.
        if (errors.size() <= 0) {
            LogManager.logInternal(TAG, "There are no ERRORS to send right now", LogManager.Level.DEBUG);
            return;
        }

        if (apiManager == null || !shouldPostErrors() || context == null) {
            LogManager.logInternal(TAG, "Shouldn't post error ERRORS right now", LogManager.Level.DEBUG);
            return;
        }

        JSONObject errorBody = buildErrorBody(sptID, gaid);

        JSONArray errorArray = new JSONArray();
        // The copy fixes which errors the request covers. Errors stored while it is in flight
        // stay, since remove matches the same SptError instances.
        final ArrayList<SptError> sentErrors = new ArrayList<>(errors);
        for (SptError error : sentErrors) {
            errorArray.put(error.toJson());
        }

        try {
            errorBody.put("batch", errorArray);
        } catch (JSONException e) {
            LogManager.logError(TAG, "Error while trying to send error data: " + e);
        }

        // Success stores the sent time and removes the sent errors from the list; an error only records the attempt
        // time; no connection records nothing, so the next call can retry as soon as
        // shouldPostErrors allows.
        apiManager.sendErrorReport(errorBody, new NetworkManagerHelper.ResponseCallback() {
            @Override public void onSuccess(Object data) {
                markSent();

                for (SptError sent : sentErrors) {
                    errors.remove(sent);
                }
                saveErrors();
            }

            @Override public void onError(SptError errorCode) {
                markAttempt();
            }

            @Override public void onNoConnection() {

            }
        });
    }

    /**
     * store the time of the last attempt to send errors
     */
    private void markAttempt() {
        // Only the attempt time is updated; the sent time keeps its last value.
        long currentTime = new Date().getTime();

        SharedPrefHelper.storeLong(KEY_SPT_DATA_ERROR_LAST_ATTEMPT_DATE, currentTime, this.context);
    }

    /**
     * Build JSON Body
     * @param sptID sptId
     * @param gaid google id
     * @return the json
     */
    private JSONObject buildErrorBody(String sptID, String gaid) {
        JSONObject mainBody = new JSONObject();

        try {
            String appBundleId = StringHelper.getSafePackageName(context);
            String appVersion = SystemState.getInstance(context).getAppVersion();
            String sdkVersion = "2.5.0";

            // The body carries app and SDK identity with the gaid as uuid. A JSONException from
            // any put is logged, and the partly filled body is still returned.
            mainBody.put("bundleId", appBundleId);
            mainBody.put("os", "and");
            mainBody.put("uuid", gaid);
            mainBody.put("sptId", sptID);
            mainBody.put("sdkVersion", sdkVersion);
            mainBody.put("appVersion", appVersion);

            // postDate is the moment the body is built, formatted with its time zone.
            String dateString  = TimeCheckHelper.timestampWithZone.format(new Date());
            mainBody.put("postDate", dateString);
        } catch (JSONException e) {
            LogManager.logError(TAG, "Error while building error body: " + e);
        }

        return mainBody;
    }
}
