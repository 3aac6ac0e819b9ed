package com.garvofen.decoder.common;

/**
 *
 * Exception that indicates that the operation or task that the user/developer attempted to perform is not successful.
*/

public class OperationFailedException extends Exception
{

   /**
    * Checked, and unrelated to the data format exceptions in this package.
    */
   public OperationFailedException( String msg )
   {
      super( msg );
   }

}
