/*
 * Obtains device locations through the GoogleApiClient fused location API. The constructor builds
 * the client, the listener for active requests and the periodic request. The client is only
 * connected later, when onUpdatesFinished finds it disconnected; onConnected or onConnectionFailed
 * then reports true or false to the result callbacks. startProviderUpdates needs a connected
 * client: it registers locationListener, which keeps accepted samples in lastLocation, and after
 * 10 seconds unregisters it and passes lastLocation to every pending GeoDataCallback.
 * scheduleProviderUpdates and stopProviderUpdates add and remove periodic updates delivered to the
 * PendingIntent from createPendingIntent.
 */
package com.lorveria.locServices;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.helper.LogManager;
import com.lorveria.metadata.ConfigManager;

/**
 * This class manages device location if Google Play is available.
 *
 */
class FusedLocationManager extends LocationManagerBase
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SPTLocationManagerFused";

    /**
     * Google API client, to get Locations from Google Play
     */
    private GoogleApiClient apiClient;

    /**
     * Location request object to set requested Location frequency and priority
     */
    private LocationRequest locationRequest = new LocationRequest();

    /**
     * Location request object used for active location requests
     */
    private LocationRequest tempLocationRequest = new LocationRequest();

    /**
     * Listener receiving active location updates
     */
    private LocationListener locationListener;

    /**
     * Constructor
     *
     * @param context application context
     */
    FusedLocationManager(Context context) {
        // Any failure here is only logged, so fields set before it stay and the later ones keep
        // their initial values.
        try {
        	
        	createInstance(context);

            // startProviderUpdates needs locationListener to exist.
            buildLocationListener(context);
            configureLocationRequest();
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while creating " + TAG + ": " + e);
        }
    }

    /**
     * The interval is read once here, when the object is built, so later config changes do not
     * reach this request. The default of 3 minutes gives 180000 ms, with 60000 ms as the fastest
     * rate.
     */
    private void configureLocationRequest() {
        locationRequest = new LocationRequest();
        // Update Interval
        locationRequest.setInterval(ConfigManager.getIntParam("LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL") * 60 * 1000);
        // Fastest Update Interval
        locationRequest.setFastestInterval(60 * 1000);
        // Priority
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    /**
     * Only builds the client; connecting is left to onUpdatesFinished.
     */
    private synchronized void createInstance(Context context) {
        try {
            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while creating buildGoogleApiClient: " + e);
        }
    }

    private void buildLocationListener(Context context) {

        try {
            locationListener = new LocationListener() {
                // Every update passes through isBetterLocation, so lastLocation only changes, and
                // locationCallback only fires, when the new sample wins against the stored one.
                @Override public void onLocationChanged(Location location) {
                    try {
                        LocationSample receivedSample = new LocationSample(context, location);
                        if (isBetterLocation(receivedSample, lastLocation)) {
                            lastLocation = receivedSample;
                            if (locationCallback != null) {
                                locationCallback.locationReceivedCallback(location);
                            }
                        }
                    } catch (Exception e) {
                        LogManager.logError(TAG, "Issue while comparing locations: " + e);
                    }
                }
            };
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while building location listener: " + e);
        }
    }

    // MARK: Location providers logic

    @Override public void scheduleProviderUpdates(Context context) {
        try {
	
            // Without the permission nothing is registered and nothing is logged; any exception
            // raised by the request is caught and logged.
            if (hasCoarsePermission(context)) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while starting Listening for Locations: " + e);
        }
    }

    @Override public void stopProviderUpdates(Context context) {
        try {
            // Removal is only tried on a connected client; otherwise the call does nothing.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, createPendingIntent(context));
            }
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while unregistering listeners: " + e);
        }
    }

    // MARK: GoogleApiClient.ConnectionCallbacks

    @Override public void onConnected(Bundle bundle) {
        try {
            notifyResultCallbacks(true);
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while sending connection result: " + e);
        }
    }

    // MARK: GoogleApiClient.OnConnectionFailedListener

    @Override public void onConnectionFailed(ConnectionResult connectionResult) {
        try {
            notifyResultCallbacks(false);
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while sending connection result on connection failed: " + e);
        }
    }

    @Override public void onConnectionSuspended(int i) {
        try {
            if (apiClient != null) {
                // The client tries to connect again, and the outcome comes back through
                // onConnected or onConnectionFailed.
                apiClient.reconnect();
            }
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while attempting to reconnect: " + e);
        }
    }

    // MARK: Position Updater

    @Override public void onUpdatesFinished() {
        try {
            // A disconnected client is connected, and the result callbacks are told later through
            // onConnected or onConnectionFailed; a connected one reports success at once.
            if (!apiClient.isConnected()) {
                apiClient.connect();
            } else {
                notifyResultCallbacks(true);
            }
        } catch(Exception e) {
            LogManager.logError(TAG, "Issue while requesting for connection: " + e);
        }
    }

    /**
     * Start listening for active location updates
     */
    @SuppressWarnings("MissingPermission")
    @Override public void startProviderUpdates(final Context context) {
        try {

			// hasCoarsePermission selects high accuracy and hasLocationPermission balanced power.
			// With neither, the method returns before isRequesting is set. When the client is not
			// connected, nothing is requested and no timer is posted. In both cases pending
			// callbacks wait for a later call.
			if (hasCoarsePermission(context)) {
				tempLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			} else if (hasLocationPermission(context)) {
				tempLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			} else {
				return;
			}
									
            // Connected?
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, tempLocationRequest, locationListener);
                isRequesting = true;

                // Stop update requests after 10 seconds
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        try {
							// Permissions are checked again because they can change during the 10
							// seconds; isRequesting is cleared either way.
							if (hasCoarsePermission(context) || hasLocationPermission(context)) {
                                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
                            }
                            isRequesting = false;

                            // Callbacks are flushed only when a location is known; otherwise they
                            // remain queued.
                            if (lastLocation != null) {
                                for (GeoDataCallback callback : pendingGeoDataCallbacks) {
                                    callback.onGeoDataReceived(lastLocation);
                                }

                                pendingGeoDataCallbacks.clear();
                            }
                        } catch (Exception e) {
                            LogManager.logError(TAG, "Issue while checking for permissions: " + e);
                        }
                    }
                }, 10 * 1000);
            }
        } catch (Exception e) {
            LogManager.logError(TAG, "Issue while requesting active location: " + e);
        }
    }
}
