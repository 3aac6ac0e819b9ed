package com.garvofen.decoder.common.decoder;

/**
 * Scanners kit with QR code, DataMatrix and barcode scanners.
 */
public interface QRDM1DScannersKit extends ScannersKit {

	/**
	 * QRCodes scanners
	 */
	public final static int QRCODE = 0;
	
	/**
	 * DataMatix scanner
	 */
	public final static int DATAMATRIX = 1;
	
	/**
	 * Barcode scanner
	 */
	public final static int BARCODE = 2;
	

}
