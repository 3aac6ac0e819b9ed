package com.garvofen.decoder.specifications.barcode;

/**
 * EAN/UPC symbologies (ISO/IEC 15420): EAN-13, EAN-8, UPC-A and UPC-E.
 */
public interface BarcodeDetailedSpecification {

}
