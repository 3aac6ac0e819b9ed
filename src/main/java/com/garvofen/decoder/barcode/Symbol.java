package com.garvofen.decoder.barcode;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.specifications.barcode.SymbolsEncoding;

/**
 * Class to separate symbol decoding logic from barcode object.
 * 
 * A symbol consists of 4 bars that together are 7 modules wide. It is 
 * decoded by comparing widths and colors of its bars with the encoding 
 * tables A, B and C (in forward or backward direction) and choosing the 
 * table entry with the minimal error.
 */
class Symbol implements ScannerConfiguration, SymbolsEncoding
{
	
    // Collecting information about success of symbol decoding procedure.
    protected int SymbolLikeNumber;
    /**
     * These fields and SymbolLikeNumber change only together with ErrorAmount, when
     * collectSymbolDecodingData records a match.
     */
    protected int ElementWidthTableNumber;
    protected boolean directionForward;
    protected int ErrorAmount;

    protected Bar[] elements = null;   // four bars of the symbol

	// internal arrays to recalculate sizes to 7 elements code describing
	// the symbol
	private float[] CurrentFloatIndexValues;   
	private int[] CurrentIndexValues;

    // attributes of the smallest bar of the symbol
    protected int SmallestBarIndex; 
    protected int SmallestBarPixelWidth; 

    protected void init()
    {
        // set() must run before decoding. The slots stay null until then.
        elements = new Bar[4];
        
        //initialization of arrays  
        CurrentFloatIndexValues = new float[4];
        
        CurrentIndexValues = new int[4];
    }

    // set new symbol for testing
    protected void set(Bar element1, Bar element2, Bar element3, Bar element4)
    {
        // set elements
        elements[0] = element1;
        elements[1] = element2;
        elements[2] = element3;
        elements[3] = element4;
    
    	//symbol has exatly 4 elements
    	
        resetStatistics();
        // set initial element's attributes
        setSmallestBarAttributes(); 
    }


    // check if we can restore the symbol
    protected boolean hasValidDataForReconstruction()
    {
    	float compared_width;
    	float threshold = _1DBARCODE_EQUALITY_FOR_PROPORTIONS;
    	int truedigit_index = 0, i;
    	int number_of_big_el = 0;
    	
    	for (i = 0; i <= 3; i++) {
    		// For positive widths this ratio lies in (0, 1]. The smallest bar always counts, so
    		// number_of_big_el is at least 1. truedigit_index ends as the last bar not close to
    		// the smallest.
    		compared_width = (float) SmallestBarPixelWidth/elements[i].pixelWidth;
			if (compared_width > threshold) {
				// count elements nearly equal to the smallest one
				number_of_big_el++;
			} else {
				// remember index of a bigger element
				truedigit_index = i;
			}
    	}
    	
    	// With two bars near the smallest, the other two must not be nearly equal to each other.
    	// Example: widths 2,2,6,6 fail; widths 2,2,4,8 pass.
    	if (number_of_big_el == 2) {
    		for (i = 0; i < 4; i++) {
    			// no other element may be nearly equal to the bigger one
    			compared_width = (float) elements[truedigit_index].pixelWidth/
    							 elements[i].pixelWidth;
    			if ((compared_width > _1DBARCODE_EQUALITY_FOR_PROPORTIONS) && 
    				(compared_width < (float) 1/_1DBARCODE_EQUALITY_FOR_PROPORTIONS) &&
					(i != truedigit_index)) {
    				return false;
    			}
    		}
    		return true;
    	} else if (number_of_big_el == 3) {
    		// With three one-module bars the fourth should be 4 modules, so it must be at least 3
    		// times the smallest. Example: 2,2,2,5 fails; 2,2,2,6 passes.
    		if (((float) elements[truedigit_index].pixelWidth/SmallestBarPixelWidth) <
    				_GUARD_CHECK_PROPORTION_DIVISOR_AND_MULTIPLIER) {
					return false;
				}
    	} else if (number_of_big_el == 4) {
    		// Four nearly equal bars cannot make up 7 modules.
    		return false;
    	}	
    	// A single bar near the smallest passes without further checks.
    	return true;
    }
    
    // reconstruct incorrect linear code
	protected void reconstruct() {
		int i;
		float avg_prop/*average width of one module*/;

		//parameter of precision for getting size to the smallest element value
		float addition/*of size*/;
		float size_of_restbars = 0; //width of "rest" elements

		int first_null_el;
		// reset current arrays
		CurrentIndexValues[0] = 0;
		CurrentIndexValues[1] = 0;
		CurrentIndexValues[2] = 0;
		CurrentIndexValues[3] = 0;

		// we have valid data for coefficients calculation
		CurrentFloatIndexValues[0] = elements[0].pixelWidth;
		CurrentFloatIndexValues[1] = elements[1].pixelWidth;
		CurrentFloatIndexValues[2] = elements[2].pixelWidth;
		CurrentFloatIndexValues[3] = elements[3].pixelWidth;

		// search of "average" common width of symbol's elements
		avg_prop = (CurrentFloatIndexValues[0] + CurrentFloatIndexValues[1] + 
				    CurrentFloatIndexValues[2] + CurrentFloatIndexValues[3])
				   	/ 7; 
		// width of all elements except the smallest one
		size_of_restbars = (CurrentFloatIndexValues[0] + 
							CurrentFloatIndexValues[1] + 
							CurrentFloatIndexValues[2] +
				            CurrentFloatIndexValues[3]) 
				           - CurrentFloatIndexValues[SmallestBarIndex];

		// make addition equal to difference between average 
		// width of element and real width of the element
		addition = 
			(SmallestBarIndex % 2 * (-2) + 1) * 
			(CurrentFloatIndexValues[SmallestBarIndex] - avg_prop);
		
		// error truncaction
		if (addition > _1DBARCODE_SYMBOL_ERROR_LIMIT) {
			// Offsets within the limit are dropped. Larger ones move a fixed 0.5 toward zero: 1.2
			// becomes 0.7, and 0.4 becomes 0.
			addition -= 0.5F;
		} else if (addition < -_1DBARCODE_SYMBOL_ERROR_LIMIT) {
			addition += 0.5F;
		} else {
			addition = 0;
		}

		// add addition to odd elements and subtract it from even elements
		if (addition != 0) {
			// addition carries sign +1 for an even SmallestBarIndex and -1 for an odd one. Two
			// bars lose and two gain the same amount, so the total stays the same. Example: widths
			// 8,22,30,10 give a module of 10. The -2 offset is trimmed to -1.5, and the widths
			// become 9.5, 20.5, 31.5 and 8.5, still 70.
			CurrentFloatIndexValues[0] -= addition;
			CurrentFloatIndexValues[1] += addition;
			CurrentFloatIndexValues[2] -= addition;
			CurrentFloatIndexValues[3] += addition;
		}

		// recalculate 4 elements to 7, assuming minimal element as full 1
		addition = 6 * CurrentFloatIndexValues[SmallestBarIndex] / size_of_restbars;

		// now realy recalculate 4 elements to 7 elements
		for (i = 0; i < CurrentFloatIndexValues.length; i++) {
			// The factor is 6 × smallest / rest, where rest was measured before the correction.
			// This brings the other bars to roughly six times the smallest, which makes the
			// smallest one module out of seven.
			if (i != SmallestBarIndex) {
				CurrentFloatIndexValues[i] *= addition;
			}
		}
		// we can't restore smallest element upper then 1, it leads to false conclusions
		CurrentIndexValues[SmallestBarIndex] = 1; 
		 
		// choose fourth element
		if (CurrentIndexValues[3] == 0) {
			// Runs unless bar 3 is the smallest, which already holds 1.
			size_of_restbars = (CurrentFloatIndexValues[0] + 
								CurrentFloatIndexValues[1] + 
								CurrentFloatIndexValues[2] + 
								CurrentFloatIndexValues[3]); // no division here

			CurrentIndexValues[3] = AdvMath.round(7 * 
									CurrentFloatIndexValues[3] / 
									size_of_restbars);
			if (CurrentIndexValues[3] < 1) {
				CurrentIndexValues[3] = 1;
			}
			if (CurrentIndexValues[3] > 4) {
				CurrentIndexValues[3] = 4; // truncation of big and small possible numbers
			}
			// now recalculate only elements before the fourth one
			size_of_restbars = CurrentFloatIndexValues[0] + 
							   CurrentFloatIndexValues[1] + 
							   CurrentFloatIndexValues[2];
			// Rescales bars 0 to 2 to the module width implied by bar 3 (its width divided by its
			// count). Together they then span the remaining 7 minus that count. The clamp above
			// keeps the divisor non-zero.
			addition = (CurrentFloatIndexValues[3] * (7 - CurrentIndexValues[3]) / 
					    (CurrentIndexValues[3] * size_of_restbars));

			CurrentFloatIndexValues[0] *= addition;
			CurrentFloatIndexValues[1] *= addition;
			CurrentFloatIndexValues[2] *= addition;

		}

		// choose first element
		if (CurrentIndexValues[0] == 0) {
			// Runs unless bar 0 is the smallest.
			size_of_restbars = CurrentFloatIndexValues[1] + 
							   CurrentFloatIndexValues[2] +     
							   CurrentFloatIndexValues[3] + 
							   CurrentFloatIndexValues[0]; // no division here
			CurrentIndexValues[0] = AdvMath.round(7 * 
											CurrentFloatIndexValues[0] / 
											size_of_restbars);

			if (CurrentIndexValues[0] < 1) {
				CurrentIndexValues[0] = 1; 
			}
			if (CurrentIndexValues[0] > 4) {
				CurrentIndexValues[0] = 4; // truncation of big and small possible number
			}
			// truncate if sum of known values is too big
			first_null_el = CurrentIndexValues[0] + 
							CurrentIndexValues[1] + 
							CurrentIndexValues[2] + 
							CurrentIndexValues[3] - 7;

			// Caps bar 0 so the known counts total 6, leaving at least one module for a bar still
			// at 0. Example: bar 0 rounds to 4 with bar 1 at 1 and bar 3 at 2. The sum is 7, so
			// bar 0 becomes 3.
			if (first_null_el >= 0) {
				CurrentIndexValues[0] = CurrentIndexValues[0] - (first_null_el + 1); 
			}

			// now recalculate elements after the first one
			if ((CurrentIndexValues[1] == 0) && (CurrentIndexValues[2] == 0)) {
				// Both middle counts are still 0 only when bar 3 is the smallest. The other three
				// bars are then rescaled to the module width implied by bar 0.
				size_of_restbars = CurrentFloatIndexValues[1] + 
								   CurrentFloatIndexValues[2] + 
								   CurrentFloatIndexValues[3];
				addition = (CurrentFloatIndexValues[0] * (7 - CurrentIndexValues[0]) / 
						    (CurrentIndexValues[0] * size_of_restbars));

				CurrentFloatIndexValues[1] *= addition;
				CurrentFloatIndexValues[2] *= addition;
				CurrentFloatIndexValues[3] *= addition;
			}

		} // if "unknown first value"

		// choose second or third value by collecting over-proportion
		if (CurrentIndexValues[1] != 0) {
			// Bar 1 is known only when it is the smallest, so bar 2 takes what is left of 7.
			CurrentIndexValues[2] = 7 - CurrentIndexValues[0] -
									CurrentIndexValues[3] -
									CurrentIndexValues[1]; 
		} else if (CurrentIndexValues[2] != 0) {
			// Bar 2 is known only when it is the smallest, so bar 1 takes what is left of 7.
			CurrentIndexValues[1] = 7 - CurrentIndexValues[0] -
									CurrentIndexValues[3] -
									CurrentIndexValues[2];      

		} else { 
			// we select by proportion one value, use its' selection to
			// truncate it and to select other value

			size_of_restbars = (CurrentFloatIndexValues[0] + 
								CurrentFloatIndexValues[1] + 
								CurrentFloatIndexValues[2] + 
								CurrentFloatIndexValues[3]);

			// width of first and second elements together
			first_null_el = AdvMath.round(7 * (CurrentFloatIndexValues[0] + 
										      CurrentFloatIndexValues[1]) / 
										      size_of_restbars); 

			// The rounded module count of bars 0 and 1 together, minus bar 0's count, gives bar 1.
			first_null_el -= CurrentIndexValues[0];

			CurrentIndexValues[1] = first_null_el;

			// truncation of big and small possible number
			if (CurrentIndexValues[1] < 1) {
				CurrentIndexValues[1] = 1; 
			}
			if (CurrentIndexValues[1] > 4) {
				CurrentIndexValues[1] = 4; 
			}
			// truncate if sum of known values is too big
			first_null_el = CurrentIndexValues[0] + 
							CurrentIndexValues[1] +
							CurrentIndexValues[3] - 7; 

			// Caps bar 1 so bars 0, 1 and 3 total 6, leaving bar 2 at least one module.
			if (first_null_el >= 0) {
				CurrentIndexValues[1] = CurrentIndexValues[1] - (first_null_el + 1);
			} 
			CurrentIndexValues[2] = 7 - CurrentIndexValues[0] - 
								  	CurrentIndexValues[1] -
								  	CurrentIndexValues[3];
		}

		// Only barWidth is written. pixelWidth keeps the measured value; all rescaling stays in
		// the internal arrays.
		elements[0].barWidth = CurrentIndexValues[0];
		elements[1].barWidth = CurrentIndexValues[1];
		elements[2].barWidth = CurrentIndexValues[2];
		elements[3].barWidth = CurrentIndexValues[3];

		//symbol is ready now

	} // end of <<for reconstruction>>


    // initialize smallest element of symol and its index
	private void setSmallestBarAttributes()
	{
    	// Strict < keeps the lowest index on ties. That index decides the sign of the correction
    	// in reconstruct and which bar is fixed at 1.
    	SmallestBarPixelWidth = elements[0].pixelWidth;
    	SmallestBarIndex = 0;
    	
    	for (int i = 1; i < elements.length; i++) {
    		if (elements[i].pixelWidth < SmallestBarPixelWidth) {
    			SmallestBarPixelWidth = elements[i].pixelWidth;
    			SmallestBarIndex = i;
    		}
    	}
    }
    	
    // make some preparation.
    // Prepare for decoding of general symbols
    protected void prepare() 
    {
    	// Unlike set(), this does not reset ErrorAmount.
    	setSmallestBarAttributes();
    }

    
    // decode symbol by given table in given direction
    protected void tryToDecodeByTable(int symbol_table_number, boolean table_direction)
    {
    	// Any number other than 3 uses the A/B color table. getSymbolDecodingArray still rejects
    	// numbers outside 1 to 3.
    	if (symbol_table_number == 3) {
    		tryToDecodeByTable(symbol_table_number, ElementColor_TABLE_C, table_direction);
    	} else { //symbol_table_number == 1 or 2
    		tryToDecodeByTable(symbol_table_number, ElementColor_TABLE_A_B, table_direction);
    	}
    }
    
    // decode symbol by tables A and B and select table with minimal error
	protected void tryToDecodeBy_A_B_Tables(boolean table_direction)
	{
    	tryToDecodeByTable(1, ElementColor_TABLE_A_B, table_direction);
    	tryToDecodeByTable(2, ElementColor_TABLE_A_B, table_direction);
    }

	// decode symbol by all tables and select table with minimal error.
	protected void tryToDecodeByAllTables(boolean table_direction)
	{
    	tryToDecodeByTable(1, ElementColor_TABLE_A_B, table_direction);
    	tryToDecodeByTable(2, ElementColor_TABLE_A_B, table_direction);
    	tryToDecodeByTable(3, ElementColor_TABLE_C, table_direction);
	}

	protected void tryToDecodeByAll()
	{
		// A result is recorded only if its error is not above the stored one, so on equal error
		// the later table and direction in this order win.
		tryToDecodeByTable(1, true); tryToDecodeByTable(1, false);
		tryToDecodeByTable(2, true); tryToDecodeByTable(2, false);
		tryToDecodeByTable(3, true); tryToDecodeByTable(3, false);
	}

    // select symbol from symbols table that looks similar to this symbol.
    // symbol with minimal error sum is chosen
    private void tryToDecodeByTable(int symbol_table_number, 
    								byte[][] measurement_colors_table, 
    								boolean table_direction)
    {
    	
        // Tables must hold at least 10 rows of 4 entries, read by symbol index.
        byte[][] current_symbolslist = 
        		getSymbolDecodingArray(symbol_table_number);
    	    	
    	int symbol_index;
    	// set direction of viewing the elements
        int direction;
        int start_point;
        
        // Reading backward maps elements[0] to column 3 and elements[3] to column 0.
        if (table_direction) {
        	direction = 1;  start_point = 0;
        } else {
        	direction = -1; start_point = 3;
    	}   
    	
        // error of the best symbol found so far
        int second_minimal_error   = 100000;
        // maximal width difference of the best symbol found so far
        float third_minimal_error    = 100000.0F;     
        // index of the best symbol found so far
        int best_symbol_index = 0;
        int i, j;
        int error_sum;
        int bar_width_difference;
        float max_width_difference, current_width_difference;
		
		// average width of one module of the symbol
		float bar_support_block = 
			(this.elements[0].pixelWidth + this.elements[1].pixelWidth + 
			 this.elements[2].pixelWidth + this.elements[3].pixelWidth) / 7.0F;
		
    	// differences between real and expected widths of elements
		float width_delta_0, width_delta_1, width_delta_2; 
    	
        // rows of color and width tables for current symbol
        byte[] selected_symbols_errors_per_bar;
        byte[] current_symbols_errors_per_bar;   
    	
        for (symbol_index = 0; symbol_index < 10; symbol_index++) {        	
        	
        	current_symbols_errors_per_bar = 
        		current_symbolslist[symbol_index];

        	selected_symbols_errors_per_bar = 
        		measurement_colors_table[symbol_index]; 
        	        	
    		// Deltas alternate in sign, with bars 1 and 3 negated. The largest jump between
    		// neighbouring deltas is used only to break ties between equal error sums.
    		width_delta_0 = this.elements[0].pixelWidth - 
    						current_symbols_errors_per_bar[start_point] * bar_support_block;        		
    		width_delta_1 = - this.elements[1].pixelWidth + 
							current_symbols_errors_per_bar[start_point + direction] * bar_support_block;
    		width_delta_2 = this.elements[2].pixelWidth -
    						current_symbols_errors_per_bar[start_point + direction + direction] * bar_support_block;

        	// select maximal difference between neighbouring deltas.
    		// This maximum says about size of damage.
    		max_width_difference = Math.abs(width_delta_0 - width_delta_1);
            current_width_difference = Math.abs(width_delta_1 - width_delta_2);
            if (current_width_difference >= max_width_difference) {
            	max_width_difference = current_width_difference;
            }
            current_width_difference = Math.abs(width_delta_2 - 
            						  	        (- this.elements[3].pixelWidth + 
            						  	        current_symbols_errors_per_bar[start_point + direction + direction + direction] * bar_support_block));
            if (current_width_difference > max_width_difference) {
            	max_width_difference = current_width_difference;
            }   

            // shift current index to direction this code will turn
            i = start_point;
            error_sum = 0;

            for (j = 0; j < 4; j++) {
            	if (this.elements[j].barWidth !=
            		current_symbols_errors_per_bar[i]) {
                    // A mismatch on the smallest bar replaces the sum with 100000, and later bars
                    // still add to it. After resetStatistics, such a candidate can never be
                    // recorded.
                    if (this.SmallestBarIndex == j) {          	
                        // difference in smallest element 
                    	// leads to inappropriate choice 
                        error_sum = 100000;
                    } else {
                    	bar_width_difference = 
                    		Math.abs(this.elements[j].barWidth - current_symbols_errors_per_bar[i]);
                        // A difference of 1 costs 1, 2 costs 4, and 3 costs 6.
                        if (bar_width_difference > 1) {
                        	bar_width_difference *= 2;
                        }

                        error_sum = error_sum + bar_width_difference;
                    }	
            	}
            	// process elements' color
                if (this.elements[j].Color != 
                	selected_symbols_errors_per_bar[i]) {
                    error_sum = error_sum + 
                    	_1DBARCODE_INCREASE_ERROR_FOR_NOT_RIGHT_COLOR;
            	}
                // change direction of viewing
                i += direction;
        	}       // end of <<for elements colors>>

        	// A lower error always replaces the best. On equal error, only a smaller largest delta
        	// jump replaces it. A zero error ends the search, so later rows are not checked.
        	if (error_sum <= second_minimal_error) {
        		if (error_sum == 0) {
        			// we have found symbol without errors so don't continue further
        			collectSymbolDecodingData(symbol_index, symbol_table_number, 
        									  table_direction, error_sum);
        			return;
        		} else {
        			if ((max_width_difference < third_minimal_error) || 
        				( error_sum < second_minimal_error)) {
        				third_minimal_error = max_width_difference;
        				second_minimal_error = error_sum;
        				best_symbol_index = symbol_index;
            		}
        		}
        	}
		} 
     
		// If every row scored above 100000, row 0 is passed with error 100000.
		// collectSymbolDecodingData rejects that after resetStatistics.
		collectSymbolDecodingData(best_symbol_index, symbol_table_number, table_direction, second_minimal_error);
    }
    
    // return symbol decoding array for given symbol table number.
    // throws IllegalArgumentException if table number is unknown
    protected byte[][] getSymbolDecodingArray(int symbol_table_number)
    {
        switch (symbol_table_number) {
        	case 1:
        		return ElementWidth_TABLE_A;
        	case 2:
        		return ElementWidth_TABLE_B;
        	case 3:
        		return ElementWidth_TABLE_C;
        	default:
        		throw new IllegalArgumentException("Can't convert " + 
        				symbol_table_number +
        				" to symbol decoding array. Unknown number.");
        }
    }

    // remember decoding result if its error is not bigger than the current one
    private void collectSymbolDecodingData(int symbol_like_number, 
    										int TableNumber, 
    										boolean TableSymbolDirection, 
    										int target_error)
    {       
   		// <= lets a later candidate with equal error replace the stored one.
   		if (target_error <=  ErrorAmount) {
   			
           	SymbolLikeNumber = symbol_like_number;
           	ElementWidthTableNumber = TableNumber;
           	directionForward = TableSymbolDirection;
           	ErrorAmount = target_error;
       	}
    }
    
    // reset collected decoding statistics
    protected void resetStatistics()
    {
        // Only ErrorAmount is reset. The other result fields keep earlier values until a candidate
        // is recorded.
        ErrorAmount = 20000;
    }   
}
