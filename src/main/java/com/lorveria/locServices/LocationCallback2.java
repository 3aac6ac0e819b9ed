/*
 * Receives each location fix accepted by a location manager or by LocationReceiver.
 */
package com.lorveria.locServices;

import android.location.Location;

public interface LocationCallback2 {
    void locationReceivedCallback(Location location);
}
