/*
 * Buffers location, visit and trace arrays that were reported to the server and hands them to a
 * publisher GeoDataHandler. onDataSent appends each reported batch to the matching persisted array
 * and then calls postAndClear. postAndClear passes every non-empty array to the handler, replaces
 * it with an empty one and saves it. Buffering starts only after a non-null handler has been set
 * at least once, and that flag is persisted so it survives restarts.
 */
package com.lorveria.publisher;

import android.content.Context;

import com.lorveria.LorveRia;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.metadata.DataReportManager;

import java.util.Arrays;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class that gather all locations and give-it to the publisher
 *
 */
class PublisherDataManager {

    private LorveRia.GeoDataHandler geoDataHandler;
    private Context context;
    /**
     * Null when nothing could be read for the key, and nothing here creates a missing array, so
     * reports of that type are dropped and never posted.
     */
    @Nullable private JSONArray locations;
    @Nullable private JSONArray traces;
    @Nullable private JSONArray visits;
    /**
     * Persisted and never reset, not even by setting a null handler, so batches keep accumulating
     * while no handler is attached.
     */
    private boolean collectActivated;

    PublisherDataManager(Context context) {
        this.context          = context;
        this.locations        = SharedPrefHelper.getJsonArray("SPT_PUBLISHER_LOCATIONS", context);
        this.visits           = SharedPrefHelper.getJsonArray("SPT_PUBLISHER_VISITS", this.context);
        this.traces           = SharedPrefHelper.getJsonArray("SPT_PUBLISHER_TRACES", this.context);
        this.collectActivated = SharedPrefHelper.getBooleanOrFalse("SPT_PUBLISHER_COLLECT_ACTIVATED", this.context);
    }

    private void saveLocations() {
        // A null array has nothing to persist, and the stored value is left as it is.
        if(locations == null)
            return;

        SharedPrefHelper.storeObjectAsString("SPT_PUBLISHER_LOCATIONS", locations, context);
    }

    private void saveTraces() {
        if(traces == null)
            return;

        SharedPrefHelper.storeObjectAsString("SPT_PUBLISHER_TRACES", traces, context);
    }

    private void saveVisits() {
        if(visits == null)
            return;

        SharedPrefHelper.storeObjectAsString("SPT_PUBLISHER_VISITS", visits, context);
    }

    void setGeoDataHandler(LorveRia.GeoDataHandler geoDataHandler) {
        if (geoDataHandler != null) {
            collectActivated = true;
            SharedPrefHelper.storeBoolean("SPT_PUBLISHER_COLLECT_ACTIVATED", true, context);
        }
        this.geoDataHandler = geoDataHandler;
        // Posting at once delivers whatever accumulated before the handler was attached.
        postAndClear();
    }

    private void postAndClear() {
        LogManager.logInternal("PublisherDataManager", " ******** Post And Clear ******** ", LogManager.Level.DEBUG);
        //POST
        if (locations != null && locations.length() != 0 && geoDataHandler != null) {
            geoDataHandler.onLocationsGathered(locations);
            LogManager.logInternal("PublisherDataManager", "  - posted locations : " + locations.length(), LogManager.Level.DEBUG);
            // Emptied and saved after posting so the same entries are not handed over again on the
            // next call or after a restart.
            locations = new JSONArray();
            saveLocations();
        }
        if (visits != null && visits.length() != 0 && geoDataHandler != null) {
            geoDataHandler.onVisitsGathered(visits);
            LogManager.logInternal("PublisherDataManager", "  - posted visits : " + visits.length(), LogManager.Level.DEBUG);
            visits = new JSONArray();
            saveVisits();
        }
        if (traces != null && traces.length() != 0 && geoDataHandler != null) {
            geoDataHandler.onTracesGathered(traces);
            LogManager.logInternal("PublisherDataManager", "  - posted traces : " + traces.length(), LogManager.Level.DEBUG);
            traces = new JSONArray();
            saveTraces();
        }
    }

    void onDataSent(JSONArray jsonArray, DataReportManager.ReportEventType type) {
        LogManager.logInternal("PublisherDataManager", " ************ process Data Sent To Server ************", LogManager.Level.DEBUG);
        LogManager.logInternal("PublisherDataManager", "  - data type   : " + type.stringRepresentation(), LogManager.Level.DEBUG);
        LogManager.logInternal("PublisherDataManager", "  - data length : " + jsonArray.length(), LogManager.Level.DEBUG);
        // Checked after logging, so batches are still logged but not stored until collection has
        // been activated.
        if(!collectActivated) {
            return;
        }

        if (type == DataReportManager.ReportEventType.visits && visits != null) {
            LogManager.logInternal("PublisherDataManager", "  - saved data length : " + visits.length(), LogManager.Level.DEBUG);
            appendAll(visits, jsonArray);
            saveVisits();
        } else if (type == DataReportManager.ReportEventType.locations && locations != null) {
            LogManager.logInternal("PublisherDataManager", "  - saved data length : " + locations.length(), LogManager.Level.DEBUG);
            appendAll(locations, jsonArray);
            saveLocations();
        } else if (type == DataReportManager.ReportEventType.traces && traces != null) {
            LogManager.logInternal("PublisherDataManager", "  - saved data length : " + traces.length(), LogManager.Level.DEBUG);
            appendAll(traces, jsonArray);
            saveTraces();
        }
        // Runs for every batch, even when nothing was appended, so a handler attached in the
        // meantime receives the buffered data.
        postAndClear();
    }

    private void appendAll(JSONArray saved, JSONArray sent) {
        // Entries that are not JSON objects throw, are logged and skipped. For example, three
        // entries with the second a string append two.
        for (int i = 0; i < sent.length(); i++) {
            try {
                saved.put(sent.getJSONObject(i));
            } catch (JSONException e) {
                LogManager.logInternal("PublisherDataManager", Arrays.toString(e.getStackTrace()), LogManager.Level.ERROR);
                e.printStackTrace();
            }
        }
    }
}
