/*
 * Extends the QR scanner to read the last decoded payload as a long of at most eight bytes, with
 * byte 0 as the least significant byte.
 */
package com.garvofen.decoder.applications;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.qrcode.QRCodeScanner;

public class JavaTypesQRCodeScanner extends QRCodeScanner {


	public long getResultAsLong() throws IllegalDataFormatException{
		if (result == null)
		{
			throw new IllegalStateException("Last search attempt was unsuccessful. Scanner does does not have result.");
		}
		else
		{
			byte[] byteArray = getResultAsByteArray();
			
			if (byteArray == null || byteArray.length > 8)
			{
				throw new IllegalDataFormatException("QRCode does not contains properly encoded long value");
			}
			else
			{
				long resultLong = 0;

				// Example: bytes {0x01, 0x02} give (0 | 0x02) << 8 = 0x200, then OR with byte 0
				// yields 0x201.
				for (int i = byteArray.length - 1; i > 0; i--)
					resultLong = (resultLong | (byteArray[i] & 0xFF)) << 8;
				
				resultLong |= byteArray[0] & 0xFF;
				
				return resultLong;
			}
		}
	}
}
