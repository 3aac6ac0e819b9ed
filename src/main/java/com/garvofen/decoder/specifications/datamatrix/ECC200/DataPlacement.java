package com.garvofen.decoder.specifications.datamatrix.ECC200;

/**
 * ECC200 codeword placement in the mapping matrix (ISO/IEC 16022, annex F): the symbol without
 * its finder and timing patterns and without the borders between data regions.
 */
public class DataPlacement {

	//Mapping matrix side of the square symbols, indexed by version - 1
	public static final int[] SQUARE_DATA_MATRIX_SIZES = new int[] {8, 10, 12, 14, 16, 18, 20, 22, 24, 28, 32, 36,
			40, 44, 48, 56, 64, 72, 80, 88, 96, 108, 120, 132};

	private int[] array;
	private int nrow, ncol;

	/**
	 * Returns the mapping matrix row by row. A module of the data holds 10 * codeword + bit, with
	 * codewords counted from 1 and bit 1 the most significant; the fixed modules of the unused
	 * corner hold 1 (dark) or 0 (light). Square symbols only: rectangular is not read, as the
	 * caller refuses rectangular symbols.
	 */
	public static int[] getPlacementArray(int version, boolean rectangular) {
		int size = SQUARE_DATA_MATRIX_SIZES[version - 1];
		DataPlacement placement = new DataPlacement();
		placement.nrow = size;
		placement.ncol = size;
		placement.array = new int[size * size];
		placement.place();
		return placement.array;
	}

	private void place() {
		int chr = 1, row = 4, col = 0;
		do {
			// the four corner cases, then the diagonal sweeps up-right and down-left
			if (row == nrow && col == 0)
				corner1(chr++);
			if (row == nrow - 2 && col == 0 && ncol % 4 != 0)
				corner2(chr++);
			if (row == nrow - 2 && col == 0 && ncol % 8 == 4)
				corner3(chr++);
			if (row == nrow + 4 && col == 2 && ncol % 8 == 0)
				corner4(chr++);
			do {
				if (row < nrow && col >= 0 && array[row * ncol + col] == 0)
					utah(row, col, chr++);
				row -= 2;
				col += 2;
			} while (row >= 0 && col < ncol);
			row += 1;
			col += 3;
			do {
				if (row >= 0 && col < ncol && array[row * ncol + col] == 0)
					utah(row, col, chr++);
				row += 2;
				col -= 2;
			} while (row < nrow && col >= 0);
			row += 3;
			col += 1;
		} while (row < nrow || col < ncol);
		// the unused lower right corner gets a fixed pattern
		if (array[nrow * ncol - 1] == 0) {
			array[nrow * ncol - 1] = 1;
			array[nrow * ncol - ncol - 2] = 1;
		}
	}

	private void module(int row, int col, int chr, int bit) {
		if (row < 0) {
			row += nrow;
			col += 4 - ((nrow + 4) % 8);
		}
		if (col < 0) {
			col += ncol;
			row += 4 - ((ncol + 4) % 8);
		}
		array[row * ncol + col] = 10 * chr + bit;
	}

	private void utah(int row, int col, int chr) {
		module(row - 2, col - 2, chr, 1);
		module(row - 2, col - 1, chr, 2);
		module(row - 1, col - 2, chr, 3);
		module(row - 1, col - 1, chr, 4);
		module(row - 1, col, chr, 5);
		module(row, col - 2, chr, 6);
		module(row, col - 1, chr, 7);
		module(row, col, chr, 8);
	}

	private void corner1(int chr) {
		module(nrow - 1, 0, chr, 1);
		module(nrow - 1, 1, chr, 2);
		module(nrow - 1, 2, chr, 3);
		module(0, ncol - 2, chr, 4);
		module(0, ncol - 1, chr, 5);
		module(1, ncol - 1, chr, 6);
		module(2, ncol - 1, chr, 7);
		module(3, ncol - 1, chr, 8);
	}

	private void corner2(int chr) {
		module(nrow - 3, 0, chr, 1);
		module(nrow - 2, 0, chr, 2);
		module(nrow - 1, 0, chr, 3);
		module(0, ncol - 4, chr, 4);
		module(0, ncol - 3, chr, 5);
		module(0, ncol - 2, chr, 6);
		module(0, ncol - 1, chr, 7);
		module(1, ncol - 1, chr, 8);
	}

	private void corner3(int chr) {
		module(nrow - 3, 0, chr, 1);
		module(nrow - 2, 0, chr, 2);
		module(nrow - 1, 0, chr, 3);
		module(0, ncol - 2, chr, 4);
		module(0, ncol - 1, chr, 5);
		module(1, ncol - 1, chr, 6);
		module(2, ncol - 1, chr, 7);
		module(3, ncol - 1, chr, 8);
	}

	private void corner4(int chr) {
		module(nrow - 1, 0, chr, 1);
		module(nrow - 1, ncol - 1, chr, 2);
		module(0, ncol - 3, chr, 3);
		module(0, ncol - 2, chr, 4);
		module(0, ncol - 1, chr, 5);
		module(1, ncol - 3, chr, 6);
		module(1, ncol - 2, chr, 7);
		module(1, ncol - 1, chr, 8);
	}

}
