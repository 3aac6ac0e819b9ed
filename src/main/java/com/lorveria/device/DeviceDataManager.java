/*
 * Keeps the device's identity and its persisted state, and decides when device data should be sent
 * again. The constructor loads SPTDeviceState and the stored device id, and creates either one if
 * it is missing. shouldPostDeviceData checks new values against the last sent ones and against
 * configured intervals. buildDeviceDataJson gathers the payload, and saveSentParams and
 * updateSdkEnabledState record what was sent and what the server answered. fetchAdvertisingId runs
 * a GaidFetchTask whose callback stores the ad tracking flag and the id that the payload reads, so
 * mAdvertisingId stays null until that callback has run.
 */
package com.lorveria.device;

import android.content.Context;
import android.text.TextUtils;

import com.lorveria.consents.ConsentsManager;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.helper.TimeCheckHelper;
import com.lorveria.metadata.ConfigManager;
import com.lorveria.permissions.LocationPermissionHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that manage the data about the device
 */
public class DeviceDataManager {

    private Context mContext;
    /**
     * True while the device id was generated in this instance and not yet written to preferences;
     * persistDeviceId clears it.
     */
    private boolean mNewDevice;
    private SPTDeviceState mDeviceState;
    /**
     * Non-null while an advertising id fetch is pending, which lets fetchAdvertisingId ignore or
     * cancel overlapping requests.
     */
    private GaidFetchTask mFetchTask;
    private String mAdvertisingId = null;
    private String mDeviceId;

    public DeviceDataManager(Context context) {
        mContext = context;
        // get values from shared preferences
        mDeviceState = SPTDeviceState.retrieved(context);
        // With no stored state, defaults are built and saved at once, so later reads of the
        // preference find an entry.
        if (mDeviceState == null) {
            mDeviceState = new SPTDeviceState();
            mDeviceState.save(mContext);
        }

        if (SharedPrefHelper.hasKey("SPT_ID", mContext)) {
            mDeviceId = SharedPrefHelper.getString("SPT_ID", mContext);
            mNewDevice = false;
        } else {
            // The generated id is held only in memory until updateSdkEnabledState calls
            // persistDeviceId, so each construction before that draws a new UUID and still counts
            // as a new device.
            mDeviceId = UUID.randomUUID().toString();
            mNewDevice = true;
        }
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    private void persistDeviceId() {
        mNewDevice = false;
        SharedPrefHelper.storeString("SPT_ID", mDeviceId, mContext);
    }

    /**
     * Check whether the device data should be posted again
     */
    public boolean shouldPostDeviceData(JSONObject newParamsValues) {
        // Checks run in order: a new device posts once the attempt interval has passed, then any
        // high-priority value change forces a post, and otherwise the periodic interval decides. A
        // fresh state has an attempt time of 0, so a new device's first check is due at once.
        if (mNewDevice && isPostDeviceAttemptDue()) return true;
        if (hasHighPriorityParameterChanged(newParamsValues)) return true;
        if (mDeviceState != null) return isGetDeviceDue();
        return false;
    }

    private boolean isGetDeviceDue() {
        // The configured interval is in hours and becomes milliseconds; 60L makes the product
        // long, so 24 gives 24 × 3,600,000 = 86,400,000 ms without int overflow.
        return new Date().getTime() - mDeviceState.getLastPostDeviceDate() > (ConfigManager.getIntParam("GET_DEVICE_REQUEST_TIME_INTERVAL") * 60L * 60 * 1000);
    }

    private boolean isPostDeviceAttemptDue() {
        return new Date().getTime() - mDeviceState.getLastPostDeviceAttemptTime() > (ConfigManager.getIntParam("LAST_POST_DEVICE_ATTEMPT_TIME_INTERVAL") * 60L * 60 * 1000);
    }

    public boolean isSdkEnabled() {
        return (mDeviceState != null) ? mDeviceState.isSdkEnabled() : true;
    }

    public void updateSdkEnabledState(JSONObject jsonObject) {
        boolean sdkEnabled = true;
        // An empty response, a missing "enabled" key or a non-boolean value all leave the SDK
        // enabled.
        if (jsonObject.length() > 0 && jsonObject.has("enabled")) {
            try {
                sdkEnabled = jsonObject.getBoolean("enabled");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Receiving a server answer is what makes a generated device id permanent.
        persistDeviceId();
        mDeviceState.setIsSdkEnabled(sdkEnabled);
        // This timestamp is the one isGetDeviceDue measures from.
        mDeviceState.setLastGetDeviceDate(new Date().getTime());
        mDeviceState.save(mContext);
    }

    /**
     * Returns true at the first listed parameter whose value is in both objects and differs.
     * Parameters missing from either side are ignored.
     */
    private boolean hasHighPriorityParameterChanged(JSONObject newParamsValues) {
        if (newParamsValues == null) return false;
        JSONObject previousParams = mDeviceState.getSentParamsValues();
        if (previousParams == null) return true;

        List<String> highPriorityParamsList = Arrays.asList(
                "appVersion",
                "adTracking",
                "dataConsent",
                "mediaConsent",
                "sptConsent",
                "idfa",
                "isCMP",
                "locationStatus",
                "managerMode",
                "preferredLanguage",
                "sdkVersion",
                "systemVersion",
                "locationAuthorized"
        );
        String tempNewValue;
        String tempPriorValue;

        for (String param : highPriorityParamsList) {
            try {
                if (newParamsValues.has(param) && previousParams.has(param)) {
                    tempNewValue = newParamsValues.getString(param);
                    tempPriorValue = previousParams.getString(param);
                    // A value is unchanged if it is all digits and equal as a number, or if the
                    // strings are equal. For example, new "12" against prior "12.0" parses to
                    // equal floats and is unchanged, while new "1.0" against "1" is not all digits
                    // and the strings differ, so it counts as changed.
                    int differentVal = TextUtils.isDigitsOnly(tempNewValue)
                            && isSameNumber(tempNewValue, tempPriorValue)
                            ? 0 : 1;
                    if (differentVal == 1 && !tempNewValue.equals(tempPriorValue)) {
                        LogManager.logInternal("DeviceDataManager", "***** PostDeviceData high Priority Parameter Changed : ", LogManager.Level.DEBUG);
                        LogManager.logInternal("DeviceDataManager", " - element : " + param + " (new: " + tempNewValue + " / prev: " + tempPriorValue + ")", LogManager.Level.DEBUG);
                        return true;
                    }
                }
            } catch (JSONException e) {
                // A read failure only skips this parameter; the loop goes on with the rest.
                LogManager.logDebug("DeviceDataManager", "Problem encountered when preparing highPriorityParameterChanged");
            }
        }
        LogManager.logInternal("DeviceDataManager", " - no priority element changed", LogManager.Level.DEBUG);
        return false;
    }

    private static boolean isSameNumber(String a, String b) {
        try {
            // Compared as floats; if either string does not parse, the values are treated as
            // different numbers.
            return Float.parseFloat(a) == Float.parseFloat(b);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public SPTDeviceState getDeviceState() {
        return mDeviceState;
    }
    
    public static boolean isActive(Context context) {
        // A missing key counts as active; only a stored 0 marks the SDK inactive.
        return !SharedPrefHelper.hasKey("SPT_IS_ACTIVE", context) || SharedPrefHelper.getInt("SPT_IS_ACTIVE", context) != 0;
    }

    public static void setActive(boolean active, Context context) {
        SharedPrefHelper.storeInt("SPT_IS_ACTIVE", (active) ? 1 : 0, context);
    }

    /**
     * Fetch the AdvertisingId used as IDFA
     */
    public void fetchAdvertisingId(boolean cancelCurrentPendingFetch, final CompletionListener listener) {
        // Without cancelling, a pending fetch makes this call return at once, and its listener is
        // never notified. With cancelling, the old task is cancelled and replaced by a new one.
        if (mFetchTask != null && cancelCurrentPendingFetch) {
            mFetchTask.cancel(true);
        } else if (mFetchTask != null) {
            return;
        }

        mFetchTask = new GaidFetchTask(mContext, new GaidFetchTask.GaidResultListener() {
            @Override
            public void onGaidFetched(String result, boolean adTrackingEnabled) {
                mDeviceState.setIsAdTrackingEnabled(adTrackingEnabled);
                mDeviceState.save(mContext);
                // A null id from the task is replaced by a constant string, so a completed fetch
                // always leaves a non-null id.
                mAdvertisingId = (result == null) ? "00000000-0000-0000-0000-000000000000" : result;
                listener.onComplete();
                // The task reference is cleared only after the listener returns, so a
                // non-cancelling fetch started from inside onComplete returns early.
                mFetchTask = null;
            }
        });
        mFetchTask.execute();
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public void setLastPostDeviceAttemptTime(long lastAttemptTime) {
        mDeviceState.setLastPostDeviceAttemptTime(lastAttemptTime);
        mDeviceState.save(mContext);
    }

    /**
     * Builds the payload from live system, consent and permission values plus the counts passed
     * in. Its keys include every high-priority parameter, so once saveSentParams stores it, later
     * change checks can compare against it.
     */
    public JSONObject buildDeviceDataJson(ConsentsManager consentsManager, int locationsCount, int visitsCount, Long cmpLastAskedDate, int launchesSinceCmpRequest) {
        JSONObject jsonObject = new JSONObject();
        try {
            SystemState systemState = SystemState.getInstance(mContext);

            jsonObject.put("os", "Android");
            jsonObject.put("sptConsent", ConsentsManager.readPurposeOneAllowed(mContext));
            jsonObject.put("idfa", mAdvertisingId);
            jsonObject.put("adTracking", mDeviceState.getIsAdTrackingEnabled());
            jsonObject.put("locationAuthorized", LocationPermissionHelper.hasAnyLocationAccess(mContext));
            jsonObject.put("locationStatus", LocationPermissionHelper.getLocationStatus(mContext));
            jsonObject.put("deviceModel", systemState.getDeviceModel());
            jsonObject.put("systemVersion", systemState.getOsVersion());
            jsonObject.put("sdkVersion", "2.5.0");
            jsonObject.put("appVersion", systemState.getAppVersion());
            jsonObject.put("preferredLanguage", Locale.getDefault().toString());
            jsonObject.put("batteryLevel", SystemState.getBatteryLevel(mContext));
            jsonObject.put("nbLocations", locationsCount);
            jsonObject.put("nbVisits", visitsCount);
            jsonObject.put("managerMode", SdkConfigState.getLocationRequestMode(mContext));
            jsonObject.put("mediaConsent", ConsentsManager.hasTcfV2Consent(mContext));
            jsonObject.put("dataConsent", ConsentsManager.hasCmpConsent(mContext));
            jsonObject.put("isCMP", SdkConfigState.isCmpActive(mContext));
            jsonObject.put("cmpMode", SdkConfigState.getCmpMode(mContext));

            // The consent date is added only when a date is given; otherwise the key is left out.
            if (cmpLastAskedDate != null)
                jsonObject.put("sptConsentUpdateDate", TimeCheckHelper.timestamp.format(cmpLastAskedDate));

            jsonObject.put("iabConsentString", consentsManager.getStorage().getIabConsentString(mContext));
            jsonObject.put("tracking", mDeviceState.getIsAdTrackingEnabled());

            jsonObject.put("nbLaunchesSinceBeginning", systemState.getLaunchCount());
            jsonObject.put("nbLaunchesSinceLastConsentRequest", launchesSinceCmpRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void saveSentParams(@Nullable JSONObject jsonBody) {
        if (jsonBody == null) return;

        LogManager.logInternal("DeviceDataManager", "***** Save Sent Params : ", LogManager.Level.DEBUG);
        try {
            // Merges into the previously sent values: keys in the body overwrite old ones, and
            // keys not in the body keep their last sent value.
            JSONObject paramsSent = mDeviceState.getSentParamsValues();
            Iterator<String> keys = jsonBody.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                paramsSent.put(key, jsonBody.get(key));
            }
            mDeviceState.setSentParamsValues(paramsSent);
            mDeviceState.save(mContext);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback notified once the advertising id fetch has completed
     */
    public interface CompletionListener {
        void onComplete();
    }
}
