package com.garvofen.flashcode.service;

import android.location.Location;

import com.garvofen.flashcode.FlashCodeApp;
import com.ralvenia.sdk.premium.geoloc.AbstractLocationService;

/**
 * Keeps the device location up to date for the web-service calls while the app is in use, and
 * stops itself once the app has stayed in background.
 */
public class LocationService extends AbstractLocationService {

    @Override
    protected int getFrequency_UpdateLocation() {
        return ONE_MINUTE;
    }

    @Override
    protected int getTime_StopService() {
        return 5 * ONE_MINUTE;
    }

    @Override
    protected void locationUpdated(Location location) {
        FlashCodeApp.getInstance().setCurrentLocation(location);
    }
}
