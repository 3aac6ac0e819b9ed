package com.k.geo;

import java.io.Serializable;

/**
 * Immutable point in degrees. Construction rejects values outside the ranges given on the fields.
 */
public final class LatLng implements Serializable {
    /**
     * The latitude in degrees. Guaranteed to be between -90 and +90 degrees inclusive.
     */
    private final double latitude;

    /**
     * The longitude in degrees. Guaranteed to be between -180 and +180 degrees inclusive.
     */
    private final double longitude;

    //---------------------------------------------------------------------------------------------

    public LatLng(final double latitude,
                  final double longitude) {
        // Fields are assigned before the range check so that the exception message can print both
        // values through toString.
        this.latitude = latitude;
        this.longitude = longitude;
        // Bounds are inclusive. (90, -180) is accepted, while latitude 90.5 or longitude 180.1
        // throws IllegalArgumentException.
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException(
                    "The supplied coordinates " + this + " are out of range.");
        }
    }

    //---------------------------------------------------------------------------------------------

    public final double getLatitude() {
        return this.latitude;
    }

    //---------------------------------------------------------------------------------------------

    public final double getLongitude() {
        return this.longitude;
    }

    //---------------------------------------------------------------------------------------------

    @Override public final boolean equals(final Object o) {
        if (o instanceof LatLng) {
            final LatLng latLng = (LatLng) o;
            return latitude == latLng.latitude && longitude == latLng.longitude;
        }

        return false;
    }

    //---------------------------------------------------------------------------------------------

    @Override public final int hashCode() {
        // Applies the same XOR-fold of each double's bits as Double.hashCode, combined with seed
        // 42 and multiplier 31.
        int result = 42;
        final long latitudeBits = Double.doubleToLongBits(latitude + 0.0);
        result = 31 * result + (int) (latitudeBits ^ (latitudeBits >>> 32));
        final long longitudeBits = Double.doubleToLongBits(longitude + 0.0);
        result = 31 * result + (int) (longitudeBits ^ (longitudeBits >>> 32));
        return result;
    }

    //---------------------------------------------------------------------------------------------

    @Override public final String toString() {
        return String.format("(" + latitude + "," + longitude + ")");
    }

    //---------------------------------------------------------------------------------------------
}
