package com.lorveria.publisher;

import android.content.Context;
import android.location.Location;

import com.lorveria.LorveRia;
import com.lorveria.geodata.model.Exportable;
import com.lorveria.geodata.model.GeoPoint;
import com.lorveria.geodata.model.LocationSample;
import com.lorveria.geodata.model.SPTVisit;
import com.lorveria.geodata.model.VisitTrace;
import com.lorveria.geodata.places.PlaceCallbackManager;
import com.lorveria.geodata.places.SPTPlaceCallbackConfig;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.iab.ConsentStorage2;
import com.lorveria.metadata.ConfigManager;
import com.lorveria.metadata.DataReportManager;
import com.lorveria.metadata.SptError;
import com.lorveria.network.GeoDataApi;
import com.lorveria.trace.TraceListener;
import com.lorveria.trace.TraceManager;
import com.lorveria.visit.VisitManager;
import com.lorveria.visit.VisitStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands each location to the visit, trace and place-callback managers, buffers the samples,
 * visits and traces (kept in shared preferences) and sends them to the ingest API. What was sent is
 * reported to the data report manager and to the app's GeoDataHandler.
 */
public class GeoDataManager implements VisitManager.VisitManagerListener, TraceListener {

    public interface GeoDataEvents {
        void visitManagerNeedsPreciseLocation(VisitManager visitManager);
    }

    private static final String LOCATIONS_KEY = "SPT_GEODATA_LOCATIONS";
    private static final String VISITS_KEY = "SPT_GEODATA_VISITS";
    private static final String TRACES_KEY = "SPT_GEODATA_TRACES";
    private static final String LAST_SEND_DATE_KEY = "SPT_GEODATA_LAST_SEND_DATE";

    private final Context context;
    private final GeoDataApi api;
    private final GeoDataEvents events;
    private final VisitManager visitManager;
    private final TraceManager traceManager;
    private final PlaceCallbackManager placeCallbackManager = new PlaceCallbackManager();
    private final PublisherDataManager publisherDataManager;
    private final DataReportManager dataReportManager;
    private final ArrayList<LocationSample> locations;
    private final ArrayList<SPTVisit> visits;
    private final ArrayList<VisitTrace> traces;

    /**
     * The samples carry their own consents, so the consent store is not read here.
     */
    public GeoDataManager(Context context, ConsentStorage2 consentStorage, GeoDataApi api, GeoDataEvents events) {
        this.context = context;
        this.api = api;
        this.events = events;
        this.locations = SharedPrefHelper.getList(LOCATIONS_KEY, LocationSample[].class, context);
        this.visits = SharedPrefHelper.getList(VISITS_KEY, SPTVisit[].class, context);
        this.traces = SharedPrefHelper.getList(TRACES_KEY, VisitTrace[].class, context);
        this.publisherDataManager = new PublisherDataManager(context);
        this.dataReportManager = new DataReportManager(context);
        this.traceManager = TraceManager.getInstance(this);
        this.visitManager = VisitManager.getInstance(context, this, this);
        this.visitManager.loadPlaces(context);
    }

    public VisitManager getVisitManager() {
        return visitManager;
    }

    /**
     * Buffered location samples (their count is sent with the device data).
     */
    public Collection<LocationSample> getGeofences() {
        return locations;
    }

    /**
     * Buffered visits (their count is sent with the device data).
     */
    public Collection<SPTVisit> getBeacons() {
        return visits;
    }

    /**
     * @return true when the buffered geodata should be sent: SNOWFLAKE_MAX_SEND_THROTTLE minutes
     * have passed since the last successful send
     */
    public synchronized boolean handleLocation(Location location) {
        LocationSample sample = new LocationSample(context, location);
        addBounded(locations, sample, ConfigManager.getIntParam(ConfigManager.LOCATIONS_ARRAY_BUFFER_SIZE));
        visitManager.onLocation(context, sample);
        placeCallbackManager.onLocationReceived(context, sample, visitManager);
        save();
        long sinceLastSend = new Date().getTime() - SharedPrefHelper.getLong(LAST_SEND_DATE_KEY, context);
        return sinceLastSend > ConfigManager.getIntParam(ConfigManager.SNOWFLAKE_MAX_SEND_THROTTLE) * 60 * 1000L;
    }

    public boolean isAtPlace(SPTPlaceCallbackConfig.PlaceType type) {
        return placeCallbackManager.isInPlace(type);
    }

    public boolean isPlaceCallbackAvailable(SPTPlaceCallbackConfig.PlaceType type) {
        switch (type) {
            case HOME:
                return visitManager.getHomePlace() != null;
            case WORK:
                return visitManager.getWorkPlace() != null;
            default:
                return false;
        }
    }

    public void setPlaceCallbackConfiguration(Context context, SPTPlaceCallbackConfig config) {
        placeCallbackManager.setConfiguration(context, config);
    }

    public void setGeoDataHandler(LorveRia.GeoDataHandler handler) {
        publisherDataManager.setGeoDataHandler(handler);
    }

    /**
     * Sends the buffered samples, visits and traces (the last trace waits while it may still grow,
     * see VisitTrace.filterTraces). Each set sent is removed from its buffer and reported; once
     * all went through, the data reports are sent.
     */
    public synchronized void sendGeoData(String deviceId, final String gaid) {
        final List<LocationSample> sentLocations = new ArrayList<>(locations);
        final List<SPTVisit> sentVisits = new ArrayList<>(visits);
        final List<Exportable> sentTraces = VisitTrace.filterTraces(new ArrayList<Exportable>(traces));
        if (sentLocations.isEmpty() && sentVisits.isEmpty() && sentTraces.isEmpty()) {
            return;
        }
        final JSONArray locationsJson = toJson(sentLocations, deviceId);
        final JSONArray visitsJson = toJson(sentVisits, deviceId);
        final JSONArray tracesJson = toJson(sentTraces, deviceId);

        api.sendDataSet(batch(locationsJson, deviceId, gaid), batch(visitsJson, deviceId, gaid), batch(tracesJson, deviceId, gaid),
                new GeoDataApi.ReportCallback() {
                    @Override
                    public void onSuccess(DataReportManager.ReportEventType eventType) {
                        synchronized (GeoDataManager.this) {
                            switch (eventType) {
                                case locations:
                                    onSetSent(locations, sentLocations, locationsJson, eventType);
                                    break;
                                case visits:
                                    onSetSent(visits, sentVisits, visitsJson, eventType);
                                    break;
                                case traces:
                                    onSetSent(traces, sentTraces, tracesJson, eventType);
                                    break;
                            }
                            save();
                        }
                    }

                    @Override
                    public void onNoConnection() {
                    }

                    @Override
                    public void onError(SptError error) {
                        LogManager.logInternal("GeoDataManager", "Couldn't send geodata", LogManager.Level.DEBUG);
                    }
                },
                new GeoDataApi.DataCallback() {
                    @Override
                    public void onSuccess(JSONObject refinedJson) {
                        SharedPrefHelper.storeLong(LAST_SEND_DATE_KEY, new Date().getTime(), context);
                        dataReportManager.incrementCycle();
                        dataReportManager.sendReports(gaid, api);
                    }

                    @Override
                    public void onNoConnection() {
                    }

                    @Override
                    public void onError(SptError error) {
                    }
                });
    }

    private void onSetSent(List<?> buffer, List<? extends Exportable> sent, JSONArray json, DataReportManager.ReportEventType type) {
        buffer.removeAll(sent);
        int noConsent = 0;
        for (Exportable item : sent) {
            if (!item.isConsentData()) {
                noConsent++;
            }
        }
        dataReportManager.addEventReport(new Date(), type, sent.size(), noConsent);
        publisherDataManager.onDataSent(json, type);
    }

    private static JSONArray toJson(List<? extends Exportable> items, String salt) {
        JSONArray json = new JSONArray();
        for (Exportable item : items) {
            json.put(item.toJson(salt));
        }
        return json;
    }

    /**
     * Null (not sent) for an empty set.
     */
    private static JSONObject batch(JSONArray items, String deviceId, String gaid) {
        if (items.length() == 0) {
            return null;
        }
        try {
            return new JSONObject().put("sptId", deviceId).put("uuid", gaid).put("batch", items);
        } catch (JSONException e) {
            LogManager.logError("GeoDataManager", "Couldn't build the geodata batch: " + e);
            return null;
        }
    }

    private static <T> void addBounded(ArrayList<T> buffer, T item, int size) {
        if (buffer.size() >= size && !buffer.isEmpty()) {
            buffer.remove(0);
        }
        buffer.add(item);
    }

    private void save() {
        SharedPrefHelper.storeList(LOCATIONS_KEY, locations, context);
        SharedPrefHelper.storeList(VISITS_KEY, visits, context);
        SharedPrefHelper.storeList(TRACES_KEY, traces, context);
    }

    // region VisitManagerListener

    @Override
    public void onVisitPending(VisitManager instance) {
        events.visitManagerNeedsPreciseLocation(instance);
    }

    /**
     * The visit is buffered with the consents of its samples; the next trace starts from it.
     */
    @Override
    public synchronized void onVisitEnded(VisitManager instance, SPTVisit visit) {
        visit.setConsentData(VisitStorage.hasStartFlag(visit));
        visit.setConsentMedia(VisitStorage.hasPreciseFlag(visit));
        addBounded(visits, visit, ConfigManager.getIntParam(ConfigManager.VISITS_ARRAY_BUFFER_SIZE));
        VisitStorage.saveLastSentVisit(context, visit);
        save();
    }

    /**
     * A new home or work place gets its area from the server, then is stored.
     */
    @Override
    public void onPlaceUpdated(final SPTVisit.SPTVisitFilter filter) {
        final GeoPoint place = visitManager.getPlace(filter);
        if (place == null) {
            return;
        }
        api.fetchAreas(place.getLatitude(), place.getLongitude(), new GeoDataApi.DataCallback() {
            @Override
            public void onSuccess(JSONObject area) {
                place.setJson(area);
                if (filter == SPTVisit.SPTVisitFilter.Home) {
                    VisitStorage.saveHomePlace(context, place);
                } else {
                    VisitStorage.saveWorkPlace(context, place);
                }
            }

            @Override
            public void onNoConnection() {
            }

            @Override
            public void onError(SptError error) {
            }
        });
    }

    // endregion

    // region TraceListener

    @Override
    public void onTraceLocation(Context context, LocationSample location) {
        traceManager.addLocation(context, location, VisitStorage.loadLastSentVisit(context));
    }

    @Override
    public synchronized void onTraceReset(Context context, LocationSample location) {
        VisitTrace trace = traceManager.endTrace(context, location);
        if (trace != null) {
            traces.add(trace);
            save();
        }
    }

    // endregion
}
