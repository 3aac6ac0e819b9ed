package com.garvofen.decoder.specifications.barcode;

/**
 * EAN/UPC symbol character encodation (ISO/IEC 15420). A digit is 7 modules wide, in two spaces
 * and two bars. Width tables give the module widths of the 4 elements from left to right, for
 * digits 0 - 9: set A (odd parity, left half), set B (even parity, left half) and set C (right
 * half).
 */
public interface SymbolsEncoding {

	static final byte[][] ElementWidth_TABLE_A = new byte[][] {
			{3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
			{1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};

	static final byte[][] ElementWidth_TABLE_B = new byte[][] {
			{1, 1, 2, 3}, {1, 2, 2, 2}, {2, 2, 1, 2}, {1, 1, 4, 1}, {2, 3, 1, 1},
			{1, 3, 2, 1}, {4, 1, 1, 1}, {2, 1, 3, 1}, {3, 1, 2, 1}, {2, 1, 1, 3}};

	static final byte[][] ElementWidth_TABLE_C = ElementWidth_TABLE_A;

	/**
	 * Colours of the 4 elements from left to right: 2 is a space, 1 a bar. Sets A and B start
	 * with a space, set C with a bar.
	 */
	static final byte[][] ElementColor_TABLE_A_B = new byte[][] {
			{2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1},
			{2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}, {2, 1, 2, 1}};

	static final byte[][] ElementColor_TABLE_C = new byte[][] {
			{1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2},
			{1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}, {1, 2, 1, 2}};

	/**
	 * EAN-13: the set (1 = A, 2 = B) of each of the 6 left-half digits, by the leading digit.
	 */
	static final byte[][] Number13ForEANTable = new byte[][] {
			{1, 1, 1, 1, 1, 1}, {1, 1, 2, 1, 2, 2}, {1, 1, 2, 2, 1, 2}, {1, 1, 2, 2, 2, 1}, {1, 2, 1, 1, 2, 2},
			{1, 2, 2, 1, 1, 2}, {1, 2, 2, 2, 1, 1}, {1, 2, 1, 2, 1, 2}, {1, 2, 1, 2, 2, 1}, {1, 2, 2, 1, 2, 1}};

	/**
	 * UPC-E, number system 0: the set (1 = A, 2 = B) of each of the 6 digits, by the check digit.
	 */
	static final byte[][] Number12ForUPCETable = new byte[][] {
			{2, 2, 2, 1, 1, 1}, {2, 2, 1, 2, 1, 1}, {2, 2, 1, 1, 2, 1}, {2, 2, 1, 1, 1, 2}, {2, 1, 2, 2, 1, 1},
			{2, 1, 1, 2, 2, 1}, {2, 1, 1, 1, 2, 2}, {2, 1, 2, 1, 2, 1}, {2, 1, 2, 1, 1, 2}, {2, 1, 1, 2, 1, 2}};

}
