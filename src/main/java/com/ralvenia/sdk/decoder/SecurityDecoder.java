/*
 * Answers every Decoder call with a fixed value and keeps no state: it reports itself initialized
 * but idle, never decodes or parses, and ignores every setting.
 */
package com.ralvenia.sdk.decoder;

import android.graphics.Rect;

/**
 * Decoder that provides no functionality: every operation is a no-op.
 */
public class SecurityDecoder extends Decoder {

    public SecurityDecoder() {
        super();
    }

    @Override
    public Boolean initialize() {
        // Returns true without creating anything, which matches isInitialized also returning true.
        return true;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public Boolean decode(byte[] imageData, int imageWidth, int imageHeight) {
        // Returns false for any input, including null imageData, so no decode ever starts and
        // getLastDecodedTag and getLastDecodeResult stay null.
        return false;
    }

    @Override
    public Tag parse(String codedString, Tag.BarcodeType barcodeType) {
        return null;
    }

    @Override
    public Boolean isInitialized() {
        return true;
    }

    @Override
    public Boolean isDecoding() {
        return false;
    }

    @Override
    public Tag getLastDecodedTag() {
        return null;
    }

    @Override
    public DecodeResult getLastDecodeResult() {
        return null;
    }

    @Override
    public Boolean setDecodeResultCallback(DecodeResultCallback decodeResultCallback) {
        // The callback is not stored, and the false result reports that.
        return false;
    }

    @Override
    public void setDecodeArea(Rect decodeArea) {
    }

    @Override
    public void setViewfinderArea(Rect viewfinderArea) {
    }

    @Override
    public void setDecodeFlags(int decodeFlags) {
    }

    @Override
    public String getDecoderVersion() {
        // Returns an empty string rather than null.
        return "";
    }
}
