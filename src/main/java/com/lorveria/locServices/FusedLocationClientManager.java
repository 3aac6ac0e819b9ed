/*
 * Requests device locations through the FusedLocationProviderClient in two modes. The first is a
 * one-shot active request: its callback unregisters itself on the first result, keeps the sample
 * if isBetterLocation accepts it, and then hands lastLocation to every pending GeoDataCallback.
 * The second is a periodic balanced-power request delivered to the PendingIntent from
 * createPendingIntent. There is no connection step, so onUpdatesFinished reports success at once.
 */
package com.lorveria.locServices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.helper.LogManager;
import com.lorveria.metadata.ConfigManager;

/**
 * This class manages device location if Google Play is available.
 *
 */
class FusedLocationClientManager extends LocationManagerBase {

	private static final String TAG = "SPTLocationManagerFusedClient";

	private final FusedLocationProviderClient fusedClient;

	/**
	 * Constructor
	 *
	 * @param context application context
	 */
	FusedLocationClientManager(Context context) {
		fusedClient = LocationServices.getFusedLocationProviderClient(context);
	}

	// MARK: Position Updater

	@Override public void onUpdatesFinished() {
		// The provider client needs no connect call, so the result callbacks get true straight
		// away.
		notifyResultCallbacks(true);
	}

	/**
	 * Start listening for active location updates
	 */
	@Override
	@SuppressLint("MissingPermission")
	public void startProviderUpdates(final Context context) {
		LocationRequest locationRequest = new LocationRequest();

		// When hasCoarsePermission returns true the request asks for high accuracy; otherwise it
		// uses balanced power.
		int priority = hasCoarsePermission(context) ? LocationRequest.PRIORITY_HIGH_ACCURACY : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
		locationRequest.setPriority(priority);

		isRequesting = true;
		fusedClient.requestLocationUpdates(locationRequest, new LocationCallback() {
			@Override public void onLocationResult(LocationResult locationResult) {
				// Clearing the flag and removing this callback on the first result makes the
				// request one-shot, so later results are not delivered here.
				isRequesting = false;
				fusedClient.removeLocationUpdates(this);

				if (locationResult != null && locationResult.getLastLocation() != null) {
					try {
						Location location = locationResult.getLastLocation();

						LocationSample receivedSample = new LocationSample(context, location);
						if (isBetterLocation(receivedSample, lastLocation)) {
							lastLocation = receivedSample;
							if (locationCallback != null) {
								locationCallback.locationReceivedCallback(location);
							}
						}
					} catch (Exception e) {
						LogManager.logError("SPTLocationManagerFusedClient", "Issue while requesting active location: " + e);
					}

					// Pending callbacks are only flushed and cleared when some location is known;
					// with no sample yet they stay queued for a later request.
					if (lastLocation != null) {
						for (GeoDataCallback callback : pendingGeoDataCallbacks) {
							callback.onGeoDataReceived(lastLocation);
						}

						pendingGeoDataCallbacks.clear();
					}
				}
			}
		}, null);
	}

	@Override public void scheduleProviderUpdates(Context context) {
		try {
			// The interval param is in minutes: the default 3 gives 3 * 60 * 1000 = 180000 ms,
			// while results may arrive as often as every 60000 ms.
			LocationRequest locationRequest = new LocationRequest();
			// Update Interval
			locationRequest.setInterval(ConfigManager.getIntParam("LOCATION_MANAGER_LOCATION_UPDATES_INTERVAL") * 60 * 1000);
			// Fastest Update Interval
			locationRequest.setFastestInterval(60 * 1000);
			// Priority
			locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

			fusedClient.requestLocationUpdates(locationRequest, createPendingIntent(context));

			LogManager.logDebug(TAG, "Starting to listen for locations");
		} catch (SecurityException e) {
			// A missing permission is logged rather than thrown, and no periodic updates are
			// registered.
			LogManager.logError(TAG, "Issue while start listening for locs: " + e);
		}
	}

	@Override public void stopProviderUpdates(Context context) {
		fusedClient.removeLocationUpdates(createPendingIntent(context));
	}
}
