package com.lorveria;

import android.content.Context;
import android.location.Location;
import android.util.Log;

/**
 * Test helpers that feed synthetic visits into the SDK. Every call logs a warning.
 */
public class SPTTestPlacesCallbacks {
    private static final String LOG_TAG = "SPTProximityTesting";

    /** Used exclusively for testing visits */

    /**
     * Simulate home visits at the given position
     * @param context activity or context
     * @param latitude latitude of the position to use as home place
     * @param longitude longitude of the position to use as home place
     */
    @Deprecated
    public static void generateOvernightVisitFromLatLong(Context context, Double latitude, Double longitude) {
        Log.w(LOG_TAG, "Calling: generateHomeVisitFromLatLong; This method must not be used on your prod app");

        // Creates the manager if init has not run. In that case no init modes or GDPR state are
        // applied.
        ProximityManager proximityManager = ProximityKitController.getProximityManager(context);

        Location l = TestVisitGenerator.createLocation(latitude, longitude);
        TestVisitGenerator.simulateHomeVisits(l, proximityManager);
    }

    /**
     * Simulate visits at the given position between startingHour and endingHour of the same day
     * @param latitude latitude of the position of the visits
     * @param longitude longitude of the position of the visits
     */

    @Deprecated
    public static void generateSameDayVisitFromLatLong(Context context, Double latitude, Double longitude, int startingHour, int endingHour) {
        Log.w(LOG_TAG, "Calling: generateSameDayVisitFromLatLong; This method must not be used on your prod app");

        // Equal hours pass this check; only a reversed range is rejected.
        if (startingHour > endingHour) {
            Log.w(LOG_TAG, "startingHour > endingHour, not possible on the same day; The function won't be called");
            return;
        }

        ProximityManager proximityManager = ProximityKitController.getProximityManager(context);

        Location l = TestVisitGenerator.createLocation(latitude, longitude);
        TestVisitGenerator.simulateVisits(l, proximityManager, startingHour, endingHour);
    }

    @Deprecated
    static public void setHomePlaceAtLatLong(Context context, Double latitude, Double longitude) {
        Log.w(LOG_TAG, "Calling: setCurrentLocationAsHomePlace; This method must not be used on your prod app");
        // This path uses the context directly instead of the manager. A null latitude or longitude
        // throws when it is unboxed.
        Location l = new Location("Dummy");

        l.setLatitude(latitude);
        l.setLongitude(longitude);
        TestVisitGenerator.sendHomeVisit(context, l);
    }

    @Deprecated
    static public void setWorkPlaceAtLatLong(Context context, Double latitude, Double longitude) {
        Log.w(LOG_TAG, "Calling: setWorkPlaceFromLatLong; This method must not be used on your prod app");
        Location l = new Location("Dummy");

        l.setLatitude(latitude);
        l.setLongitude(longitude);
        TestVisitGenerator.sendWorkVisit(context, l);
    }
}
