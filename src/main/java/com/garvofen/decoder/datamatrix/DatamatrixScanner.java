/*
 * Locates a Data Matrix symbol in an image snapshot and decodes it, trying dark-on-light first and
 * light-on-dark second. scan runs a fixed pipeline: the search engine finds the symbol outline and
 * module count, the grid calculator refines the grid, the matrix reader samples bits, and the data
 * decoder corrects errors and yields the bytes kept in result. init must run first because it
 * builds all four pipeline objects. The search flags and attempt count persist across scans, while
 * result and dataMatrixFound are replaced on each scan and read by the getters.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.common.decoder.CodeScanner;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ScannerException;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.specifications.datamatrix.ECC200.CodeGeometry;

public class DatamatrixScanner extends CodeScanner implements ScannerConfiguration {
	
	/**
	 * Initializes the scanner with the default attempts count of 3.
	 * This method MUST be called before you call any other methods of this scanner object.
	 */
	@Override
	public void init() {
		init(3);
	}
	
	
	/**
	 * Initializes the scanner.
	 * This method MUST be called before you call any other methods of this scanner object.
	 * @param attemptsCount: permitted minimum is 1, permitted maximum is 9. Recommended 3
	 */
	public void init(int attemptsCount) {
		super.init();
		// Both polarities are re-enabled on every init, overriding earlier setSearch calls.
		searchBlackOnWhite = true;
		searchWhiteOnBlack = true;
		if (attemptsCount < 1 || attemptsCount > 9) throw new IllegalArgumentException("Attempts count argument should be in range 1..9.");
		this.attemptsCount = attemptsCount;
		
		// Fresh pipeline objects are built on each init, so re-initializing drops any state left
		// by earlier scans.
		searchEngine = new SearchEngine();
		searchEngine.init();
		preciseGridCalculator = new PreciseGridCalculator();
		preciseGridCalculator.init();
		matrixReader = new MatrixReader();
		matrixReader.init();
		dataDecoder = new DataDecoder();
		dataDecoder.init();
	}
	
	
	/**
	 * ISO-8859-1 maps each byte to exactly one char, so no byte is lost or replaced.
	 */
	public String getScanResultAsString() {
		if(result == null) throw new IllegalStateException("Last scan operation was not successful. Check scan(...) or hasResult() method result to determine whether it was successful or not.");
		// ISO/IEC 16022 default interpretation: ISO-8859-1.
		return new String(result, java.nio.charset.StandardCharsets.ISO_8859_1);
	}
	

	/**
	 * @param image: image snapshot to scan
	 * @return boolean: true - on success of scanning.
	 * @throws IllegalDataFormatException
	 * @throws IllegalStateException
	 * @throws ScannerException
	 */
	public boolean scan(final CodeSnapshot image) 
		throws ScannerException,
				IllegalDataFormatException {
		
		if(!isInitialized()) 
			throw new IllegalStateException("Please initialize this scanner instance with init() method.");
		// Cleared before anything else so that a failed or aborted scan leaves hasResult false.
		result = null;
		prepare(image);
		try {
			dataMatrixFound = false;
			if(!searchBlackOnWhite && !searchWhiteOnBlack)
				throw new IllegalStateException("Set at least one type of the code for search with setSearchBlackOnWhite and setSearchWhiteOnBlack before calling scan(...) method.");
			
			
			boolean blackOnWhiteDM = false;
			// One prepared engine serves both polarity passes; only the value given to setUp
			// differs.
			searchEngine.prepare(image);
			if(searchBlackOnWhite){
				searchEngine.setUp(0);
				if(searchEngine.findDataMatrix()) {
					blackOnWhiteDM = true;
					dataMatrixFound = true;
				}
			}
			
			// The inverted pass runs only when the normal pass found nothing, so a dark-on-light
			// match wins when both could succeed.
			if( searchWhiteOnBlack & !dataMatrixFound){
				searchEngine.setUp(255); //for searches white on black DM
				if(searchEngine.findDataMatrix()) {
					blackOnWhiteDM = false;
					dataMatrixFound = true;
				}
			}

			if (dataMatrixFound) {
				MatrixSearchResult matrixSearchResult = searchEngine.getSearchResult();
				// The module count's position in the square-size table plus one gives the symbol
				// size passed to the decoder; the next line treats 0 as a count missing from the
				// table.
				final int matrixSideSize = Arrays.indexOf(CodeGeometry.SQUARE_MATRIX_SIZES, matrixSearchResult.getModulesCount()) + 1;
				if (matrixSideSize == 0) return false; //unknown version of DataMatrix
				if(!matrixSearchResult.largeEnoughForScanning()) return false; //matrix is too small for successful scanning
				
				preciseGridCalculator.setUp(matrixSearchResult);
				preciseGridCalculator.calsPreciseGrid();
				// Sampling goes ahead only when the calculator reports its grid inside the image
				// width and height; otherwise scan returns false.
				if (preciseGridCalculator.gridPointsBelongsToArea(width, height)) {
					
					matrixReader.prepare(image, preciseGridCalculator.getPreciseGrid(), matrixSearchResult.getModulesCount());
					
					// For an inverted symbol the two reader values are swapped.
					if(blackOnWhiteDM) matrixReader.setUp(1, 0);
					else matrixReader.setUp(0, 1);
					
					int recognitionAttemptsLeft = attemptsCount;
					float matrixAlignment = 0;
					// Each failed correction uses one attempt and shifts the sampling offset: with
					// 3 attempts the offsets are 0, 0.07 and -0.07, and with 5 they go on to 0.14
					// and -0.14. A reader without a valid matrix ends the loop at once.
					while (recognitionAttemptsLeft != 0) {
						matrixReader.readBinaryMatrix(matrixAlignment);
						if(!matrixReader.hasValidMatrix()) break;
						dataDecoder.decodeBinaryMatrix(matrixReader.getBinaryMatrix(),
								matrixSideSize, 
								false);
						
						if (dataDecoder.performErrorCorrection()) {
							result = dataDecoder.getData();
							break;
						}
						else {
							recognitionAttemptsLeft--;
							if (recognitionAttemptsLeft % 2 == 0) {
								matrixAlignment = 0.07f - matrixAlignment;
							}
							else {
								matrixAlignment *= -1;
							}
						}
					}
				}
				else return false;
			}
		}
		catch(IllegalDataFormatException e) {
			// Data format errors propagate without resetting the search engine, unlike other
			// runtime exceptions.
			throw e;
		}
		catch(RuntimeException e) { //catch any other kind of runtime exceptions
			reset();
			throw e;
		}
		finally {
			// dispose runs on every exit path, including the early false returns and rethrown
			// exceptions.
			dispose();
		}
		// True only when error correction succeeded and stored data in result.
		return hasResult();
	}
	
	public void reset() {
		// Only the search engine is reset; the grid calculator, reader and decoder keep their
		// state.
		searchEngine.reset();
	}
	
	public void dispose() {
		super.dispose();
		searchEngine.dispose();
		matrixReader.dispose();
	}
	
	public boolean willSearchBlackOnWhite() {
		return searchBlackOnWhite;
	}
	
	public void setSearchBlackOnWhite(boolean search) {
		searchBlackOnWhite = search;
	}
	
	public boolean willSearchWhiteOnBlack() {
		return searchWhiteOnBlack;
	}
	
	public void setSearchWhiteOnBlack(boolean search) {
		searchWhiteOnBlack = search;
	}
	
	@Override
	public Quadrangle getCodeArea() {
		// Reflects the last scan: set once an outline was located, even when decoding later
		// failed.
		if(!dataMatrixFound) 
			throw new IllegalStateException("Code area is not found. Check the result of the code area search with codeAreaWasFound() method.");
		return new Quadrangle(searchEngine.getSearchResult());
	}
	
	
	@Override
	public byte[] getScanResultAsByteArray() {
		// A copy is returned, so callers cannot change the stored result.
		if(result == null) throw new IllegalStateException("Last scan operation was not successful. Check scan(...) or hasResult() method result to determine whether it was successful or not.");
		byte[] return_as_is = new byte[result.length];
		System.arraycopy(result, 0, return_as_is, 0, result.length);
		return return_as_is;
	}
	
	@Override
	public boolean hasResult() {
		return result != null;
	}
	
	@Override
	public boolean wasCodeFound() {
		return dataMatrixFound;
	}
	
	@Override
	public boolean wasCodeAreaFound() {
		return dataMatrixFound;
	}
	
	@Override
	public int getCodeType() {
		return 1;
	}
	
	@Override
	public int getPriority() {
		return 50;
	}
	
	@Override
	public String getScannerVersion() {
		return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
	}
	
	private MatrixReader matrixReader;
	protected int attemptsCount;
	private SearchEngine searchEngine;
	private PreciseGridCalculator preciseGridCalculator;
	private DataDecoder dataDecoder;
	
	private boolean searchBlackOnWhite;
	private boolean searchWhiteOnBlack;
	protected byte[] result;
	protected boolean dataMatrixFound = false;

}
