/*
 * Keeps one int of flag bits per module in a flat matrix, marks every fixed region of the symbol
 * into it, then hands the matrix to a MatrixReader. init must run first to allocate the matrix and
 * the reader. markMatrixElements needs DataMatrixSize and VersionTemp already set, and
 * readBinaryMatrix needs pFinalGrid from the grid calculators this class extends. Marking only ORs
 * bits, so overlapping regions keep every flag they receive. dispose releases the reader after the
 * parent's resources.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;

abstract class BinaryMatrixDecoder extends PreciseGridCalculator implements
        BinaryMatrixFlags {
    /**
     * Flat matrix where index r * DataMatrixSize + c is one module. It is sized for the largest
     * symbol so it can be reused, and only the first DataMatrixSize squared entries are touched
     * here.
     */
    protected int BinaryMatrix[];
    protected byte iopPercentMatrix[];
    protected MatrixReader matrixReader;

    @Override
    public void init() {
        super.init();
        BinaryMatrix = new int[VersionLimitations.MAX_MODULES_COUNT];
        matrixReader = new MatrixReader();
        matrixReader.init();
    }

    private void markPatterns() {
        // Sets the pattern bit on three 7x7 blocks, with n stepping one whole row at a time: rows
        // 0-6 by columns 0-6 here, rows 0-6 by the last seven columns next, and the last seven
        // rows by columns 0-6 last.
        for (int n = 0; n < DataMatrixSize * 7; n = n + DataMatrixSize)
            for (int i = 0; i < 7; i++) {
                BinaryMatrix[i + n] = BinaryMatrix[i + n]
                        | CONSTANT_PATTERN_BIT_CHECK;
            }

        for (int n = 0; n < DataMatrixSize * 7; n = n + DataMatrixSize)
            for (int i = DataMatrixSize - 7; i < DataMatrixSize; i++) {
                BinaryMatrix[i + n] = BinaryMatrix[i + n]
                        | CONSTANT_PATTERN_BIT_CHECK;
            }

        for (int n = DataMatrixSize * (DataMatrixSize - 7); n < DataMatrixSize
                * DataMatrixSize; n = n + DataMatrixSize)
            for (int i = 0; i < 7; i++) {
                BinaryMatrix[i + n] = BinaryMatrix[i + n]
                        | CONSTANT_PATTERN_BIT_CHECK;
            }
    }

    private void markSeparators() {
        // Marks the one-module band beside each 7x7 block with the same pattern bit: first column
        // 7 for rows 0 to 7, then row 7 for columns 0 to 6.
        for (int n = 7; n < DataMatrixSize
                * (7 + 1); n = n + DataMatrixSize) {
            BinaryMatrix[n] = BinaryMatrix[n] | CONSTANT_PATTERN_BIT_CHECK;
        }

        for (int i = DataMatrixSize * 7; i < DataMatrixSize * 7 + 7; i++) {
            BinaryMatrix[i] = BinaryMatrix[i] | CONSTANT_PATTERN_BIT_CHECK;
        }

        // Column S-8 is the band beside the upper right block. For size 21 it is column 13, marked
        // for rows 0 to 7, and then row 7 is marked for columns 13 to 20.
        int DataMatrixSizeCO = DataMatrixSize - 8;
        for (int n = DataMatrixSizeCO; n < DataMatrixSizeCO
                + DataMatrixSize * (8); n = n + DataMatrixSize) {
            BinaryMatrix[n] = BinaryMatrix[n] | CONSTANT_PATTERN_BIT_CHECK;
        }

        for (int i = DataMatrixSizeCO + DataMatrixSize * 7; i < DataMatrixSize * 7
                + DataMatrixSize; i++) {
            BinaryMatrix[i] = BinaryMatrix[i] | CONSTANT_PATTERN_BIT_CHECK;
        }

        // For the lower left block, column 7 is marked for rows S-8 to S-1, and row S-8 for
        // columns 0 to 6.
        for (int n = DataMatrixSizeCO * DataMatrixSize + 7; n < DataMatrixSize
                * DataMatrixSize + 7; n = n + DataMatrixSize) {
            BinaryMatrix[n] = BinaryMatrix[n] | CONSTANT_PATTERN_BIT_CHECK;
        }

        for (int i = DataMatrixSizeCO * DataMatrixSize; i < DataMatrixSizeCO
                * DataMatrixSize + 7; i++) {
            BinaryMatrix[i] = BinaryMatrix[i] | CONSTANT_PATTERN_BIT_CHECK;
        }
    }

    private void markTimingPatterns() {
        // Marks row 6 and column 6 from index 8 to S-9. For size 21 that is columns 8 to 12 of row
        // 6, then rows 8 to 12 of column 6.
        for (int k = DataMatrixSize * 6 + 8; k < DataMatrixSize * 6
                + DataMatrixSize - 8; k++) {
            BinaryMatrix[k] = BinaryMatrix[k] | CONSTANT_TIMING_PATTERN_BIT_CHECK;
        }
        for (int k = DataMatrixSize * 8 + 6; k < DataMatrixSize
                * (DataMatrixSize - 8) + 6; k = k + DataMatrixSize) {
            BinaryMatrix[k] = BinaryMatrix[k] | CONSTANT_TIMING_PATTERN_BIT_CHECK;
        }
    }

    private void markFormatInformation() {
        // Column 8 for rows 0 to 5, then rows 7 and 8 of that column.
        for (int k = 8; k < 6 * DataMatrixSize + 8; k = k + DataMatrixSize) {
            BinaryMatrix[k] = BinaryMatrix[k] | CONSTANT_INFO_BIT_CHECK;
        }
        int DataMatrixSizeMU = DataMatrixSize * 7 + 8;
        BinaryMatrix[DataMatrixSizeMU] = BinaryMatrix[DataMatrixSizeMU]
                | CONSTANT_INFO_BIT_CHECK;
        BinaryMatrix[DataMatrixSizeMU + DataMatrixSize] = BinaryMatrix[DataMatrixSizeMU
                + DataMatrixSize] | CONSTANT_INFO_BIT_CHECK;

        // In row 8, column 7 alone, then columns 0 to 5. Column 6 of that row carries only the
        // timing bit from the timing loop.
        DataMatrixSizeMU = DataMatrixSize * 8;
        BinaryMatrix[DataMatrixSizeMU + 7] = BinaryMatrix[DataMatrixSizeMU + 7]
                | CONSTANT_INFO_BIT_CHECK;

        for (int k = DataMatrixSizeMU; k < DataMatrixSizeMU + 7 - 1; k++) {
            BinaryMatrix[k] = BinaryMatrix[k] | CONSTANT_INFO_BIT_CHECK;
        }
        // Row 8 for the last eight columns, then column 8 for the last eight rows.
        DataMatrixSizeMU = DataMatrixSize - 8 + DataMatrixSize * 8;
        for (int k = DataMatrixSizeMU; k < DataMatrixSize * 8 + DataMatrixSize; k++) {
            BinaryMatrix[k] = BinaryMatrix[k] | CONSTANT_INFO_BIT_CHECK;
        }
        DataMatrixSizeMU = DataMatrixSize * (DataMatrixSize - 8) + 8;
        for (int k = DataMatrixSizeMU; k < DataMatrixSize
                * DataMatrixSize + 8; k = k + DataMatrixSize) {
            BinaryMatrix[k] = BinaryMatrix[k] | CONSTANT_INFO_BIT_CHECK;
        }
    }

    private void markVersionInformation() {
        int j;
        // Only when VersionTemp is above 6 are two 6x3 areas marked: rows S-11 to S-9 by columns 0
        // to 5, and columns S-11 to S-9 by rows 0 to 5. With DataMatrixSize 45 that is rows and
        // columns 34 to 36.
        if (VersionTemp > 6) {
            for (int l = (DataMatrixSize - 11) * DataMatrixSize; l < (DataMatrixSize - 8)
                    * DataMatrixSize; l += DataMatrixSize) {
                for (j = 0; j < 6; j++) {
                    BinaryMatrix[j + l] = BinaryMatrix[j + l]
                            | CONSTANT_VERSION_INFO_BIT_CHECK;
                }
            }
            for (j = DataMatrixSize - 11; j < DataMatrixSize - 8; j++) {
                for (int l = 0; l < 6 * DataMatrixSize; l = l + DataMatrixSize)
                    BinaryMatrix[j + l] = BinaryMatrix[j + l]
                            | CONSTANT_VERSION_INFO_BIT_CHECK;
            }
        }
    }

    private void markAlignmentPatterns() {
        // Tries every pair of entries 1 to 7 from the version's row of
        // ALIGNMENT_PATTERNS_POSITIONS as a centre. Index 0 of that row is never read, and
        // VersionTemp must be at least 1.
        for (int alignmentPatternRow = 1; alignmentPatternRow < 8; alignmentPatternRow++)
            for (int alignmentPatternColumn = 1; alignmentPatternColumn < 8; alignmentPatternColumn++) {
                int row = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp - 1][alignmentPatternRow];
                // A zero entry ends the list, so the column sweep for this row stops.
                if (row == 0)
                    break;

                int column = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp - 1][alignmentPatternColumn];
                if (column == 0)
                    continue;
                // Centres that fall on one of the three 7x7 corner blocks are skipped.
                if (row <= 6 && column <= 6) {
                    continue;
                }
                if (row <= 6 && column >= DataMatrixSize - 7) {
                    continue;
                }
                if (row >= DataMatrixSize - 7 && column <= 6) {
                    continue;
                }
                // Sets the alignment bit on the 5x5 block around the centre. i spans row-2 to
                // row+2 and j spans column-2 to column+2, and j is the one multiplied by
                // DataMatrixSize.
                for (int i = row - 2; i <= row + 2; i++) {
                    for (int j = column - 2; j <= column + 2; j++)
                        BinaryMatrix[j * DataMatrixSize + i] = BinaryMatrix[j
                                * DataMatrixSize + i]
                                | CONSTANT_ALIGNMENT_PATTERN_BIT_CHECK;

                }

            }

    }

    protected void markMatrixElements() {
        // Each step ORs only its own bit, so the result does not depend on this order.
        markPatterns();
        markSeparators();
        markTimingPatterns();
        markFormatInformation();
        markVersionInformation();
        markAlignmentPatterns();
    }

    protected void readBinaryMatrix(CodeSnapshot snapshot, float addLimit,
            boolean blackOnWhite) {
        // blackOnWhite only swaps the order of the two values passed to setUp. addLimit goes to
        // the reader unchanged.
        matrixReader.prepare(snapshot, BinaryMatrix, pFinalGrid, DataMatrixSize);
        if (blackOnWhite) {
            matrixReader.setUp(0, 1);
        } else {
            matrixReader.setUp(1, 0);
        }
        matrixReader.readBinaryMatrix(addLimit);
    }

    @Override
    protected void dispose() {
        super.dispose();
        matrixReader.dispose();
    }

}
