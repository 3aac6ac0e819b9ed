package com.lorveria.geodata.places;

import java.util.Date;

import javax.annotation.Nullable;

/**
 * This class holds internal state information about a {@link SPTPlaceCallbackConfig}
 */

public class PlaceCallbackState {

    /**
     * Starts at Date(0) so the first event passes the minimum delay.
     */
    @Nullable
    Date lastEventTime = new Date(0);

    /**
     * Counts in-slot events held back by the minimum delay since the last broadcast.
     */
    int eventCount = 0;
}
