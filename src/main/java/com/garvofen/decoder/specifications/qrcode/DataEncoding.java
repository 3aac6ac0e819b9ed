package com.garvofen.decoder.specifications.qrcode;

/**
 * QR Code data capacity (ISO/IEC 18004, table 1).
 */
public interface DataEncoding {

    //Total number of codewords (data and error correction) for QRCode versions 1 - 40, indexed by version - 1
    static final int[] lowLevelDataCapacity = new int[] {
            26, 44, 70, 100, 134, 172, 196, 242, 292, 346,
            404, 466, 532, 581, 655, 733, 815, 901, 991, 1085,
            1156, 1258, 1364, 1474, 1588, 1706, 1828, 1921, 2051, 2185,
            2323, 2465, 2611, 2761, 2876, 3034, 3196, 3362, 3532, 3706};

}
