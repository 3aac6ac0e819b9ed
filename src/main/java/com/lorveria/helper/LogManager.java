/*
 * Writes messages to Android's Log under tags prefixed with "SPT_", gated by two flags that init
 * reads from the app manifest's metadata. The public logDebug, logInfo and similar methods print
 * only when "SPTLogsEnabled" is set, while logInternal and log print when "SPTInternalLogsOn" is
 * set or ConfigManager reports "DISPLAY_LOGS" as true. Every message passes through formatMessage,
 * which pretty-prints JSON and suppresses it unless internal logging is on. printLog then writes
 * the result at the chosen level, splits it into chunks, or logs a notice instead when it is too
 * long. Until init runs, both flags stay false.
 */
package com.lorveria.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.lorveria.metadata.ConfigManager;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
    private static final String _tagPrefix = "SPT_";
    /**
     * Set by init from the "SPTLogsEnabled" metadata key; it gates only the public logX methods.
     */
    private static boolean _logsEnabled;
    /**
     * Set by init from "SPTInternalLogsOn". Besides gating logInternal, it decides whether JSON
     * messages are printed at all and, through printChunked, whether long messages appear.
     */
    private static boolean _internalLogsOn;

    /**
     * Returns true when the message was handed to printLog, even if printLog then prints nothing.
     * One such case is a JSON message while only "DISPLAY_LOGS" is on, because formatMessage
     * returns null for it.
     */
    public static boolean logInternal(String tag, String message, Level level) {
        if (_internalLogsOn || ConfigManager.getBooleanParam("DISPLAY_LOGS")) {
            printLog(tag, message, level);
            return true;
        }
        return false;
    }

    private static void logIfEnabled(String tag, String message, Level level) {
        if (_logsEnabled) {
            printLog(tag, message, level);
        }
    }

    private static void printLog(String tag, String message, Level level) {
        String content = formatMessage(message);
        // Length is checked after formatting, so pretty-printing can push a JSON message over
        // these limits. Above 40,000 characters the content is not printed; a single notice under
        // the "SDK" tag goes through logInternal instead.
        if (content != null && content.length() > 4000) {
            if (content.length() > 40_000) {
                logInternal("SDK", "The element was too big to fit in. - MG Scott", Level.INFO);
            } else {
                printChunked(tag, content, level);
            }
        } else {
            // Null means formatMessage suppressed a JSON message; a null input message has already
            // been turned into a fixed placeholder text.
            if (content == null) {
                return;
            }

            // The prefix is added only here, so the tag passed to printChunked has no prefix yet,
            // and each chunk gets it once when it comes back through this branch.
            tag = _tagPrefix + tag;
            switch (level) {
                case VERBOSE:
                    Log.v(tag, content);
                    break;
                case DEBUG:
                    Log.d(tag, content);
                    break;
                case INFO:
                    Log.i(tag, content);
                    break;
                case WARNING:
                    Log.w(tag, content);
                    break;
                case ERROR:
                    Log.e(tag, content);
                    break;
            }
        }
    }

    /**
     * Chunks are 3900 characters and go through logInternal, so they appear only when internal
     * logging is on, even if the caller used a public logX method. For example, 8000 characters
     * give (8000 + 3899)/3900 = 3 chunks: 0-3900, 3900-7800 and 7800-8000.
     */
    private static void printChunked(String tag, String content, Level level) {
        // string was too big to fit in, split to multiple logs
        int maxPrintLogLenght = 3900;
        logInternal(tag, "Chunk huge string of " + content
                .length() + " characters", level);
        int i = 0;
        int start = 0;
        int end;
        int index = 0;
        int chunks = (content.length() + maxPrintLogLenght - 1) / maxPrintLogLenght;
        while (i < chunks) {
            end = maxPrintLogLenght * (i + 1);
            if (end >= content.length()) {
                end = content.length();
                logInternal(tag, "chunk " + (i + 1) + " of " + chunks + ":\n",
                        level);
                logInternal(tag, content.substring(index), level);
            } else {
                logInternal(tag, "chunk " + (i + 1) + " of " + chunks + ":\n",
                        level);
                logInternal(tag, content.substring(start, end), level);
            }
            // start and index always hold the same value, so the two branches take consecutive
            // slices with no overlap and no gap.
            start = end;
            index = end;
            i++;
        }
    }

    /**
     * Text that parses neither as a JSONObject nor as a JSONArray is returned unchanged, whatever
     * the flags. Parseable JSON yields null while internal logging is off, which printLog treats
     * as nothing to print; otherwise it is pretty-printed with Gson. In an object containing
     * "consent_page_content", that value is replaced by a fixed sentence, and a "consents_list"
     * object is rewritten by ResourceHelper.formatConsents. If either key is missing, get throws
     * and the remaining edits are skipped.
     */
    private static String formatMessage(String message) {
        if (message == null) {
            return "no message in log";
        }
        JSONObject json = null;
        Object object;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            try {
                new JSONArray(message);
            } catch (JSONException f) {
                return message;
            }
        }

        if (!_internalLogsOn) {
            return null;
        }
        if (json != null) {
            try {
                // get current parameter and put back a filled copy to see if it exists
                json.get("consent_page_content");
                json.put("consent_page_content", "Consent Page Content is correct");
                object = json.get("consents_list");
                if (object instanceof JSONObject) {
                    JSONObject formatted = ResourceHelper.formatConsents((JSONObject) object);
                    json.put("consents_list", formatted);
                }
                json.has("consent_page_content");
            } catch (Exception e) {
                //nothing to do
            }

            // The object is re-serialized even when no edit succeeded, so the pretty-printer
            // always receives the object's own JSON text.
            message = json.toString();
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonReader jr = new JsonReader(new StringReader(message));
        // Lenient mode lets Gson accept relaxed syntax beyond strict JSON.
        jr.setLenient(true);
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(jr);
        return gson.toJson(je);
    }

    /**
     * If the package lookup fails, both flags keep their previous values. A key absent from the
     * metadata reads as false.
     */
    public static void init(Context context) {
        try {
            Bundle bundle = context
                    .getPackageManager()
                    .getApplicationInfo(context
                            .getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            _logsEnabled = bundle.getBoolean("SPTLogsEnabled");
            _internalLogsOn = bundle.getBoolean("SPTInternalLogsOn");
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * Internal log, printed like logInternal.
     */
    public static void log(String tag, String message, Level level) {
        logInternal(tag, message, level);
    }

    /**
     * The public methods check only "SPTLogsEnabled", yet JSON messages and chunked long messages
     * still depend on the internal flag.
     */
    public static void logDebug(String tag, String message) {
        logIfEnabled(tag, message, Level.DEBUG);
    }

    public static void logWarning(String tag, String message) {
        logIfEnabled(tag, message, Level.WARNING);
    }

    public static void logError(String tag, String message) {
        logIfEnabled(tag, message, Level.ERROR);
    }

    public static void logInfo(String tag, String message) {
        logIfEnabled(tag, message, Level.INFO);
    }

    public static void logVerbose(String tag, String message) {
        logIfEnabled(tag, message, Level.VERBOSE);
    }

    public enum Level {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }
}
