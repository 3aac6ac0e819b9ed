/*
 * Broadcast receiver for location updates delivered through the PendingIntent from
 * LocationManagerBase. It takes a Location from either a fused LocationResult or the platform
 * KEY_LOCATION_CHANGED extra. It then drops empty, zero-time and too-close fixes, records the
 * accepted time in shared preferences, and passes the fix to the callback supplied by
 * ProximityKitController.
 */
package com.lorveria.locServices;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.LocationResult;
import com.lorveria.ProximityKitController;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.metadata.ErrorManager;
import com.lorveria.metadata.SptError;

import java.util.Date;

public class LocationReceiver extends BroadcastReceiver {

    protected LocationCallback2 locationCallback;

    private boolean isWithinThrottleWindow(Context context, long time) {
        long delta = time - SharedPrefHelper.getLong("last_loc_received_time", context);
        return delta < 5000;
    }

    private void saveLastLocationTime(Context context, long time) {
        SharedPrefHelper.storeLong("last_loc_received_time", time, context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        UiModeManager modeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Nothing is processed on a television, or when the UI mode service is unavailable.
        if(modeManager == null || modeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return;
        }

        this.locationCallback = ProximityKitController.getProximityManager(context);
        if(locationCallback == null) {
            return;
        }

        Location l = null;
        // An extraction error is logged and leaves l null, which the check below then drops.
        try {
            if (LocationResult.hasResult(intent)) {
                LocationResult locationResult = LocationResult.extractResult(intent);
                l = locationResult.getLastLocation();
            }  else if(intent != null && intent.getExtras() != null) {
                if(intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
                    l = (Location)intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
                }
            }
        } catch (Exception e) {
            LogManager.logError("SptReceiver", "Issue while trying to handle received Location: " + e);
        }

        final Location location = l;

        // new Date(0).getTime() is 0, so fixes without a time are dropped. Example: a stored time
        // of 100000 and a new one of 103000 give 3000 < 5000, so the fix is dropped. A fix older
        // than the stored one has a negative delta and is dropped too.
        if(location == null || location.getTime() == new Date(0).getTime() || isWithinThrottleWindow(context, location.getTime())) {
            LogManager.logInternal("SptReceiver", "Received a new location but dropped it because it" + (location == null ? " was null." : " had non desired time."), LogManager.Level.WARNING);
            return;
        }

        LogManager.logInternal("SptReceiver","  ", LogManager.Level.DEBUG);
        LogManager.logInternal("SptReceiver","************ RECEIVED A NEW LOCATION ****************", LogManager.Level.DEBUG);
        LogManager.logInternal("SptReceiver","  ", LogManager.Level.DEBUG);

        // Stored before the callback runs, so a failing callback still moves the throttle window
        // forward.
        saveLastLocationTime(context, location.getTime());

        Runnable runnable = new Runnable() {
            public void run() {
                locationCallback.locationReceivedCallback(location);
            }
        };

        // The runnable runs on this thread rather than being posted, so its exceptions land in
        // this catch and are logged and stored through ErrorManager.
        try {
            runnable.run();
        } catch (Exception exception) {
            LogManager.logError("Android GeoDataManager", "Error while processing location" + exception.toString());
            SptError error = new SptError("Android GeoDataManager", "Error while processing location", exception.toString(), null);
            new ErrorManager(context).storeError(error);
        }
    }
}
