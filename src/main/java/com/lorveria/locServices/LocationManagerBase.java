/*
 * Base of the location sources, kept as one process-wide instance whose subclass is picked from
 * Google Play services availability and version. It holds the state the subclasses share: the last
 * accepted fix, GeoDataCallbacks waiting on a one-shot request, ResultCallback2s queued by
 * startUpdates and stopUpdates, and the requesting and updating flags. Subclasses call
 * notifyResultCallbacks from onUpdatesFinished, which runs the queued work. isBetterLocation is
 * the shared rule for replacing the last fix.
 */
package com.lorveria.locServices;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.helper.LogManager;
import com.lorveria.iab.ConsentStorage2;
import com.lorveria.permissions.LocationPermissionHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationManagerBase {

    protected LocationCallback2 locationCallback;

    public interface ResultCallback2 {
        void onResult(boolean success);
    }

    public interface GeoDataCallback {
        void onGeoDataReceived(LocationSample location);
    }

    private static LocationManagerBase instance;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so that
     * thread must have one.
     */
    final Handler handler = new Handler();
    ConsentStorage2 consentListener;
    boolean isRequesting = false;
    List<GeoDataCallback> pendingGeoDataCallbacks;
    LocationSample lastLocation;
    private ArrayList<ResultCallback2> pendingResultCallbacks;
    private boolean isUpdating;

    static boolean hasLocationPermission(Context context) {
        return LocationPermissionHelper.hasCoarseLocation(context);
    }

    static boolean hasCoarsePermission(Context context) {
        return LocationPermissionHelper.hasFineLocation(context);
    }

    public LocationManagerBase() {
        lastLocation = null;
        pendingGeoDataCallbacks = new ArrayList<>();
        pendingResultCallbacks = new ArrayList<>();
    }

    private static LocationManagerBase createInstance(Context context) {
        LocationManagerBase instance;
        try {
            // Throws if the Play services package is absent, and the catch then picks the default
            // manager. When services report SUCCESS, a version code of 3200000 or more picks the
            // fused client manager and 1160000 up to that picks the fused manager.
            int code = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
            if (isPlayServicesAvailable(context) && code >= 3200000) {
                LogManager.logInternal("abstract SPTLocationManager", "SPTLocationManagerFusedClient", LogManager.Level.DEBUG);
                instance = new FusedLocationClientManager(context);
            } else if (isPlayServicesAvailable(context) && code >= 1160000) {
                LogManager.logInternal("abstract SPTLocationManager", "SPTLocationManagerFused", LogManager.Level.DEBUG);
                instance = new FusedLocationManager(context);
            } else {
                LogManager.logInternal("abstract SPTLocationManager", "SPTLocationManagerDefault", LogManager.Level.DEBUG);
                instance = new DefaultLocationManager(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.logInternal("abstract SPTLocationManager", "SPTLocationManagerDefault", LogManager.Level.DEBUG);
            instance = new DefaultLocationManager(context);
        }
        return instance;
    }

    private static boolean isPlayServicesAvailable(Context context) {
        int isPlayStoreAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if(isPlayStoreAvailable != ConnectionResult.SUCCESS)
            return false;
        return true;
    }

    public void startUpdates(final Context context) {
        isUpdating = true;
        // Queued, not run: nothing happens until onUpdatesFinished calls notifyResultCallbacks. On
        // failure isUpdating drops back so canLaunchLocationUpdate allows a retry.
        addResultCallback(new ResultCallback2() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    scheduleProviderUpdates(context);
                }
                if (!success) {
                    isUpdating = false;
                }
            }
        });

        onUpdatesFinished();
    }

    public abstract void onUpdatesFinished();

    public void stopUpdates(final Context context) {
        // isUpdating is cleared at once, before the queued stop runs.
        isUpdating = false;
        addResultCallback(new ResultCallback2() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    stopProviderUpdates(context);
                }
            }
        });

        onUpdatesFinished();
    }

    public abstract void startProviderUpdates(Context context);

    public abstract void scheduleProviderUpdates(Context context);

    public abstract void stopProviderUpdates(Context context);

    /**
     * Creates the instance only on the first call, but overwrites consentListener and
     * locationCallback on every call, so the latest caller's callback receives fixes.
     */
    public static synchronized LocationManagerBase getInstance(Context context, ConsentStorage2 consentStorage, LocationCallback2 locationCallback) {
        if(instance == null) {
            instance = LocationManagerBase.createInstance(context);
        }
        instance.consentListener = consentStorage;
        instance.locationCallback = locationCallback;
        return instance;
    }

    public boolean canLaunchLocationUpdate() {
        if(isUpdating) {
            LogManager.logInternal("SPTLocationManager", " - ALREADY isUpdatingLocation -> RETURN ", LogManager.Level.DEBUG);
            return false;
        }
        LogManager.logInternal("SPTLocationManager", " => canLaunchLocationUpdate : true", LogManager.Level.DEBUG);
        return true;
    }

    /**
     * Every caller is queued, but a request starts only when none is in flight, so callers
     * arriving during a request share its result.
     */
    public synchronized void addGeoDataCallback(GeoDataCallback callback, Context context) {
        pendingGeoDataCallbacks.add(callback);
        if(!isRequesting) {
            startProviderUpdates(context);
        }
    }

    private synchronized void addResultCallback(ResultCallback2 resultCallback) {
        pendingResultCallbacks.add(resultCallback);
    }

    synchronized void notifyResultCallbacks(boolean success) {
        // Null entries are skipped, and the list is cleared after the loop, so each queued
        // callback runs once.
        for(ResultCallback2 callback : pendingResultCallbacks) {
            if(callback == null) {
                continue;
            }
            callback.onResult(success);
        }
        pendingResultCallbacks.clear();
    }

    PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, LocationReceiver.class);
        // Uses the same request code 84 and target on every call; FLAG_CANCEL_CURRENT cancels any
        // existing matching PendingIntent before the new one is made.
        return PendingIntent.getBroadcast(context,
                84,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    boolean isBetterLocation(LocationSample locationSample, LocationSample locationSample1) {
        boolean isBetter = true;
        if(locationSample1 == null) {
            return isBetter;
        }

        // A time gap beyond 2000 in either direction decides on its own.
        long timeDelta = locationSample.getTime() - locationSample1.getTime();
        boolean isSignificantlyNewer = timeDelta > 2000;
        boolean isSignificantlyOlder = timeDelta < -2000;
        boolean isTimeDeltaPositive = timeDelta > 0;
        if(isSignificantlyNewer) {
            return isBetter;
        }

        if(isSignificantlyOlder) {
            return !isBetter;
        }

        // Accuracy values are compared after truncation to int, so a difference of -0.5 counts as
        // 0. The new fix wins when its value is lower, when it is newer with an equal value, or
        // when it is newer, from the same provider and higher by at most 200. Example: old 10, new
        // 50 with timeDelta 1000 from the same provider gives 40 and wins; from another provider
        // it loses.
        int accuracyDelta = (int) (locationSample.getAccuracy() - locationSample1.getAccuracy());
        boolean isAccuracyIncreased = accuracyDelta > 0;
        boolean isAccuracyDecreased  = accuracyDelta < 0;
        boolean isLocationLessAccurate = accuracyDelta > 200;
        boolean isFromSameProvider = equalsNullable(locationSample.getProvider(), locationSample1.getProvider());

        if(!isAccuracyDecreased && (!isTimeDeltaPositive || isAccuracyIncreased) && (!isTimeDeltaPositive || isLocationLessAccurate || !isFromSameProvider)) {
            isBetter = false;
        }
        return isBetter;
    }

    /**
     * Two null providers count as equal.
     */
    private boolean equalsNullable(String lhs, String rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }
}
