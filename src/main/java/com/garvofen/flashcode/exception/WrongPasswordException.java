package com.garvofen.flashcode.exception;

/**
 * Thrown when the password sent does not match the member's e-mail.
 */
public class WrongPasswordException extends Exception {

    public WrongPasswordException(String message) {
        super(message);
    }
}
