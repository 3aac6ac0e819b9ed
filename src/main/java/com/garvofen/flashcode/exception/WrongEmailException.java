package com.garvofen.flashcode.exception;

/**
 * Thrown when the server knows no member with the e-mail sent.
 */
public class WrongEmailException extends Exception {

    public WrongEmailException(String message) {
        super(message);
    }
}
