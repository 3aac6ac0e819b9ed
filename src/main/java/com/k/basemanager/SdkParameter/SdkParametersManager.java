/*
 * Keeps a set of typed SDK parameters in a private SharedPreferences file, each under a common key
 * prefix, and refreshes them from an HTTP client. update first asks shouldUpdate, which compares
 * the stored last_update stamp with a stored interval and writes a new stamp when an update is
 * due; the fetch then runs on a new thread. A fetched set replaces the stored one: flush removes
 * the prefixed keys except the stamp, then insert writes each entry with the putter that matches
 * its declared type. debug dumps the whole preferences file to the logger.
 */
package com.k.basemanager.SdkParameter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.SdkParametersHttpClient;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Sync parameters in background, at most once per
 * configured update interval
*/
public class SdkParametersManager extends ParametersInterface {

    /**
     * Read on the background thread that update starts; assigned in the constructor.
     */
    SdkParametersHttpClient mClient;
    private Logger mLogger;

    public SdkParametersManager(SdkParametersHttpClient client, Logger logger) {
        mClient = client;
        mLogger = logger;
    }

    /**
     * Removes every key that contains the prefix anywhere, not only at the start, except the
     * last_update bookkeeping key, which keeps the update interval running.
     */
    final void flush(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final Map<String, ?> keys = prefs.getAll();
        for (final Map.Entry<String, ?> entry : keys.entrySet()) {
            final String key = entry.getKey();
            if (!key.contains(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX) || key.endsWith("last_update")) {
                continue;
            }
            // Each removal applies its own edit, while the loop keeps walking the map read before
            // any removal.
            prefs.edit().remove(key).apply();
        }
    }

    static public boolean shouldUpdate(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        // The interval is the stored config_update_interval parameter in milliseconds, defaulting
        // to 7 days (604,800,000 ms); flush clears that key, so the default comes back unless the
        // next fetched set includes it.
        final long timeBetweenUpdate = prefs.getLong(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + "config_update_interval", TimeUnit.DAYS.toMillis(7));
        // -1 means no update has ever been stamped, which forces an update.
        final long lastUpdate = prefs.getLong(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + "last_update", -1);
        final Date date = new Date();
        // Despite its name, this is the time elapsed since the last stamp. Example: stamp
        // 1,000,000 and now 604,900,000 give 603,900,000, which is under the 7-day default, so no
        // update is due.
        final long currentTime = date.getTime() - lastUpdate;
        final boolean shouldUpdate = lastUpdate == -1 || currentTime >= timeBetweenUpdate;
        if (shouldUpdate) {
            // The stamp is written as soon as an update is due and before any fetch, so the next
            // one waits a full interval whatever the fetch returns.
            prefs.edit().putLong(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + "last_update",
                    new Date().getTime()).apply();
        }
        return shouldUpdate;
    }

    public void debug(Context context) {
        mLogger.e("current parameters");
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        final Map<String, ?> keys = prefs.getAll();
        for (final Map.Entry<String, ?> entry : keys.entrySet()) {
            // Logs every key in the file, not only prefixed parameters, and all at error level.
            mLogger.e("Key = " + entry.getKey() + ", Value = " + entry.getValue().toString());
        }
        mLogger.e("######################");
    }

    /**
     * Writes entries in order under prefix plus key, so a later entry with the same key overwrites
     * an earlier one; the type string must match a case exactly, and unknown types are logged and
     * skipped.
     */
    public void insert(Context context, SdkParameters jsonSdkParameters) {
        final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
        for (int i = 0; i != jsonSdkParameters.size(); i++) {
            SdkParameters.SdkParameterEntry entry = jsonSdkParameters.get(i);
            switch (entry.getType()) {
                case "string":
                    prefs.edit().putString(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + entry.getKey(), entry.getValue()).apply();
                    break;
                case "bool":
                    // parseBoolean yields true only for "true" in any letter case; any other text
                    // stores false.
                    prefs.edit().putBoolean(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + entry.getKey(), Boolean.parseBoolean(entry.getValue())).apply();
                    break;
                case "string_dictionary":
                    try {
                        final Set<String> stringsDictionnary = new HashSet<>();
                        // The value must be a JSON array of objects; from each object only the
                        // value of the first key that keys() yields is kept, and the set drops
                        // duplicates. Example: [{"a":"x"},{"b":"x"},{"c":"y"}] stores {x, y}.
                        final JSONArray jsonArray = new JSONArray(entry.getValue());
                        for (int j = 0; j != jsonArray.length(); j++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                            stringsDictionnary.add(jsonObject.getString(jsonObject.keys().next()));
                        }
                        prefs.edit().putStringSet(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + entry.getKey(), stringsDictionnary).apply();
                    } catch (JSONException e) {
                        // Malformed JSON skips only this entry; the loop goes on with the next
                        // one.
                        mLogger.e("Malformed JSON for string_dictionary. " + e.getMessage());
                    }
                    break;
                case "int":
                    // For int, long and float, a value that does not parse throws
                    // NumberFormatException out of insert, so later entries are not written.
                    prefs.edit().putInt(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + entry.getKey(), Integer.parseInt(entry.getValue())).apply();
                    break;
                case "long":
                    prefs.edit().putLong(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + entry.getKey(), Long.parseLong(entry.getValue())).apply();
                    break;
                case "float":
                    prefs.edit().putFloat(SHARED_PREFERENCE_SDK_PARAMETERS_PREFIX + entry.getKey(), Float.parseFloat(entry.getValue())).apply();
                    break;
                default:
                    mLogger.e("Unknown SDK Parameter type");
                    break;
            }
        }
    }

    /**
     * Returns at once; fetching and writing happen on a new thread, so the caller cannot wait for
     * the new parameters.
     */
    public void update(final Context context) {
        // We check the interval between each call
        if (shouldUpdate(context) == false) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Optional<SdkParameters> p = mClient.getSdkParameters();
                // An absent result leaves the stored parameters as they were.
                if (p.isPresent()) {
                    // Flush before insert so keys missing from the new set disappear; other
                    // threads reading between the two calls see the parameters already removed.
                    flush(context);
                    insert(context, p.get());
                }
            }
        }).start();
    }
}
