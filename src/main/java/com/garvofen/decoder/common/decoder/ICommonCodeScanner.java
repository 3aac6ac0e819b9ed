package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.ImageFormatException;

import java.util.Vector;

/**
 * Object implementing this interface is used to scan images for the codes of
 * different types.
 */
public interface ICommonCodeScanner
{
    /**
     * Scan the passed image for the code.
     *
     * @return <tt>true</tt> if the code was decoded.
     */
    public boolean scan(byte[] data, int offset, int width, int height)
            throws ImageFormatException, ScannerException, DataFormatException;

    /**
     * Initializes the instance.
     */
    public void init();

    /**
     * @param scannerCode - sets the type of the codes scanner and turns it on.
     */
    public void addScanner(int scannerCode);

    /**
     * @param scannerCode - removes the scanner corresponding to the
     *                    <i>scannerCode</i> variable. It makes the algorythm ignore
     *                    this scanner.
     */
    public void removeScanner(int scannerCode);

    /**
     * @return the code types of the active codes scanners.
     */
    public Vector getActiveScannersTypes();

    /**
     * @return the result of the current scan.
     */
    public ICodeScanResult getScanResult();

    /**
     * The version of the this scanner.
     */
    public String getScannerVersion();

}
