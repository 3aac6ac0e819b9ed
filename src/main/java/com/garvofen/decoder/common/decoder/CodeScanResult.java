/*
 * Holds the outcome of one scan as three nested stage flags (code found, code area found, code
 * decoded), the payload as bytes and as text, the kit and a scanner index. The full constructor
 * validates through setUp. The kit-only constructor leaves every flag false and both payloads
 * null. Getters hand back the stored references directly.
 */
package com.garvofen.decoder.common.decoder;

import java.util.Objects;

public class CodeScanResult implements ICodeScanResult
{
    protected byte[] byteResult;
    protected String strResult;
    protected ScannersKit kit;

    protected int scanner;

    protected boolean codeWasFound;
    protected boolean codeAreaWasFound;
    protected boolean codeWasDecoded;

    /**
     * Skips setUp, so the kit is not null-checked here and scanner stays 0.
     */
    public CodeScanResult(ScannersKit kit) {
        codeWasFound = false;
        codeAreaWasFound = false;
        codeWasDecoded = false;
        this.kit = kit;
    }

    public CodeScanResult(boolean codeWasFound, boolean codeAreaWasFound, boolean codeWasDecoded, byte[] byteResult, String strResult, ScannersKit kit, int scanner)
    {
        setUp(codeWasFound, codeAreaWasFound, codeWasDecoded, byteResult, strResult, kit, scanner);
    }

    /**
     * Stages must nest: area found requires code found, and decoded requires both. For example
     * (true, false, true) throws because the area flag is false, while (false, false, false)
     * passes. All checks run before any field is assigned, so a rejected call changes nothing.
     */
    protected void setUp(boolean codeWasFound, boolean codeAreaWasFound, boolean codeWasDecoded, byte[] byteResult, String strResult, ScannersKit kit, int scanner)
    {
        if(codeAreaWasFound && !codeWasFound) throw new IllegalArgumentException("codeAreaWasFound but !codeWasFound ?!");
        if(codeWasDecoded && (!codeWasFound || !codeAreaWasFound)) throw new IllegalArgumentException("codeWasDecoded but !codeWasFound or !codeAreaWasFound ?!");

        Objects.requireNonNull(kit, "Kit should not be null");

        this.codeWasFound = codeWasFound;
        this.codeAreaWasFound = codeAreaWasFound;
        this.codeWasDecoded = codeWasDecoded;
        this.byteResult = byteResult;
        this.strResult = strResult;
        this.scanner = scanner;
        this.kit = kit;
        this.scanner = scanner;
    }

    @Override
    public byte[] getResultAsByteArray() {
        return byteResult;
    }

    @Override
    public String getResultAsString() {
        return strResult;
    }

    @Override
    public boolean isCodeAreaFound() {
        return codeAreaWasFound;
    }

    @Override
    public boolean isCodeDecoded() {
        return codeWasDecoded;
    }

    @Override
    public boolean isCodeFound() {
        return codeWasFound;
    }

    @Override
    public ScannersKit getScannersKit() {
        return kit;
    }

    @Override
    public int getScannerType()
    {
        // The index is only reported once a code was found; otherwise this throws
        // IllegalStateException.
        if(!codeWasFound) throw new IllegalStateException("Could not return scanner that found the code. Code was not found.");
        return scanner;
    }

    @Override
    public String toString() {
        // The bytes are decoded with the platform default charset, independently of strResult.
        return "wasFound: " + codeWasFound + " wasDecoded " + codeWasDecoded + " bytes: " + (byteResult != null ? new String(byteResult) : "null");
    }
}
