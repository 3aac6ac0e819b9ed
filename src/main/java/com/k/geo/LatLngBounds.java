package com.k.geo;

import java.io.Serializable;

/**
 * Axis-aligned box held as a minimum and maximum per axis. Each pair is sorted when built, so a
 * minimum never exceeds its maximum.
 */
public final class LatLngBounds implements Serializable {
    private double minLongitude;
    private double maxLongitude;
    private double minLatitude;
    private double maxLatitude;

    //---------------------------------------------------------------------------------------------

    private LatLngBounds(final double minLatitude,
                         final double maxLatitude,
                         final double minLongitude,
                         final double maxLongitude) {
        // Sorting each pair means a box never crosses the antimeridian. Corners at longitude 170
        // and -170 are stored as -170 to 170.
        this.minLongitude = Math.min(minLongitude, maxLongitude);
        this.maxLongitude = Math.max(minLongitude, maxLongitude);
        this.minLatitude = Math.min(minLatitude, maxLatitude);
        this.maxLatitude = Math.max(minLatitude, maxLatitude);
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Builds the bounds from two corner points, ordering the latitudes and longitudes so that
     * the minimum and maximum of each are stored regardless of the order of the points.
     */
    public LatLngBounds(final LatLng southwest,
                        final LatLng northeast) {
        this(southwest.getLatitude(), northeast.getLatitude(),
                southwest.getLongitude(), northeast.getLongitude());
    }

    //---------------------------------------------------------------------------------------------

    private static int hashDouble(final double value) {
        // Folds the 64 bits into an int by XORing the high and low halves. 1.0 has bits
        // 0x3FF0000000000000, which gives 0x3FF00000.
        final long longHash = Double.doubleToLongBits(value + 0.0);
        return (int) (longHash ^ (longHash >>> 32));
    }

    //---------------------------------------------------------------------------------------------

    @Override public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o instanceof LatLngBounds) {
            final LatLngBounds bounds = (LatLngBounds) o;
            return minLatitude == bounds.minLatitude &&
                    minLongitude == bounds.minLongitude &&
                    maxLatitude == bounds.maxLatitude &&
                    maxLongitude == bounds.maxLongitude;
        }

        return false;
    }

    //---------------------------------------------------------------------------------------------

    @Override public final int hashCode() {
        // Seed 17 and multiplier 37 weight each field by its position, so the same four numbers in
        // different roles hash differently.
        int result = 17;
        result = 37 * result + hashDouble(minLatitude);
        result = 37 * result + hashDouble(maxLatitude);
        result = 37 * result + hashDouble(minLongitude);
        result = 37 * result + hashDouble(maxLongitude);
        return result;
    }

    //---------------------------------------------------------------------------------------------

    @Override public final String toString() {
        // Prints the northwest corner, then the southeast one. Rebuilding them as LatLng cannot
        // throw, because every stored value came from a LatLng that passed its range check.
        return new LatLng(maxLatitude, minLongitude) + " -> " + new LatLng(minLatitude, maxLongitude);
    }

    //---------------------------------------------------------------------------------------------
}
