/*
 * Decodes an X12 segment by reusing C40Decoder's expandCodeWords, which turns each codeword pair
 * into three values in the shared buffer, then maps each value to one output character. The buffer
 * must be installed with setDecodingBuffer before decode is called.
 */
package com.garvofen.decoder.datamatrix;

class AnsiX12Decoder extends C40Decoder {

	@Override
	public int getDecodingBufferLength(int bytesLength) {
		// Each pair of codewords expands to three values, so twice the count leaves room.
		return bytesLength*2;
	}
	
	@Override
	public void decode(int[] data,int length, int dataPos,int[] outputData,int outputDataPos) {
		if(this.pTempOutPutData==null || this.pTempOutPutData.length<getDecodingBufferLength(length) ){throw new IllegalStateException("Set decoding buffer with length >= "+getDecodingBufferLength(length)+" using setDecodingBuffer(byte[]) method before decoding.");}
		this.encodedDataPosition = dataPos;
		int nrElementsExpanded = expandCodeWords(data, length);
		int bo = this.encodedDataPosition;
		for (int i = 0; i < nrElementsExpanded; i++) {
			int value = pTempOutPutData[i];
			// Values 0–3 give CR, '*', '>' and space; 4–13 give '0'–'9' (4+44=48); 14–39 give
			// 'A'–'Z' (14+51=65); 40 and above write nothing.
			switch (value) {
				case 0:
					outputData[outputDataPos++] = 13;
					break;
				case 1:
					outputData[outputDataPos++] = '*';
					break;
				case 2:
					outputData[outputDataPos++] = '>';
					break;
				case 3:
					outputData[outputDataPos++] = ' ';
					break;
				default:
					if (value < 14) {
						outputData[outputDataPos++] = (value + 44);
					}
					else if (value < 40) {
						outputData[outputDataPos++] = (value + 51);
					}
			}
		}
		encodedDataPosition = bo;
		this.decodedDataPosition = outputDataPos;
	}

	@Override
	public void decode(int[] bytes, int startIndex, int endIndex, int[] outputBytes, int outputStart, boolean upperShift) {
	    decode(bytes, startIndex, endIndex, outputBytes, outputStart);
	  }
}
