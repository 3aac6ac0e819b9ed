/*
 * Unpacks EDIFACT-mode bytes into character codes in the decoded buffer. The loop runs only while
 * at least three bytes remain before stopIndex and stops early on the unlatch value. The end
 * positions go into encodedDataPosition and decodedDataPosition.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.tools.AbstractDataDecoder;

class EDIFACTDecoder extends AbstractDataDecoder implements DataEncoding.EDIFACTEncoding {

	public void decode(int[] encoded,
			int stopIndex, 	// in encoded 
			int startIndex, 	// in encoded
			int[] decoded,
			int outStartIndex // in decoded
			) {
		
		int position = startIndex;
		int positionOut = outStartIndex;
		
		// every three encoded bytes carry four 6-bit values; 31 is the unlatch code
		while(position < stopIndex && position != stopIndex - 1 && position != stopIndex - 2) {
			int n1 = encoded[position];
			
			// Example: bytes 0x04, 0x10, 0x41 split into 1, 1, 1, 1, and each maps to 'A'.
			decoded[positionOut] = encoded[position] >> 2;
			n1 = n1 & 0x03;
			position++;
			// On 31 positionOut is not advanced, so the slot is not counted, while position
			// already points past the byte that held it.
			if(decoded[positionOut] == 31) break;
			decoded[positionOut] = getSymbol(decoded[positionOut]);
			positionOut++;
			
			decoded[positionOut] = (n1 << 4);
			decoded[positionOut] += encoded[position] >> 4;
			int n2 = encoded[position] & 0x0F;
			position++;
			if(decoded[positionOut] == 31) break;
			decoded[positionOut] = getSymbol(decoded[positionOut]);
			positionOut++;
			
			decoded[positionOut] = (n2 << 2);
			decoded[positionOut] += encoded[position] >> 6;
			int n3 = encoded[position] & 0x3F;
			position++;
			if(decoded[positionOut] == 31) break;
			decoded[positionOut] = getSymbol(decoded[positionOut]);
			positionOut++;
			
			decoded[positionOut] = n3;
			if(decoded[positionOut] == 31) break;
			decoded[positionOut] = getSymbol(decoded[positionOut]);
			positionOut++;
		}
		encodedDataPosition = position;
		decodedDataPosition = positionOut;
	}
	
	
	private static int getSymbol(int symbol) {
		// Values 0 to 30 map to 0x40 to 0x5E; values from 32 up are already their ASCII codes.
		return (symbol < 31) ? symbol + 0x40 : symbol;
	}

	
	@Override
	public int getDecodingBufferLength(int unencodedDataLength) {
		return 0;
	}

}
