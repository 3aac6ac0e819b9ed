package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.specifications.qrcode.CodeGeometry;
import com.garvofen.decoder.specifications.qrcode.DataEncoding;

/**
 * Buffer sizes for the largest supported version, 20 (97 x 97 modules).
 */
interface VersionLimitations
{
	/**
	 * Versions count from 1, so the tables below are indexed with MAX_SUPPORTED_VERSION-1.
	 */
	public static final int MAX_SUPPORTED_VERSION = 20;
	public static final int MAX_MODULES_PER_SIDE = CodeGeometry.MODULES_PER_SIDE[MAX_SUPPORTED_VERSION-1];
	public static final int MAX_MODULES_COUNT = MAX_MODULES_PER_SIDE * MAX_MODULES_PER_SIDE;
	public static final int MAX_ALLIGMENT_PATTERNS_IN_LINE = CodeGeometry.ALIGNMENT_PATTERNS_IN_LINE[MAX_SUPPORTED_VERSION-1];
	/**
	 * Alignment patterns plus the finder corners around them: (4 + 2) * (4 + 2).
	 */
	public static final int MAX_ALIGMENT_GRID_POINTS = (MAX_ALLIGMENT_PATTERNS_IN_LINE + 2) * (MAX_ALLIGMENT_PATTERNS_IN_LINE + 2);
	/**
	 * Codewords of a version 20 symbol.
	 */
	public static final int MAX_BYTE_BLOCKS_COUNT = DataEncoding.lowLevelDataCapacity[MAX_SUPPORTED_VERSION-1];
	/**
	 * Numeric capacity of version 20 at level L.
	 */
	public static final int MAX_RESULT_STRING_LENGTH = 2061;
}
