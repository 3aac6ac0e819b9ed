/*
 * Runs a location service that picks a source each time a status check asks for a fix: GPS if
 * enabled, else the network provider unless airplane mode is on, else the last known fix. Fixes
 * arrive in onLocationChanged, which keeps the better one in the static currentLoc, hands it to
 * locationUpdated and schedules the next status check after getFrequency_UpdateLocation().
 * Subclasses supply the timings, the status and background runnables and the handling of each fix.
 * clearService() cancels updates and pending callbacks and is called before each new cycle, so
 * checks do not pile up.
 */
package com.ralvenia.sdk.premium.geoloc;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

public abstract class MouldLocationService extends Service implements LocationListener {

	/**
	 * The no-argument Handler constructor binds each handler to the looper of the thread that
	 * builds the service.
	 */
	protected Handler mHandlerGPS = new Handler();
	protected Handler mHandlerMain = new Handler();
	protected Handler mHandlerBackGround = new Handler();

	/**
	 * Static, so every instance shares it; it is set in onCreate, and clearService and
	 * getBestLocation need that to have run first.
	 */
	protected static LocationManager locationManager;
	/**
	 * Static best fix, shared across instances; each new fix is compared against it in
	 * isBetterLocation.
	 */
	protected static Location currentLoc;
	protected static final int ONE_SECOND = 1000;
	protected static final int ONE_MINUTE = 1000 * 60;
	protected static final int ONE_HOUR = 1000 * 60 * 60;
	/**
	 * Static and protected, so subclasses that test or set it share one value across instances.
	 */
	protected static boolean backgroundCheckingLaunched = false;
	protected ActivityManager activityManager;

	/**
	 * Mandatory: define how much time service will wait between location
	 * updates and status checks, in milliseconds.
	 */
	protected abstract int getFrequency_UpdateLocation();

	/**
	 * Mandatory: define how much time service will spend to sleep until his
	 * next background checking, in milliseconds.
	 */
	protected abstract int getTime_StopService();

	/**
	 * Called only when a fix beats the current one according to isBetterLocation.
	 */
	protected abstract void locationUpdated(Location mLocation);

	@Override
	public IBinder onBind(Intent intent) {
		// Any pending updates and checks are cancelled; the null binder means clients cannot bind
		// to this service.
		clearService();
		return null;
	}

	protected String getNameOfProcess() {
		return getPackageName();
	}

	private GpsStatus.Listener gpsListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(final int event) {

			// The thread only posts to or removes from mHandlerGPS, so the runnable itself still
			// runs on that handler's looper.
			new Thread(new Runnable() {
				@Override
				public void run() {
					switch (event) {
					case GpsStatus.GPS_EVENT_STARTED:
						mHandlerGPS.post(runWhenGPSTillNotAcquired);
						break;
					case GpsStatus.GPS_EVENT_STOPPED:
						mHandlerGPS.removeCallbacks(runWhenGPSTillNotAcquired);
						break;
					// Falls into default, which does nothing, so this case ends like the one
					// above.
					case GpsStatus.GPS_EVENT_FIRST_FIX:
						mHandlerGPS.removeCallbacks(runWhenGPSTillNotAcquired);
					default:
						break;
					}
				}
			}).start();
		}
	};

	private void requestGps() throws Throwable {
		// Minimum distance 0 lets every move through, throttled only by the frequency; fixes come
		// back to this service's onLocationChanged.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, getFrequency_UpdateLocation(), 0, this);
		try {
			// This listener posts runWhenGPSTillNotAcquired when GPS starts and cancels it on stop
			// or first fix.
			locationManager.addGpsStatusListener(gpsListener);
		} catch (UnsupportedOperationException e) {
			// GpsStatus is refused from SDK 31 on; the GPS updates asked above go on.
		}
	}

	private void requestNetwork() throws Throwable {
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, getFrequency_UpdateLocation(), 0, this);
	}

	/**
	 * Falls back from GPS to network to the last known fix; any name other than the two providers,
	 * such as the empty string, goes straight to the last known fix.
	 */
	private void getLocalizationFrom(String method) {

		if (method.equals(LocationManager.GPS_PROVIDER)) {

			try {
				requestGps();

			} catch (Throwable ex) {
				try {
					requestNetwork();
				} catch (Throwable e) {
					// Both requests failed, so the last known fix goes through onLocationChanged,
					// which also schedules the next status check.
					onLocationChanged(getBestLocation(locationManager));
				}
			}
		} else if (method.equals(LocationManager.NETWORK_PROVIDER)) {

			try {
				requestNetwork();
			} catch (Throwable e) {
				onLocationChanged(getBestLocation(locationManager));
			}
		} else {
			onLocationChanged(getBestLocation(locationManager));
		}

	}

	/**
	 * Reposts itself every getFrequency_UpdateLocation() ms until GPS stops, gets a first fix, or
	 * clearService removes it.
	 */
	private Runnable runWhenGPSTillNotAcquired = new Runnable() {
		@Override
		public void run() {
			Location tempBestLocation = getBestLocation(locationManager);
			if (tempBestLocation != null && isBetterLocation(tempBestLocation, currentLoc)) {
				locationUpdated(tempBestLocation);
			}
			// One-shot listener: it unregisters itself after its first fix.
			LocationListener locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					if (isBetterLocation(location, currentLoc)) {
						currentLoc = location;
						locationUpdated(location);
					}
					// Stop listener to cancel battery using
					locationManager.removeUpdates(this);
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};
			try {
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					isAirplaneModeOn(getApplicationContext());
				}
			} catch (Throwable ex) {
				try {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				} catch (Throwable e) {
					onLocationChanged(getBestLocation(locationManager));
				}
			}
			mHandlerGPS.postDelayed(runWhenGPSTillNotAcquired, getFrequency_UpdateLocation());
		}
	};

	/**
	 * Any exception while probing providers ends in the last-known-fix path, with another status
	 * check scheduled.
	 */
	protected void requestLocalization() {

		try {
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				getLocalizationFrom(LocationManager.GPS_PROVIDER);

			} else {
				// GPS is off, so the status listener that drives runWhenGPSTillNotAcquired is
				// dropped.
				locationManager.removeGpsStatusListener(gpsListener);
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
						&& !isAirplaneModeOn(getApplicationContext())) {
					getLocalizationFrom(LocationManager.NETWORK_PROVIDER);
				} else {
					getLocalizationFrom("");
					mHandlerMain.postDelayed(getRunnableCheckingStatus(), getFrequency_UpdateLocation());
				}
			}
		} catch (Throwable e) {
			getLocalizationFrom("");
			mHandlerMain.postDelayed(getRunnableCheckingStatus(), getFrequency_UpdateLocation());
		}

	}

	protected boolean isAirplaneModeOn(Context context) {
		// A missing setting reads as 0 (off); any nonzero value counts as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public abstract Runnable getRunnableCheckingStatus();

	public abstract Runnable getRunnableCheckingBackground();

	/**
	 * Subclasses extend this and call through, so these three removals always happen first.
	 */
	public void clearService() {
		locationManager.removeUpdates(this);
		mHandlerGPS.removeCallbacks(runWhenGPSTillNotAcquired);
		mHandlerMain.removeCallbacks(getRunnableCheckingStatus());
	}

	@Override
	public void onCreate() {
		// Both managers must be set before clearService, which uses locationManager.
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		clearService();
		mHandlerMain.post(getRunnableCheckingStatus());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Runs even when the fix is null, so a status check is always rescheduled.
		clearService();
		mHandlerMain.postDelayed(getRunnableCheckingStatus(), getFrequency_UpdateLocation());
		if (location == null) {
			return;
		}
		if (isBetterLocation(location, currentLoc)) {
			currentLoc = location;
			locationUpdated(location);
		}

	}

	/**
	 * With both last known fixes present the better one wins; with one, that one; with none, or if
	 * reading throws, null.
	 */
	public static Location getBestLocation(LocationManager m) {

		Location loc, netLoc;
		try {
			loc = m.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			netLoc = m.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null && netLoc != null) {
				if (isBetterLocation(loc, netLoc)) {
					return loc;
				} else {
					return netLoc;
				}
			}
		} catch (Throwable e) {
			return null;
		}
		if (loc == null && netLoc == null) {
			return null;
		}
		return loc == null ? netLoc : loc;
	}

	/**
	 * A null current fix is checked first, so two nulls give true. The accuracy (a radius in
	 * metres) delta is truncated to int: 20.0 against 50.0 gives -30, so true. 50.0 against 20.0
	 * gives 30, true only from the same provider. 10.5 against 10.2 gives 0, so true.
	 */
	protected static boolean isBetterLocation(Location location, Location currentBestLocation) {

		if (currentBestLocation == null) { // A new location is always better than no location
			return true;
		}

		if (location == null) {
			return false;
		}

		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
		if (accuracyDelta <= 0) {
			return true;
		}
		if (accuracyDelta <= 200 && isFromSameProvider) {
			return true;
		}
		return false;
	}

	protected static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Any provider change restarts the cycle at once with a fresh status check.
		clearService();
		mHandlerMain.post(getRunnableCheckingStatus());
	}

	@Override
	public void onProviderDisabled(String provider) {
		clearService();
		mHandlerMain.post(getRunnableCheckingStatus());
	}

	@Override
	public void onDestroy() {
		// Stops updates and pending callbacks so nothing runs after the service ends.
		clearService();
	}

}
