/*
 * Decodes C40-style segments in two steps: expandCodeWords splits each codeword pair into three
 * base-40 values in the shared scratch buffer, then decode maps each value through the basic set
 * or, after a shift value of 0, 1 or 2, through a shift set. The upperShift flag swaps letter case
 * in the basic and third shift sets. The buffer must be installed with setDecodingBuffer first,
 * and afterwards the caller reads the encoded and decoded positions to resume.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.tools.AbstractDataDecoder;

class C40Decoder extends AbstractDataDecoder implements DataEncoding.C40DataEncoding {

	@Override
	public int getDecodingBufferLength(int bytesLength) {
		return bytesLength*2;
	}		

	public void decode(int[] bytes,int length, int startIndex,int[] outputBytes,int outputStart, boolean upperShift) {
		if(this.pTempOutPutData==null || this.pTempOutPutData.length<getDecodingBufferLength(length) ){throw new IllegalStateException("Set decoding buffer with length >= "+getDecodingBufferLength(length)+" using setDecodingBuffer(byte[]) method before decoding.");}
		this.encodedDataPosition = startIndex;
		int i,value, encodedBytesLength = expandCodeWords(bytes,length);
		int bo=this.encodedDataPosition;
		for(int currCodewordPos = 0; currCodewordPos < encodedBytesLength; currCodewordPos++) {
			value = pTempOutPutData [ currCodewordPos ] ;
			// a zero in the last expanded position is padding
			if( currCodewordPos==encodedBytesLength-1 && value==0 ){ break; }
			// Basic set: 3 is space, 4–13 are '0'–'9', 14–39 are 'A'–'Z', or 'a'–'z' when
			// upperShift is true (14+83=97).
			if ( value > 2 ) 	{ outputBytes[outputStart++] = basicSet(value, upperShift); continue;}
			// A shift value that is the last one expanded has nothing to act on and is skipped.
			if (currCodewordPos+1 >= encodedBytesLength) { continue; }
			switch(value) {
				case 0:
					// Shift 0 takes the next value unchanged as the character code.
					outputBytes[outputStart++] = pTempOutPutData[++currCodewordPos];
					break;
				case 2:
					outputBytes[outputStart++] = shift3( pTempOutPutData[++currCodewordPos] , upperShift );
					break;
				case 1:
					i = pTempOutPutData[ ++currCodewordPos ] ;
					// shift2 maps 0–14 to 33–47, 15–21 to 58–64 and 22–26 to 91–95, so 0 gives
					// '!'; 30 instead starts the upper shift below.
					if (i != 30) { outputBytes[outputStart++] = shift2(i); break; }
					// upper shift: the next character gets 128 added
					if (++currCodewordPos >= encodedBytesLength) { break; }
					i = pTempOutPutData[ currCodewordPos ] ;
					switch(i) {
						case 0: 
							if( currCodewordPos+1 < encodedBytesLength ) {outputBytes[outputStart++] = (pTempOutPutData[++currCodewordPos] +128);}
							break;
						case 1:
							if (currCodewordPos+1 < encodedBytesLength) {
								outputBytes[outputStart++] = (shift2( pTempOutPutData[ ++currCodewordPos ] )+128);
							}
							break;
						case 2:
							if (currCodewordPos+1 < encodedBytesLength) {
								outputBytes[outputStart++] = (shift3( pTempOutPutData[ ++currCodewordPos ] , upperShift ) +128);
							}
							break;
						default:
							outputBytes[outputStart++] = (basicSet(i, upperShift)+128);
							break;
					}
					break;
			}
		}
		this.encodedDataPosition = bo;
		this.decodedDataPosition = outputStart;
	}

  @Override 
  public void decode(int[] a, int b, int c, int[] d, int e) {throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Use decode(byte[], int, int , byte[] , int, boolean) method instead.");}

  /**
   * Reads codeword pairs from encodedDataPosition. 254 ends the segment and is consumed, and a
   * lone final codeword is not expanded. Example: 91, 11 → 23306 → 14, then 906 → 22, 26.
   */
  protected int expandCodeWords(int []bytes, int length) {
		int e,value,i,j=0;
      	for( i = this.encodedDataPosition; i < length; ++i ) {
      		if( bytes[i] == 254)  { ++i;	break; }
    		else if( i == length-1 ) { break; } 
    		
    		e = bytes[ i ] << 8;
    		// The pair is read as 256*first+second-1, and dividing by 1600 (40*40) then by 40
    		// yields three base-40 digits, most significant first.
    		value = e + bytes[ ++i ] - 1;
    		e = value % 1600;
    		pTempOutPutData[j++] = (value / 1600);
    		pTempOutPutData[j++] = (e / 40);
    		pTempOutPutData[j++] = (e % 40);
      	}
      // The position ends past the last pair or past a 254, or on a lone final codeword, and
      // decode reports it for the caller to resume from.
      this.encodedDataPosition = i;
      return j;
  }

  private static int basicSet(int i, boolean upperShift) {if(!upperShift) {if(i==3) {return ' ';} else if(i<14) {return i+44;} else {return i+51; }} else {if(i==3) {return ' ';} else if(i<14) {return i+44;} else {return i+83; }}  }
  private static int shift2(int i) {if(i<15){i+=33;} else if(i<22){i+=43;} else if(i<27){i+=69;}return i; }
  /**
   * Without upperShift this adds 96, so 1 gives 'a'; with it 0 gives '`', 1–26 give 'A'–'Z' and
   * 27–31 add 96.
   */
  private static int shift3(int i, boolean upperShift) { if(!upperShift) {	return i + '`';} else {
		if( i==0) {i='`';} else if(i < 27) {i+='@';} else if(i < 32) {i+='`'; }
  }return i;}

}
