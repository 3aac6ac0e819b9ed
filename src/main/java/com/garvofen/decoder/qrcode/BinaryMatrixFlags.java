/*
 * Bit flags ORed into each module cell, each a distinct power of two from 1 to 128, so several
 * region marks can share one cell.
 */
package com.garvofen.decoder.qrcode;

interface BinaryMatrixFlags {
    public static final int CONSTANT_ALREADY_MASK_THIS_BIT = 4;
    public static final int CONSTANT_PATTERN_BIT_CHECK = 2;
    public static final int CONSTANT_TIMING_PATTERN_BIT_CHECK = 8;
    public static final int CONSTANT_INFO_BIT_CHECK = 16;
    /**
     * 17 combines the info bit with bit 1.
     */
    public static final int CONSTANT_INFO_NOTZERO_BIT_CHECK = 17;
    public static final int CONSTANT_VERSION_INFO_BIT_CHECK = 32;
    public static final int CONSTANT_ALIGNMENT_PATTERN_BIT_CHECK = 64;
    public static final int CONSTANT_LAST_BIT_CHECK = 1;
    public static final int CONSTANT_LAST_BIT_CHECK_ZERO = 0;
    public static final int CONSTANT_TRUST_BIT_CHECK = 128;
    /**
     * 127 clears only the trust bit, 123 also clears the already-mask bit (127 minus 4), and 254
     * keeps every low-byte bit except 1.
     */
    public static final int CONSTANT_ANTI_TRUST_BIT = 127;
    public static final int CONSTANT_ANTI_TRUST_AND_MASK_BIT = 123;
    public static final int CONSTANT_ANTI_FIRST_BIT = 254;

}
