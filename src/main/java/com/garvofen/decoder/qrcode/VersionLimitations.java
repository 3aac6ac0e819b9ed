package com.garvofen.decoder.qrcode;

/**
 * Buffer sizes for the largest supported version, 20 (97 x 97 modules).
 */
interface VersionLimitations
{
	public static final int MAX_MODULES_PER_SIDE = 97;
	public static final int MAX_MODULES_COUNT = MAX_MODULES_PER_SIDE * MAX_MODULES_PER_SIDE;
	public static final int MAX_ALLIGMENT_PATTERNS_IN_LINE = 4;
	/**
	 * Alignment patterns plus the finder corners around them: (4 + 2) * (4 + 2).
	 */
	public static final int MAX_ALIGMENT_GRID_POINTS = (MAX_ALLIGMENT_PATTERNS_IN_LINE + 2) * (MAX_ALLIGMENT_PATTERNS_IN_LINE + 2);
	/**
	 * Codewords of a version 20 symbol.
	 */
	public static final int MAX_BYTE_BLOCKS_COUNT = 1085;
	/**
	 * Numeric capacity of version 20 at level L.
	 */
	public static final int MAX_RESULT_STRING_LENGTH = 2061;
}
