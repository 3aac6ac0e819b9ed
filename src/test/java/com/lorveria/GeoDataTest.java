/*
 * Drives the SDK's location pipeline with simulated network fixes and checks what it builds from
 * them: visits, traces, home and work places, upload batches, a precise fix replacing a pending
 * visit's start, the handling of long gaps, and place enter and exit broadcasts. The @Before
 * method grants the location permissions and stores an accepted TCF string, so that collection is
 * allowed. startCollecting must run before locate: it waits until the SDK has registered a pending
 * intent for network updates, and only then do simulated fixes reach it. at builds timestamps
 * relative to one day, so a sequence of samples reads as a schedule.
 */
package com.lorveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorveria.geodata.model.SPTVisit;
import com.lorveria.geodata.places.SPTPlaceCallbackConfig;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class GeoDataTest extends LorveriaTestBase {

    private LocationManager locationManager;
    private final List<String> gathered = new ArrayList<>();
    /**
     * Records each gathered batch as its kind and size, for example "visits 2".
     */
    private final LorveRia.GeoDataHandler handler = new LorveRia.GeoDataHandler() {
        @Override public void onVisitsGathered(JSONArray visits) { gathered.add("visits " + visits.length()); }
        @Override public void onLocationsGathered(JSONArray locations) { gathered.add("locations " + locations.length()); }
        @Override public void onTracesGathered(JSONArray traces) { gathered.add("traces " + traces.length()); }
    };

    @Before
    public void consentAndPermissions() {
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Consent given earlier on a CMP: the SDK's vendor, purposes 1, 3 and 9 and precise geolocation
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", api.choice("accept")[1]).commit();
    }

    /** Starts the SDK; it collects locations once the server answered. */
    private void startCollecting() throws Exception {
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        LorveRia.setGeoDataHandlers(handler);
        // Simulated locations only reach the SDK once its pending intent is registered, so locate
        // must not be called before this wait ends.
        await(() -> !shadowOf(locationManager).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** A fix of the network provider, handed to the SDK's location receiver. */
    private void locate(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Network fixes use a 20 m accuracy; the precise GPS fix in
        // aPreciseFixReplacesTheStartOfAPendingVisit uses 5 m.
        location.setAccuracy(20);
        location.setTime(time);
        // The elapsed-realtime clock is derived from the same millisecond value (time × 1,000,000
        // ns), so both clocks of a fix agree.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        shadowOf(locationManager).simulateLocation(location);
        // Runs the delivery on the main looper, so the SDK has handled the fix before the next
        // line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works on a clone, so the caller's Calendar is unchanged; seconds and milliseconds come from
     * day. For example, at(tuesday, 1, 1, 20) is the Wednesday after, at 01:20.
     */
    private static long at(Calendar day, int dayOffset, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.add(Calendar.DAY_OF_MONTH, dayOffset);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }

    @Test
    public void samplesMakeVisitsTracesAndPlacesThatAreUploaded() throws Exception {
        // Server thresholds: one visit is enough to find a place (taken at the next launch)
        api.config.put("FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD", 1);
        api.config.put("FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD", 0);
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        // Waits until the remote parameters are saved, so the next process starts with the lowered
        // visit thresholds.
        await(() -> preferences().getString("sptSavedSDKRemoteParameters", "").contains("FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD"));
        newProcess();
        startCollecting();

        // Moves about a week back and then to that week's Tuesday, so every sample, including
        // next-day ones, lies in the past.
        Calendar tuesday = Calendar.getInstance();
        tuesday.add(Calendar.DAY_OF_MONTH, -7);
        tuesday.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        tuesday.set(Calendar.SECOND, 0);
        // A night at home, then on the way (a trace, across a restart of the app), a short stop, a morning at work
        locate(48.85, 2.35, at(tuesday, 0, 22, 0));
        // Sent at once; the next samples wait for the send interval, which counts from the end of this send
        await(() -> preferences().getLong("SPT_GEODATA_LAST_SEND_DATE", 0) > 0);
        assertEquals(1, api.batch("locations").size());
        // Same spot from 22:00 to 01:00 makes the home visit; the next two fixes step 0.01° north
        // each (about 1.1 km), which starts the trace.
        locate(48.85, 2.35, at(tuesday, 0, 23, 0));
        locate(48.85, 2.35, at(tuesday, 1, 1, 0));
        locate(48.86, 2.35, at(tuesday, 1, 1, 10));
        locate(48.87, 2.35, at(tuesday, 1, 1, 20));
        await(() -> LorveRia.isHomePlaceAvailable(app));
        // The place is stored once the server gave its area
        await(() -> preferences().getString("SPTVisitManagerHome0Place", "").contains("area_id"));
        newProcess();
        startCollecting();
        // What was buffered is sent at launch
        await(() -> api.batch("visits").size() == 1);
        // Two samples on the way, then three hourly samples at 9, 10 and 11 h (minutes / 60 gives
        // the hour) make the work visit.
        locate(48.88, 2.35, at(tuesday, 1, 1, 30));
        locate(48.88, 2.35, at(tuesday, 1, 1, 40));
        for (int minutes : new int[]{9 * 60, 10 * 60, 11 * 60}) {
            locate(48.89, 2.30, at(tuesday, 1, minutes / 60, 0));
        }
        // A fix far from the work spot ends the work visit.
        locate(48.95, 2.30, at(tuesday, 1, 11, 10));
        await(() -> LorveRia.isWorkPlaceAvailable(app));
        await(() -> preferences().getString("SPTVisitManagerWork0Place", "").contains("area_id"));
        // One area request for each stored place: home and work.
        assertEquals(2, api.areaRequests.size());

        manager().sendGeoData();
        // Eleven locations are the eleven locate calls so far (1 + 4 + 2 + 3 + 1); the three
        // visits include the one already sent at launch.
        await(() -> api.batch("visits").size() == 3 && api.batch("traces").size() == 1 && api.batch("locations").size() == 11);
        Map<String, Object> home = api.batch("visits").get(0);
        assertEquals(48.85, (Double) home.get("latitude"), 1e-6);
        Map<String, Object> trace = api.batch("traces").get(0);
        // The trace holds 3 locations and begins at the home visit.
        assertEquals(3, ((List<?>) trace.get("locations")).size());
        assertEquals(48.85, (Double) ((Map<?, ?>) trace.get("startVisit")).get("latitude"), 1e-6);
        // After the send, nothing remains in the geofences or beacons.
        assertTrue(manager().geoDataManager.getGeofences().isEmpty());
        assertTrue(manager().geoDataManager.getBeacons().isEmpty());
        await(() -> api.batch("data_reports").stream().anyMatch(report -> "traces".equals(report.get("eventType"))));
        assertTrue(gathered.containsAll(List.of("visits 2", "traces 1")));
    }

    @Test
    public void aPreciseFixReplacesTheStartOfAPendingVisit() throws Exception {
        startCollecting();
        long now = System.currentTimeMillis();
        // Two fixes ten minutes apart at one spot leave a pending visit, which is what makes the
        // SDK ask for a GPS fix.
        locate(48.85, 2.35, now - 30 * 60_000);
        locate(48.85, 2.35, now - 20 * 60_000);
        // The visit is pending: the SDK asks for a precise fix, which comes within its 10 s window
        await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8501);
        fix.setLongitude(2.3501);
        fix.setAccuracy(5);
        fix.setTime(now - 60_000);
        shadowOf(locationManager).simulateLocation(fix);
        // Eleven seconds passes the 10 s window, so the SDK has taken the precise fix before the
        // far fix below closes the visit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        locate(48.95, 2.35, now);
        await(() -> manager().geoDataManager.getBeacons().size() == 1);
        SPTVisit visit = manager().geoDataManager.getBeacons().iterator().next();
        // The closed visit carries the GPS fix's position and time instead of those of the first
        // network fix.
        assertEquals(48.8501, visit.getLatitude(), 1e-9);
        assertEquals(now - 60_000, visit.getArrival());
    }

    @Test
    public void aLongGapEndsTheVisitOnlyWhenTheNextFixIsFar() throws Exception {
        startCollecting();
        // Starting a day back keeps the last fix, 22 h 10 min later, in the past.
        long t0 = System.currentTimeMillis() - 24 * 3600_000L;
        locate(48.85, 2.35, t0);
        locate(48.85, 2.35, t0 + 20 * 60_000);
        // The same place 11 hours later, then 11 km away 11 hours after that
        locate(48.85, 2.35, t0 + 11 * 3600_000);
        locate(48.95, 2.35, t0 + 22 * 3600_000);
        locate(48.95, 2.35, t0 + 22 * 3600_000 + 10 * 60_000);
        await(() -> manager().geoDataManager.getBeacons().size() == 1);
        // The departure is the last fix at the place (t0 + 11 h), not the far fix 11 hours later.
        assertEquals(t0 + 11 * 3600_000, manager().geoDataManager.getBeacons().iterator().next().getDeparture());
    }

    @Test
    public void placeCallbacksAreBroadcastOnEnterAndExit() throws Exception {
        startCollecting();
        SPTTestPlacesCallbacks.setHomePlaceAtLatLong(app, 48.85, 2.35);
        SPTTestPlacesCallbacks.setWorkPlaceAtLatLong(app, 48.89, 2.30);
        assertTrue(LorveRia.isHomePlaceAvailable(app) && LorveRia.isWorkPlaceAvailable(app));
        LorveRia.setEnterHomeCallback(app, null);
        LorveRia.setExitHomeCallback(app, null);
        LorveRia.setEnterWorkCallback(app, null);
        // Not at this hour
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Work exit is limited to the next hour, which has not come yet, so "WORK EXIT" is missing
        // from the expected list.
        LorveRia.setExitWorkCallback(app, new SPTPlaceCallbackConfig((hour + 1) % 24, (hour + 2) % 24, 0));
        LorveRia.setCustomPlaceCallback(app, new SPTPlaceCallbackConfig.Builder().setLatitude(48.95).setLongitude(2.40)
                .setDistanceTrigger(200).setPlaceId(7).build());
        List<String> broadcasts = recordPlaceBroadcasts();

        long now = System.currentTimeMillis();
        // (updates come every 3 minutes at most)
        locate(48.8501, 2.3501, now - 9 * 60_000);
        assertTrue(LorveRia.isAtHome(app));
        locate(48.8901, 2.3001, now - 6 * 60_000);
        assertTrue(LorveRia.isAtWork(app));
        locate(48.9501, 2.4001, now - 3 * 60_000);
        // Each fix enters one place and leaves the previous one; entering home fires only ENTER,
        // and the work exit is suppressed by its hours.
        assertEquals(List.of("HOME ENTER", "HOME EXIT", "WORK ENTER", "CUSTOM ENTER 7"), broadcasts);
    }

    @Test
    public void aCustomZoneSetAgainTakesItsNewHours() throws Exception {
        startCollecting();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Zone 7 is far from the fix below, so it must not fire.
        LorveRia.setCustomPlaceCallback(app, new SPTPlaceCallbackConfig.Builder().setLatitude(48.95).setLongitude(2.40).setPlaceId(7).build());
        // Zone 8 first set for another hour, then again for any hour
        LorveRia.setCustomPlaceCallback(app, new SPTPlaceCallbackConfig.Builder().setLatitude(48.85).setLongitude(2.35).setPlaceId(8)
                .setAfterHourOfTheDay((hour + 1) % 24).setBeforeHourOfTheDay((hour + 2) % 24).build());
        // Setting zone 8 again replaces its earlier hour limits, so the fix below enters it at any
        // hour.
        LorveRia.setCustomPlaceCallback(app, new SPTPlaceCallbackConfig.Builder().setLatitude(48.85).setLongitude(2.35).setPlaceId(8).build());
        List<String> broadcasts = recordPlaceBroadcasts();

        locate(48.8501, 2.3501, System.currentTimeMillis());
        assertEquals(List.of("CUSTOM ENTER 8"), broadcasts);
    }

    /** Records each place broadcast as "TYPE TRANSITION[ ID]". */
    private List<String> recordPlaceBroadcasts() {
        List<String> broadcasts = new ArrayList<>();
        LorveRia.registerPlaceBroadcastReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The id is appended only when the intent carries one, so home and work entries
                // read without it.
                broadcasts.add(intent.getSerializableExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_TYPE_KEY) + " "
                        + intent.getSerializableExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_TRANSITION_KEY)
                        + (intent.hasExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_ID_KEY) ? " " + intent.getSerializableExtra(SPTPlaceCallbackConfig.SPT_BROADCAST_ID_KEY) : ""));
            }
        });
        return broadcasts;
    }
}
