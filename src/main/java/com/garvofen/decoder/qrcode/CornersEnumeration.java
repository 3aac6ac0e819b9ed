/*
 * Index constants 0 to 3 for a pattern's corners array, in the order LD, LU, RU, RD. The names
 * without the leading underscore are aliases with identical values.
 */
package com.garvofen.decoder.qrcode;

interface CornersEnumeration {
    public static final int _CORNER_IN_PATTERN_LD = 0;
    public static final int _CORNER_IN_PATTERN_LU = 1;
    public static final int _CORNER_IN_PATTERN_RU = 2;
    public static final int _CORNER_IN_PATTERN_RD = 3;

    public static final int CORNER_IN_PATTERN_LD = _CORNER_IN_PATTERN_LD;
    public static final int CORNER_IN_PATTERN_LU = _CORNER_IN_PATTERN_LU;
    public static final int CORNER_IN_PATTERN_RU = _CORNER_IN_PATTERN_RU;
    public static final int CORNER_IN_PATTERN_RD = _CORNER_IN_PATTERN_RD;

}
