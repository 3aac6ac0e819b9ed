/*
 * Holds fixed QR Code geometry tables, each indexed by version minus one, so index 0 is version 1
 * and index 39 is version 40. Every table except MODULES_PER_SIDE is filled by a private static
 * builder, and the builders run once, in textual order, when the interface is initialized. The
 * three alignment tables must agree row by row: ALIGNMENT_PATTERNS_IN_LINE gives how many centre
 * coordinates a version uses, ALIGNMENT_PATTERNS_POSITIONS lists those coordinates, and
 * AlignmentPatternsCount gives the total number of patterns. MODULES_PER_SIDE follows side = 21 +
 * 4 × index, so index 6 gives 45 and index 39 gives 177. Callers read the arrays directly, so any
 * index outside 0..39 throws ArrayIndexOutOfBoundsException.
 */
package com.garvofen.decoder.specifications.qrcode;

/**
 * Constants representing QR Code geometry (this is the order of QR Code - the length of side measured in modules).
 */
public interface CodeGeometry {
    /**
     * Width of a finder pattern in modules; in the position table below, the last coordinate of
     * every non-empty row equals MODULES_PER_SIDE at that index minus this value, e.g. 45 - 7 = 38
     * at index 6.
     */
    static final int FINDER_PATTERN_SIZE = 7;

    //Number of modules per side
    static final int[] MODULES_PER_SIDE = new int[] {21, 25, 29, 33, 37, 41, 45, 49, 53, 57, 61, 65, 69, 73, 77, 81, 85, 89, 93, 97, 101,105,
            109, 113, 117, 121, 125, 129, 133, 137, 141, 145, 149, 153, 157, 161, 165, 169, 173, 177};

    //Number of alignment patterns in line for all QRCode order (version 1 - version 40)
    static final int[] ALIGNMENT_PATTERNS_IN_LINE = buildAlignmentPatternsInLine();

    /**
     * Builds the number of alignment centre coordinates along one axis for each version; the same
     * coordinates serve for rows and columns, so n coordinates give an n-by-n grid of candidate
     * centres. Index 0 holds 0, indices 1 to 5 hold 2, and from index 6 the value rises by one
     * every seven indices, ending at 7 for indices 34 to 39.
     */
    private static int[] buildAlignmentPatternsInLine() {
        // Every slot is assigned explicitly below; a slot left unassigned would keep Java's
        // default 0 and read as a version with no alignment patterns.
        int[] alignmentPatternsInLine = new int[40];
        alignmentPatternsInLine[0] = 0;
        alignmentPatternsInLine[1] = 2;
        alignmentPatternsInLine[2] = 2;
        alignmentPatternsInLine[3] = 2;
        alignmentPatternsInLine[4] = 2;
        alignmentPatternsInLine[5] = 2;
        // From here the value must match the number of filled coordinate slots in the same
        // position row, e.g. index 6 has 3 coordinates: 6, 22, 38.
        alignmentPatternsInLine[6] = 3;
        alignmentPatternsInLine[7] = 3;
        alignmentPatternsInLine[8] = 3;
        alignmentPatternsInLine[9] = 3;
        alignmentPatternsInLine[10] = 3;
        alignmentPatternsInLine[11] = 3;
        alignmentPatternsInLine[12] = 3;
        alignmentPatternsInLine[13] = 4;
        alignmentPatternsInLine[14] = 4;
        alignmentPatternsInLine[15] = 4;
        alignmentPatternsInLine[16] = 4;
        alignmentPatternsInLine[17] = 4;
        alignmentPatternsInLine[18] = 4;
        alignmentPatternsInLine[19] = 4;
        alignmentPatternsInLine[20] = 5;
        alignmentPatternsInLine[21] = 5;
        alignmentPatternsInLine[22] = 5;
        alignmentPatternsInLine[23] = 5;
        alignmentPatternsInLine[24] = 5;
        alignmentPatternsInLine[25] = 5;
        alignmentPatternsInLine[26] = 5;
        alignmentPatternsInLine[27] = 6;
        alignmentPatternsInLine[28] = 6;
        alignmentPatternsInLine[29] = 6;
        alignmentPatternsInLine[30] = 6;
        alignmentPatternsInLine[31] = 6;
        alignmentPatternsInLine[32] = 6;
        alignmentPatternsInLine[33] = 6;
        alignmentPatternsInLine[34] = 7;
        alignmentPatternsInLine[35] = 7;
        alignmentPatternsInLine[36] = 7;
        alignmentPatternsInLine[37] = 7;
        alignmentPatternsInLine[38] = 7;
        alignmentPatternsInLine[39] = 7;

        // The returned array itself becomes the shared constant, so its element values are what
        // every reader sees.
        return alignmentPatternsInLine;
    }

    //Coordinates of centers of all alignment patterns in order of appearance (for QRCode versions 1 - 40)
    // The first value of each row holds the total number of alignment patterns for the specific code order
    static final int[][] ALIGNMENT_PATTERNS_POSITIONS = buildAlignmentPatternsPositions();

    /**
     * Builds one row per version: slot 0 repeats the total pattern count from
     * AlignmentPatternsCount at the same index, and slots 1..n hold the n centre coordinates in
     * ascending order, where n comes from ALIGNMENT_PATTERNS_IN_LINE. Slots past n stay 0, so a
     * reader must stop at n rather than at the row end. Example: index 1 has n = 2, so slot 0 is
     * 1, slots 1 and 2 hold 6 and 18, and slots 3 to 7 are 0.
     */
    private static int[][] buildAlignmentPatternsPositions() {
        // Rows are allocated one by one because each version's coordinates are written into its
        // own row.
        int[][] positions = new int[40][];

        // Version 1 has no alignment patterns, so its row stays all zeros, count included.
        positions[0] = new int[8];

        positions[1] = new int[8];
        // A leading zero makes 01 and 06 Java octal literals; they equal the decimal values only
        // because every digit is below 8, so writing 08 or 09 in this style would not compile.
        positions[1][0] = 01;
        // The first coordinate is 6 in every non-empty row; the last is the side length minus 7,
        // here 25 - 7 = 18.
        positions[1][1] = 06;
        positions[1][2] = 18;

        positions[2] = new int[8];
        positions[2][0] = 01;
        positions[2][1] = 06;
        positions[2][2] = 22;

        positions[3] = new int[8];
        positions[3][0] = 01;
        positions[3][1] = 06;
        positions[3][2] = 26;

        positions[4] = new int[8];
        positions[4][0] = 01;
        positions[4][1] = 06;
        positions[4][2] = 30;

        positions[5] = new int[8];
        positions[5][0] = 01;
        positions[5][1] = 06;
        positions[5][2] = 34;

        // Index 6 is the first row with three coordinates, so its count slot jumps from 1 to 6,
        // matching AlignmentPatternsCount.
        positions[6] = new int[8];
        positions[6][0] = 06;
        positions[6][1] = 06;
        positions[6][2] = 22;
        positions[6][3] = 38;

        positions[7] = new int[8];
        positions[7][0] = 06;
        positions[7][1] = 06;
        positions[7][2] = 24;
        positions[7][3] = 42;

        positions[8] = new int[8];
        positions[8][0] = 06;
        positions[8][1] = 06;
        positions[8][2] = 26;
        positions[8][3] = 46;

        positions[9] = new int[8];
        positions[9][0] = 06;
        positions[9][1] = 06;
        positions[9][2] = 28;
        positions[9][3] = 50;

        positions[10] = new int[8];
        positions[10][0] = 06;
        positions[10][1] = 06;
        positions[10][2] = 30;
        positions[10][3] = 54;

        positions[11] = new int[8];
        positions[11][0] = 06;
        positions[11][1] = 06;
        positions[11][2] = 32;
        positions[11][3] = 58;

        positions[12] = new int[8];
        positions[12][0] = 06;
        positions[12][1] = 06;
        positions[12][2] = 34;
        positions[12][3] = 62;

        positions[13] = new int[8];
        positions[13][0] = 13;
        positions[13][1] = 06;
        positions[13][2] = 26;
        positions[13][3] = 46;
        positions[13][4] = 66;

        positions[14] = new int[8];
        positions[14][0] = 13;
        positions[14][1] = 06;
        positions[14][2] = 26;
        positions[14][3] = 48;
        positions[14][4] = 70;

        positions[15] = new int[8];
        positions[15][0] = 13;
        positions[15][1] = 06;
        positions[15][2] = 26;
        positions[15][3] = 50;
        positions[15][4] = 74;

        positions[16] = new int[8];
        positions[16][0] = 13;
        positions[16][1] = 06;
        positions[16][2] = 30;
        positions[16][3] = 54;
        positions[16][4] = 78;

        positions[17] = new int[8];
        positions[17][0] = 13;
        positions[17][1] = 06;
        positions[17][2] = 30;
        positions[17][3] = 56;
        positions[17][4] = 82;

        positions[18] = new int[8];
        positions[18][0] = 13;
        positions[18][1] = 06;
        positions[18][2] = 30;
        positions[18][3] = 58;
        positions[18][4] = 86;

        positions[19] = new int[8];
        positions[19][0] = 13;
        positions[19][1] = 06;
        positions[19][2] = 34;
        positions[19][3] = 62;
        positions[19][4] = 90;

        positions[20] = new int[8];
        // Index 20 has five coordinates, 28, 50, 72 and 94 after the fixed 6; later coordinates
        // are spaced evenly (22 here), while the gap from 6 to the second coordinate can differ,
        // as index 21 shows with 20 then 24.
        positions[20][0] = 22;
        positions[20][1] = 06;
        positions[20][2] = 28;
        positions[20][3] = 50;
        positions[20][4] = 72;
        positions[20][5] = 94;

        positions[21] = new int[8];
        positions[21][0] = 22;
        positions[21][1] = 06;
        positions[21][2] = 26;
        positions[21][3] = 50;
        positions[21][4] = 74;
        positions[21][5] = 98;

        positions[22] = new int[8];
        positions[22][0] = 22;
        positions[22][1] = 06;
        positions[22][2] = 30;
        positions[22][3] = 54;
        positions[22][4] = 78;
        positions[22][5] = 102;

        positions[23] = new int[8];
        positions[23][0] = 22;
        positions[23][1] = 06;
        positions[23][2] = 28;
        positions[23][3] = 54;
        positions[23][4] = 80;
        positions[23][5] = 106;

        positions[24] = new int[8];
        positions[24][0] = 22;
        positions[24][1] = 06;
        positions[24][2] = 32;
        positions[24][3] = 58;
        positions[24][4] = 84;
        positions[24][5] = 110;

        positions[25] = new int[8];
        positions[25][0] = 22;
        positions[25][1] = 06;
        positions[25][2] = 30;
        positions[25][3] = 58;
        positions[25][4] = 86;
        positions[25][5] = 114;

        positions[26] = new int[8];
        positions[26][0] = 22;
        positions[26][1] = 06;
        positions[26][2] = 34;
        positions[26][3] = 62;
        positions[26][4] = 90;
        positions[26][5] = 118;

        positions[27] = new int[8];
        positions[27][0] = 33;
        positions[27][1] = 06;
        positions[27][2] = 26;
        positions[27][3] = 50;
        positions[27][4] = 74;
        positions[27][5] = 98;
        positions[27][6] = 122;

        positions[28] = new int[8];
        positions[28][0] = 33;
        positions[28][1] = 06;
        positions[28][2] = 30;
        positions[28][3] = 54;
        positions[28][4] = 78;
        positions[28][5] = 102;
        positions[28][6] = 126;

        positions[29] = new int[8];
        positions[29][0] = 33;
        positions[29][1] = 06;
        positions[29][2] = 26;
        positions[29][3] = 52;
        positions[29][4] = 78;
        positions[29][5] = 104;
        positions[29][6] = 130;

        positions[30] = new int[8];
        positions[30][0] = 33;
        positions[30][1] = 06;
        positions[30][2] = 30;
        positions[30][3] = 56;
        positions[30][4] = 82;
        positions[30][5] = 108;
        positions[30][6] = 134;

        positions[31] = new int[8];
        positions[31][0] = 33;
        positions[31][1] = 06;
        positions[31][2] = 34;
        positions[31][3] = 60;
        positions[31][4] = 86;
        positions[31][5] = 112;
        positions[31][6] = 138;

        positions[32] = new int[8];
        positions[32][0] = 33;
        positions[32][1] = 06;
        positions[32][2] = 30;
        positions[32][3] = 58;
        positions[32][4] = 86;
        positions[32][5] = 114;
        positions[32][6] = 142;

        positions[33] = new int[8];
        positions[33][0] = 33;
        positions[33][1] = 06;
        positions[33][2] = 34;
        positions[33][3] = 62;
        positions[33][4] = 90;
        positions[33][5] = 118;
        positions[33][6] = 146;

        positions[34] = new int[8];
        // From index 34 all eight slots are used, one count plus seven coordinates, which is why
        // every row is allocated with length 8.
        positions[34][0] = 46;
        positions[34][1] = 06;
        positions[34][2] = 30;
        positions[34][3] = 54;
        positions[34][4] = 78;
        positions[34][5] = 102;
        positions[34][6] = 126;
        positions[34][7] = 150;

        positions[35] = new int[8];
        positions[35][0] = 46;
        positions[35][1] = 06;
        positions[35][2] = 24;
        positions[35][3] = 50;
        positions[35][4] = 76;
        positions[35][5] = 102;
        positions[35][6] = 128;
        positions[35][7] = 154;

        positions[36] = new int[8];
        positions[36][0] = 46;
        positions[36][1] = 06;
        positions[36][2] = 28;
        positions[36][3] = 54;
        positions[36][4] = 80;
        positions[36][5] = 106;
        positions[36][6] = 132;
        positions[36][7] = 158;

        positions[37] = new int[8];
        positions[37][0] = 46;
        positions[37][1] = 06;
        positions[37][2] = 32;
        positions[37][3] = 58;
        positions[37][4] = 84;
        positions[37][5] = 110;
        positions[37][6] = 136;
        positions[37][7] = 162;

        positions[38] = new int[8];
        positions[38][0] = 46;
        positions[38][1] = 06;
        positions[38][2] = 26;
        positions[38][3] = 54;
        positions[38][4] = 82;
        positions[38][5] = 110;
        positions[38][6] = 138;
        positions[38][7] = 166;

        positions[39] = new int[8];
        positions[39][0] = 46;
        positions[39][1] = 06;
        positions[39][2] = 30;
        positions[39][3] = 58;
        positions[39][4] = 86;
        positions[39][5] = 114;
        positions[39][6] = 142;
        // 170 = 177 - 7, the largest side in MODULES_PER_SIDE minus the finder pattern size.
        positions[39][7] = 170;

        // Rows 0 to 39 are all assigned, so no entry of the outer array is null.
        return positions;
    }

    //Total number of alignment patterns for specific code orders of QRCode versions 1 - 40
    public static final int[] AlignmentPatternsCount = buildAlignmentPatternsCount();

    /**
     * Builds the total number of alignment patterns per version; the values duplicate slot 0 of
     * each ALIGNMENT_PATTERNS_POSITIONS row, so the two must change together. For n coordinates
     * per axis with n at least 2, every value equals n × n - 3, because the three grid points
     * falling on the finder-pattern corners are left out.
     */
    private static int[] buildAlignmentPatternsCount() {
        int[] count = new int[40];

        // Index 0 has n = 0, so the n × n - 3 rule does not apply and the total is simply 0.
        count[0] = 0;
        // Index 1 has n = 2, giving 2 × 2 - 3 = 1, a single alignment pattern.
        count[1] = 1;
        count[2] = 1;
        count[3] = 1;
        count[4] = 1;
        count[5] = 1;
        // Index 6 has n = 3, giving 3 × 3 - 3 = 6.
        count[6] = 6;
        count[7] = 6;
        count[8] = 6;
        count[9] = 6;
        count[10] = 6;
        count[11] = 6;
        count[12] = 6;
        // Index 13 has n = 4, giving 4 × 4 - 3 = 13.
        count[13] = 13;
        count[14] = 13;
        count[15] = 13;
        count[16] = 13;
        count[17] = 13;
        count[18] = 13;
        count[19] = 13;
        // Index 20 has n = 5, giving 5 × 5 - 3 = 22.
        count[20] = 22;
        count[21] = 22;
        count[22] = 22;
        count[23] = 22;
        count[24] = 22;
        count[25] = 22;
        count[26] = 22;
        // Index 27 has n = 6, giving 6 × 6 - 3 = 33.
        count[27] = 33;
        count[28] = 33;
        count[29] = 33;
        count[30] = 33;
        count[31] = 33;
        count[32] = 33;
        count[33] = 33;
        // Index 34 has n = 7, giving 7 × 7 - 3 = 46, the largest total, kept through index 39.
        count[34] = 46;
        count[35] = 46;
        count[36] = 46;
        count[37] = 46;
        count[38] = 46;
        count[39] = 46;

        // Every index from 0 to 39 is written above, so the array has no default zeros except the
        // intended one at index 0.
        return count;
    }
}
