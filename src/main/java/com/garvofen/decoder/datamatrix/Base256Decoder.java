/*
 * Decodes a Base 256 segment: every codeword is unrandomized by a position-dependent amount, the
 * first one or two give the field length, and the rest are copied out.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.tools.AbstractDataDecoder;

class Base256Decoder extends AbstractDataDecoder {

	@Override
	public int getDecodingBufferLength(int bytesLength) {
		return 0;
	}	

	@Override
	public void decode(int[] data,int length, int dataPos,int[] outputData,int outputDataPos) {
		int c = unrandomizeCodewordValue(data[dataPos], dataPos), p = dataPos + 1, bo;
		// Length 0 means the data runs to the end; below 250 it is the count; otherwise a second
		// codeword adds on, so 250 then 10 gives 260.
		if(c == 0) { bo = (length-p); } else if (c < 250) { bo = c;
		} else { bo = p < length ? ((c - 249) * 250) + unrandomizeCodewordValue(data[p], p++) : 0; }
		int limit = Math.min(length, data.length);
		int endPos = Math.min(p + bo, limit);
		// The end is also clamped so the copy never overruns the output array.
		endPos = Math.min(endPos, p + (outputData.length - outputDataPos));
		while(p < endPos) {
			outputData[ outputDataPos++ ] = unrandomizeCodewordValue(data[p], p);
			p++;
		}
		encodedDataPosition = endPos;
		this.decodedDataPosition = outputDataPos;
	}
	
	private static int unrandomizeCodewordValue(int value, int location) {
		// At location 0 the amount is 149%255+1=150, so 200 becomes 50 and 100 wraps to 206.
		value -= ((location + 1) * 149 % 255 + 1);
		if (value < 0) { value += 256; }
		return value;
	}
	
}
