package com.garvofen.flashcode.exception;

/**
 * Thrown when a member is already registered with the e-mail sent.
 */
public class EmailAlreadyExistException extends Exception {

    public EmailAlreadyExistException(String message) {
        super(message);
    }
}
