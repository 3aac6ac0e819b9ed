package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.common.UnsupportedDataFormatException;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ScanOperationFailedException;
import com.garvofen.decoder.common.decoder.ScannerException;
import com.garvofen.decoder.common.geometry.GeometricException;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.tools.UnsupportedCodeVersionException;

/**
 * Data decoder/extractor for QRCode. This class provides methods to scan codes in image.
 * <p>
 * Supported QRCodes v1..v20 (inclusive).
 * <p>
 * To use this scanner do following:
 * <ul>
 * <li>call {@link QRCodeScanner#init()} or {@link QRCodeScanner#init(int)};
 * <li>call one of the scan() methods;
 * <li>if something was found, <code>hasResult()</code> should return true;
 * <li>call getScanResult... method to retrieve scan result in appropriate form (byte/char array or String).
 * </ul>
 */
public class QRCodeScanner extends LowLevelDataDecoder {

	/**
	 * Number of binarization passes per scan; init(int) keeps it within 1..9.
	 */
	protected int attemptsCount;

	/**
	 * Both modes are switched on again by every init call, so any earlier setSearch... choice is
	 * lost.
	 */
	protected boolean searchBlackOnWhite, searchWhiteOnBlack;

	/**
	 * These flags are cleared at the start of every scan(CodeSnapshot), so they describe only the
	 * last scan.
	 */
	protected boolean codeWasFound = false, codeAreaWasFound = false;

	/**
	 * Stays null unless the last scan decoded data; the getScanResult... methods and hasResult()
	 * depend on that.
	 */
	protected char[] result = null;

	/**
	 * Defaults to 3 attempts, which gives threshold offsets 0, +0.07 and -0.07.
	 */
	@Override
	public void init() {
		init(3);
	}

	/**
	 * Prepare scanner to use (reset, clear, allocate, etc).
	 * 
	 * @param attemptsCount
	 *            attempts count to scan code with different threshold values;
	 *            should be in range 1..9.
	 */
	public void init(int attemptsCount) {
		// Values outside 1..9 are rejected before any state changes, so a failed call leaves the
		// previous configuration in place.
		if (attemptsCount < 1 || attemptsCount > 9) {
			throw new IllegalArgumentException("Attempts count argument should be in range 1..9.");
		}
		this.attemptsCount = attemptsCount;

		searchBlackOnWhite = true;
		searchWhiteOnBlack = true;

		// The base init runs last, after the attempts count and both search modes are set.
		super.init();
	}

	/**
	 * Keeps the same throws list as scan(CodeSnapshot) by letting three exception types through
	 * unchanged and turning the rest into unchecked errors.
	 */
	@Override
	public boolean scan(int[] rgbPixels, int width)
			throws ImageFormatException, UnsupportedCodeVersionException, IllegalDataFormatException, UnsupportedDataFormatException {
		// The specific catches must stay ahead of the broader ScannerException and
		// DataFormatException catches, otherwise they would be wrapped too.
		try {
			return super.scan(rgbPixels, width);
		}
		catch (IllegalDataFormatException ex) {
			throw ex;
		}
		catch (UnsupportedDataFormatException ex) {
			throw ex;
		}
		catch (UnsupportedCodeVersionException ex) {
			throw ex;
		}
		catch (ScannerException ex) {
			throw new RuntimeException("Error in program logic!");
		}
		catch (DataFormatException ex) {
			throw new RuntimeException("Error in program logic!");
		}
	}

	@Override
	public boolean scan(CodeSnapshot snapshot) throws UnsupportedCodeVersionException, IllegalDataFormatException, UnsupportedDataFormatException {
		// Without init the search state and the attempts count are not prepared.
		if (!isInitialized()) {
			throw new IllegalStateException("Please initialize this scanner instance with init() method.");
		}

		prepare(snapshot);

		try {
			int attemptNumber;
			float currentThresholdOffset;
			// true when the code was found in the inversed color mode
			boolean inversedColorsFound = false;
			// Cleared before any search so that a failed scan never leaves the data of an earlier
			// scan behind.
			result = null;
			codeWasFound = false;
			codeAreaWasFound = false;

			resetSearchState();

			// Black on white is tried first; the inverted search below runs only when this one
			// finds fewer than two patterns.
			if (searchBlackOnWhite) { // if black on white search...
				if (FindFirstPatternReal()) { // if first pattern was found...
					// search other patterns
					FindRestPatterns();
				}
			}

			// Two patterns are enough to report that a code was seen, but decoding below needs
			// exactly three.
			if (foundPatternsCount() >= 2) {
				codeWasFound = true;
			}
			else {
				codeWasFound = false;
			}

			if (!codeWasFound && searchWhiteOnBlack) {
				// if not found black pattern and we set that we search colors inversed
				resetSearchState();
				// The inverted flag is remembered so that the binary matrix is later read with
				// matching polarity.
				setInversedColorMode(true); // change search mode
				if (FindFirstPatternReal()) // find first pattern
				{
					// if code was first pattern found...
					FindRestPatterns(); // search rest patterns
				}

				if (foundPatternsCount() >= 2) {
					codeWasFound = true;
					inversedColorsFound = true;
				}
				else {
					codeWasFound = false;
				}
			}

			// Exactly three finder patterns are needed to fix the orientation and the corners.
			if (foundPatternsCount() != 3) {
				return false;
			}

			// Right and down patterns must be set before recalculateCorners, which throws without
			// them.
			determinatePatternsOrientation(); // identificate right and down patterns

			// renumber corners of center, right and down patterns
			main.recalculateCorners();

			CalculateGeometricData(); // calculate size, version, etc...

			// Versions 1..20 are decoded; 21..27 fail quietly with false; anything above 27
			// throws.
			if (VersionTemp < 1 || VersionTemp > 20) {
				if (VersionTemp > 27) {
					throw new UnsupportedCodeVersionException("QRCodes with version > 20 not supported.");
				}
				return false;
			}

			// codeAreaWasFound stays false unless both the fourth corner and the geometry check
			// succeed.
			if (FindRightDownPoint() == false || IsPatternGeometryDataGood() == false) {
				// fourth (right down) corner not found or pattern geometry is bad
				return false;
			}
			// Set before decoding, so the code area can be available even when the data fails to
			// decode.
			codeAreaWasFound = true;
			CalcTimingPatternSize(true);
			CalcTimingPatternSize(false);
			CalcBMModulesCoordOnEverySide(); // calculate coordinates of data
			// grid
			if (VersionTemp > 1) {
				// Version 1 has no alignment patterns, so it uses its own grid calculation.
				findAlligmentPatterns();
				calcPreciseGrid();
			}
			else {
				calcFirstVersionPreciseGrid();
			}
			if (!preciseGridPointsValid()) {
				return false;
			}

			// try to find code with different binarization threshold
			for (attemptNumber = attemptsCount, currentThresholdOffset = 0; attemptNumber != 0; attemptNumber--, currentThresholdOffset = currentThresholdOffset
					* (-1) + ((attemptNumber % 2 == 0) ? (ScannerConfiguration._STEP_FOR_THRESHOLD_CHANGE_) : 0)) {
				// read binary matrix
				readBinaryMatrix(snapshot, currentThresholdOffset, inversedColorsFound);

				// The threshold offset flips sign and grows by _STEP_FOR_THRESHOLD_CHANGE_ on
				// every second pass: 3 attempts give 0, +0.07, -0.07; 5 attempts give 0, +0.07,
				// -0.07, +0.14, -0.14.
				markMatrixElements();
				// Bad format information can come from a poor threshold, so the next offset is
				// tried before giving up.
				if (decodeFormatInformation() == false) {
					continue; // try binarize with another threshold value
				}

				UnmaskBinaryMatrix();

				unpackDataBlocks();
				// If error correction fails for this binarization, the next threshold offset is
				// tried.
				if (performDataBlocksCorrection() == false) {// remove errors
					continue; // try binarize with another threshold value
				}

				// else code was found
				result = getEncodedData(); // get only data from blocks
				return true;
			}
			return false;
		}
		catch (ScanOperationFailedException ex) {
			// Geometric and scan failures count as "no code": state is reset and false is returned
			// rather than thrown.
			reset();
			return false;
		}
		catch (GeometricException ex) {
			reset();
			return false;
		}
		catch (RuntimeException ex) {
			// Unexpected runtime errors still reset the state but are passed on to the caller.
			reset();
			throw ex;
		}
		finally {
			// Runs after every exit path, including the early returns and the thrown exceptions.
			dispose();
		}
	}

	/**
	 * Reset scanner state.
	 */
	public void reset() {
		// Only the points factory is reset; the result and the found flags are left as they are.
		pointsFactory.reset();
	}

	/**
	 * Retrieve operation result.
	 * 
	 * @return decoded data as String
	 */
	@Override
	public String getScanResultAsString() {
		if (result == null) {
			throw new IllegalStateException("Last scan operation was not successful. Check scan(...) return result to determine whether it was successful or not.");
		}
		return new String(result);
	}

	/**
	 * Retrieve operation result as char array.
	 * 
	 * @return decoded data as char array
	 */
	public char[] getScanResultAsCharArray() {
		if (result == null) {
			throw new IllegalStateException("Last scan operation was not successful. Check scan(...) return result to determine whether it was successful or not.");
		}
		// This is the internal array itself, so changes made by the caller are seen by later
		// getScanResult... calls.
		return result;
	}

	/**
	 * Code area found - the test that code area can be retrieved. Not the same as hasResult() .
	 * 
	 * @return TRUE if found at all; FALSE if not found
	 */
	@Override
	public boolean wasCodeAreaFound() {
		return codeAreaWasFound;
	}

	/**
	 * Retrieve scan result in the 4 points form.
	 * 
	 * @return code area quadrangle
	 * @see #wasCodeAreaFound()
	 */
	@Override
	public Quadrangle getCodeArea() {
		if (!codeAreaWasFound) {
			throw new IllegalStateException("Code area is not found. Check the result of the code area search with codeAreaWasFound() method.");
		}
		Quadrangle result = new Quadrangle();
		// These indexes depend on the renumbering done by main.recalculateCorners() during the
		// scan.
		result.setCorners(main.corners[1][2], right.corners[2][2], RightDownPoint_CornerP4, down.corners[0][2]);
		return result;
	}

	/**
	 * Check whether code patterns were found during the last scan. Not the same as hasResult() .
	 * 
	 * @return TRUE if found at all; FALSE if not found
	 */
	@Override
	public boolean wasCodeFound() {
		return codeWasFound;
	}

	/**
	 * Retrieve operation result as byte array. Decoder data retrieved from the scan is in the chars form and we need to convert it into the bytes.
	 * 
	 * @return decoder data as byte array
	 */
	@Override
	public byte[] getScanResultAsByteArray() {
		if (result == null) {
			throw new IllegalStateException("Last scan operation was not successful. Check scan(...) return result to determine whether it was successful or not.");
		}

		byte[] result = new byte[this.result.length];
		for (int i = 0; i < this.result.length; i++) {
			// Only the low 8 bits are kept, so a char such as 0x141 becomes the byte 0x41.
			result[i] = (byte) this.result[i];
		}
		return result;
	}

	/**
	 * Check result of decoding (hasResult).
	 * 
	 * @return TRUE or FALSE
	 * 
	 */
	@Override
	public boolean hasResult() {
		return (result != null);
	}

	/**
	 * Set whether to search black code on white background.
	 */
	public void setSearchBlackOnWhite(boolean val) {
		searchBlackOnWhite = val;
	}

	/**
	 * Set whether to search white code on black background.
	 */
	public void setSearchWhiteOnBlack(boolean val) {
		searchWhiteOnBlack = val;
	}

	@Override
	public int getCodeType() {
		return 0;
	}

	@Override
	public String getScannerVersion() {
		return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
	}

	@Override
	public int getPriority() {
		return 0;
	}
}
