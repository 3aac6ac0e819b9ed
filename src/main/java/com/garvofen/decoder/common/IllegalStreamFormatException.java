package com.garvofen.decoder.common;

/**
 * Thrown by a IBitInputStream or IBitOutputStream readers/writers in case of illegal format of the input hData.
*/

public class IllegalStreamFormatException extends Exception {

   public IllegalStreamFormatException( String msg )
   {
      super( msg );
   }

    /**
     * No-message form, so getMessage() returns null.
     */
    public IllegalStreamFormatException()
    {
    }
}
