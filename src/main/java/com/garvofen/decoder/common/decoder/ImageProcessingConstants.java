package com.garvofen.decoder.common.decoder;

/**
 * This class is designed to keep a big set of parameters for image processing.
 */
interface ImageProcessingConstants {

    /**
     * Percent for an offset from the start blocks position in image for calculation
     * the real start position.
     */
    static final int _PERCENT_FOR_OFFSET_FROM_START_BLOCKS_ = 30;

    /**
     * For incorrect points in the picture - percent for correction threshold from
     * middle color
     */
    static final int _PERCENT_FOR_CORRECTION_THRESHOLD_FROM_MIDDLE_COLOR = 15;

    /**
     * Step for getting number of string in histogram data reading
     */
    static final int _STEP_FOR_NUM_STRING_IN_HISTOGRAM_DATA_READING = 4;

    /**
     * Step for getting number of column in histogram data reading
     */
    static final int _STEP_FOR_NUM_COLUMN_IN_HISTOGRAM_DATA_READING = 4;

    /**
     * Percent for significant difference in the histogram when searching of pulses
     */
    static final int _PERCENT_FOR_DIFFERENCE_JUMP_FROM_MINIMUM_THRESHOLD = 50;

    /**
     * Correct - not strange value for color in the black-white picture.
     */
    static final float CORRECT_BORDER_THRESHOLD = 0.5f;
}
