/*
 * Holds one error record whose timestamp is fixed at construction, and turns it into the JSON
 * object that ErrorManager puts in its batch.
 */
package com.lorveria.metadata;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.TimeCheckHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SptError {

    private String exception;
    private String message;
    private String timestamp;
    private String stacktrace;
    private JSONObject metadata;

    /**
     * Error Object
     * @param exception an exception name
     * @param message message
     * @param stacktrace stackTrace
     * @param metadata  metadata
     */
    public SptError(String exception, String message, String stacktrace, JSONObject metadata) {
        this.exception = exception;
        this.message = message;

        Date currentDate = new Date();
        this.timestamp =  TimeCheckHelper.timestampWithZone.format(currentDate);

        this.stacktrace = stacktrace;
        this.metadata = metadata;
    }

    /**
     * Error Object
     * @param message message
     */
    public SptError(String message) {
        // This constructor leaves exception, stacktrace and metadata null. org.json put with a
        // null value drops the key, so toJson then writes only message and timestamp.
        this.message = message;

        Date currentDate = new Date();
        this.timestamp =  TimeCheckHelper.timestampWithZone.format(currentDate);
    }

    /**
     * @return Error as json
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put("exception", this.exception);
            json.put("message", this.message);
            json.put("timestamp", this.timestamp);
            json.put("stacktrace", this.stacktrace);
            json.put("metadata", this.metadata);

            return  json;
        } catch (JSONException e) {
            LogManager.logError("SPTError", "Error while parsing Error Object asJson: " + e);
        }

        // Returns null when building the object fails, after logging the error.
        return null;
    }
}
