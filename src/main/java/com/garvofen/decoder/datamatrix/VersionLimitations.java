/*
 * Caps supported symbols at versions 1 to 15 and derives buffer limits for that top version from
 * the ECC200 tables.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.specifications.datamatrix.ECC200.CodeGeometry;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.specifications.datamatrix.ECC200.ReedSolomonProtection;

/**
 * Version limitations for supported utilities.
 */
public interface VersionLimitations {

    static final int MIN_SUPPORTED_VERSION = 1;
    static final int MAX_SUPPORTED_VERSION = 15;

    static final int MAX_ERROR_CORRECTION_CODELENGTH = Arrays.max(ReedSolomonProtection.eccBlockLength, MAX_SUPPORTED_VERSION);
    /**
     * Tables are zero-based, so version 15 is read at index 14.
     */
    static final int MAX_DATA_BLOCKS = ReedSolomonProtection.dataBlocksCount[MAX_SUPPORTED_VERSION-1];
    static final int MAX_DATA_LENGTH = DataEncoding.dataLength[MAX_SUPPORTED_VERSION-1];
    static final int MAX_LOW_LEVEL_DATA_LENGTH = DataEncoding.lowLevelDataLength[MAX_SUPPORTED_VERSION-1];
    /**
     * Side length in modules of the largest supported square symbol, which bounds grid and buffer
     * sizes elsewhere.
     */
    static final int MAX_MATRIX_SIZE = CodeGeometry.SQUARE_MATRIX_SIZES[MAX_SUPPORTED_VERSION-1];

}
