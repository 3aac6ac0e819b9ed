package com.garvofen.decoder.common.decoder;

/**
 * Scanners kit.
 */
public interface ScannersKit {
  /**
   * Get scanner class for appropriate code type.
   * @param codeType
   * @return scanner class for the passed codeType.
   */
  public Class getScanner(int codeType);
  
  /**
   * Creates an instances of codes scanner.
   * @return uninitialized common codes scanner.
   */
  public ICommonCodeScanner getCommonScanner();
  
}
