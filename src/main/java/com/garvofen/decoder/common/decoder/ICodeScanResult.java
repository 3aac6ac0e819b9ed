package com.garvofen.decoder.common.decoder;

/**
 * Result of scan operation performed by current codes scanner. Depending on the
 * scanning result different kinds of the data may be extracted, you can use
 * this object for obtaining of the results.
 * <p>
 * Result of the scan operation may be only one of such possible statuses:
 * <ul>
 * <li/>Code area was not found - refer to <code>isCodeFound()</code> method.
 * <li/>Code was not decoded - then the code area was found but data format is
 * incompatible with expected.
 * <li/>Code is decoded and you can extract it's data as <code>String</code> or
 * as <code>byte[]</code> array.
 * </ul>
 */
public interface ICodeScanResult {

    /**
     * Returns scanners kit related to this scanner.
     */
    public ScannersKit getScannersKit();

    /**
     * @return the type of the scanner which make this scan operation. This type is
     *         one of the types supported by <code>getScannersKit()</code>.
     */
    public int getScannerType();

    /**
     * The common scanners return this value from scan() as their overall success flag.
     */
    public boolean isCodeDecoded();

    public boolean isCodeAreaFound();

    /**
     * The common scanners test this after each scanner to decide whether to stop the chain.
     * CommonCodesScanner's wasCodeAreaFound and wasCodeFound both delegate here.
     */
    public boolean isCodeFound();

    /**
     * Result of the code scanning and decoding depending on the passed image.
     *
     * @return data based on decoding operation - null if code is not decoded of
     *         error occured.
     */
    public byte[] getResultAsByteArray();

    /**
     * Result of the code scanning and decoding depending on the passed image.
     *
     * @return results based on decoding operation - null if code is not decoded of
     *         error occured.
     */
    public String getResultAsString();

}
