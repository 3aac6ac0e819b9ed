package com.garvofen.decoder.specifications.qrcode;

/**
 * QR Code character sets (ISO/IEC 18004).
 */
public interface TextEncoding {

    //Alphanumeric mode: the character of each value 0 - 44
    static final char[] tableRomanAndFigure = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:".toCharArray();

}
