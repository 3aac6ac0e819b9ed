package com.garvofen.decoder.specifications.qrcode;

/**
 * Constants and sequences of bits representing QR code format information encoding scheme.
 * Format information is placed in two rows in strict order in the QR Code (see qr code specification for more details).
 */
public interface FormatInformationEncoding {

    //number of bits devoted for format information itself (in general 15 bits, but 5 of them store information)
    static final int informationBitLength = 5;

    // total number of bits devoted for representing format information
    static final int totalBitLength = 15;

    //Mask applied to basic format information bits
    static final int formatInformationMask = 21522;

    //Maxi number of corrections that can be made (if needed) on format information
    static final int maxCorrectionsNumber = 3;

    /**
     * Without a modifier the builder is public, so any call to it returns a new table, separate
     * from this shared one.
     */
    static final byte[][] validFormatInformationSequences = buildValidFormatInformationSequences();

    /**
     * Sequences describing all possible QRCode format information bits.
     * Note that only first 5 bits are relevant for coding format information (all others bits are used for error correction).
     */
    static byte[][] buildValidFormatInformationSequences() {
        // Row i starts with i written over the 5 information bits, most significant bit first; for
        // example, row 5 starts 0, 0, 1, 0, 1. The 32 rows cover all 2^5 values. Each element
        // holds one bit as 0 or 1.
        byte[][] sequences = new byte[32][15];

        // Rows are stored without formatInformationMask applied, since row 0 is all zeros and row
        // 31 all ones. Row 1 differs from row 0 in 7 places. With a distance of 7 between rows, (7
        // - 1) / 2 = 3 bit errors can be corrected, which matches maxCorrectionsNumber.
        sequences[0] = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        sequences[1] = new byte[]{0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1};
        sequences[2] = new byte[]{0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0};
        sequences[3] = new byte[]{0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1};
        sequences[4] = new byte[]{0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1};
        sequences[5] = new byte[]{0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0};
        sequences[6] = new byte[]{0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1};
        sequences[7] = new byte[]{0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0};
        sequences[8] = new byte[]{0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 0};
        sequences[9] = new byte[]{0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1};
        sequences[10] = new byte[]{0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0};
        sequences[11] = new byte[]{0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1};
        sequences[12] = new byte[]{0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1};
        sequences[13] = new byte[]{0, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0};
        sequences[14] = new byte[]{0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1};
        sequences[15] = new byte[]{0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0};
        sequences[16] = new byte[]{1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 1, 1};
        sequences[17] = new byte[]{1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0};
        sequences[18] = new byte[]{1, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1};
        sequences[19] = new byte[]{1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0};
        sequences[20] = new byte[]{1, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0};
        sequences[21] = new byte[]{1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 1, 1};
        sequences[22] = new byte[]{1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0};
        sequences[23] = new byte[]{1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1};
        sequences[24] = new byte[]{1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0, 1};
        sequences[25] = new byte[]{1, 1, 0, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0};
        sequences[26] = new byte[]{1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 1};
        sequences[27] = new byte[]{1, 1, 0, 1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0};
        sequences[28] = new byte[]{1, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0};
        sequences[29] = new byte[]{1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1};
        sequences[30] = new byte[]{1, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0};
        sequences[31] = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

        return sequences;
    }
}
