/*
 * Runs a chosen set of code scanners over one pixel buffer and keeps the first successful result.
 * setDecodersToUse creates scanners on demand in fixed slots (0 QR, 1 Data Matrix, 2 1D barcode)
 * and never removes one already created. decode then re-initializes and tries each present slot in
 * order, stopping at the first hit. getDecodedString and getCodeType report that hit until the
 * next decode call clears them.
 */
package com.garvofen.decoder;

import com.garvofen.decoder.barcode.BarcodeScanner;
import com.garvofen.decoder.common.decoder.ICodeScanner;
import com.garvofen.decoder.datamatrix.DatamatrixScanner;
import com.garvofen.decoder.qrcode.QRCodeScanner;

public class Decoder {

	public static final class AvailableDecoders {
		
		public static final int DECODER_QR = 1 << 0;
		public static final int DECODER_DM = 1 << 1;
		public static final int DECODER_1D = 1 << 2;
		
	}
	
	/**
	 * Slot index i matches bit i of the mask, so the bit decode sets equals the AvailableDecoders
	 * constant.
	 */
	ICodeScanner[] mDecoders = new ICodeScanner[3];
	String mDecodedString = null;
	int mCodeType = 0;
	
	public boolean setDecodersToUse(int decodersMask) {
		
		if ( ( decodersMask & AvailableDecoders.DECODER_QR ) != 0 ) { 
			if ( mDecoders[0] == null  )
				mDecoders[0] = new QRCodeScanner(); 
		}
		
		if ( ( decodersMask & AvailableDecoders.DECODER_DM ) != 0 ) {
			if ( mDecoders[1] == null )
				mDecoders[1] = new DatamatrixScanner();
		}
		
		if ( ( decodersMask & AvailableDecoders.DECODER_1D ) != 0 ) 
			if ( mDecoders[2] == null )
				mDecoders[2] = new BarcodeScanner();
		
		return false;
	}
	
	public String getDecodedString() {
		return mDecodedString;
	}
	
	public int getCodeType() {
		return mCodeType;
	}
	
	public boolean decode(byte[] pixels, int threshold, int pixelsInLine) {
		boolean result = false;
		// Cleared first so a failed call never reports the previous result.
		mCodeType = 0;
		mDecodedString = null;
		
		for ( int i = 0; i < mDecoders.length; i++ )
		{
			if ( mDecoders[i] == null )
				continue;
			
			if ( mDecoders[i] instanceof QRCodeScanner )
				( (QRCodeScanner) mDecoders[i] ).init( 1 );
			else if ( mDecoders[i] instanceof DatamatrixScanner )
				( (DatamatrixScanner) mDecoders[i] ).init( 1 );
			else 
				mDecoders[i].init();
		
			// Any throwable from a scanner is printed and the loop moves on to the next slot.
			try { 
				if ( mDecoders[i].scan( pixels, threshold, pixelsInLine, 8 ) ) {
					result = true;
					// Example: a Data Matrix hit in slot 1 sets 1 << 1 = 2, which is DECODER_DM.
					mCodeType |= 1 << i;
					mDecodedString = mDecoders[i].getScanResultAsString();
	 				break;
				}
			} catch ( Throwable t ) { t.printStackTrace(); }
		}
		
		
		return result;
	}
	
	
}
