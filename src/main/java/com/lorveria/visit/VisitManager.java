/*
 * Turns a stream of location samples into visits, derives home and work places from grouped past
 * visits, and hands single-sample stays to a trace listener. onLocation compares each sample with
 * the visit start; when the sample is too far away, it closes the current visit and opens a new
 * one before adding the sample. A closed visit either becomes an SPTVisit, which is matched to a
 * home or work group and then clustered, or is reported as a trace point. Current-visit state and
 * clusters are written to shared preferences as they change, and place recomputation is handed to
 * a Debouncer.
 */
package com.lorveria.visit;

import android.content.Context;

import com.lorveria.geodata.model.GeoPoint;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.geodata.model.SPTVisit;
import com.lorveria.geodata.model.SPTVisit.SPTVisitFilter;
import com.lorveria.geodata.model.VisitCluster;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.metadata.ConfigManager;
import com.lorveria.network.Debouncer;
import com.lorveria.trace.TraceListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The goal of the Visit Manager is to parse through the locations recorded by the geolocation
 * manager to find those where a meaningful stay occurred.
 * onLocation is called for each new location to be processed. When a location is too far from
 * the start of the current visit, the current visit is ended and a new one is started.
 */
public class VisitManager {
    private static VisitManager instance = null;

    private GeoPoint mHomePlace;
    private GeoPoint mWorkPlace;

    /**
     * Samples of the visit in progress, persisted after each add; startVisit replaces it with an
     * empty list.
     */
    private ArrayList<LocationSample> visitLocations;
    /**
     * Clusters of past visits, loaded at construction and saved after each grouped visit; their
     * total size is trimmed against visitBufferSize.
     */
    private ArrayList<VisitCluster> visitGroups;

    /**
     * Runs the loadPlaces calls that groupVisit schedules.
     */
    private Debouncer executor = new Debouncer(10L);

    /**
     * Samples in the current visit, counting the one that started it: 0 right after startVisit, 1
     * once that sample has been added.
     */
    private int locationCount = 0;
    private LocationSample previousLocation = null;
    private LocationSample visitStartLocation = null;
    /**
     * Recent sample from onPreciseLocation; when set, it replaces visitStartLocation as the
     * visit's position and arrival in endVisit.
     */
    private LocationSample preciseLocation = null;

    private VisitManagerListener listener;
    private TraceListener traceListener;

    private VisitManager(Context context, VisitManagerListener listener, TraceListener traceListener) {
        this.listener = listener;
        this.traceListener = traceListener;

        // Field initializers, including the config values declared near the end of the class, run
        // before this body.
        loadState(context);
        this.visitGroups = VisitStorage.loadGroups(context);
    }

    public synchronized static VisitManager getInstance(Context context, VisitManagerListener listener, TraceListener traceListener) {
        if (instance == null) {
            instance = new VisitManager(context, listener, traceListener);
        }

        return instance;
    }

    private void addLocationToVisit(Context context, LocationSample location) {
        if (location == null) return;

        locationCount++;
        if (locationCount > 1) { //The visit has several locations: the current trace is reset
            traceListener.onTraceReset(context, previousLocation);
        }

        // previousLocation is updated only after the reset call, so the listener receives the
        // sample before this one.
        previousLocation = location;
        visitLocations.add(location);

        LogManager.logInternal("GeoData", "Adding location to current visit. Current Visit has " + visitLocations.size() + " locations", LogManager.Level.DEBUG);
        // Pending is signalled from the second sample on, the same point at which the trace is
        // reset.
        if (locationCount >= 2) listener.onVisitPending(this);

        // These three values are persisted on every add so loadState can resume the visit after a
        // restart; the start and precise locations are saved by startVisit and onPreciseLocation.
        SharedPrefHelper.storeList("VM_CURRENT_VISIT_LOCATIONS_LIST", visitLocations, context);
        SharedPrefHelper.storeInt("SPT_VM_CURRENT_VISIT_LOCATION_COUNT", locationCount, context);
        SharedPrefHelper.storeObject("SPT_VM_PREVIOUS_LOCATION", previousLocation, context);
    }

    private void endVisit(Context context, LocationSample location) {
        LogManager.logInternal("GeoData", "Ending Visit and sending it to GeoDataManager. It has " + visitLocations.size() + " locations", LogManager.Level.DEBUG);
        // The precise sample, when set, wins over the start sample for both coordinates and
        // arrival time; a null start gives an arrival of 0.
        LocationSample startLocation = visitStartLocation;
        if (preciseLocation != null) {
            startLocation = preciseLocation;
        }
        SPTVisit visit = new SPTVisit();
        visit.copyLocation(startLocation);
        visit.setArrival(startLocation == null ? 0 : startLocation.getTime());
        // location is the last sample of the closing visit, passed in by endCurrentVisit, so the
        // departure is that sample's time.
        visit.setDeparture(location.getTime());
        visit.setLocations(visitLocations);

        // Place matching runs before onVisitReady, which groups and saves the visit only when it
        // matches the home or work filter.
        assignVisitToPlace(visit);
        onVisitReady(visit, context);

        listener.onVisitEnded(this, visit);
    }

    private void loadState(Context context) {
        visitLocations = SharedPrefHelper.getList("VM_CURRENT_VISIT_LOCATIONS_LIST", LocationSample[].class, context);
        locationCount = SharedPrefHelper.getInt("SPT_VM_CURRENT_VISIT_LOCATION_COUNT", context);
        previousLocation = SharedPrefHelper.getObject("SPT_VM_PREVIOUS_LOCATION", LocationSample.class, context);
        visitStartLocation = SharedPrefHelper.getObject("SPT_VM_CURRENT_VISIT_START_LOCATION", LocationSample.class, context);
        preciseLocation = SharedPrefHelper.getObject("SPT_VM_CURRENT_VISIT_PRECISE_LOCATION", LocationSample.class, context);
    }

    private void startVisit(Context context, LocationSample location) {
        if (location == null) return;

        LogManager.logInternal("GeoData", "Starting a new visit", LogManager.Level.DEBUG);

        // The count starts at 0 because onLocation adds the starting sample right after this call,
        // making it 1.
        locationCount = 0;
        visitStartLocation = location;
        preciseLocation = null; //We reset because we don't want previous to be taken
        // visitLocations and previousLocation are not stored here; the addLocationToVisit call
        // that follows in onLocation writes them.
        visitLocations = new ArrayList<>();

        SharedPrefHelper.storeInt("SPT_VM_CURRENT_VISIT_LOCATION_COUNT", locationCount, context);
        SharedPrefHelper.storeObject("SPT_VM_CURRENT_VISIT_START_LOCATION", visitStartLocation, context);
        SharedPrefHelper.storeObject("SPT_VM_CURRENT_VISIT_PRECISE_LOCATION", preciseLocation, context);
    }

    public GeoPoint getPlace(SPTVisitFilter filter) {
        switch (filter) {
            case Work:
                return mWorkPlace;
            case Home:
                return mHomePlace;
        }

        // Returned for any filter other than Work and Home.
        return null;
    }

    private void handleLocationTooFar(Context context, LocationSample location) {
        LogManager.logDebug("GeoData", "Location is considered too far away to be part of the same visit");
        // The old visit must be closed before startVisit overwrites visitStartLocation,
        // locationCount and the sample list that endCurrentVisit reads.
        endCurrentVisit(context);
        startVisit(context, location);
    }

    /**
     * Returns the largest qualifying group, since the comparator sorts by descending size; returns
     * null when no group qualifies.
     */
    private VisitCluster getMostRecentGroup(SPTVisitFilter filter) {
        ArrayList<VisitCluster> filtered = getFilteredGroups(filter);
        Collections.sort(filtered, new GroupSizeComparator());

        if (filtered.size() > 0) {
            return filtered.get(0);
        }

        return null;
    }

    public void setPlace(GeoPoint place, SPTVisitFilter filter, Context context) {
        // Sets the in-memory place and persists it at once; other filter values are ignored.
        switch (filter) {
            case Work:
                mWorkPlace = place;
                VisitStorage.saveWorkPlace(context, place);
                break;
            case Home:
                mHomePlace = place;
                VisitStorage.saveHomePlace(context, place);
                break;
        }
    }

    private String filterName(SPTVisitFilter filter) {
        switch (filter) {
            case Work:
                return "work";
            case Home:
                return "home";
        }

        return "";
    }

    public GeoPoint getWorkPlace() {
        return mWorkPlace;
    }

    private void endCurrentVisit(Context context) {
        if (previousLocation == null || visitStartLocation == null) return;

        // minVisitTime is in minutes; e.g. 5 means the first and last samples must be more than
        // 300,000 ms apart.
        boolean visitedEnoughTime = previousLocation.getTime() - visitStartLocation.getTime() > (minVisitTime * 60 * 1000);
        // The visit needs both a long enough span and at least two samples; otherwise the stay
        // goes to reportTrace.
        if (visitedEnoughTime && locationCount > 1) {
            LogManager.logInternal("GeoData", "Ending current visit with location", LogManager.Level.DEBUG);
            endVisit(context, previousLocation);
        } else {
            reportTrace(context);
        }
    }

    private void reportTrace(Context context) {
        // Only a visit holding a single sample becomes a trace point; other short visits are not
        // reported.
        if (previousLocation == null || locationCount >= 2)  {
            LogManager.logDebug("GeoData", "Location isn't considered part of a trace");
            return;
        }

        LogManager.logDebug("GeoData", "Location is considered part of a trace");
        traceListener.onTraceLocation(context, previousLocation);
    }

    private void removeSmallestGroup() {
        // Picks the group whose earliest visit arrived first and removes one visit from it, so
        // each call drops one of the oldest visits.
        VisitCluster group = VisitStorage.findLatestGroup(visitGroups);

        group.removeEarliest();

        // An emptied group is dropped so it is no longer matched or counted.
        if (group.getSize() == 0) {
            visitGroups.remove(group);
        }
    }

    public GeoPoint getHomePlace() {
        return mHomePlace;
    }

    private void assignVisitToPlace(SPTVisit visit) {
        // Home is tried first, so a visit near both a home group and a work group is tagged as
        // home.
        if (matchVisitToGroup(visit, SPTVisitFilter.Home) == true) return;

        matchVisitToGroup(visit, SPTVisitFilter.Work);
    }

    private void groupVisit(SPTVisit visit, Context context) {
        VisitCluster closestGroup = null;
        // The nearest group wins even when several groups lie under the threshold.
        float minDistance = Float.MAX_VALUE;

        //Iterate through groups to get the closest one from the current visit
        for (VisitCluster group : visitGroups) {
            float dist = group.distanceTo(visit);
            if (dist < minDistance) {
                closestGroup = group;
                minDistance = dist;
            }
        }

        //Add current visit to the closest group if under threshold, add it to a new group if not
        if (closestGroup != null && minDistance < groupDistanceFilter) {
            closestGroup.addVisit(visit);
        } else {
            VisitCluster group = new VisitCluster();
            group.addVisit(visit);
            visitGroups.add(group);
        }

        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                loadPlaces(context);
            }
        };

        // loadPlaces is handed to the debouncer instead of being run here.
        executor.schedule(pendingRunnable);

        // One visit is removed per grouped visit; e.g. with a buffer of 100, reaching 101 visits
        // removes one.
        if (VisitStorage.totalVisitCount(visitGroups) > visitBufferSize) {
            removeSmallestGroup();
        }
    }

    private boolean matchVisitToGroup(SPTVisit visit, SPTVisitFilter filter) {
        ArrayList<VisitCluster> filtered = getFilteredGroups(filter);
        // Groups are ranked by descending size, so typeRank 0 means the largest qualifying group;
        // e.g. sizes 8, 5 and 3 with a match on the 5 give rank 1.
        Collections.sort(filtered, new GroupSizeComparator());

        int index = 0;
        for (VisitCluster group : filtered) {
            if (group.distanceTo(visit) < groupDistanceFilter) {
                visit.setType(filterName(filter));
                visit.setTypeRank(index);
                // The visit's coordinates are snapped to the matched group's centre.
                visit.setLatitude(group.getCenterLatitude());
                visit.setLongitude(group.getCenterLongitude());
                return true;
            }
            index++;
        }

        return false;
    }

    public synchronized void onLocation(Context context, LocationSample location) {
        if (location == null) return;

        //A new Visit has to be created
        if (previousLocation == null || visitStartLocation == null) {
            if (visitStartLocation == null) {
                startVisit(context, location);
            } else {
                endCurrentVisit(context);
            }
        } //Locations close in time: a new Visit is created if the new location is too far from the visit start
        else if ((location.getTime() - previousLocation.getTime()) < (maxVisitTime * 60 * 1000)) {
            // Inside the time window, the allowed distance grows when accuracy is poor:
            // distanceMax is multiplied by accuracy over minAccuracyThreshold, never by less than
            // 1. E.g. 200 m with threshold 50 and accuracy 100 gives 400 m, while accuracy 25
            // keeps 200 m.
            float delta = visitStartLocation.distanceTo(location);
            float limit = distanceMax;

            // A zero threshold turns the scaling off and avoids dividing by zero.
            if (minAccuracyThreshold != 0) {
                float modifier = location.getAccuracy() / minAccuracyThreshold;

                if (modifier < 1) {
                    modifier = 1;
                }

                limit *= modifier;
            }

            if (delta > limit) {
                handleLocationTooFar(context, location);
            }
        } //Locations far apart in time: the visit ends only if the new location is too far from the visit start
        else if (visitStartLocation.distanceTo(location) > distanceMax) {
            handleLocationTooFar(context, location);
        }

        // Every sample ends up in a visit, either one just opened by startVisit or
        // handleLocationTooFar, or the one in progress.
        addLocationToVisit(context, location);
    }

    private ArrayList<VisitCluster> getFilteredGroups(SPTVisitFilter filter) {
        ArrayList<VisitCluster> filtered = new ArrayList<>();

        // No group qualifies until the groups hold at least startTotalVisitsThreshold visits in
        // total; until then the result is empty.
        if (VisitStorage.totalVisitCount(visitGroups) >= startTotalVisitsThreshold) {
            for (VisitCluster group : visitGroups) {
                // The filtered cluster, not the original group, is kept, so later sizes and
                // centres come from it.
                VisitCluster withType = group.filterVisits(filter);
                // The comparison is strictly greater: a threshold of 2 needs at least three
                // matching visits.
                if (withType.getSize() > groupValidVisitsThreshold) {
                    filtered.add(withType);
                }
            }
        }

        return filtered;
    }

    public void onPreciseLocation(LocationSample location, Context context) {
        if (location == null) return;

        // Only a sample taken within the last 10 minutes by the device clock is accepted; older
        // ones are ignored.
        boolean isPrecise = System.currentTimeMillis() - location.getTime() < 10 * 60 * 1000;
        if (isPrecise) {
            preciseLocation = location;
            SharedPrefHelper.storeObject("SPT_VM_CURRENT_VISIT_PRECISE_LOCATION", preciseLocation, context);
        }
    }

    /**
     * Config values are read once, when the instance is built, and the singleton never rereads
     * them; the time values are minutes, as converted where they are used.
     */
    private Integer visitBufferSize = ConfigManager.getIntParam("VISIT_BUFFER_SIZE");
    private Integer groupDistanceFilter = ConfigManager.getIntParam("VISIT_GROUP_DISTANCE_FILTER");
    private Integer distanceMax = ConfigManager.getIntParam("VISIT_MANAGER_DMAX");
    private Integer minAccuracyThreshold = ConfigManager.getIntParam("VISIT_MANAGER_MIN_ACC_THRESHOLD");
    private Integer minVisitTime = ConfigManager.getIntParam("VISIT_MANAGER_TMIN");
    private Integer maxVisitTime = ConfigManager.getIntParam("VISIT_MANAGER_TMAX");
    private Integer startTotalVisitsThreshold = ConfigManager.getIntParam("FILTER_START_TOTAL_VISITS_COUNT_THRESHOLD");
    private Integer groupValidVisitsThreshold = ConfigManager.getIntParam("FILTER_GROUP_VALID_VISITS_COUNT_THRESHOLD");

    /**
     * Orders groups by descending size, so index 0 is the largest.
     */
    static class GroupSizeComparator implements Comparator<VisitCluster> {

        @Override
        public int compare(VisitCluster lhs, VisitCluster rhs) {
            // The result is positive when rhs is larger, which puts rhs first; sizes 3 and 5
            // compare to 2.
            return rhs.getSize() - lhs.getSize();
        }
    }

    public void loadPlaces(Context context) {
        // Stored places are reloaded first, so loadPlace starts from the saved values each run.
        mHomePlace = VisitStorage.loadHomePlace(context);
        mWorkPlace = VisitStorage.loadWorkPlace(context);

        // Each filter is recomputed on its own; the listener hears only about places whose geocode
        // JSON is missing or empty.
        boolean workPlaceHasToBeUpdated = loadPlace(SPTVisitFilter.Work, context);
        boolean homePlaceHasToBeUpdated = loadPlace(SPTVisitFilter.Home, context);

        if (listener != null) {
            if (workPlaceHasToBeUpdated) listener.onPlaceUpdated(SPTVisitFilter.Work);
            if (homePlaceHasToBeUpdated) listener.onPlaceUpdated(SPTVisitFilter.Home);
        }
    }

    private boolean loadPlace(SPTVisitFilter filter, Context context) {
        LogManager.logInternal("GeoData", "********** Load saved "+filterName(filter)+" place **************", LogManager.Level.DEBUG);
        VisitCluster closeGroup = getMostRecentGroup(filter);
        if (closeGroup == null) {
            LogManager.logInternal("GeoData", "- filtered group for filter is NULL -> return", LogManager.Level.DEBUG);
            return false;
        }

        GeoPoint currentPlace = null;

        switch (filter) {
            case Work:
                currentPlace = mWorkPlace;
                break;
            case Home:
                currentPlace = mHomePlace;
                break;
        }

        GeoPoint newPlace = new GeoPoint();
        newPlace.setLatitude(closeGroup.getCenterLatitude());
        newPlace.setLongitude(closeGroup.getCenterLongitude());

        // distance is only logged.
        float distance = currentPlace == null ? 0 : newPlace.distanceTo(currentPlace);

        LogManager.logInternal("GeoData", "    - Old place != NULL : "+(currentPlace != null), LogManager.Level.DEBUG);
        LogManager.logInternal("GeoData", "    - Distance          : "+distance+"m ("+groupDistanceFilter+"m)", LogManager.Level.DEBUG);

        boolean keptPlace = false;

        if (currentPlace == null) {
            LogManager.logInternal("GeoData", "        - No former place, take new", LogManager.Level.DEBUG);
            currentPlace = newPlace;
        } else if (newPlace.distanceTo(currentPlace) <= groupDistanceFilter) {
            LogManager.logInternal("GeoData", "        - New place in range of previous, keep same and update coord", LogManager.Level.DEBUG);
            currentPlace.setLatitude(newPlace.getLatitude());
            currentPlace.setLongitude(newPlace.getLongitude());
            keptPlace = true;
        } else {
            LogManager.logInternal("GeoData", "        - New filtered place, replace old one", LogManager.Level.DEBUG);
            currentPlace = newPlace;
        }

        // Only the kept-and-moved case writes storage here; a new or replaced place stays in the
        // field, and a GeoPoint built here has only its coordinates set.
        switch (filter) {
            case Work:
                mWorkPlace = currentPlace;
                if (keptPlace) VisitStorage.saveWorkPlace(context, currentPlace);
                break;
            case Home:
                mHomePlace = currentPlace;
                if (keptPlace) VisitStorage.saveHomePlace(context, currentPlace);
                break;
        }

        LogManager.logInternal("GeoData", "    - Place iris != NULL : "+(currentPlace.getJson() != null), LogManager.Level.DEBUG);

        // True means the place has no geocode JSON yet and needs geocoding.
        if (currentPlace.getJson() == null || currentPlace.getJson().length() == 0) {
            LogManager.logInternal("GeoData", "        - Place has no iris, need geocode", LogManager.Level.DEBUG);
            return true;
        } else {
            return false;
        }
    }

    public void onVisitReady(SPTVisit visit, Context context) {
        // Visits that match neither the home nor the work filter are neither grouped nor saved.
        if (VisitStorage.hasPlaceFilter(visit)) {
            groupVisit(visit, context);
            VisitStorage.saveGroups(context, visitGroups);
        }
    }

    //Listener to be notified of pending visits, ended visits and place updates
    public interface VisitManagerListener {
        void onVisitPending(VisitManager instance);
        void onVisitEnded(VisitManager instance, SPTVisit visit);
        void onPlaceUpdated(SPTVisitFilter filter);
    }
}
