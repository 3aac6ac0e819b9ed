package com.garvofen.decoder.common;

/**
 * A base class for exceptions related to reading or writing data in unacceptable or damaged format.
*/

public class DataFormatException extends Exception
{

    /**
     * Checked, so callers must handle or declare format problems.
     */
    public
    DataFormatException(String message)
    {
        super(message);
    }

}
