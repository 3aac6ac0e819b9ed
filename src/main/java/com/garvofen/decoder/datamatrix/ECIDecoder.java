/*
 * Turns one ECI designator from Data Matrix codewords into a backslash followed by six decimal
 * digits in the decoded buffer. The range of the first codeword decides whether one, two or three
 * codewords are read, and the end positions go into encodedDataPosition and decodedDataPosition
 * for the caller to continue from.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.tools.AbstractDataDecoder;

class ECIDecoder extends AbstractDataDecoder implements DataEncoding.ECIDataEncoding {

	@Override
	public void decode(int[] encoded,
			int stopIndex,  // in encoded 
			int startIndex, // in encoded
			int[] decoded,
			int outStartIndex // in decoded
			) throws IllegalDataFormatException {
		
		int value = 0;
		int positionIn = startIndex;
		int positionOut = outStartIndex;
		
		decoded[positionOut++] = (byte)'\\';
		
		// Below 128 a single codeword holds the value plus one: 5 gives 4, written as \000004.
		if (encoded[positionIn] < 128) {
			value = encoded[positionIn++] - 1;
		}
		else if (encoded[positionIn] < 192) {
			// From 128 to 191 two codewords are read: 130 then 10 gives (2*254)+127+9 = 644,
			// written as \000644.
			value = ((encoded[positionIn++] - 128) * 254) + 127;
			value += encoded[positionIn++] - 1;
		}
		else if (encoded[positionIn] < 208) {
			// From 192 to 207 three codewords are read; 208 and above are rejected.
			value = ((encoded[positionIn++] - 192) * 64516) + 16383;
			value += (encoded[positionIn++] - 1) * 254;
			value += encoded[positionIn++] - 1;
		}
		else {
			throw new IllegalDataFormatException("Data not encoded correctly with ECI encoding mechanism");
		}
		
		char caracter;
		// Each place from hundred-thousands down to hundreds writes '0' when the value is below it
		// and its digit otherwise, so exactly six digits follow the backslash.
		if (value < 100000) {
			caracter = 0x30; 
			decoded[positionOut++] = caracter & 0xFF;
		}
		else {
			caracter = (char) (0x30 + (char) (value / 100000));
			decoded[positionOut++] = caracter & 0xFF;
			value %= 100000;
		}
		
		if (value < 10000) {
			caracter = 0x30; 
			decoded[positionOut++] = caracter & 0xFF;
		}
		else {
			caracter = (char) (0x30 + (char) (value / 10000));
			decoded[positionOut++] = caracter & 0xFF;
			value %= 10000;
		}
		
		if (value < 1000) {
			caracter = 0x30; 
			decoded[positionOut++] = caracter & 0xFF;
		}
		else {
			caracter = (char) (0x30 + (char) (value / 1000));
			decoded[positionOut++] = caracter & 0xFF;
			value %= 1000;
		}
		
		if (value < 100) {
			caracter = 0x30; 
			decoded[positionOut++] = caracter & 0xFF;
		}
		else {
			caracter = (char) (0x30 + (char) (value / 100));
			decoded[positionOut++] = caracter & 0xFF;
			value %= 100;
		}

		caracter = (char) (0x30 + (char) (value / 10));
		decoded[positionOut++] = caracter & 0xFF;
		value %= 10;

		caracter = (char) (0x30 + (char) (value));
		decoded[positionOut++] = caracter & 0xFF;	
		
		encodedDataPosition = positionIn;
		decodedDataPosition = positionOut;
	}

	@Override
	public int getDecodingBufferLength(int unencodedDataLength) {
		return 0;
	}

}
