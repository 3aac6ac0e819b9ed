package com.garvofen.decoder.specifications.datamatrix.ECC200;

/**
 * ECC200 square symbol geometry (ISO/IEC 16022, table 7). Tables are indexed by version - 1,
 * version 1 being 10 x 10 and version 24 being 144 x 144.
 */
public interface CodeGeometry {

	//Symbol side in modules, finder and timing patterns included
	static final int[] SQUARE_MATRIX_SIZES = new int[] {10, 12, 14, 16, 18, 20, 22, 24, 26, 32, 36, 40,
			44, 48, 52, 64, 72, 80, 88, 96, 104, 120, 132, 144};

	//Number of data regions of the symbol
	static final int[] SQUARE_MATRIX_DATA_REGIONS = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 4,
			4, 4, 4, 16, 16, 16, 16, 16, 16, 36, 36, 36};

}
