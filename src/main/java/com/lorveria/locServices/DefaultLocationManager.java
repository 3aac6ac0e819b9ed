/*
 * Location source built on the platform LocationManager, which LocationManagerBase falls back to
 * when the fused managers are not chosen. A one-shot request registers a listener on the GPS and
 * network providers and keeps the best fix in lastLocation. After ten seconds it unregisters and
 * hands that fix to every queued GeoDataCallback. Periodic updates go through a PendingIntent to
 * LocationReceiver, and onUpdatesFinished settles queued start and stop work at once with success.
 */
package com.lorveria.locServices;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lorveria.geodata.model.LocationSample;
import com.lorveria.helper.LogManager;
import com.lorveria.metadata.ConfigManager;

class DefaultLocationManager extends LocationManagerBase {

    private LocationManager locationManager;
    private LocationListener listener;

    DefaultLocationManager(Context context) {
        // A failure here is only logged, which can leave locationManager or listener null; later
        // calls then fail inside their own try blocks.
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            createListener(context);
        } catch (Exception e) {
            LogManager.logError("SPTLocationManagerDefault", "Issue while creating SPTLocationManagerDefault: " + e);
        }
    }

    private void createListener(final Context context) {
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                // Each fix is wrapped and compared with lastLocation through isBetterLocation;
                // only a better fix replaces it and is forwarded to locationCallback.
                LocationSample locationSample = new LocationSample(context, location);
                if(isBetterLocation(locationSample, lastLocation)) {
                    lastLocation = locationSample;
                    if(locationCallback != null) {
                        locationCallback.locationReceivedCallback(location);
                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }

            @Override
            public void onProviderEnabled(String provider) { }

            @Override
            public void onProviderDisabled(String provider) { }
        };
    }

    @Override
    public void startProviderUpdates(final Context context) {
        try {
            // hasCoarsePermission enables both GPS and network, and hasLocationPermission alone
            // enables only network. With neither, the method returns before isRequesting is set or
            // the timeout is posted, so queued callbacks keep waiting.
            if(hasCoarsePermission(context)) {
                if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            } else if(hasLocationPermission(context)){
                if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener);
            } else {
                return;
            }
        } catch (Exception e) {
            LogManager.logError("SPTLocationManagerDefault", "Issue while requesting active location: " + e);
        }

        // Reached even when registering threw, so the timeout below still clears isRequesting and
        // lets a later addGeoDataCallback start a new request.
        isRequesting = true;
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    if(LocationManagerBase.hasCoarsePermission(context) || LocationManagerBase.hasLocationPermission(context)) {
                        locationManager.removeUpdates(listener);
                    }

                    isRequesting = false;
                    // Without a fix, the pending callbacks are kept for the next request instead
                    // of being called with null.
                    if(lastLocation != null) {
                        for(GeoDataCallback callback : pendingGeoDataCallbacks) {
                            callback.onGeoDataReceived(lastLocation);
                        }
                        pendingGeoDataCallbacks.clear();
                    }
                } catch (Exception e) {
                    LogManager.logError("SPTLocationManagerDefault", "Issue while checking for location permission: " + e);
                }
            }
        }, 10000);
    }

    @Override
    public void scheduleProviderUpdates(Context context) {
        try {
            // The configured interval is in minutes; 15 becomes 15 * 60 * 1000 = 900000 ms between
            // network updates.
            long minTime = ConfigManager.getIntParam("LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL").intValue();
            if(hasCoarsePermission(context) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime * 60 * 1000, 0, createPendingIntent(context));
        } catch (Exception e) {
            LogManager.logError("SPTLocationManagerDefault", "Issue while scheduling location updates: " + e);
        }
    }

    @Override
    public void stopProviderUpdates(Context context) {
        try {
            // Removes both the one-shot listener and the scheduled PendingIntent, but only while
            // hasCoarsePermission holds and locationManager exists.
            if(hasCoarsePermission(context) && locationManager != null) {
                locationManager.removeUpdates(listener);
                locationManager.removeUpdates(createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.logError("SPTLocationManagerDefault", "Issue while unregistering Listeners: " + e);
        }
    }

    @Override
    public void onUpdatesFinished() {
        // Runs every queued result callback synchronously with success, so startUpdates and
        // stopUpdates take effect at once.
        notifyResultCallbacks(true);
    }
}
