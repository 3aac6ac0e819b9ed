/*
 * Finds and decodes one-dimensional barcodes in the scanner's pixel map; pixels equal to 255 count
 * as light and all others as dark. scan makes up to four passes (rows, then columns, then both
 * again with colors inverted) and stops at the first success. Each pass, ScanBarcodeLines, walks
 * the chosen lines looking for a wide light run followed by three dark-light-dark bars whose
 * widths fit the guard proportions, and hands each candidate to ReadNextElements. ReadNextElements
 * keeps filling the 59-bar ring after those three bars. After 33, 43 or 59 bars it checks the end
 * and middle guards and the widths of the data bars, then passes the ring to decodingBuffer and
 * stores the decode in resultsList. init must run before scan because it builds the ring and the
 * scratch buffers; the result getters read decodingBuffer and require hasResult to be true.
 */
package com.garvofen.decoder.barcode;

import com.garvofen.decoder.common.decoder.CodeScanResult;
import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ICodeScanResult;
import com.garvofen.decoder.common.decoder.JavaScannersKit;
import com.garvofen.decoder.common.geometry.Quadrangle;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.specifications.barcode.BarcodeDetailedSpecification;
import com.garvofen.decoder.specifications.barcode.SymbolsEncoding;
import com.garvofen.decoder.tools.LinesScanner;

/**
 * BarcodeScanner class is implementation of LinesScanner abstract class.
 * <p/>
 * <p>It scans lines of pixels searching for barcode structures and decodes
 * information from the first barcode found. Tries to extract information both
 * from ordinary image and image with inverted colors, scanning both rows and
 * columns of the image.</p>
 *
 * @see com.garvofen.decoder.tools.LinesScanner
 */
public class BarcodeScanner extends LinesScanner implements BarcodeDetailedSpecification,
        ScannerConfiguration, Definitions, SymbolsEncoding {

    /**
     * ring of Bars used while reading a barcode
     */
    protected Bar pBarcode1D[];
    /**
     * used while scanning, pHead is the head of barcode
     */
    protected Bar pHead;
    /**
     * used while scanning, pTail is the tail of barcode
     */
    protected Bar pTail;
    /**
     * current resultsList of scan
     */
    protected ResultsList resultsList;

    /**
     * Set only by scan; false before any scan and after a failed one, and the result getters throw
     * IllegalStateException while it is false.
     */
    protected boolean hasResult = false;

    /**
     * Controls whether there exist last scan's result or not.
     *
     * @return true if the result is already exists, false otherwise
     * @see #getBarcodeScanResult()
     * @see #getScanResultAsString()
     * @see #getScanResultAsByteArray()
     * @see #getScanResult()
     */
    @Override
    public boolean hasResult() {
        return hasResult;
    }

    /**
     * Must run before scan, because every array, the ring and both buffers used by the scanning
     * methods are created here.
     */
    @Override
    public void init() {
        super.init();
        //Defining the beginner of barcode
        this.pBarcode1D = new Bar[59];
        // Builds 59 Bars, each knowing its own slot index, linked through pNext in slot order so
        // GetBarAfterOffset and pNext walks agree.
        final Bar tmpBar = new Bar();
        tmpBar.IndexInList = 0;
        pBarcode1D[0] = tmpBar;
        Bar pPrev = tmpBar;
        for (int i = 1; i < pBarcode1D.length; i++) {
            final Bar pTmp = new Bar();
            pTmp.IndexInList = i;
            pPrev.pNext = pTmp;
            pPrev = pTmp;
            pBarcode1D[i] = pTmp;
        }
        // Closing the chain makes it a ring, so pNext never yields null and CheckMinELSizes always
        // reaches its end bar.
        pPrev.pNext = pBarcode1D[0];
        //Static class and buffer's initialization
        this.resultsList = new ResultsList();
        this.resultsList.init();
        // Scratch arrays reused by every guard check: six entries cover the largest guard group
        // compared, four hold a quiet zone plus three guard bars.
        this.GuardsSizes = new int[6];
        this.TempGuardsSizes = new int[4];
        this.decodingBuffer = new DecodingBuffer();
        this.decodingBuffer.init();
        this.GuardLineBuffer = new int[5];
    }

    /**
     * returns a Bar, wich is by 'off' Bar later than 'pCur'
     */
    protected Bar GetBarAfterOffset(final Bar pCur, final int off) {
        // One subtraction of 59 is enough because slot indices stay below 59 and callers use
        // offsets of at most 59, e.g. slot 50 with offset 20 gives 70, which wraps to slot 11.
        final int tmp = pCur.IndexInList + off;
        return pBarcode1D[tmp > 58
                ? tmp - 59
                : tmp];
    }

    /**
     * Run lengths of the current guard candidate along a line: [0] light quiet zone, [1] dark, [2]
     * light, [3] dark.
     */
    private int[] GuardLineBuffer;
    /**
     * Shared scratch for guard widths inside ReadNextElements; each check overwrites it, so it
     * holds no value between checks.
     */
    private int[] GuardsSizes;
    private int[] TempGuardsSizes;

    /**
     * checks a proportion between 'guardCount' consequent Bars stored in
     * 'guardLogic'. true if ok
     */
    private boolean CheckGuardProportion(final int guardLogic[],
                                         int guardCount) {
        int min;
        int min75;
        int max;
        int minTmp;
        // Only four entries are copied, so the count-4 realignment below leaves the caller's array
        // untouched; the count-2 case, in contrast, writes into guardLogic.
        final int guardPhysical[] = new int[4];
        guardPhysical[0] = guardLogic[0];
        guardPhysical[1] = guardLogic[1];
        guardPhysical[2] = guardLogic[2];
        guardPhysical[3] = guardLogic[3];
        // Entry 0 is the quiet zone and must be at least 1.34 times the three guard bars together,
        // e.g. bars 2, 2, 2 need a quiet zone of 9 or more; the bars are then checked as a
        // three-element guard.
        if (guardCount == 4) //align to 3 elements structure
        {
            final int sum_3345 = (guardPhysical[1] + guardPhysical[2] + guardPhysical[3]);
            if (guardPhysical[0] < sum_3345 * 1.34F) return false;
            //trying to align
            guardPhysical[0] = guardPhysical[1];
            guardPhysical[1] = guardPhysical[2];
            guardPhysical[2] = guardPhysical[3];
            //continue as a 3 elements structure
            guardCount = 3;
        }
        // Any count other than 2 to 6 reaches no case and is accepted.
        switch (guardCount) {
            case 3:
                if (guardPhysical[0] != guardPhysical[2]) {
                    if (guardPhysical[0] > guardPhysical[2]) {
                        max = guardPhysical[0];
                        min = guardPhysical[2];
                    } else {
                        max = guardPhysical[2];
                        min = guardPhysical[0];
                    }
                    // Outer bars pass when the larger is at most twice the smaller, e.g. 4 and 6
                    // pass while 3 and 7 fail.
                    if (max - min > min) return false;
                } else min = max = guardPhysical[0];
                // Middle bar must lie between a third of the smaller outer bar (at least 1) and
                // three times it, e.g. outer minimum 4 allows a middle of 1 to 12.
                min75 = min / 3;
                max = min * 3;
                if (min75 == 0) min75 = 1;
                if (guardPhysical[1] < min75 || guardPhysical[1] > max) return false;
                break;
            // Six bars: entries 0, 2 and 4 must be within a factor of two of each other, and
            // likewise entries 1, 3 and 5.
            case 6:
                min = max = guardLogic[0];
                for (int i = 2; i < 6; i += 2) {
                    if (min > guardLogic[i]) min = guardLogic[i];
                    if (max < guardLogic[i]) max = guardLogic[i];
                }
                if (max - min > min) return false;
                min = max = guardLogic[1];
                for (int i = 3; i < 6; i += 2) {
                    if (min > guardLogic[i]) min = guardLogic[i];
                    if (max < guardLogic[i]) max = guardLogic[i];
                }
                if (max - min > min) return false;
                break;
            // Five bars: entries 0, 2 and 4 within a factor of two of each other, and entries 1
            // and 3 within a factor of two.
            case 5:
                min = guardLogic[0];
                for (int i = 2; i < 5; i += 2)
                    if (min > guardLogic[i]) min = guardLogic[i];
                max = guardLogic[0];
                for (int i = 2; i < 5; i += 2)
                    if (max < guardLogic[i]) max = guardLogic[i];
                if (max - min > min) return false;
                if (guardLogic[1] != guardLogic[3]) {
                    if (guardLogic[1] > guardLogic[3]) {
                        max = guardLogic[1];
                        min = guardLogic[3];
                    } else {
                        max = guardLogic[3];
                        min = guardLogic[1];
                    }
                    if (max - min > min) return false;
                }
                break;
            // Requires entry 0 to be at least 0.7 times entries 1 and 2 together, then shifts the
            // caller's array left by one and compares entry 0 doubled against entry 2 with a
            // tighter half-width tolerance.
            case 2:
                final float SEVEN_10 = (float) 7.0 / (float) 10.0;
                final int sum_34 = (guardLogic[1] + guardLogic[2]);
                if (guardLogic[0] < sum_34 * SEVEN_10) return false; //trying to align
                guardLogic[0] = guardLogic[1];
                guardLogic[1] = guardLogic[2];
                guardLogic[2] = guardLogic[3];

                max = guardLogic[0] * 2;
                if (guardLogic[2] > max) {
                    minTmp = max;
                    max = guardLogic[2];
                } else minTmp = guardLogic[2];
                if (max - minTmp > minTmp / (float) 2.0) return false;

                min75 = minTmp / 3;
                max = max * 3;
                if (min75 == 0) min75 = 1;
                if (guardLogic[1] * 2 < min75 || guardLogic[1] * 2 > max) return false;
                break;
        }
        return true;
    }

    protected DecodingBuffer decodingBuffer;

    /**
     * Size limits of black and white Bars used by CheckMinELSizes.
     */
    private int MinEL_BlackMin;
    /**
     * Filled by GetBlackWhiteLimitsForMinEL and read by CheckMinELSizes, so each size check must
     * directly follow a limits call for the same part of the symbol.
     */
    private int MinEL_BlackMax;
    private int MinEL_WhiteMin;
    private int MinEL_WhiteMax;

    /**
     * continues trying to find barcode when the first Bars of a barcode
     * were detected. Return value: 0 - failed, 1 - the results list holds a
     * result, 2 - a result was decoded but the rest of the line is skipped
     */
    protected int ReadNextElements(
            final int GB_start_x,
            final int GB_start_y,
            final boolean inverse,
            final boolean horizontal) {
        int w;
        int h;
        int byte_offset;
        // Columns are read by stepping a whole image row per pixel, with the roles of width and
        // height swapped.
        if (horizontal) {
            h = this.height;
            w = this.width;
            byte_offset = 1; // increment between pixels
        } else {
            h = this.width;
            w = this.height;
            byte_offset = this.width; // increment between pixels
        }
        int w_offset;
        int start;
        if (horizontal) {
            w_offset = this.width * GB_start_y;
            start = GB_start_x;
        } else {
            // For columns, GB_start_x is the row to start at and GB_start_y the column, so i +
            // w_offset starts at that pixel and advances one row per step.
            w_offset = this.width * GB_start_x;
            start = GB_start_y;
        }
        int w_end;
        // For columns the end is the last pixel index minus w_offset, which keeps i + w_offset
        // inside the pixel map.
        if (horizontal) w_end = w - 1;
        else w_end = h * w - 1 - (this.width * GB_start_x);

        // On entry from ScanBarcodeLines pTail is slot 2, so reading continues in slot 3 after the
        // three guard bars.
        Bar pBar = pTail.pNext;

        int bit_offset = GB_start_x;
        boolean color = true;
        // Counter equals the number of ring slots filled once the current bar is stored, so the
        // checks below see 33, 43 or 59 complete bars.
        int counter = 4;
        int pixelCount = 0;
        // Reading starts in the light run after the guard, hence old starts at 255 (inverted
        // pixels are flipped first) and color starts as true.
        int cur, old = 255, width = 0; //to check with guard Bars
        int positions[] = new int[4];
        positions[0] = -1;
        positions[1] = -1;
        Bar GuardBar[] = new Bar[3];
        boolean resultStored = false;
        boolean UPC_E = false;
        int res;
        int temp;
        // i is a position inside the line, added to w_offset for every pixel read.
        for (int i = start; i < w_end; i += byte_offset) {
            pixelCount++;
            cur = pictureMap[i + w_offset];
            if (inverse) {
                cur ^= 0xFF;//inverting
            }
            // The second-to-last position forces a run to close, so a bar touching the line end is
            // still stored.
            if (cur == old && i != w_end - 1) {
                width++;
                old = cur;
            } else {
                //setting pBar parameters-----
                pBar.set(width, color, bit_offset, GB_start_y);
                // The next run must have the opposite pixel value from the one just stored.
                final int nextOld = color ? 0 : 255;
                color ^= true;

                //check the guard positions
                if (counter >= 33) {
                    // 33, 43 and 59 bars put the end guard at slots 27, 40 and 56 and the middle
                    // guard (where present) at slots 27 and 19; res tells the later checks which
                    // of these layouts applies.
                    if (counter == 33) {
                        positions[0] = 27;
                        positions[1] = 27;
                        res = 2;
                        UPC_E = true;
                    } else if (counter == 43) {
                        positions[0] = 40;
                        positions[1] = 19;
                        res = 4;
                    } else if (counter == 59) {
                        positions[0] = 56;
                        positions[1] = 27;
                        res = 3;
                    } else {
                        res = -1;
                    }

                    if (res != -1) {
                        // The ring now ends at the bar just stored, which the limit and decode
                        // steps rely on.
                        pTail = pBar;
                        Bar pGuardEnd = GetBarAfterOffset(this.pHead, positions[0]);
                        boolean GuardsOK = false;
                        // Layouts with a middle guard: its five bars are checked first, then the
                        // three end bars together with the light run that follows them.
                        if (res != 2) {
                            GuardBar[0] = GetBarAfterOffset(this.pHead, positions[1]);

                            Bar pTmp = GuardBar[0];
                            for (int k = 0; k < 5; k++) {
                                GuardsSizes[k] = pTmp.pixelWidth;
                                pTmp = pTmp.pNext;
                            }
                            if (this.CheckGuardProportion(GuardsSizes, 5)) {
                                pTmp = pGuardEnd;
                                //re-aligning to logical order, as they would come from the end
                                for (int k = 3; k >= 1; k--) {
                                    // End bars are stored in reverse so the four-element check
                                    // sees quiet zone, outer bar, middle bar, inner bar, as it
                                    // does for the start guard.
                                    GuardsSizes[k] = pTmp.pixelWidth;
                                    pTmp = pTmp.pNext;
                                }
                                int sum = 0;
                                int k = i;

                                // Counts pixels from i while they differ from old, i.e. the light
                                // run after the last bar, which acts as the closing quiet zone.
                                while (k < w_end) {
                                    temp = pictureMap[k + w_offset];
                                    if (inverse) temp = temp ^ 0xFF;
                                    if (temp == old) break;
                                    sum++;
                                    k = k + byte_offset;
                                }
                                GuardsSizes[0] = sum;
                                // A run that reaches the line end is given the full line length so
                                // the quiet-zone ratio passes.
                                if (k == w_end)
                                    GuardsSizes[0] = w; //increasing deviation
                                if (this.CheckGuardProportion(GuardsSizes, 4)) GuardsOK = true;
                            }
                        } else {
                            // For 33 bars the last six slots (27 to 32) are checked as a six-bar
                            // end guard, and separately the last three with the trailing light run
                            // as a reversed three-bar guard.
                            Bar pTmp = pGuardEnd;
                            for (int k = 0; k < 6; k++) {
                                GuardsSizes[k] = pTmp.pixelWidth;
                                pTmp = pTmp.pNext;
                            }
                            GuardsOK = this.CheckGuardProportion(GuardsSizes, 6);
                            int sum = 0;
                            int k = i;

                            while (k < w_end) {
                                temp = pictureMap[k + w_offset];
                                if (inverse) temp = temp ^ 0xFF;
                                if (temp == old) break;
                                sum++;
                                k = k + byte_offset;
                            }
                            TempGuardsSizes[0] = sum;
                            if (k == w_end)
                                TempGuardsSizes[0] = w; //increasing deviation
                            TempGuardsSizes[1] = GuardsSizes[5];
                            TempGuardsSizes[2] = GuardsSizes[4];
                            TempGuardsSizes[3] = GuardsSizes[3];
                            boolean TestResult = this.CheckGuardProportion(TempGuardsSizes, 4);

                            // When the six-bar reading fails but the last three bars look like a
                            // normal guard, the ring is tried the other way round: a three-bar
                            // guard at slots 30 to 32 and a six-bar guard at slots 0 to 5, with
                            // data starting at slot 6.
                            if (!GuardsOK && TestResult) { //perhaps UPC-E barcode
                                pTmp = pGuardEnd.pNext.pNext.pNext;
                                for (int m = 2; m >= 0; m--) {
                                    GuardsSizes[m] = pTmp.pixelWidth;
                                    pTmp = pTmp.pNext;
                                }
                                if (this.CheckGuardProportion(GuardsSizes, 3)) { //left guard looks OK, try right too
                                    pTmp = this.pHead;
                                    for (int m = 0; m < 6; m++) {
                                        GuardsSizes[m] = pTmp.pixelWidth;
                                        pTmp = pTmp.pNext;
                                    }
                                    if (this.CheckGuardProportion(GuardsSizes, 6)) {
                                        // The data part of this reading ends at slot 30, the first
                                        // bar of its three-bar guard.
                                        pGuardEnd = GetBarAfterOffset(this.pHead, positions[0] + 3);
                                        UPC_E = false;
                                        GuardsOK = true;
                                    }
                                }
                            } else
                                GuardsOK = TestResult;
                        }
                        if (GuardsOK) {
                            Bar tmpTail;
                            boolean ReturnResult;
                            if (res != 2) {
                                // First data bar after the five-bar middle guard; it bounds the
                                // left data half for the decoder.
                                tmpTail = GetBarAfterOffset(GuardBar[0], 5);
                                // Bar-width limits are derived separately for the left and right
                                // halves, so each half is checked against guard bars nearest to
                                // it.
                                GetBlackWhiteLimitsForMinEL(res, true);
                                if (CheckMinELSizes(
                                        this.pHead.pNext.pNext.pNext,
                                        GuardBar[0])) {
                                    GetBlackWhiteLimitsForMinEL(res, false);
                                    ReturnResult = CheckMinELSizes(
                                            GuardBar[0].pNext.pNext.pNext.pNext.pNext,
                                            pGuardEnd);
                                } else {
                                    ReturnResult = false;
                                }
                            } else {
                                if (UPC_E) {
                                    GetBlackWhiteLimitsForMinEL(res, true);
                                    ReturnResult = CheckMinELSizes(
                                            this.pHead.pNext.pNext.pNext,
                                            pGuardEnd);
                                } else {
                                    GetBlackWhiteLimitsForMinEL(res, false);
                                    ReturnResult = CheckMinELSizes(
                                            this.pHead.pNext.pNext.pNext.pNext.pNext.pNext,
                                            pGuardEnd);
                                }
                                tmpTail = null;
                            }
                            //finished checking physical conditions
                            if (ReturnResult) {
                                // Data always starts at slot 3, except in the reversed 33-bar
                                // reading where it starts after the six-bar guard at slot 6.
                                if (res != 2) {
                                    ReturnResult = decodingBuffer.checkListOfSymbols(
                                            this.pHead.pNext.pNext.pNext,
                                            tmpTail, //going to the 'right'
                                            res);
                                } else if (UPC_E) {
                                    ReturnResult = decodingBuffer.checkListOfSymbolsForUPCE(
                                            this.pHead.pNext.pNext.pNext,
                                            UPC_E);//going to the 'right'
                                } else {
                                    ReturnResult = decodingBuffer.checkListOfSymbolsForUPCE(
                                            this.pHead.pNext.pNext.pNext.pNext.pNext.pNext,
                                            UPC_E);//going to the 'right'
                                }
                                if (ReturnResult) {
                                    // The first decode in this call adds an entry; later decodes
                                    // in the same call overwrite it.
                                    if (resultStored) resultsList.set(decodingBuffer); //use previous results-array
                                    else resultsList.addNew(decodingBuffer); //first time insert results into results-array
                                    // Return 1 as soon as the results list reports a result;
                                    // otherwise the decode is kept and reading goes on, so a
                                    // 33-bar decode can still be extended to 43 or 59 bars.
                                    if (resultsList.hasResult()) return 1;
                                    // A 59-bar decode fills the ring, so the caller is told to
                                    // skip the rest of the line.
                                    if (res == 3)
                                        return 2;

                                    resultStored = true;
                                }
                            }
                            // A failed 59-bar attempt ends the call because no longer layout
                            // remains.
                            if (!ReturnResult && res == 3) return 0;
                        }
                    }
                    // At 60 the bar just stored has overwritten slot 0, pHead, so the ring no
                    // longer holds a whole candidate.
                    if (counter > 59) return 0;
                }
                //check over
                pBar = pBar.pNext;

                counter++;
                // bit_offset records where the next bar starts along the line: i for rows, and for
                // columns the row index derived from the pixel count, since i advances by a whole
                // image row per pixel.
                if (horizontal) {
                    old = nextOld;
                    bit_offset = i;
                } else {
                    bit_offset = pixelCount - 1 + GB_start_x;
                    old = nextOld;
                }
                // The pixel that ended the previous run is the first pixel of the new one.
                width = 1;
            }
        }
        return 0;
    }

    /**
     * Picks the middle and end guard slots for the layout (res values 2 to 4, and 1 which matches
     * 3) and, for 33 bars read the other way round, a right-part layout with the guard at slot 30.
     */
    private void GetBlackWhiteLimitsForMinEL(
            final int symbology,
            final boolean bLeft) {
        int iMiddleOffset = 27;
        int iRightOffset;
        if (symbology == 1) {
            iRightOffset = 56;
        } else if (symbology == 2) {
            if (bLeft) {
                iRightOffset = 27;
            } else { //right part
                iRightOffset = 30;
                iMiddleOffset = 1;
            }
        } else if (symbology == 3) {
            iRightOffset = 56;
        } else if (symbology == 4) {
            iMiddleOffset = 19;
            iRightOffset = 40;
        } else {
            iRightOffset = 0;
            iMiddleOffset = 0;
        }
        final Bar pLeftGuard = this.pHead;
        final Bar pMiddleGuard = GetBarAfterOffset(this.pHead, iMiddleOffset);
        final Bar pRightGuard = GetBarAfterOffset(this.pHead, iRightOffset);
        if (bLeft) {
            // Bars alternate color starting dark at pHead, so even-offset slots are dark and odd
            // ones light; each sum takes three guard bars of one color.
            final int iSum0 =
                    pLeftGuard.pixelWidth +
                            pLeftGuard.pNext.pNext.pixelWidth +
                            pMiddleGuard.pNext.pixelWidth;
            final int iSumW2 = pLeftGuard.pNext.pixelWidth +
                    pMiddleGuard.pixelWidth +
                    pMiddleGuard.pNext.pNext.pixelWidth;

            // Limits run from 0.4 to 10 times the average guard bar of that color, with a minimum
            // of 1, e.g. dark guard bars 3, 3, 3 give limits 1 to 30.
            final float fAverageSizeBlack_div_3 = iSum0 / (float) 3.0;
            MinEL_BlackMin = AdvMath.round(fAverageSizeBlack_div_3 * (float) 0.4);
            if (MinEL_BlackMin < 1) MinEL_BlackMin = 1;
            MinEL_BlackMax = AdvMath.round(fAverageSizeBlack_div_3 * (float) 10.0);

            final float fAverageSizeWhite_div_3 = iSumW2 / (float) 3.0;
            MinEL_WhiteMin = AdvMath.round((float) 0.4 * fAverageSizeWhite_div_3);
            if (MinEL_WhiteMin < 1) MinEL_WhiteMin = 1;
            MinEL_WhiteMax = AdvMath.round(fAverageSizeWhite_div_3 * (float) 10.0);
        } else { //for right part
            // Right part uses dark bars and light bars from the end of the middle guard and from
            // the end guard, e.g. slots 30, 56, 58 and 29, 31, 57 for 59 bars.
            final int iSum0 = pMiddleGuard.pNext.pNext.pNext.pixelWidth +
                    pRightGuard.pixelWidth +
                    pRightGuard.pNext.pNext.pixelWidth;
            final int iSumW2 = pMiddleGuard.pNext.pNext.pixelWidth +
                    pMiddleGuard.pNext.pNext.pNext.pNext.pixelWidth +
                    pRightGuard.pNext.pixelWidth;

            final float fAverageSizeBlack_div_3 = iSum0 / (float) 3.0;
            MinEL_BlackMin = AdvMath.round(fAverageSizeBlack_div_3 * (float) 0.4);
            if (MinEL_BlackMin < 1) MinEL_BlackMin = 1;
            MinEL_BlackMax = AdvMath.round(fAverageSizeBlack_div_3 * (float) 10.0);

            final float fAverageSizeWhite_div_3 = iSumW2 / (float) 3.0;
            MinEL_WhiteMin = AdvMath.round((float) 0.4 * fAverageSizeWhite_div_3);
            if (MinEL_WhiteMin < 1) MinEL_WhiteMin = 1;
            MinEL_WhiteMax = AdvMath.round(fAverageSizeWhite_div_3 * (float) 10.0);
        }
    }

    /**
     * Checks every bar from pFirst up to but not including pLast; the ring guarantees pLast is
     * reached, and bars whose Color is neither 1 nor 2 are not checked.
     */
    private boolean CheckMinELSizes(final Bar pFirst, final Bar pLast) {
        Bar pB = pFirst;
        while (pB != pLast) {
            if (pB.Color == 1) { // black bar
                if (pB.pixelWidth < MinEL_BlackMin || pB.pixelWidth > MinEL_BlackMax)
                    return false;
            } else if (pB.Color == 2) { // white bar
                if (pB.pixelWidth < MinEL_WhiteMin || pB.pixelWidth > MinEL_WhiteMax)
                    return false;
            }
            pB = pB.pNext;
        }
        return true;
    }

    @Override
    public boolean scan(final CodeSnapshot snapshot) {
        // dispose in the finally block runs after prepare even when a pass throws.
        this.prepare(snapshot);
        try {
            hasResult = false;
            resultsList.reset();
            // Pass order is rows, columns, inverted rows, inverted columns; each assignment
            // records that pass's outcome, so hasResult ends true only if a pass succeeded.
            if (!(hasResult = ScanBarcodeLines(false, true))
                    && !(hasResult = ScanBarcodeLines(false, false)))
                if (!(hasResult = ScanBarcodeLines(true, true)))
                    hasResult = ScanBarcodeLines(true, false);
        } finally {
            this.dispose();
        }
        return hasResult;
    }

    /**
     * @param inverse    set true to scan for barcode with inverted colors
     * @param horizontal set true to scan rows of the image, false to scan columns
     */
    protected boolean ScanBarcodeLines(final boolean inverse, final boolean horizontal) {
        // Clears run lengths left from a previous pass.
        for (int i = 0; i < GuardLineBuffer.length; i++) GuardLineBuffer[i] = 0;

        int w;
        int h;
        if (horizontal) {
            h = this.height;
            w = this.width;
        } else {
            h = this.width;
            w = this.height;
        }

        // Line numbers come from the base class; scanning starts at entry 1 and stops when
        // lineIndex reaches h - 2 or an entry falls outside the image.
        final int[] scanLines = getListOfScanLinesNumbers(h, 1);
        int y_current = scanLines[1];
        // Code Accelerator: cached row and its offset
        int cur_y;
        int y_off;
        int first_data;
        // First pixel of the first line: row y_current at column 0, or column y_current at row 0.
        if (horizontal) {
            first_data = pictureMap[this.width * y_current];
            y_off = this.width * y_current;
            cur_y = y_current;
        } else {
            first_data = pictureMap[y_current];
            y_off = 0;
            cur_y = 0;
        }

        // pixel value 255 gives 1, anything else 0; flipped for inverse scanning
        int data;
        if (first_data == 255) data = 1;
        else data = 0;
        if (inverse) data = data ^ 0x01;

        //Defining the beginner of barcode
        pTail = pHead = pBarcode1D[0];

        // start1/start2/end2 are where the dark, light and dark guard runs begin along the line,
        // with their line numbers, and start0 is where the quiet zone began.
        int i = 0;
        boolean started = false;
        int prevData = 0;
        int thisDataType = 0;
        int start0 = 0;
        int start1 = 0;
        int start1_y = 0;
        int start2 = 0;
        int start2_y = 0;
        int end2 = 0;
        int end2_y = 0;
        int lineIndex = 1;
        while (true) {
            // Processing Guard Bars
            if (!started) {
                // A candidate can only begin on a light pixel, which opens the quiet-zone run.
                if (data != 0) { // Clear for start
                    for (int j = 0; j < GuardLineBuffer.length; j++) GuardLineBuffer[j] = 0;
                    GuardLineBuffer[0]++;
                    start0 = i;
                    started = true;
                    thisDataType = 0;
                }
            } else if (data == prevData) {
                GuardLineBuffer[thisDataType]++;
            } else if (++thisDataType >= 4) {
                // The fifth run begins, so the quiet zone and three guard bars are complete and
                // get checked.
                if (data != 0) {
                    // A quiet zone starting at position 0 may extend past the image edge, so it is
                    // given the line length and passes the 1.34 ratio.
                    if (start0 == 0) GuardLineBuffer[0] = w;
                    final int prevStart2 = start2;
                    int res = 0;
                    if (CheckGuardProportion(GuardLineBuffer, 4)) {
                        // The three guard runs go into slots 0 to 2, dark, light, dark, with
                        // widths taken from the recorded run starts.
                        final Bar bar = pBarcode1D[0];
                        bar.set(start2 - start1, false, start1, start1_y);
                        pHead = bar;
                        final Bar pNext = bar.pNext;
                        pNext.set(end2 - start2, true, start2, start2_y);
                        final Bar pNext1 = pNext.pNext;
                        pNext1.set(i - end2, false, end2, end2_y);
                        pTail = pNext1;

                        boolean skip = false;
                        // For narrow first bars (2 to 9 pixels) the neighbouring lines must also
                        // be dark there.
                        if (pHead.pixelWidth > 1 && pHead.pixelWidth < 10) {
                            // the first guard bar should be dark on the neighbouring lines as well
                            final int y_above = start1_y > 1 ? start1_y - 1 : 0;
                            final int y_below = start1_y < h - 2 ? start1_y + 1 : 0;
                            if (y_above != 0 && y_below != 0) {
                                int countAbove = 0;
                                int countBelow = 0;
                                for (int x1 = start1 - 1; x1 <= start2; x1++) {
                                    int dataAbove;
                                    int dataBelow;
                                    if (horizontal) {
                                        dataAbove = pictureMap[this.width * y_above + x1];
                                        dataBelow = pictureMap[this.width * y_below + x1];
                                    } else {
                                        dataAbove = pictureMap[this.width * x1 + y_above];
                                        dataBelow = pictureMap[this.width * x1 + y_below];
                                    }
                                    int above = dataAbove == 255 ? 1 : 0;
                                    int below = dataBelow == 255 ? 1 : 0;
                                    if (inverse) {
                                        above ^= 1;
                                        below ^= 1;
                                    }
                                    if (above == 0) countAbove++;
                                    if (below == 0) countBelow++;
                                }
                                // Dark pixels from start1 - 1 to start2 are counted on both
                                // neighbours; the total must reach the bar width and one side must
                                // reach width - 2, e.g. width 4 with 5 dark above and none below
                                // passes, 1 and 2 does not.
                                if (!(countAbove + countBelow >= pHead.pixelWidth
                                        && (countAbove >= pHead.pixelWidth - 2 || countBelow >= pHead.pixelWidth - 2)))
                                    skip = true;
                            }
                        }
                        if (!skip) {
                            // the rest of the line must be long enough for a barcode
                            int minWidth = (pHead.pixelWidth > pHead.pNext.pNext.pixelWidth
                                    ? pHead.pNext.pNext : pHead).pixelWidth;
                            // minWidth becomes the narrowest of the three guard bars.
                            if (pHead.pNext.pixelWidth <= minWidth) minWidth = pHead.pNext.pixelWidth;
                            // At least 24 narrowest widths must remain before the line end, e.g.
                            // minWidth 2 at i = 400 on a 440-pixel line needs 448 but only 439 is
                            // available, so it is skipped.
                            if (minWidth * 24 + i > w - 1) skip = true;
                        }
                        // res stays 0 when the candidate is skipped, so the window below is
                        // shifted.
                        if (!skip) res = ReadNextElements(i, y_current, inverse, horizontal);

                        if (res == 1) {
                            Barcode barcode = resultsList.head();
                            if (barcode.Size != 8) {
                                int length = barcode.Size == 13 ? 56 : 0;
                                if (barcode.Size == 12) length = 27;

                                Bar Guard1 = GetBarAfterOffset(this.pHead, length);
                                length = Guard1.pixelWidth;
                                if (length > Guard1.pNext.pNext.pixelWidth) {
                                    length = Guard1.pNext.pNext.pixelWidth;
                                }
                            }
                            // The first candidate that puts a result in the list ends the whole
                            // pass.
                            return true;
                        }
                    }

                    // Setting i to w makes the step below move to the next line.
                    if (res == 2) {
                        i = w; // skip the rest of this line
                    } else {
                        // Rotating data
                        GuardLineBuffer[0] = GuardLineBuffer[2];
                        GuardLineBuffer[1] = GuardLineBuffer[3];
                        GuardLineBuffer[2] = 1;
                        GuardLineBuffer[3] = 0;

                        start2_y = y_current;
                        start2 = i;
                        start1 = end2;
                        start0 = prevStart2;
                        data = 1;
                        thisDataType = 2;
                        start1_y = end2_y;
                    }
                }
            } else {
                // The first pixel of runs 1 to 3 records where that run starts.
                if (thisDataType == 1) {
                    start1_y = y_current;
                    start1 = i;
                }
                if (thisDataType == 2) {
                    start2_y = y_current;
                    start2 = i;
                }
                if (thisDataType == 3) {
                    end2_y = y_current;
                    end2 = i;
                }
                GuardLineBuffer[thisDataType]++;
            }

            // At the line end the state resets, so a candidate never spans two lines.
            if (i < w - 1) {
                i++;
                prevData = data;
            } else {
                lineIndex++;
                // Stops before the last two entries of scanLines; reaching this point means the
                // pass found nothing.
                if (lineIndex >= h - 2) return false;
                y_current = scanLines[lineIndex];
                if (y_current > h - 1 || y_current < 0) return false;
                i = 0;
                started = false;
                prevData = 0;
            }

            // Accelerator Code
            int pixel;
            // The row offset is recomputed only when the line changes; columns are read one row
            // apart.
            if (horizontal) {
                if (cur_y == y_current) pixel = pictureMap[y_off + i];
                else {
                    y_off = this.width * y_current;
                    pixel = pictureMap[y_off + i];
                    cur_y = y_current;
                }
            } else pixel = pictureMap[this.width * i + y_current];

            // Same mapping as for the first pixel: 255 is 1 and anything else 0, flipped when
            // inverse.
            if (pixel == 255) data = 1;
            else data = 0;

            if (inverse) data = data ^ 0x01;
        }
    }

    /**
     * Returns the result of the last successful scan as a Barcode object.
     *
     * @return scan result
     * @throws IllegalStateException is thrown if the last scan was not
     *                               successful, so there is no any result exists.
     */
    public Barcode getBarcodeScanResult() {
        // The Barcode is built from decodingBuffer, which holds the last successful decode.
        if (!hasResult) throw new IllegalStateException(
                "Last scan operation was not successful. scan(...) or hasResult() method result to determine whether it was successful or not.");
        final Barcode bsr = new Barcode();
        bsr.init();
        bsr.set(decodingBuffer);
        return bsr;
    }

    /**
     * Returns the result of last scan operation. Result returned as a String
     * object. Throws IllegalStateException if last scan was not successful.
     *
     * @throws IllegalStateException is thrown if the last scan was not
     *                               successful, so there is no any result exists.
     */
    @Override
    public String getScanResultAsString() {
        // Both result getters read the same decodingBuffer and differ only in output form.
        if (!hasResult) throw new IllegalStateException("Last scan operation was not successful. Check scan(...) return result to determine whether it was successful or not.");
        return decodingBuffer.getResultAsString();
    }

    /**
     * Returns the result of last scan operation or result that indicates
     * unsuccessful last scan.
     */
    @Override
    public ICodeScanResult getScanResult() {
        // A failed scan yields a result object built from fixed values instead of an exception.
        if (hasResult) return getBarcodeScanResult();
        return new CodeScanResult(
                false,
                false,
                false,
                null,
                null,
                JavaScannersKit.getInstance(),
                0);
    }

    /**
     * Throws exception as Barcode scanner doesn't provide any information about
     * code's area.
     */
    @Override
    public Quadrangle getCodeArea() {
        throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not supported by BarcodeScanner.");
    }

    /**
     * Returns the result of last scan operation. Result returned as a byte[]
     * object. Throws IllegalStateException if last scan was not successful.
     *
     * @throws IllegalStateException is thrown if the last scan was not
     *                               successful, so there is no any result exists.
     */
    @Override
    public byte[] getScanResultAsByteArray() {
        if (!hasResult) throw new IllegalStateException("Last scan operation was not successful. Check scan(...) or hasResult() method result to determine whether it was successful or not.");
        return decodingBuffer.getResultAsByteArray();
    }

    /**
     * The "code was found" is the same as "hasResult" for Barcode.
     */
    @Override
    public boolean wasCodeFound() {
        return hasResult;
    }

    /**
     * The "code area was found" is the same as "hasResult" for Barcode.
     */
    @Override
    public boolean wasCodeAreaFound() {
        return hasResult;
    }

    @Override
    public int getCodeType() {
        return 2;
    }

    @Override
    public int getPriority() {
        return 100;
    }

    @Override
    public String getScannerVersion() {
        return "10.10.12 (rev 461 2010.05.12 + blackQR + largeQR)";
    }
}
