/*
 * Compares 15 read format values with each valid sequence in turn. For the first sequence that
 * differs in at most three places, it flips those places in loc and returns true. If no sequence
 * is close enough, loc is left unchanged and the result is false.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.specifications.qrcode.FormatInformationEncoding;

class FormatInformationCorrection implements FormatInformationEncoding {
    protected int errorPos[];

    public void init() {
        // Four slots, since a fourth mismatch is recorded before the candidate is rejected.
        errorPos = new int[3 + 1];
    }

    /**
     * bitToFind stands for a 0 bit and bit1t for a 1 bit, and loc[i] is compared with sequence
     * element 14 - i, so the sequence is read from its end.
     */
    public boolean performCorrection(int loc[], int bitToFind, int bit1t) {
        for (int n = 0; n < validFormatInformationSequences.length; n++) {
            int startErrosSearch = 0;
            for (int i = 0; i < 15; i++) {
                if (startErrosSearch > 3)
                    break;
                if (((loc[i] == bitToFind) && (validFormatInformationSequences[n][15
                        - i - 1] == 0))
                        || ((loc[i] == bit1t) && (validFormatInformationSequences[n][15
                                - i - 1] == 1))) {
                    errorPos[startErrosSearch] = i;
                    startErrosSearch++;
                }
            }
            if (startErrosSearch > 3)
                continue;
            for (int i = 0; i < startErrosSearch; i++) {
                if (loc[errorPos[i]] == bitToFind)
                    loc[errorPos[i]] = bit1t;
                else
                    loc[errorPos[i]] = bitToFind;
            }
            return true;
        }
        return false;
    }
}
