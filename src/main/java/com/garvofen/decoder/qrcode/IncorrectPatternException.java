/*
 * A checked exception whose only state is its constructor's message.
 */
package com.garvofen.decoder.qrcode;

public class IncorrectPatternException extends Exception {
    public IncorrectPatternException(String message){
        super(message);
    }
}
