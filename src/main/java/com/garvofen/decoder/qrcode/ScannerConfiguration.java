package com.garvofen.decoder.qrcode;

/**
 * Scanner configuration constants.
 */
public interface ScannerConfiguration {

	/**
	 * Angle step between scan lines when searching a corner in the internal square of a pattern.
	 */
	static final int _STEP_ANGLE_FOR_SEARCH_CORNER_IN_INTERNAL_PATERN = 4;

	/**
	 * Distance from the pattern centre for the start point of a scan line, in modules.
	 */
	static final int _PATTERN_DISTANCE_FROM_CENTRE_FOR_START_POINT_FOR_SCAN_LINE_NUMBER_MODULES = 8;

	/**
	 * Start angle for search first corner in internal square.
	 */
	static final int _START_ANGLE_FOR_SEARCH_FIRST_CORNER_IN_INTERNAL_SQUARE = 0;

	/**
	 * Finish angle for search first corner in internal square.
	 */
	static final int _FINISH_ANGLE_FOR_SEARCH_FIRST_CORNER_IN_INTERNAL_SQUARE = 90;

	/**
	 * Angle offset used when finding the number of a pattern side.
	 */
	static final int _PATTERN_OFFSET_ANGLE_FOR_FINDING_NUMBER_SIDE = 30;

	/**
	 * Step between scan lines when searching the first pattern.
	 */
	static final int _STEP_IN_NUMBER_STRING_FOR_SEARCHING_FIRST_PATERN = 2;

	/**
	 * Angle tolerance used when checking a temporary pattern centre.
	 */
	static final int _ANGLE_FOR_CHECK_TEMPORARY_CENTRE_ = 15;

	/**
	 * Percent of equality of temporary centre proportions; if it is exceeded, the candidate pattern is rejected and another one is tried.
	 */
	static final int _PERCENT_OF_EQUALITY_TEMPORARY_CENTRE_PROPORTION_ = 65;

	/**
	 * Angle offset of scan lines when searching a pattern.
	 */
	static final int _PATTERN_OFFSET_ANGLE_FOR_SCANING_LINE_FOR_SEARCH_PATTERN = 1;

	/**
	 * Maximum multiplier on the temporary module size.
	 */
	static final int _MAX_MULTIPLIER_ON_TEMPORARY_SIZE_MODULE_ = 5;

	/**
	 * Divisor for the maximum multiplier on the temporary module size in the internal pattern.
	 */
	static final int _DIVISOR_COEFFICIENT_FOR__MAX_MULTIPLIER_ON_TEMPORARY_SIZE_MODULE__IN_INTERNAL_PATERN = 3;

	/**
	 * Interface fields are implicitly public static final, so this is a constant even without the
	 * modifiers.
	 */
	int _ALIGNMENT_PATTERN_MAX_MULTIPLIER_ON_TEMPORARY_SIZE_OF_MIDDLE_MODULE_ = 2;

	/**
	 * Binarization threshold change step between scan attempts.
	 */
	static final float _STEP_FOR_THRESHOLD_CHANGE_ = 0.07f;

	/**
	 * Number of pixels in two hypotenuses of a binary module.
	 */
	static final int _NUMBER_OF_PIXELS_IN_2_GIPOTENUZA_IN_BINARY_MODULE = 7;

	/**
	 * Percent of active color pixels in a binary module.
	 */
	static final int _PERCENT_OF_ACTIVE_COLOR_IN_BINARY_MODULE = 50;

	/**
	 * Angle used when searching pattern corners.
	 */
	static final int _ANGLE_FOR_SEARCH_CORNERS_ = 60;

	/**
	 * Maximum difference between sides of the whole code - to detect invalid codes.
	 */
	static final float _GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_SIDES_OF_QRCODE = 3.0f;

	/**
	 * Maximum difference between sides of a pattern.
	 */
	static final float _GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_SIDES_OF_PATTERN = 3.0f;

	/**
	 * Maximum difference between angles of a pattern.
	 */
	static final int _GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_ANGLES_OF_PATTERN = 60;

	/**
	 * Maximum difference between angles of the whole code.
	 */
	static final int _GEOMETRY_CHECK_MAX_DIFFERENCE_BETWEEN_ANGLES_OF_QRCODE = 60;

	/**
	 * Percent of good pixels in a line of an alignment pattern.
	 */
	static final int _ALIGNMENT_PATTERN_PERCENT_OF_GOOD_IN_LINE = 70 - 25;

	/**
	 * Divisor for the check area around a temporary alignment pattern centre.
	 */
	static final int _ALIGNMENT_PATTERN_JUMP_FROM_CENTRE_MAKE_CHECK_AREA = 3;

	/**
	 * Percent of black in a line when searching the angle to the fourth corner.
	 */
	static final int _PERCENT_BLACK_IN_LINE_FOR_SEARCH_ANGLE_TO_PATTERN_4 = 3;

	static final int _ANGLE_GROW_FOR_SEARCH_ANGLE_TO_PATTERN_4 = 1;

	static final int _NUMBER_TRY_FOR_SEARCH_ANGLE_TO_PATTERN_4 = 10;

	/**
	 * 50 / 100f is float division and gives 1.5; with 100 instead of 100f it would be integer
	 * division and give 1.0.
	 */
	float _TIMING_PATTERN_MULTIPLIER_FOR_MAX_SIZE_OF_BINARY_MODULE = 1f + 50 / 100f;

	/**
	 * Also 1.5, by the same float division.
	 */
	float _TIMING_PATTERN_DIVISOR_FOR_MIN_SIZE_OF_BINARY_MODULE = 1f + 50 / 100f;

	/**
	 * Shares the timing-pattern multiplier, so changing that value also changes this one.
	 */
	float _BINARY_MODULE_SIZE_MINIMUM_IN_CHECK_PROPOTION = _TIMING_PATTERN_MULTIPLIER_FOR_MAX_SIZE_OF_BINARY_MODULE;

	/**
	 * Maximum percent of errors in a timing pattern.
	 */
	static final int _TIMING_PATTERN_MAX_PERCENT_OF_ERRORS = 3;

	/**
	 * Same value as the attempts count that QRCodeScanner.init() passes.
	 */
	static final int _DEFAULT_NUMBER_OF_THRESHOLD_CHANGES_ = 3;

	/**
	 * The int literal widens to 2.0f.
	 */
	static final float _DIVISION_MODULE_SIZE_FOR_JUMP_FOR_SEARCH_ANGLE_TO_PATTERN_4 = 2;

}
