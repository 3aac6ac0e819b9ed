/*
 * Holds the persisted device state: the SDK-enabled flag, the ad tracking flag, the parameters
 * last sent and two timestamps. The whole object is written to and read from shared preferences
 * under one key through SharedPrefHelper. A new instance starts enabled, with tracking off, both
 * times at 0 and an empty set of sent values.
 */
package com.lorveria.device;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lorveria.helper.SharedPrefHelper;

import org.json.JSONObject;

/**
 * Helper class to encapsulate the information persisted on the device.
 */
public class SPTDeviceState {
    private boolean mIsAdTrackingEnabled;
    private boolean mIsSdkEnabled;
    private JSONObject mSentParamsValues;
    private long mLastPostDeviceDate;
    private long mLastPostDeviceAttemptTime;
    @SerializedName("preferencesKey")
    private static final String PREF_KEY = "SPTDeviceState";

    public SPTDeviceState() {
        this.mIsSdkEnabled = true;
        this.mIsAdTrackingEnabled = false;
        this.mLastPostDeviceDate = 0;
        this.mLastPostDeviceAttemptTime = 0;
        this.mSentParamsValues = new JSONObject();
    }

    /**
     * Returns whatever SharedPrefHelper gives back for the key; DeviceDataManager treats a null
     * result as meaning no state has been stored yet.
     */
    static SPTDeviceState retrieved(Context context) {
        SPTDeviceState sptDeviceState = SharedPrefHelper.getObject(PREF_KEY, SPTDeviceState.class, context);
        return sptDeviceState;
    }

    public long date() {
        return System.currentTimeMillis();
    }

    /**
     * Persists every field at once. Setters change only memory, so callers must call save
     * afterwards.
     */
    public void save(Context context) {
        SharedPrefHelper.storeObject(PREF_KEY, this, context);
    }

    boolean isSdkEnabled() {
        return mIsSdkEnabled;
    }

    void setIsSdkEnabled(boolean enabled) {
        mIsSdkEnabled = enabled;
    }

    boolean getIsAdTrackingEnabled() {
        return mIsAdTrackingEnabled;
    }

    void setIsAdTrackingEnabled(boolean enabled) {
        mIsAdTrackingEnabled = enabled;
    }

    JSONObject getSentParamsValues() {
        // Returns the held object itself, so callers that change it change this state. When the
        // field is null, a fresh empty object is returned and is not stored.
        return (mSentParamsValues != null)? mSentParamsValues : new JSONObject();
    }

    void setSentParamsValues(JSONObject sentParamsValues) {
        mSentParamsValues = sentParamsValues;
    }

    long getLastPostDeviceDate() {
        return mLastPostDeviceDate;
    }

    void setLastGetDeviceDate(long lastDate) {
        mLastPostDeviceDate = lastDate;
    }

    long getLastPostDeviceAttemptTime() {
        return mLastPostDeviceAttemptTime;
    }

    void setLastPostDeviceAttemptTime(long lastPostDeviceAttemptTime) {
        mLastPostDeviceAttemptTime = lastPostDeviceAttemptTime;
    }
}
