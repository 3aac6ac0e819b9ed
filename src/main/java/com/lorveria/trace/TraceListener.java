package com.lorveria.trace;

import android.content.Context;

import com.lorveria.geodata.model.LocationSample;

/**
 * The location passed to onTraceReset may be null; TraceManager passes null when it resets on a
 * time gap.
 */
public interface TraceListener {
    /**
     * This callback is called when a location is considered part of a trace.
     **/
    void onTraceLocation(Context context, LocationSample location);

    /** This callback is called when the current trace has to be reset,
     * e.g. when the time between two consecutive locations is too big.
     */
    void onTraceReset(Context context, LocationSample location);

}
