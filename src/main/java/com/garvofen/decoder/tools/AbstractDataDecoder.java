/*
 * Turns an int array of encoded values into decoded output, using a scratch buffer supplied by the
 * caller. The caller sizes that buffer with getDecodingBufferLength, passes it to
 * setDecodingBuffer, and then calls decode. Afterwards the two position getters report how far
 * subclasses advanced through the input and the output.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.IllegalDataFormatException;

public abstract class AbstractDataDecoder
{
	/**
	 * Cursors that decode implementations advance.
	 */
	protected int encodedDataPosition;
	protected int decodedDataPosition;
	
	protected int[] pTempOutPutData;

	/******************************************************************************
	 *                    Inits and classes configuration methods
	 ******************************************************************************/
	
	public void setDecodingBuffer(int[] pTempOutPutData)
	{
		this.pTempOutPutData = pTempOutPutData;
	}

	/******************************************************************************
	 *                         Working with image methods
	 ******************************************************************************/
	
	public abstract void decode(int[] pEncodedData, int fistInd, int encodedDataLength, int[] pOutPutData, int startDecodingPos) throws IllegalDataFormatException;
		
	public int getEncodedDataPosition()
	{
		return encodedDataPosition;
	}
	
	public int getDecodedDataPosition()
	{
		return decodedDataPosition;
	}
	
	public abstract int getDecodingBufferLength(int encodedDataLength);
}
