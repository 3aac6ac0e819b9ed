/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.garvofen.decoder.common;

public class DestinationBufferCapacityNotEnough extends RuntimeException {

    public DestinationBufferCapacityNotEnough(String message) {
        super(message);
    }

}
