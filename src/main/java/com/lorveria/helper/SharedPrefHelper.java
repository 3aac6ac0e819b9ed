/*
 * Stores and reads typed values in the app's private "LorveRiaPreferences" file, using Gson to
 * turn objects and lists into JSON strings and back. Getters do not throw for a missing key or a
 * value of another type: they catch the exception, report it through logError, and return a
 * fallback. The fallback is 0, an empty string, the given default, a new empty JSON container or
 * list, or null from getObject. The string, int, long and boolean setters echo key and value
 * through logInternal at verbose level. PermissionHelper keeps its per-permission flags here
 * through storeBoolean and getBoolean.
 */
package com.lorveria.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method except hasDefaultPreference uses the private "LorveRiaPreferences" file.
 * Writes use apply(): later reads in this process see them at once, while the disk write happens
 * later.
 */
public class SharedPrefHelper {

    /**
     * Reads the app's default preferences, so keys written by the other methods here are not seen.
     */
    public static boolean hasDefaultPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static boolean hasKey(String key, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    public static void storeString(String key, String value, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // A null value makes putString act like remove, so hasKey then reports false and getString
        // returns "".
        editor.apply();
        // The stored value itself appears in the log whenever internal logging is active.
        LogManager.logInternal("SharedPrefHelper", "Store String : " + value + " key : " + key, LogManager.Level.VERBOSE);
    }

    public static String getString(String key, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        boolean containsKey = sharedPreferences.contains(key);
        // This fallback applies when the key is missing, or when it holds a non-string: getString
        // then throws ClassCastException, which is caught below.
        String valueString = "";
        if (containsKey) {
            try {
                valueString = sharedPreferences.getString(key, valueString);
            } catch (Exception e) {
                LogManager.logError("SharedPrefHelper", "Couldn't retrieveString: " + e);
            }
        }
        return valueString;
    }

    public static void storeObjectAsString(String key, Object obj, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores obj.toString(), so a JSONObject or JSONArray saved here can be read back with
        // getJsonObject or getJsonArray.
        editor.putString(key, obj.toString());
        editor.apply();
    }

    public static void storeObject(String key, Object obj, Context context) {
        Gson gson = new Gson();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saved as Gson JSON, to be read back with getObject or, for lists, with getList.
        editor.putString(key,
                gson.toJson(obj));
        editor.apply();
    }

    public static void storeInt(String key, int value, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
        LogManager.logInternal("SharedPrefHelper", "Store int : " + value + " key : " + key, LogManager.Level.VERBOSE);
    }

    public static <T> T getObject(String key, Class<T> cls, Context context) {
        try {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(
                            "LorveRiaPreferences",
                            Context.MODE_PRIVATE);
            // A missing key yields "", for which Gson returns null, so a missing key and a failed
            // parse both end in null.
            String serializedObject = sharedPreferences.getString(key, "");
            Gson gson = new Gson();
            return gson.fromJson(serializedObject, cls);
        } catch (Exception e) {
            LogManager.logError("SharedPrefHelper", "Couldn't retrieveObject: " + e);
        }
        return null;
    }

    public static void storeLong(String key, long value, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
        LogManager.logInternal("SharedPrefHelper", "Store long : " + value + " key : " + key, LogManager.Level.VERBOSE);
    }

    public static long getLong(String key, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        boolean containsKey = sharedPreferences.contains(key);
        // A stored 0 and a missing key look the same here; hasKey tells them apart.
        long valueLong = 0;
        if (containsKey) {
            try {
                valueLong = sharedPreferences.getLong(key, valueLong);
            } catch (Exception e) {
                LogManager.logError("SharedPrefHelper", "Couldn't retrieveLong: " + e);
            }
        }
        return valueLong;
    }

    public static boolean getBooleanOrFalse(String key, Context context) {
        return getBoolean(key, false, context);
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        // The default is returned both for a missing key and for a key that holds a non-boolean.
        boolean valueBool = defaultValue;
        boolean containsKey = sharedPreferences.contains(key);
        if (containsKey) {
            try {
                valueBool = sharedPreferences.getBoolean(key, valueBool);
            } catch (Exception e) {
                LogManager.logError("SharedPrefHelper", "Couldn't retrieveBool: " + e);
            }
        }
        return valueBool;
    }

    public static JSONObject getJsonObject(String key, Context context) {
        try {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(
                            "LorveRiaPreferences",
                            Context.MODE_PRIVATE);
            String serializedObject = sharedPreferences.getString(key, "");
            // An empty or missing value gives a new empty JSONObject, and so does malformed text
            // after it is logged. The result is parsed afresh on each call, so changes to it are
            // not saved unless it is stored again.
            if (!serializedObject.isEmpty()) {
                return new JSONObject(serializedObject);
            }
        } catch (Exception e) {
            LogManager.logError("SharedPrefHelper", "Couldn't retrieveJSONObject: " + e);
        }
        return new JSONObject();
    }

    public static JSONArray getJsonArray(String key, Context context) {
        try {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(
                            "LorveRiaPreferences",
                            Context.MODE_PRIVATE);
            String serializedObject = sharedPreferences.getString(key, "");
            if (!serializedObject.isEmpty()) {
                return new JSONArray(serializedObject);
            }
        } catch (Exception e) {
            LogManager.logError("SharedPrefHelper", "Couldn't retrieveJSONArray: " + e);
        }
        return new JSONArray();
    }

    public static void storeBoolean(String key, boolean value, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        LogManager.logInternal("SharedPrefHelper", "Store bool : " + value + " key : " + key, LogManager.Level.VERBOSE);
    }

    public static int getInt(String key, Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        // Same fallback as getLong: 0 for a missing key or a non-int value.
        int valueInt = 0;
        boolean containsKey = sharedPreferences.contains(key);
        if (containsKey) {
            try {
                valueInt = sharedPreferences.getInt(key, valueInt);
            } catch (Exception e) {
                LogManager.logError("SharedPrefHelper", "Couldn't retrieveInt: " + e);
            }
        }
        return valueInt;
    }

    /**
     * Serialized with Gson like any object. Read it back with getList and the matching array
     * class, for example String[].class for a list of strings.
     */
    public static void storeList(String key, ArrayList list, Context context) {
        storeObject(key, list, context);
    }

    public static <T> ArrayList<T> getList(String key, Class<T[]> c, Context context) {
        Gson gson = new Gson();

        List<T> list = null;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(
                        "LorveRiaPreferences",
                        Context.MODE_PRIVATE);
        boolean containsKey = sharedPreferences.contains(key);
        if (containsKey) {
            try {
                // Gson needs the array class because the list's element type is erased at run
                // time. A stored "" parses to null, and the resulting NullPointerException from
                // Arrays.asList lands in the catch.
                T[] stringArray = gson.fromJson(
                        sharedPreferences.getString(key, ""), c);
                list = Arrays.asList(stringArray);
            } catch (Exception e) {
                LogManager.logError("SharedPrefHelper", "Couldn't retrieveList: " + e);
                list = null;
            }
        }
        if (list != null) {
            // Arrays.asList returns a fixed-size view; the copy is what lets callers add or remove
            // items.
            ArrayList<T> toReturn = new ArrayList<T>(list);
            return toReturn;
        }
        return new ArrayList<T>();
    }
}
