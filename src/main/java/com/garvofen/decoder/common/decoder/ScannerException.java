package com.garvofen.decoder.common.decoder;

/**
 * General error occurring when scanning code area.
 */
public class ScannerException extends Exception {

	/**
	 * Construct an ScannerException with the specified detail message.
	 * 
	 * @param msg
	 *            The error message.
	 */
	public ScannerException(String msg) {
		// Checked exception that the scan methods declare, so callers must catch or propagate it.
		super(msg);
	}
}
