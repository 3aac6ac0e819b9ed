package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.OperationFailedException;

/**
 * The exception shall be thrown if some general problem
 * appears while scanning the image.
 */
public class ScanOperationFailedException extends OperationFailedException{

  /**
   * Construct an ScanOperationFailedException with the specified detail
   * message.
   * 
   * @param message Error message.
   */
  public ScanOperationFailedException(String message) {
    // The message is passed to OperationFailedException unchanged.
    super(message);
  }

}
