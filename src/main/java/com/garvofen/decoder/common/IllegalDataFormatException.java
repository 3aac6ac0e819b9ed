package com.garvofen.decoder.common;

/**
 * Exception indicates that there is some form of illegal or forbidden construction inside data structure.
*/

public class IllegalDataFormatException extends DataFormatException {

    /**
     * Extends DataFormatException, so handlers of that class also catch it.
     */
    public IllegalDataFormatException(String message) {
        super(message);
    }

}
