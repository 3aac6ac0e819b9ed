package com.garvofen.decoder.specifications.datamatrix.ECC200;

/**
 * ECC200 square symbol capacities (ISO/IEC 16022, table 7), indexed by version - 1, and the
 * encodation schemes.
 */
public interface DataEncoding {

	//Number of data codewords
	static final int[] dataLength = new int[] {3, 5, 8, 12, 18, 22, 30, 36, 44, 62, 86, 114,
			144, 174, 204, 280, 368, 456, 576, 696, 816, 1050, 1304, 1558};

	//Number of data and error correction codewords
	static final int[] lowLevelDataLength = new int[] {8, 12, 18, 24, 32, 40, 50, 60, 72, 98, 128, 162,
			200, 242, 288, 392, 512, 648, 800, 968, 1152, 1458, 1800, 2178};

	/**
	 * C40 and Text encodation: three values in two codewords (latches 230 and 239).
	 */
	interface C40DataEncoding {
	}

	/**
	 * EDIFACT encodation: four 6-bit values in three codewords (latch 240).
	 */
	interface EDIFACTEncoding {
	}

	/**
	 * Extended Channel Interpretation (codeword 241).
	 */
	interface ECIDataEncoding {
	}

}
