/*
 * Reads the device advertising info and packages it with the given PrivacyManagerV2 into a
 * TrackingParameters when run as a Callable. call() asks AdvertisingIdClient for the id and the
 * limit-ad-tracking flag, then lowercases the id. On any exception it logs the message and returns
 * a fixed id string instead.
 */
package com.k.basemanager.Privacy;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.k.basemanager.Logger;

import java.util.concurrent.Callable;

public class DeviceTrackingParametersTask implements Callable<TrackingParameters> {
    private Logger mLogger;
    private Context mContext;
    private PrivacyManagerV2 mPrivacyManager;


    /**
     * The context is checked up front because call() passes it to AdvertisingIdClient; the logger
     * and privacy manager are stored unchecked.
     */
    public DeviceTrackingParametersTask(Context paramContext, Logger paramLogger, PrivacyManagerV2 paramPrivacyManager) {
        if (paramContext == null)
            throw new IllegalArgumentException("context is missing");
        mContext = paramContext;
        mLogger = paramLogger;
        mPrivacyManager = paramPrivacyManager;
    }

    public TrackingParameters call() {
        // Stays false if the lookup throws, so every failure path reports tracking as not allowed.
        boolean bool = false;
        try {
            AdvertisingIdClient.Info localInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            bool = !localInfo.isLimitAdTrackingEnabled();
            // A null id gives an absent Optional and transform leaves it absent, so the
            // lowercasing function only ever receives non-null values.
            Optional localOptional = com.google.common.base.Optional.fromNullable(localInfo.getId()).transform(new Function<String, String>() {
                
                public String apply(String value)
                {
                    return value.toLowerCase();
                }
            });
            return new TrackingParameters(bool, mPrivacyManager, localOptional);
        } catch (GooglePlayServicesRepairableException localGooglePlayServicesRepairableException) {
            mLogger.e(localGooglePlayServicesRepairableException.getMessage());
            return new TrackingParameters(bool, mPrivacyManager, Optional.of("00000000-0000-0000-0000-000000000000"));
        } catch(Exception e){
            mLogger.e(e.getMessage());
            return new TrackingParameters(bool, mPrivacyManager, Optional.of("00000000-0000-0000-0000-000000000000"));
        }
    }
}
