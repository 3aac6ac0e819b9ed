package com.garvofen.decoder.common;

/**
 *
 * Indicates that data coded in format that is not supported or not implemented.
*/

public class UnsupportedDataFormatException extends DataFormatException
{

   /**
    * Used for formats that are not supported, unlike forbidden constructions in
    * IllegalDataFormatException.
    */
   public
   UnsupportedDataFormatException( String message )
   {
      super( message );
   }
}
