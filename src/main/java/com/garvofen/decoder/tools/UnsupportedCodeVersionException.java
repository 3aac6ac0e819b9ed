/*
 * An exception type that extends ScannerException and carries only a message.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.ScannerException;

public class UnsupportedCodeVersionException extends ScannerException {

    public UnsupportedCodeVersionException(String msg) {
        super(msg);
    }

}
