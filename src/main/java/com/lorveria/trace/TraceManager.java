/*
 * Keeps one in-progress VisitTrace in shared preferences under TM_CURRENT_TRACE, so it survives
 * restarts. addLocation loads or creates the trace on first use, attaches a start visit once,
 * tells the listener to reset when the gap since the last sample is too long, then appends the
 * sample and saves. endTrace hands back the finished trace and stores a fresh empty one in its
 * place. A single shared instance is used, and it keeps the listener given on the first
 * getInstance call.
 */
package com.lorveria.trace;

import android.content.Context;

import com.lorveria.geodata.model.LocationSample;
import com.lorveria.geodata.model.SPTVisit;
import com.lorveria.geodata.model.VisitTrace;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.metadata.ConfigManager;

import javax.annotation.Nullable;

public class TraceManager {
    private TraceListener listener;

    public VisitTrace currentTrace;

    @Nullable
    private static TraceManager instance = null;

    TraceManager(TraceListener listener) {
        this.listener = listener;
    }

    /**
     * Later calls return the existing instance and ignore their listener argument.
     */
    public synchronized static TraceManager getInstance(TraceListener listener) {
        if (instance == null) {
            instance = new TraceManager(listener);
        }

        return instance;
    }

    private VisitTrace loadTrace(Context context) {
        return SharedPrefHelper.getObject("TM_CURRENT_TRACE", VisitTrace.class, context);
    }

    private void saveTrace(Context context) {
        if (currentTrace == null) return;
        SharedPrefHelper.storeObject("TM_CURRENT_TRACE", currentTrace, context);
    }

    public void addLocation(Context context, LocationSample location, @Nullable SPTVisit startVisit) {
        if (location == null) return;

        LogManager.logInternal("LOG_TRACE_MANAGER", "Added a new location to the current Trace", LogManager.Level.DEBUG);

        initTrace(context); //Load the saved trace or create a new one

        // Only the first non-null start visit is kept; later ones are ignored while the trace
        // already has one.
        if (currentTrace.getStartVisit() == null && startVisit != null) {
            currentTrace.setStartVisit(startVisit);
        }

        //Check if time interval between two consecutives locations is too big.
        //If it is, then reset the trace
        LocationSample lastLocation = currentTrace.getLastLocation();

        if (lastLocation != null) {
            long delta = location.getTime() - lastLocation.getTime();
            // TRACE_TIME_MAX is in hours, and the long literal keeps the product in long
            // arithmetic; e.g. 2 gives 7,200,000 ms.
            if (delta > ConfigManager.getIntParam("TRACE_TIME_MAX") * 3600L * 1000) {
                listener.onTraceReset(context, null);
            }
        }

        if (currentTrace != null) {
            currentTrace.addLocation(location);
        }

        saveTrace(context);
    }

    /**
     * Reads only the in-memory trace and never loads the stored one, so it returns null until
     * addLocation has run in this instance, or while the trace has no sample.
     */
    public VisitTrace endTrace(Context context, @Nullable LocationSample lastLocation) {
        if (currentTrace == null || currentTrace.getLastLocation() == null) {
            return null;
        }

        LogManager.logInternal("LOG_TRACE_MANAGER", "Ending current Trace", LogManager.Level.DEBUG);

        VisitTrace trace = null;

        if (lastLocation != null && currentTrace != null) {
            currentTrace.addLocation(lastLocation);
        }

        trace = currentTrace;
        currentTrace = new VisitTrace();

        saveTrace(context);

        return trace;
    }

    private void initTrace(Context context) {
        if (currentTrace != null) return;

        if (SharedPrefHelper.hasKey("TM_CURRENT_TRACE", context)) {
            currentTrace = loadTrace(context);
        } else {
            currentTrace = new VisitTrace();
        }
    }
}
