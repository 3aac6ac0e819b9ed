/*
 * Records movement between two visits: optional snapshots of the start and end visits plus an
 * ordered list of location samples, exported as nested JSON. The visit setters store copies that
 * start with no samples of their own, so exported visits carry no "locations" key. Consent flags
 * come from the first sample, and filterTraces chooses which traces in a list are exported.
 */
package com.lorveria.geodata.model;

import com.lorveria.helper.LogManager;
import com.lorveria.metadata.ConfigManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitTrace implements Serializable, Exportable
{
    /**
     * Log tag
     */
    private static String logTag = "SptTrace";

    /**
     * Visit at the start of the trace
     */
    private SPTVisit startVisit;

    /**
     * Visit at the end of the trace
     */
    private SPTVisit endVisit;

    /**
     * Location samples of the trace
     */
    public ArrayList<LocationSample> locations;


    public VisitTrace()
    {
        this.startVisit = null;
        this.endVisit = null;

        this.locations = new ArrayList<LocationSample>();
    }

    /**
     * The list is public and can be replaced, so a null list is recreated before appending.
     */
    public void addLocation(LocationSample location)
    {
        if(this.locations == null)
            this.locations = new ArrayList<LocationSample>();

        this.locations.add(location);
    }

    public void setStartVisit(SPTVisit searchVisit)
    {
        // Passing true gives the copy an empty sample list and leaves the caller's visit
        // untouched.
        this.startVisit = new SPTVisit(searchVisit, true);
    }

    public SPTVisit getEndVisit() { return endVisit; }

    public LocationSample getLastLocation()
    {
        if(this.locations.size() == 0)
            return null;

        return this.locations.get(this.locations.size() - 1);
    }

    public SPTVisit getStartVisit() { return startVisit; }

    @Override
    public boolean isConsentMedia()
    {
        // Needs at least one sample; on an empty list get(0) throws IndexOutOfBoundsException. The
        // same holds for isConsentData.
        return this.locations.get(0).isConsentMedia();
    }

    /**
     * Convert location sample array to json array
     * @return json array
     */
    public JSONArray locationsToJson(String salt)
    {
        JSONArray jsonLocations = new JSONArray();

        for(LocationSample location : this.locations)
        {
            if (location != null)
                jsonLocations.put(location.toJson(salt));
        }
        return jsonLocations;
    }

    public void setEndVisit(SPTVisit exitVisit)
    {
        this.endVisit = new SPTVisit(exitVisit, true);
    }

    @Override
    public boolean isConsentData()
    {
        return this.locations.get(0).isConsentData();
    }

    @Override
    public JSONObject toJson(String salt) {
        String currentLogTag = VisitTrace.logTag;
        SPTVisit startVisit = this.getStartVisit();
        SPTVisit exitVisit = this.getEndVisit();

        try {
            JSONObject json = new JSONObject();
            // A missing visit is exported as an empty string instead of being left out, so both
            // keys are always present.
            json.put("startVisit", startVisit != null ? startVisit.toJson(salt) : "");
            json.put("endVisit", exitVisit != null ? exitVisit.toJson(salt) : "");
            json.put("locations", this.locationsToJson(salt));
            return json;
        } catch (JSONException e) {
            LogManager.logError(currentLogTag, "Could't get SPTTraces asJson: " + e);
        }

        return null;
    }

    /**
     * Keeps every trace with a start visit except the last one, which is kept
     * only if it has no end visit and its last location is older than two times
     * VISIT_MANAGER_TMAX. Traces without a start visit are kept
     * if they have an end visit.
     *
     * @param traces traces to evaluate
     * @return filtered traces
     */
    public static ArrayList<Exportable> filterTraces(ArrayList<Exportable> traces)
    {
        if(traces == null)
            return new ArrayList<Exportable>();

        ArrayList<Exportable> filteredTraces = new ArrayList<>();
        int size = traces.size();

        for(int i = 0; i < size; i++)
        {
            // Every element must be a VisitTrace or null; any other Exportable throws
            // ClassCastException here.
            VisitTrace currentTrace = (VisitTrace)traces.get(i);
            if ((currentTrace != null) && (currentTrace.getStartVisit() != null)) {
                // Only the final trace in the list gets the age test; all earlier traces that have
                // a start visit are kept.
                if (i != (size - 1)) {
                    filteredTraces.add(currentTrace);
                } else {
                    if (currentTrace.getEndVisit() == null) {
                        // The minutes are turned into milliseconds, e.g. TMAX 15 gives 900,000 ms.
                        // The threshold is twice that, 30 minutes, so a last sample 40 minutes old
                        // keeps the trace. A final trace that already has an end visit, or has no
                        // samples, is dropped.
                        long tmaxConfig = ConfigManager.getIntParam("VISIT_MANAGER_TMAX") * 60 * 1000;
                        LocationSample lastLocation = currentTrace.getLastLocation();
                        if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() >
                                (tmaxConfig * 2)) {
                            filteredTraces.add(currentTrace);
                        }
                    }
                }
            } else {
                // This test ignores position, so a trace with no start visit but with an end visit
                // is kept even when it is last.
                if ((currentTrace != null) && (currentTrace.getEndVisit() != null)) {
                    filteredTraces.add(currentTrace);
                }
            }
        }
        return filteredTraces;
    }
}
