package com.garvofen.decoder.common.decoder;

/**
 * This interface is designed to keep a big set of parameters for image
 * processing.
 */
public interface CommonScannerConfiguration {

	/**
	 * Total count of binarization blocks in image
	 */
	public final static int totalBinarizationBlocks = 16;
	/**
	 * The count of binarization blocks along of the image
	 */
	public final static int horizontalBinarizationBlocks = 4;
	/**
	 * The count of binarization blocks across of the image
	 */
	public final static int verticalBinarizationBlocks = 4;
	/**
	 * Initial image width when this engine is running.
	 */
	final static int _SCANNER_INITIAL_IMAGE_WIDTH = 640;

	/**
	 * Step for getting lines along the image
	 */
	final static int _STEP_FOR_READING_LINES_ON_IMAGE = 1;

	/**
	 * Returned unchanged by getScannerVersion() in both CommonCodesScanner and JavaCodesScanner.
	 */
	final static String LIBRARY_VERSION = "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";

	final static int _STEP_IN_HEIGHT_FOR_START_SCAN = 20;
}
