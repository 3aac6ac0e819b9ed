/*
 * Gives 1D scanners a reusable list of scan line indices ordered from coarse to fine, grown in
 * prepare to hold the larger image side.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeScanner;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.CommonScannerConfiguration;

/**
 * Base class for Linear 1D Scanners.
 * 
 */
public abstract class LinesScanner extends CodeScanner implements
		CommonScannerConfiguration {

	private int[] ListOfScanLinesNumbers;

	@Override
	public void init() {
		super.init();
		ListOfScanLinesNumbers = new int[640];
	}

	@Override
	protected void prepare(CodeSnapshot snapshot) {
		super.prepare(snapshot);
		int maxSize = Math.max(width, height);
		if (ListOfScanLinesNumbers.length < maxSize) {
			ListOfScanLinesNumbers = new int[maxSize];
		}
	}

	/**
	 * Fills the shared field and returns it, so the next call overwrites the result; a -1 entry
	 * ends the list. For count 100 and precision 1 the first pass gives 0, 5, ..., 95, the next
	 * adds 2, 7, ..., 97, and later passes fill the gaps. With precision above 1 refinement stops
	 * once the step drops below it; with precision 1 a step of 0 becomes 1, and after unit steps a
	 * final pass near the end closes the list.
	 */
	protected int[] getListOfScanLinesNumbers(int count, int precision) {
		for (int i = 0; i < count; ++i)
			ListOfScanLinesNumbers[i] = -1;
		int k = count / 20;
		int filled = 0;
		// Evenly spaced initial lines.
		for (int value = 0; value < count - 1; value += k)
			ListOfScanLinesNumbers[filled++] = value;
		int unitSteps = 0;
		boolean asymmetric = false;
		int next;
		// Each pass adds lines shifted by half of the previous step.
		for (; filled < count; filled = next) {
			k /= 2;
			int j;
			if (precision != 1) {
				if (k < precision)
					break;
				j = 0;
			} else if (k == 0) {
				if (unitSteps != 0 && precision == 1) {
					// Asymmetrical on the one side.
					j = filled - (count - filled) + 1;
					k = 1;
					asymmetric = true;
				} else {
					j = 0;
					k = 1;
				}
			} else {
				j = 0;
			}
			next = filled;
			for (; j < filled; ++j) {
				if (next >= count - 2) {
					ListOfScanLinesNumbers[next] = -1;
					return ListOfScanLinesNumbers;
				}
				int value = ListOfScanLinesNumbers[j] + k;
				if (value < count - 1)
					ListOfScanLinesNumbers[next++] = value;
				if (k == 1)
					++unitSteps;
			}
			if (asymmetric) {
				ListOfScanLinesNumbers[next] = -1;
				break;
			}
		}
		return ListOfScanLinesNumbers;
	}

}
