package com.garvofen.flashcode.exception;

/**
 * Thrown when a web-service call got an answer it cannot handle (an unexpected status or message).
 */
public class TechnicalException extends Exception {

    public TechnicalException(String message) {
        super(message);
    }
}
