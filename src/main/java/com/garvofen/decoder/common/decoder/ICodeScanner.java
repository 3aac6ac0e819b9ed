package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.common.geometry.Quadrangle;

/**
 * The interface intended to provide standard interface of codes instances.
 */
public interface ICodeScanner {

    /**
     * The coordinates of the code location may be returned.
     *
     * @return the location of the code on the image or null.
     */
    public Quadrangle getCodeArea();

    /**
     * Result of the most recent scan. The common scanners read it right after each
     * scan(CodeSnapshot) call.
     */
    public ICodeScanResult getScanResult();

    /**
     * JavaCodesScanner reports this value, wrapped in Integer, from getActiveScannersTypes().
     */
    public int getCodeType();

    /**
     * Get the scanned data from the code image.
     *
     * @return scanned data if the scanning operation was successful, or
     *         <tt>null</tt> otherwise.
     */
    public byte[] getScanResultAsByteArray();

    public String getScanResultAsString();

    public boolean hasResult();

    public void init();

    /**
     * Scanners are sorted by this value through ScannersComparator before each chain runs.
     */
    public int getPriority();

    public boolean wasCodeAreaFound();

    public boolean wasCodeFound();

    /**
     * Returns the version of the library as string.
     */
    public String getScannerVersion();

    /**
     * The overload the common scanners call, passing the same prepared snapshot to each scanner in
     * turn.
     */
    public boolean scan(CodeSnapshot codeSnapshot) throws ScannerException, DataFormatException;

    public boolean scan(int[] pixels, int offset) throws ImageFormatException, ScannerException, DataFormatException;

    public boolean scan(byte[] data, int offset, int width, int height) throws ImageFormatException, ScannerException,
            DataFormatException;

    public void initImageBuffer(int width, int height);
}
