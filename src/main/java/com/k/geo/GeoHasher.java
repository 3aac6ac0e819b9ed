/*
 * Computes a geohash string by alternately halving the longitude and latitude intervals and
 * packing each five decisions into one base-32 character; encode does all the work, and the
 * private constructor only keeps the result for hash().
 */
package com.k.geo;

/**
 * Standard geohash of a point: longitude and latitude bisected in turn, five bits a character in
 * the base-32 alphabet below. (57.64911, 10.40744) at precision 10 gives "u4pruydqqv".
 */
public final class GeoHasher {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final String hash;

    //---------------------------------------------------------------------------------------------

    private GeoHasher(final String hash) {
        this.hash = hash;
    }

    //---------------------------------------------------------------------------------------------

    /**
     * Encodes the point (checked by LatLng) in precision characters.
     */
    public static GeoHasher encode(final double latitude,
                                   final double longitude,
                                   final int precision) {
        final LatLng point = new LatLng(latitude, longitude);
        final double[] lat = {-90, 90};
        final double[] lon = {-180, 180};
        final StringBuilder hash = new StringBuilder();
        // Bits alternate starting with longitude. For the example, longitude 10.40744 gives 1
        // ([0,180]), latitude gives 1 ([0,90]), longitude gives 0 ([0,90]), latitude gives 1
        // ([45,90]) and longitude gives 0, so 11010 = 26 maps to 'u'.
        boolean even = true;
        int bits = 0;
        int ch = 0;
        // A precision of zero or less never enters the loop and yields an empty hash.
        while (hash.length() < precision) {
            final double[] range = even ? lon : lat;
            final double value = even ? point.getLongitude() : point.getLatitude();
            final double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            // A value exactly on the midpoint goes to the upper half.
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        return new GeoHasher(hash.toString());
    }

    //---------------------------------------------------------------------------------------------

    public final String hash() {
        return hash;
    }

    //---------------------------------------------------------------------------------------------
}
