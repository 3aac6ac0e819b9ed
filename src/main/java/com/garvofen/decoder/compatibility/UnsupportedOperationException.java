package com.garvofen.decoder.compatibility;

/**
 * Unchecked exception carrying only a message; C40Decoder throws it from its five-argument decode.
 */
public class UnsupportedOperationException extends RuntimeException {

	public UnsupportedOperationException(String a) {
		super(a);
	}
}
