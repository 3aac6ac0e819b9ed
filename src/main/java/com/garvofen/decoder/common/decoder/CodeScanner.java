/*
 * Base for scanners that work on one lazily created CodeSnapshot. The public scan overloads
 * convert a raw byte image or packed ints into that snapshot and hand it to the subclass's
 * scan(CodeSnapshot). init() must be called first, or both overloads throw IllegalStateException.
 * getScanResult then packs the results of wasCodeFound, wasCodeAreaFound and hasResult into a
 * CodeScanResult.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.DataFormatException;
import com.garvofen.decoder.common.ImageFormatException;

public abstract class
CodeScanner extends ImageScanner implements ICodeScanner
{

    private boolean initialized = false;
    private CodeSnapshot imageBuffer;
    protected boolean debugMode = false;


    @Override
    public abstract String getScanResultAsString();

    /**
     * prepare fills the snapshot's grey and black-white arrays and scan(CodeSnapshot) reads them.
     * Then dispose nulls both, so they are gone once this returns and the next prepare allocates
     * them again.
     */
    public boolean scan(byte[] data, int width, int height, int imgType) throws ImageFormatException,
                                                                                                              ScannerException, DataFormatException {
        if(!initialized) throw new IllegalStateException("Please initialize this scanner instance with init() method.");
        final CodeSnapshot cs = getImageBuffer();
            cs.prepare(data, width, height, imgType);
        boolean result = scan(imageBuffer);
             cs.dispose();
         return result;
    }

    /**
     * Unlike the byte overload, the buffers stay allocated and are reused by the next prepare if
     * large enough; frames under 50x50 are rejected by prepare.
     */
    public boolean scan(int[] pixels, int width) throws ImageFormatException,
                                                                             ScannerException, DataFormatException {
        if(!initialized) throw new IllegalStateException("Please initialize this scanner instance with init() method.");
        getImageBuffer().prepare(pixels, width);
        return scan(imageBuffer);
    }

    protected CodeSnapshot getImageBuffer() {
        if (imageBuffer == null) imageBuffer = new CodeSnapshot();
        return imageBuffer;
    }

    @Override
    protected void dispose() {
        super.dispose();
        if(imageBuffer != null) {
            imageBuffer.dispose();
        }
    }

    /**
     * Only pre-sizes the snapshot's arrays to width*height; the snapshot's width and height are
     * set later by prepare.
     */
    public void initImageBuffer(int width, int height)
    {
        getImageBuffer().init(width, height);
    }

    public void init() {
        initialized = true;
    }

    public String getStatistics()
    {
        throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not implemented.");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Payloads are fetched only when hasResult() is true. If that holds while either found flag is
     * false, the CodeScanResult constructor throws IllegalArgumentException. The scanner type
     * passed is always 0.
     */
    public ICodeScanResult getScanResult()
    {
        boolean hasResult = hasResult();
        return new CodeScanResult(
                wasCodeFound(),
                wasCodeAreaFound(),
                hasResult,
                hasResult ? getScanResultAsByteArray() : null  ,
                hasResult ? getScanResultAsString() : null,
                JavaScannersKit.getInstance(), 0);

    }

    public abstract boolean scan(CodeSnapshot cs) throws ScannerException, DataFormatException;
}
