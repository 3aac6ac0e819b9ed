package com.garvofen.decoder.barcode;

import com.garvofen.decoder.common.geometry.GeometryTools;
import com.garvofen.decoder.compatibility.AdvMath;

/**
 * Buffered list of results (Barcodes). Implemented as buffer which 
 * can grow.
 */
class ResultsList implements ScannerConfiguration
{   
    /**
     * Each slot holds a Barcode created once. Results are copied into slots, so a slot is reused
     * after reset and is never null.
     */
    protected Barcode[] buffer; 
	protected int headNumber;
	private int SuccResultsCount;   // current number of equal results
	// current max number of results for processing, because buffer can grow 
	// and so, results can grow too.
	private int maxListSize;
	// min number of equal results needed to accept a result
	private int minSuccResultsCount;
	// current mode of list processing
	protected boolean pureEmpty;  
	
	// arrays for fast and non-redundant calculations 
	private int[] ListOfStartPointsX;
	private int[] ListOfStartPointsY;
	private int[] ListOfEndPointsX;
	private int[] ListOfEndPointsY;
	
	// initialize results list 
	protected void init()
	{
		int i;

		buffer = new Barcode[ _1DBARCODE_NUMBER_OF_RESULTS ];

		// Slots are filled up front because set() copies values into buffer[headNumber] instead of
		// storing the given reference.
		for (i = 0; i < buffer.length; i++) {
			buffer[i] = new Barcode();
			buffer[i].init();
		}

		maxListSize = _1DBARCODE_NUMBER_OF_RESULTS;
		//keep in mind that list can grow
		minSuccResultsCount = 
			AdvMath.round(
					AdvMath.percentsValue(_1DBARCODE_NUMBER_OF_RESULTS, 
										  _1DBARCODE_PERCENT_OF_GOOD_RESULTS));
		// Sized to minSuccResultsCount. hasResult writes the head at index 0 and stops as soon as
		// the count reaches this size.
		ListOfStartPointsX = new int[ minSuccResultsCount ];
		ListOfStartPointsY = new int[ minSuccResultsCount ];
		ListOfEndPointsX = new int[ minSuccResultsCount ];
		ListOfEndPointsY = new int[minSuccResultsCount];
		
		// headNumber 0 with pureEmpty true means no slot holds a result yet. The first addNew
		// writes slot 0 without advancing headNumber.
		pureEmpty = true;
		headNumber = 0;
	}
	
	// reset results list. Now list is pure.
	protected void reset()
	{
		// Old slot contents stay in place. Only pureEmpty and headNumber mark them as unused.
		pureEmpty = true;
		headNumber = 0;
	}
	
	// add new element to list. 
	protected void addNew(Barcode new_value)
	{					
		// list is not empty 
		if (!pureEmpty) {
		    // we add new element, so we have to increase head
			headNumber++;

			// check overload of array, if so - resize array
			if (headNumber >= maxListSize) {
				// headNumber is an index, so reaching maxListSize means the write would fall past
				// the end. Example: after 20 results the head is 19; the 21st moves it to 20 and
				// the buffer doubles to 40.
				enlarge();
			}
		} else { // list is pure
			// we go to value-filled state of list (at least one barcode is 
			// there, on the index 0)
			pureEmpty = false;
		}
		// set element to buffer 
		set(new_value);
	}

	// method to make buffer more spacious.
	// When it is needed to add new result to full list, old list is copied
	// to bigger one.
	protected void enlarge()
	{
		Barcode new_buffer[];
		int i;

		// new max size of array will be twice more than it were
		int new_maxListSize = 2 * maxListSize;

		new_buffer = new Barcode[new_maxListSize];

		// copy each element from old array to new array
		System.arraycopy(buffer, 0, new_buffer, 0, buffer.length);

		// we fill not-yet-filled elements with Barcode objects
		for (i = buffer.length; i < new_maxListSize; i++) {
			// New slots need Barcode objects for the same reason init fills them: set() copies
			// into the existing element.
			new_buffer[i] = new Barcode(); 
			new_buffer[i].init();
		}

		buffer = new_buffer;
		// update information about size of list
		maxListSize = new_maxListSize;
	}

	// set __different__ value to place head is pointing to. 
	protected void set(Barcode new_value)
	{
		// list must not be empty - otherwise it is error of using the 
		// algorithm
		if (pureEmpty) {
			throw new IllegalStateException(
					"Attemt to set element in empty list.");
		}

		// values of the new barcode are copied into the existing element
		buffer[headNumber].set(new_value);
	}

	// get state of list 
	protected boolean isPureEmpty()
	{
		return pureEmpty;
	}

	// for proper buffer management - process buffer only if it isn't pure list
	protected void setPureEmpty(boolean value) 
	{
		pureEmpty = value;
	}

	// Find minimal number of successful results
	// For every result we take its' start point and end point and try to find 
	// lines between them
	protected boolean hasResult ()
	{
		Barcode head; 
		Barcode next_result;
		int i;
		int first_i;

		SuccResultsCount = 0;  
		// The list must hold at least one result. Unlike head(), this reads buffer[headNumber]
		// without checking pureEmpty.
		head = buffer[headNumber];
		// add head as accepted result (from which we will start)
		addSuccResult(head);

		// Only the last _1DBARCODE_NUMBER_OF_RESULTS entries, head included, are compared.
		// Example: with headNumber 25, indexes 6 to 24 are checked against the head.
		first_i = (headNumber < _1DBARCODE_NUMBER_OF_RESULTS) 
					? 0 
					: headNumber - _1DBARCODE_NUMBER_OF_RESULTS + 1;
    	// try to find other results lie on nearly same lines
		for (i = first_i; i < headNumber; i++) {
			next_result = buffer[i];
			if (next_result.equalsWith(head)) {
				addSuccResult(next_result);
				// SuccResultsCount includes the head itself.
				if (SuccResultsCount >= minSuccResultsCount) {
					// we have enough results to tell for sure
					if (succResultsOnSameLines()) {
						// we set start-end points only to have them in 
						// barcode and give simple interface for calculations
						// in other modules of program by the Barcode.
						// Logically, they are alredy set. 
						head.setStartEndPoints(ListOfStartPointsX, 
											   ListOfStartPointsY, 
											   ListOfEndPointsX, 
											   ListOfEndPointsY, 
											   SuccResultsCount);
						return true;
					} else {
						// Once enough equal results are found, a failed line test ends the search;
						// later matching entries in the window are not tried.
						return false;
					}
				}
			}
		}
		// similar results for head not found 
		return false;
	}
		
	// get last added result
	protected Barcode head()
	{
		if (pureEmpty) {
			throw new 
				IllegalStateException("Attemt to get head element from empty list.");
		}
	
		return buffer[headNumber];
	}
	
	// add result equal to the head
	// to internal array to process it later 
	private void addSuccResult(Barcode good_result)
	{
		ListOfStartPointsX[SuccResultsCount] = good_result.StartBarcodeX; 	 
		ListOfStartPointsY[SuccResultsCount] = good_result.StartBarcodeY;

		ListOfEndPointsX[SuccResultsCount] = good_result.EndBarcodeX; 	 
		ListOfEndPointsY[SuccResultsCount] = good_result.EndBarcodeY;

		SuccResultsCount++;
	}
	
	// are all found point lie on one line?
	private boolean succResultsOnSameLines()
	{
		return GeometryTools.IsPointsOnOneLine(ListOfStartPointsX, 
											   ListOfStartPointsY, 
											   SuccResultsCount) 
				&&
				GeometryTools.IsPointsOnOneLine(ListOfEndPointsX,
											    ListOfEndPointsY, 
											    SuccResultsCount);
	}   
}
