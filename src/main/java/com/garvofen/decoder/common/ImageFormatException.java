package com.garvofen.decoder.common;

/**
 * Exception indicating that there is some problem with image format.
 * Most often it will be either size too small or unsupported pixels format.
*/

public class ImageFormatException extends Exception {

    /**
     * Checked and separate from DataFormatException, so catching one misses the other.
     */
    public ImageFormatException(String message) {
        super(message);
    }

}
