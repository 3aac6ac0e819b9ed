/*
 * Builds one analytics event and captures device, app, consent and event fields into a JSON
 * payload when it is constructed; getJSON returns that payload unchanged. equals and hashCode
 * compare the event fields plus the creation time rounded to a DELTA slot, so identical events
 * created close together count as one entry in a hash set. toString gives a short form for
 * logging.
 */
package com.k.basemanager.Analytics;

import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.k.geo.GeoHasher;
import com.k.basemanager.Config;
import com.k.basemanager.Privacy.TrackingParameters;
import com.k.basemanager.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an immutable analytics event
 */
public class KEvent {

    /**
     * Width in milliseconds of the timestamp slot used for equality; for example 4400 ms rounds to
     * 3000 (4400/3000 = 1.47 → 1) while 4600 ms rounds to 6000.
     */
    private static final Integer DELTA = 3000;

    /**
     * Set once in the constructor and used both for the "ts" payload field and for the rounded
     * timestamp in equals and hashCode.
     */
    private Date mTimestamp;

    private String mEventCategory;
    private Optional mEventLabel;
    private Optional mEventValue;
    private Optional mBeaconData;
    private Optional mLocation;
    private String mAppToken;

    /**
     * Filled entirely in the constructor, so later changes to config or consent do not alter an
     * event that already exists.
     */
    private JSONObject mDataToSend;

    public KEvent(Config config, TrackingParameters trackingParameters, String eventCategory, Optional eventLabel, Optional eventValue, Optional beaconData, Optional location) {
        mTimestamp = new Date();
        mAppToken = config.getAppToken();
        mEventCategory = eventCategory;
        mEventLabel = eventLabel;
        mEventValue = eventValue;
        mBeaconData = beaconData;
        mLocation = location;

        mDataToSend = new JSONObject();
        try {
            mDataToSend.put("tz", TimeZone.getDefault().getID());
            mDataToSend.put("lang", Utils.getLang());
            mDataToSend.put("md", Build.MODEL);
            mDataToSend.put("os", "android");
            mDataToSend.put("ov", Build.VERSION.RELEASE);
            mDataToSend.put("wifi", config.getWifiState() ? "enabled" : "disabled");
            mDataToSend.put("ts", Utils.dateToTimestamp(mTimestamp));
            mDataToSend.put("sdkv", config.getVersion());
            mDataToSend.put("bn", config.getPackageName());
            mDataToSend.put("an", config.getAppName());
            mDataToSend.put("av", config.getAppVersion());
            mDataToSend.put("at", mAppToken);
            mDataToSend.put("sw", Integer.toString(config.getScreenSize().x));
            mDataToSend.put("sh", Integer.toString(config.getScreenSize().y));
            mDataToSend.put("ec", mEventCategory);
            mDataToSend.put("el", mEventLabel.orNull());
            mDataToSend.put("ev", mEventValue.orNull());
            // Guava's Optional.get throws when absent, so construction needs a client ID to be
            // present.
            mDataToSend.put("cid", trackingParameters.getClientID().get());

            if (mLocation.isPresent()) {
                // location id: hash of the coordinates with a precision of 10
                mDataToSend.put("lid", GeoHasher.encode(((Location)mLocation.get()).getLatitude(), ((Location)mLocation.get()).getLongitude(), 10).hash());
            }

            // Only the minor, major and uuid keys of the beacon map are copied into a nested
            // "beacon" object; any other keys are dropped.
            if (mBeaconData.isPresent()) {
                JSONObject beacon = new JSONObject();
                beacon.put("minor", ((HashMap) mBeaconData.get()).get("minor"));
                beacon.put("major", ((HashMap) mBeaconData.get()).get("major"));
                beacon.put("uuid", ((HashMap) mBeaconData.get()).get("uuid"));
                mDataToSend.put("beacon", beacon);
            }
            // if available, add IAB consent string
            if (trackingParameters.getPrivacyManager().getIABConsentString().isPresent()) {
                // The consent flags below are always written, unlike the IAB string, which appears
                // only when present.
                mDataToSend.put("iab_consent_string", trackingParameters.getPrivacyManager().getIABConsentString().get());
            }

            // add information about the current privacy
            mDataToSend.put("geodata_consent", trackingParameters.getPrivacyManager().hasConsentGeoData());
            mDataToSend.put("geomedia_consent", trackingParameters.getPrivacyManager().hasConsentGeoMedia());
        } catch (JSONException e) {
            // Wraps the checked JSONException as unchecked so callers of the constructor need not
            // handle it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Divides the epoch milliseconds by DELTA, rounds to the nearest whole slot and multiplies
     * back, giving a multiple of 3000.
     */
    private Long getRoundedTimeStamp() {
        double mspSeconds = mTimestamp.getTime();
        return Math.round(mspSeconds / DELTA) * DELTA;
    }

    /**
     * Provide equality by comparing with rounded timestamps
     * @param object The object that we want to compare
     * @return true if the event data match and the timestamps round to the same DELTA slot
     */
    @Override
    public boolean equals(Object object) {
        // if not same class return False
        if (object.getClass() != getClass()) return false;
        // cast to KEvent
        KEvent otherEvent = (KEvent) object;

        // Guava Optional equality compares the contained values, so two absent labels match; the
        // app token and the payload are not compared.
        return  otherEvent.mEventCategory.equals(mEventCategory) &&
                otherEvent.mEventLabel.equals(mEventLabel) &&
                otherEvent.mEventValue.equals(mEventValue) &&
                otherEvent.mBeaconData.equals(mBeaconData) &&
                otherEvent.mLocation.equals(mLocation) &&
                otherEvent.mEventCategory.equals(mEventCategory) &&
                otherEvent.getRoundedTimeStamp().compareTo( getRoundedTimeStamp()) == 0;
    }

    public JSONObject getJSON() { return mDataToSend; }

    @Override
    public int hashCode() {
        // Uses the same fields and the same rounded timestamp as equals, so events that are equal
        // also hash equally.
        return Objects.hashCode(mEventCategory, mEventLabel, mEventValue, mBeaconData, mLocation, getRoundedTimeStamp());
    }

    @Override
    public String toString() {
        ArrayList elements = new ArrayList();
        // event category, label & value are always listed
        elements.addAll(Arrays.asList(mEventCategory, (String) mEventLabel.orNull(), (String) mEventValue.orNull()));
        if (mBeaconData.isPresent()) elements.add(((HashMap) mBeaconData.get()).toString());
        if (mLocation.isPresent()) elements.add(((Location) mLocation.get()).toString());
        try {
            // The wifi state is read back from the payload, where the constructor always sets it,
            // so the ignored exception only covers a missing key.
            elements.add(mDataToSend.getString("wifi"));
        } catch (JSONException ignore) { }
        return "{" + TextUtils.join(",", elements) + "}\n";
    }
}
