/*
 * Finds the three QR finder patterns in the binarized pictureMap and derives the code's geometry
 * from them. FindFirstPatternReal scans chosen rows for a black-white-black-white-black run
 * sequence, and each hit goes through CheckTemporaryCentre, which refines the centre, and
 * checkAndSetUpPattern, which stores corners in patterns[curPatternIndx + 1] and advances
 * curPatternIndx. FindRestPatterns then scans outward along each unlinked side and links what it
 * finds. Once determinatePatternsOrientation sets main, right and down, CalculateGeometricData,
 * FindRightDownPoint and IsPatternGeometryDataGood use them. init must run first and
 * resetSearchState before each search, and every pooled point or session taken from pointsFactory
 * is handed back.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ScanOperationFailedException;
import com.garvofen.decoder.common.geometry.GeometricException;
import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.common.geometry.PreciseLine;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.specifications.qrcode.CodeGeometry;
import com.garvofen.decoder.tools.BlackWhiteCounter;
import com.garvofen.decoder.tools.ColorSearcher;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.LinesScanner;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.SessionalPointsFactory;
import com.garvofen.decoder.tools.TPoint;

/**
 * Implements PatternAccess by handing out its own scratch buffers, and passes itself to each
 * TPattern it creates so the patterns can use those buffers.
 */
abstract class PatternsSearcher extends LinesScanner implements ScannerConfiguration, PatternsOwner, PatternAccess, CodeGeometry {

    /**
     * Pool of reusable points; every getPoint or getSession taken in this class is matched by
     * freePoint or freeSession on each exit path, early returns included.
     */
    protected SessionalPointsFactory pointsFactory;
    /**
     * Reads one half of a finder pattern along a ray; CheckTemporaryCentre joins two halves into
     * one five-run sequence.
     */
    protected HalfPatternSearcher halfPatternSearcher;
    /**
     * Counts black and white pixels along a segment; used to judge whether a candidate edge line
     * still touches black.
     */
    protected BlackWhiteCounter bwCounter;
    /**
     * Finds a requested number of colour switches along a ray, giving ring edges and corner end
     * points.
     */
    protected BlackWhiteColorSwitchesSearcher colorSwitchesSearcher;
    /**
     * Searches along a segment for the first pixel of a given colour.
     */
    protected ColorSearcher colorSearcher;
    /**
     * Run lengths of the five alternating colour runs being matched, shared by both run scanners;
     * index 0 is the first black run.
     */
    private int[] colorSizes;
    /**
     * Exactly three slots; curPatternIndx is the index of the last filled slot, -1 when none, so
     * checkAndSetUpPattern writes into curPatternIndx + 1.
     */
    protected TPattern[] patterns;
    protected int curPatternIndx;
    /**
     * Set by determinatePatternsOrientation; main is the pattern linked to two others, right and
     * down its neighbours. They must be set before CalculateGeometricData, FindRightDownPoint,
     * CorrectRightDownPoint or IsPatternGeometryDataGood run.
     */
    protected TPattern main, right, down;

    /**
     * Capacity of pointsBuffer and distancesBuffer: slot 0 plus at most 99 border samples in each
     * pass of CorrectRightDownPoint.
     */
    private static final int LINE_BUILDING_BUFFER_LENGTH = 100;

    /**
     * Point and value buffers for the PreciseLine fits in getPatternBorderAngle and
     * CorrectRightDownPoint; both methods overwrite them, so a fit uses them only within its own
     * call.
     */
    private TPoint pointsBuffer[];
    private int[] distancesBuffer;
    private PreciseLine lineBuffer;

    /**
     * Scratch arrays handed out through PatternAccess; every call returns the same instance, so
     * one user's contents are overwritten by the next.
     */
    private int[] intBuffer = new int[4];
    private float[] floatBuffer = new float[4];
    private Object[] objectBuffer = new Object[4];

    /**
     * Module sizes in pixels, each the rounded GetPatternBinaryModuleSizeTemp of one pattern side,
     * filled by CalculateGeometricData; the _divided ones are half of the matching size, rounded,
     * and set the start shifts in FindRightDownPoint.
     */
    protected int ModuleSizePat1_ToPat2;
    protected int ModuleSizePat1_ToPat3;
    protected int ModuleSizePat2_ToPat1_divided;
    protected int ModuleSizePat3_ToPat1_divided;
    protected int ModuleSizePat2_ToPat1;
    protected int ModuleSizePat3_ToPat1;
    protected int ModuleSizePat2_ToPat4;
    protected int ModuleSizePat3_ToPat4;

    /**
     * Version estimated from finder spacing; it lies in 1 to 40 whenever CalculateGeometricData
     * returns normally.
     */
    protected int VersionTemp;
    /**
     * Estimated fourth corner of the code, opposite main, written by FindRightDownPoint and
     * CorrectRightDownPoint and checked by IsPatternGeometryDataGood.
     */
    protected TPoint RightDownPoint_CornerP4;
    /**
     * Side length read from MODULES_PER_SIDE for VersionTemp.
     */
    protected int DataMatrixSize;
    /**
     * Angles in degrees from GetAngleBetweenTwoPoint: the main-to-right and main-to-down centre
     * directions, and the external side directions of right and down that FindRightDownPoint
     * follows toward the fourth corner.
     */
    protected int AnglePat1ToPat2;
    protected int AnglePat1ToPat3;
    protected int AnglePat2ToPat4;
    protected int AnglePat3ToPat4;

    /**
     * Calls LinesScanner's init, then allocates the helpers and the three reusable TPattern
     * objects; init calls this and adds the line-fitting buffers.
     */
    public void pattern_searcher_init(){
        super.init();
        pointsFactory = new SessionalPointsFactory();
        pointsFactory.init(128, 16, 8);

        // Five slots, one per run of the black-white-black-white-black sequence.
        colorSizes = new int[5];
        halfPatternSearcher = new HalfPatternSearcher();
        colorSearcher = new ColorSearcher();
        colorSwitchesSearcher = new BlackWhiteColorSwitchesSearcher();
        colorSwitchesSearcher.init();
        bwCounter = new BlackWhiteCounter();

        patterns = new TPattern[3];
        for (int i = 0; i < patterns.length; i++) {
            patterns[i] = new TPattern(this);
        }
    }

    /**
     * Hands the same snapshot to every pixel helper so they all read the image now being scanned;
     * must run before any search.
     */
    @Override
    protected void prepare(CodeSnapshot codeSnapshot) {
        super.prepare(codeSnapshot);
        halfPatternSearcher.prepare(codeSnapshot);
        colorSearcher.prepare(codeSnapshot);
        colorSwitchesSearcher.prepare(codeSnapshot);
        bwCounter.prepare(codeSnapshot);
    }

    /**
     * Marks no pattern as found and returns all pooled points, so a new search fills slots from 0.
     */
    protected void resetSearchState() {
        curPatternIndx = -1;
        for (int i = 0; i < patterns.length; i++) {
            patterns[i].reset();
        }
        pointsFactory.reset();
    }

    /**
     * Keeps the helpers' colour reading in step with this scanner's; bwCounter is not given the
     * mode here.
     */
    @Override
    protected void setInversedColorMode(boolean inversedColorMode) {
        super.setInversedColorMode(inversedColorMode);
        halfPatternSearcher.setInversedColorMode(inversedColorMode);
        colorSearcher.setInversedColorMode(inversedColorMode);
        colorSwitchesSearcher.setInversedColorMode(inversedColorMode);
    }

    /**
     * Releases the resources of the four helpers.
     */
    @Override
    protected void dispose() {
        halfPatternSearcher.dispose();
        colorSearcher.dispose();
        colorSwitchesSearcher.dispose();
        bwCounter.dispose();
    }

    /**
     * Walks the rows listed by getListOfScanLinesNumbers(height, 2) pixel by pixel, tracking runs
     * in colorSizes. Whenever a fifth run ends on a white pixel, the five runs are tested with
     * isPatternSequence and, if they fit, confirmed through CheckPatternNew; the first confirmed
     * pattern returns true. Returns false once the list index h reaches height - 2 or a listed row
     * lies outside the image.
     */
    protected boolean FindFirstPatternReal() {
        int[] CC = colorSizes;
        Arrays.fill(CC, 0);

        int[] scanLinesNumbers = getListOfScanLinesNumbers(height, 2);

        // Index into the row list; entry 0 is skipped.
        int h = 1;
        int curScanLine = scanLinesNumbers[h];
        int curScanPos = width * curScanLine;
        // The row's first pixel seeds the loop and is examined in the first pass.
        int curColor = pictureMap[curScanPos + 0];
        int tempColor = 0;
        // 0 while waiting for the first black pixel of a row, 1 while counting runs.
        int search_status = 0;
        int indx = 0;
        int x_pos = 0;
        // Columns where run 0, run 2 and run 4 begin; after a rejected window they let the window
        // slide by two runs without rescanning.
        int x_local_start = 0, x_local_center1 = 0, x_local_center2 = 0;

        do {
            if (search_status == 0) {
                // Поиск точки начала паттерна - переключения изображения
                // с белого на черный
                if (curColor == COLOR_BLACK) {
                    // и заполнение количества цветовых вертикалей
                    for (int k = 0; k < 5; CC[k++] = 0);
                    indx = 0;
                    (CC[indx])++;
                    search_status = 1;
                    x_local_start = x_pos;
                }
            } else if (curColor == tempColor) {
                // Цвет не изменился - ячейка относится к текущей полосе
                (CC[indx])++;
            } else {
                // Цвет изменился - переход к следующей полосе последовательности
                if (++indx < 5) {
                    // Run 2 is the central black run and run 4 the last black run; their starting
                    // columns feed the slide below.
                    if (indx == 2) {
                        x_local_center1 = x_pos;
                    } else if (indx == 4) {
                        x_local_center2 = x_pos;
                    }
                    (CC[indx])++;
                } else {
                    // Index 5 means five runs ended and the pixel ending the last black run is
                    // white; x_pos is then one past the window, so CheckPatternNew gets its full
                    // width.
                    if (curColor == COLOR_WHITE) {
                        if (isPatternSequence(CC)) {
                            if (CheckPatternNew(x_local_start, curScanLine, x_pos, curScanLine))
                                return true;
                        }

                        // если паттерна нет, то заполнение и проверка нового паттерна
                        for (int k = 2; k < 5; CC[k - 2] = CC[k], k++) ;
                        // Window slid by two runs: old runs 2, 3, 4 became runs 0, 1, 2, and run 3
                        // restarts with this white pixel. Example: counts 3,2,9,2,2 that fail
                        // become 9,2,2,1,0, and counting continues at index 3.
                        CC[3] = 1;
                        CC[4] = 0;
                        x_local_start = x_local_center1;
                        x_local_center1 = x_local_center2;
                        indx = 3;
                    }
                }
            }

            // Step along the row; tempColor keeps the previous pixel so a colour change marks a
            // run boundary.
            if (x_pos < width - 1) {
                x_pos++;
                tempColor = curColor;
            } else {
                // At row end move to the next listed row and wait for black again, so runs never
                // join across rows.
                h++;
                if (h >= height - 2) {
                    return false;
                }
                curScanLine = scanLinesNumbers[h];
                if(curScanLine > height - 1 || curScanLine < 0)return false;
                x_pos = 0;
                curScanPos = width * curScanLine;
                tempColor = COLOR_WHITE;
                search_status = 0;
            }
            // Pixel for the next pass, including the first pixel of a new row.
            curColor = pictureMap[curScanPos + x_pos];
        } while (true);
    }


    /**
     * Takes the window [x_start, x_end) found on row y_center and checks the column through its
     * middle: it walks up, then down, until it meets white each way, counting black pixels, and
     * rejects when that count exceeds error_cell or the image edge is reached. The vertical
     * midpoint becomes the candidate centre, which CheckTemporaryCentre refines and
     * checkAndSetUpPattern records. Example: x_start 100 and x_end 114 give dist 14, x_local 107
     * and error_cell 10, later tripled to 30.
     */
    protected boolean CheckPatternNew(int x_start, int y_center, int x_end, int y_center1) {

        int y_local_start, y_local_end;
        int x_local;
        int dist = x_end - x_start;
        // Integer division comes first, so dist 13 gives 1 * 5 = 5; the bound is about five module
        // widths.
        int error_cell = dist / 7 * 5;

        x_local = x_start + dist / 2;
        y_local_start = y_center;
        y_local_end = y_center;

        int CC = 0;
        int top = 0;
        int bottom = 0;
        //Производится проверка находится ли точка по вертикали до основания паттерна на изображении (поиск края паттерна)

        int curScanPos = width * y_center + x_local;

        // Walk up one row at a time by subtracting width from the linear index; the scan row's own
        // pixel is not counted.
        boolean temp_cell_y_continue_search = true;
        while (temp_cell_y_continue_search) {
            // Stop before row -1 would be read.
            if (y_local_start <= 0)
                return false;

            y_local_start--;
            curScanPos -= width;

            if (pictureMap[curScanPos] == COLOR_BLACK) {
                CC++;
            } else {
                // была найдена верхняя граница паттерна ( переход из черного в белое пространство )
                top = y_local_start + 1;
                // top, set just above, is the last black row because the current row is white; too
                // much black above rejects at once.
                if (CC > error_cell) {
                    return false;
                }
                temp_cell_y_continue_search = false;
            }
        }


        // Тоже самое для нижней границы; позиция сканирования продолжается с места остановки

        temp_cell_y_continue_search = true;

        // CC is not reset, so error_cell bounds the black pixels above and below together.
        while (temp_cell_y_continue_search) {
            if (y_local_end >= height - 1) {
                return false;
            }
            y_local_end++;
            curScanPos += width;
            if (pictureMap[curScanPos] == COLOR_BLACK) {
                if (++CC > error_cell) {
                    return false;
                }
            } else {
                // нижняя граница
                bottom = y_local_end;
                temp_cell_y_continue_search = false;
            }
        }

        int temp_cell_y;
        // Midpoint of the last black row above and the first white row below. Example: top 200 and
        // bottom 214 give centre row 207.
        if (CC > 0) {
            int half = (bottom - top) / 2;
            temp_cell_y = top + half;
        } else {
            temp_cell_y = 0;
        }

        // The wider bound serves as the ray length in CheckTemporaryCentre and, divided by 3
        // again, as the module guess in checkAndSetUpPattern.
        error_cell *= 3;

            // Pooled point, freed whatever the outcome.
            TPoint point = pointsFactory.getPoint();
            point.set(x_local, temp_cell_y);

            boolean mainCenterFound = false;

            if (CheckTemporaryCentre(point, error_cell))
                mainCenterFound = checkAndSetUpPattern(point, error_cell);

            pointsFactory.freePoint(point);

            return mainCenterFound;
    }

    /**
     * Refines a candidate centre by testing lines through it at 0, 15, ..., 75 degrees and at
     * right angles to each. Along every line halfPatternSearcher reads a half pattern toward both
     * ends; the halves are joined into a five-run sequence, and a match moves the centre halfway
     * toward the midpoint of the two outer ends while a mismatch adds 2 to errorReg. Fails as soon
     * as a half cannot be read or errorReg exceeds the threshold; on success center is
     * overwritten, otherwise it is left unchanged.
     */
    protected boolean CheckTemporaryCentre(TPoint center, int patternErrorSize) {

        int x_local = center.Coordinate_X;
        int temp_cell_y = center.Coordinate_Y;
        int errorCellSize = patternErrorSize;

        TPoint tempPoint = pointsFactory.getPoint();
        int errorReg = 0;
        // Float accumulators keep sub-pixel corrections; the int coordinates used for the next
        // angle are their rounded values.
        float tempErrXfull = (float) x_local, tempErrYfull = (float) temp_cell_y;
        int angle = 0;
        boolean statusChecksGood = true;
        // Each mismatch adds 2, so this bounds how many of the twelve line checks may mismatch
        // before the candidate is dropped.
        int correctLocatePointsThreshold = AdvMath.round(AdvMath.percentsValue(24, 35.0F));
        while (angle < 90) {
            int side = 0;
            float localErrX = 0, localErrY = 0;
            while (side < 2) {
                // side 0 tests the current angle and side 1 the one at right angles to it.
                int tempAngle = angle + side * 90;
                // Ray from the current centre toward the image edge, with errorCellSize passed as
                // the length argument.
                tempPoint.FindMainLineCross(x_local, temp_cell_y, tempAngle, width, height, errorCellSize);
                halfPatternSearcher.setUp(x_local, temp_cell_y, tempPoint.Coordinate_X, tempPoint.Coordinate_Y, errorCellSize);
                if (!halfPatternSearcher.searchHalfPatternSequence()) {
                    statusChecksGood = false;
                    break;
                }

                int Center_P1 = halfPatternSearcher.getImagePosition();
                // black1 is the central run seen from this side, white and black2 the ring runs
                // beyond it; y2 starts at 1 for the centre pixel itself.
                int y1 = halfPatternSearcher.black1, Center_P2 = halfPatternSearcher.white, Center_P3 = halfPatternSearcher.black2, y2 = y1 + 1;

                // Opposite half of the same line.
                int angle2 = tempAngle + 180;
                tempPoint.FindMainLineCross(x_local, temp_cell_y, angle2, width, height, errorCellSize);
                halfPatternSearcher.setUp(x_local, temp_cell_y, tempPoint.Coordinate_X, tempPoint.Coordinate_Y, errorCellSize);
                if (!halfPatternSearcher.searchHalfPatternSequence()) {
                    statusChecksGood = false;
                    break;
                }

                int Center_P3end = halfPatternSearcher.getImagePosition();
                // Central run length over both halves plus the centre pixel.
                y2 += halfPatternSearcher.black1;
                // Outer black, white, joined centre, white, outer black, in order along the whole
                // line.
                if (isPatternSequence(Center_P3, Center_P2, y2, halfPatternSearcher.white, halfPatternSearcher.black2)) //P3 - P2 - P1 -> P1' - P2' - P3'
                {
                    // Rows come from index / width and columns from index % width; each correction
                    // is the midpoint of the two outer ends minus the current coordinate.
                    localErrY += GetCorrectionForTemporaryCentre(Center_P1 / width, Center_P3end / width, temp_cell_y);
                    localErrX += GetCorrectionForTemporaryCentre(Center_P1 % width, Center_P3end % width, x_local);
                } else {
                    errorReg += 2;
                }

                side++;
            }
            if (!statusChecksGood)
                break;

            // Average the corrections of the two perpendicular lines. Example: corrections 2 and 0
            // on X move tempErrXfull by 1.
            tempErrXfull += (localErrX / 2);
            tempErrYfull += (localErrY / 2);
            x_local = AdvMath.round(tempErrXfull);
            temp_cell_y = AdvMath.round(tempErrYfull);

            if (errorReg > correctLocatePointsThreshold) {
                statusChecksGood = false;
                break;
            }

            angle += 15;
        }

        pointsFactory.freePoint(tempPoint);

        if (statusChecksGood) {
            center.set(x_local, temp_cell_y);
        }
        return statusChecksGood;
    }

    /**
     * Traces the outline of the pattern around center and stores it in the next free slot. For
     * each of four sides it sweeps rays, keeps the longest ray to three colour switches as the
     * corner direction, then may sweep short rays from that ray's ring to push the corner outward.
     * Fails if a ray search fails or the longest ray is over three times the shortest; on success
     * curPatternIndx grows by one and adjustPatternCorners tidies the corners. At most two
     * patterns may already be stored, since the slot is patterns[curPatternIndx + 1].
     */
    protected boolean checkAndSetUpPattern(TPoint center, int patternErrorSize) {

        PointsSession session = pointsFactory.getSession();

        int x_local = center.Coordinate_X;
        int y_local = center.Coordinate_Y;

        TPoint[] cross = {session.getPoint(), session.getPoint()};
        TPattern newPattern = patterns[curPatternIndx + 1];

        // patternErrorSize is three times the module guess, so this undoes the tripling: 30 gives
        // 10, and the fixed 600 from CheckPatternAlongLine gives 200.
        int errorModule = patternErrorSize / 3;
        // Angle of the longest ray on side 0; the other sides are searched around side * 90 from
        // it.
        int rotateAngle = 0;
        int firstX = 0, firstY = 0;
        // Only the first two rays of side 0 are compared: if they end within 2 pixels of each
        // other, status turns false and the refinement sweep is skipped on all four sides.
        boolean firstStep = true;
        boolean status = true;
        int innerSwitchPosition = 0, outerSwitchPosition = 0;
        for (int side = 0; side < 4; side++) {
            int angle = side * 90 + rotateAngle;

            int minus_angle, plus_angle;
            // Side 0 has no direction yet, so it sweeps a full quarter turn; later sides sweep 30
            // degrees either way of their expected corner direction.
            if (side == 0) {
                minus_angle = 0;
                plus_angle = 90;
            } else {
                minus_angle = angle - 30;
                plus_angle = angle + 30;
            }

            int maxSwitchSearchLength = errorModule * 3;
            float cross2MaxLen = 0f;
            int x1 = x_local;
            int y1 = y_local;
            float maxLen = 0f;
            float minLen = maxSwitchSearchLength;
            // Four-degree steps; plus_angle may grow below while the maximum keeps landing at the
            // sweep's end.
            for (; minus_angle < plus_angle; minus_angle += 4) {
                int baseAngle = Geometry.angleToStandardRange(minus_angle);
                cross[0].FindMainLineCross(x_local, y_local, baseAngle, width, height, maxSwitchSearchLength);
                // Three colour switches from the centre, ending at white beyond the outer ring;
                // searchSuccessX and searchSuccessY give that end point.
                colorSwitchesSearcher.setUp(center, cross[0], 3, COLOR_WHITE);
                // Any ray that cannot find its switches rejects the whole candidate.
                if (!colorSwitchesSearcher.searchSwitches()) {
                    pointsFactory.freeSession(session);
                    return false;
                }

                int toX = colorSwitchesSearcher.searchSuccessX;
                int toY = colorSwitchesSearcher.searchSuccessY;
                float len = Line.getLength(x_local, y_local, toX, toY);

                // First ray of the sweep.
                if (maxLen == 0f) {
                    firstX = toX;
                    firstY = toY;
                }
                if (maxLen != 0f && firstStep) {
                    // слишком близкие точки на соседних лучах - уточнение угла не проводится
                    int tempDist2 = AdvMath.round(Line.getLength(toX, toY, firstX, firstY));
                    firstStep = false;
                    if (tempDist2 < 2)
                        status = false;
                }

                // The farthest edge point along rays from a square's centre lies toward a corner,
                // so the longest ray gives the corner direction; ties go to the later ray. Its
                // first two switch positions, linear indices, are the inner and outer ring edges.
                if (maxLen <= len) {
                    int switchPositions[] = colorSwitchesSearcher.colorSwitchesPositions;
                    innerSwitchPosition = switchPositions[0];
                    outerSwitchPosition = switchPositions[1];
                    if (side == 0)
                        rotateAngle = baseAngle;
                    // The maximum sits in the sweep's last step, so the sweep is extended by 8
                    // degrees, two steps, to look past it.
                    if (minus_angle > plus_angle - 4 - 1)
                        plus_angle += 8;
                    y1 = toY;
                    maxLen = len;
                    x1 = toX;
                    angle = baseAngle;
                }
                if (minLen > len)
                    minLen = len;
                // Rejects shapes whose rays differ in length by more than a factor of 3.
                if (3.0f * minLen < maxLen) {
                    pointsFactory.freeSession(session);
                    return false;
                }
            }

            if (status) {
                // Start point halfway between the inner and outer ring edges, inside the ring.
                cross[1].GetMiddlePointOfLength(innerSwitchPosition, outerSwitchPosition, width);

                // Sweep from 13 degrees before to 11 after the corner direction in 2-degree steps,
                // casting rays of two module guesses that stop after two switches at black; the
                // end farthest from center becomes the corner.
                for (int startNextAngle = angle - 12 - 1; startNextAngle < angle + 12 + 1; startNextAngle += 2) {
                    cross[0].FindMainLineCross(cross[1], Geometry.angleToStandardRange(startNextAngle), width, height, errorModule * 2);
                    colorSwitchesSearcher.setUp(cross[1], cross[0], 2, COLOR_BLACK);
                    if (!colorSwitchesSearcher.searchSwitches()) {
                        pointsFactory.freeSession(session);
                        return false;
                    }
                    int toX = colorSwitchesSearcher.searchSuccessX;
                    int toY = colorSwitchesSearcher.searchSuccessY;
                    float scanNext = Line.getLength(x_local, y_local, toX, toY);

                    if (cross2MaxLen <= scanNext) {
                        x1 = toX;
                        y1 = toY;
                        cross2MaxLen = scanNext;
                    }
                }
            }

            // Per side: [2] is the outer corner point, [1] the outer ring edge and [0] the inner
            // ring edge found on the corner ray.
            newPattern.corners[side][2].set(x1, y1);
            newPattern.corners[side][1].setToPosition(outerSwitchPosition, width);
            newPattern.corners[side][0].setToPosition(innerSwitchPosition, width);
        }

        // Committed only after all four sides succeed, so a failed candidate leaves the slot count
        // unchanged.
        curPatternIndx++;
        // Перезапись Центра паттерна

        newPattern.center.setTo(center);
        adjustPatternCorners(newPattern);

        pointsFactory.freeSession(session);

        return true;
    }

    /**
     * Checks each outer edge between consecutive corners, corners[i][2] and corners[(i + 1) &
     * 3][2], with bwCounter and moves its two ends outward one pixel at a time, alternating, along
     * the direction from the centre through the edge's midpoint. Once the black share on the edge
     * drops below 40, both ends are set back to their positions before their last move and the
     * edge is done; after 25 moves without that, the stored corners for this edge stay as they
     * were. Corners changed for edge i are the starting ends of edge i + 1.
     */
    protected void adjustPatternCorners(TPattern pattern) {
        TPoint center = pattern.center;

        PointsSession session = pointsFactory.getSession();
        TPoint corner1 = session.getPoint();
        TPoint corner1old = session.getPoint();
        TPoint corner2 = session.getPoint();
        TPoint corner2old = session.getPoint();
        TPoint lineSectionPoint1 = session.getPoint();

        // Passed to bwCounter as the length for every edge.
        int dataLength = height / 4;

        for (int i = 0; i < 4; i++) {
            TPoint p1 = pattern.corners[i & 3][2];
            corner1.setTo(p1);

            TPoint p2 = pattern.corners[(i+1) & 3][2];
            corner2.setTo(p2);

            corner1old.setTo(corner1);
            corner2old.setTo(corner2);

            // Starts above 40 so the loop body runs at least once.
            int status = 100;

            lineSectionPoint1.GetMiddlePointOfLength(corner1, corner2);
            // Outward direction, computed once per edge from the centre through the edge's
            // midpoint.
            int horizontalAngle = center.GetAngleBetweenTwoPoint(lineSectionPoint1);
            int q = 0;

            while (status != 0 && q < 25) {

                bwCounter.setUp(corner1, corner2, dataLength);
                bwCounter.countColors();
                int black = bwCounter.getColorCount(COLOR_BLACK);
                int white = bwCounter.getColorCount(COLOR_WHITE);
                // Black as a percentage of counted pixels, via AdvMath.percentsCount.
                status = AdvMath.round(AdvMath.percentsCount(white + black, black));

                if (status < 40) {
                    pattern.corners[i][2].setTo(corner1old);
                    pattern.corners[(i+1) & 3][2].setTo(corner2old);
                    break;
                }

                // Even steps move the first end, odd steps the second, each first remembering
                // where that end was before its move.
                if (q % 2 == 0) {
                    corner1old.setTo(corner1);
                    corner1.shiftPointTo(horizontalAngle, 1);
                } else {
                    corner2old.setTo(corner2);
                    corner2.shiftPointTo(horizontalAngle, 1);
                }

                q++;
            }
        }

        pointsFactory.freeSession(session);
    }


    /**
     * Walks the pixel line from (x_center, y_center) toward (x_end, y_end) with Bresenham stepping
     * on linear indices and runs the same five-run matcher as FindFirstPatternReal; each fitting
     * window goes to CheckPatternAlongLine with rotateAngle. Returns true at the first confirmed
     * pattern, false on reaching the end or for a zero-length line. The start pixel is never read;
     * the end pixel is read on the last step.
     */
    public boolean MotionAlongLineTakeFull(
            int x_center, int y_center, int x_end, int y_end, int rotateAngle)

    {
        int[] CC = this.colorSizes;
        Arrays.fill(CC, 0);

        int dx = x_end - x_center;
        int dy = y_end - y_center;
        int sx = AdvMath.sign(dx);
        // A vertical step is one row, so the y sign is scaled by width.
        int sy = AdvMath.sign(dy) * width;
        int adx = Math.abs(dx);
        int ady = Math.abs(dy);

        // Указатель на начальную точку сканирования
        int x_local_start = x_center + width * y_center;
        // Указатель на конечную точку сканирования
        int x_local_end = x_end + width * y_end;

        if (adx == 0 && ady == 0)
            return false;

        // Diagonal step used when |dx| equals |dy|; mode 1 steps mainly in x, mode 2 mainly in y.
        int diagonalStep = sx + sy;
        int lineMode;
        if (ady == adx)
            lineMode = 0;
        else if (adx > ady)
            lineMode = 1;
        else
            lineMode = 2;

        // Bresenham error: the minor-axis distance is added on each major step and, once it
        // reaches the major distance, one minor step is taken. Example: dx 5 and dy 2 give minor
        // steps on the 3rd and 5th x steps.
        int error = 0;
        int indx = 0;
        int search_status = 0;
        int tempColor = 0;
        int curColor = 0;
        // Linear indices where runs 0, 2 and 4 begin, so the window can slide as in
        // FindFirstPatternReal.
        int global_start_x = 0, x_center1 = 0, x_center2 = 0;

        do {
            // Движение по линии (алгоритм Брезенхема)
            switch (lineMode) {
                case 0:
                    if (x_local_start == x_local_end) {
                        return false;
                    }
                    x_local_start += diagonalStep;
                    curColor = pictureMap[x_local_start];
                    break;
                case 1:
                    if (x_local_start == x_local_end) {
                        return false;
                    }
                    x_local_start += sx;

                    error += ady;
                    if (error >= adx) {
                        error -= adx;
                        x_local_start += sy;
                    }
                    curColor = pictureMap[x_local_start];
                    break;
                case 2:
                    if (x_local_start == x_local_end) {
                        return false;
                    }
                    x_local_start += sy;

                    error += adx;
                    if (error >= ady) {
                        error -= ady;
                        x_local_start += sx;
                    }
                    curColor = pictureMap[x_local_start];
                    break;
            }

            if (search_status == 0) {
                // Поиск точки начала паттерна - переключения изображения
                // с белого на черный
                if (curColor == COLOR_BLACK) {
                    // и заполнение количества цветовых вертикалей
                    for (int k = 0; k < 5; CC[k++] = 0) ;
                    indx = 0;
                    (CC[indx])++;
                    global_start_x = x_local_start;
                    search_status = 1;
                }
            } else if (curColor == tempColor) {
                (CC[indx])++;
            } else {
                // Цвет изменился - переход к следующей полосе последовательности
                if (++indx < 5) {
                    if (indx == 2) {
                        x_center1 = x_local_start;
                    } else if (indx == 4) {
                        x_center2 = x_local_start;
                    }
                    CC[indx]++;
                } else {
                    // A black-to-white change closed the fifth run; x_local_start is then the
                    // first pixel after the window.
                    if (curColor == COLOR_WHITE) {
                        if (isPatternSequence(CC)) {
                            if (CheckPatternAlongLine(global_start_x, x_local_start, rotateAngle))
                                return true;
                        }

                        // если паттерна нет, то заполнение и проверка нового паттерна
                        for (int k = 2; k < 5; CC[k - 2] = CC[k], k++) ;
                        // Same two-run slide as in FindFirstPatternReal; run 3 restarts with the
                        // current white pixel.
                        CC[3] = 1;
                        CC[4] = 0;
                        global_start_x = x_center1;
                        x_center1 = x_center2;
                        indx = 3;
                    }
                }
            }

            tempColor = curColor;
        } while (true);
    }

    /**
     * Given a fitting window whose ends are linear indices on the scan line, centres the candidate
     * across that line: from the window's midpoint it searches for white in both directions at
     * right angles to rotateAngle and takes the midpoint of the two white points. That point then
     * goes through CheckTemporaryCentre and checkAndSetUpPattern with a fixed error size of 600
     * instead of one derived from the window.
     */
    protected boolean CheckPatternAlongLine(int x_start, int x_end, int rotateAngle) {
        TPoint point1 = pointsFactory.getPoint();
        TPoint point2 = pointsFactory.getPoint();
        TPoint mainLinePoint = pointsFactory.getPoint();
        TPoint point3 = pointsFactory.getPoint();

        boolean status = false;

        int antiClockwiseAngle = Geometry.angleToStandardRange(rotateAngle + 90);
        int clockwiseAngle = Geometry.angleToStandardRange(rotateAngle - 90);

        // Linear index split into row by division and column by remainder.
        int startY = x_start / width;
        int startX = x_start % width;
        int endY = x_end / width;
        mainLinePoint.GetMiddlePointOfLength(startX, startY, x_end % width, endY);
        // Ray from the window middle to the image edge, at right angles to the scan on one side.
        point1.FindMainLineCross(mainLinePoint, antiClockwiseAngle, width, height);

        colorSearcher.setUp(mainLinePoint, point1, COLOR_WHITE);
        if(colorSearcher.searchForColor()){
            int x_center1 = colorSearcher.getImagePosition();
            int Y = x_center1 / width;
            int X = x_center1 % width;
            point2.FindMainLineCross(mainLinePoint, clockwiseAngle, width, height);
            colorSearcher.setUp(mainLinePoint, point2, COLOR_WHITE);
            if(colorSearcher.searchForColor()){
                int x_center2 = colorSearcher.getImagePosition();
                mainLinePoint.GetMiddlePointOfLength(X, Y, x_center2 % width, x_center2 / width);
                // Fixed size 600 makes the module guess in checkAndSetUpPattern 200 pixels.
                status = CheckTemporaryCentre(mainLinePoint, 600);
                if(status)
                    status = checkAndSetUpPattern(mainLinePoint, 600);
            }
        }

        pointsFactory.freePoint(point1);
        pointsFactory.freePoint(point2);
        pointsFactory.freePoint(mainLinePoint);
        pointsFactory.freePoint(point3);

        return status;
    }

    /**
     * Searches from the newest pattern; if that finds something and the slots are not yet full,
     * searches again from the pattern that is now newest. Returns whether the last search found a
     * pattern, not whether three are stored; foundPatternsCount gives the total.
     */
    public boolean FindRestPatterns() {
        TPattern findeFor = patterns[curPatternIndx];
        boolean patternFound = FindNextPatternReal(findeFor);

        if (patternFound && curPatternIndx < 2) {
            // вызываем по второму паттерну когда первый найден
            findeFor = patterns[curPatternIndx];
            patternFound = FindNextPatternReal(findeFor);
        }

        return patternFound;
    }

    /**
     * curPatternIndx is -1 when empty, so the count is one more than it.
     */
    protected int foundPatternsCount(){
        return curPatternIndx + 1;
    }

    /**
     * For each side of pattern that is unlinked and has room, scans outward along the side's
     * average angle and, failing that, at offsets of +1, -1, +2, -2, +4 and -4 degrees, stopping
     * at the first offset that finds a pattern. A find is linked to this side and, on the new
     * pattern, to the side whose perpendicular direction opposes the scan angle within 30. Returns
     * true once the third slot is filled, otherwise whether any side found a pattern.
     */
    private boolean FindNextPatternReal(TPattern pattern) {

        boolean allPatternsFound = false;

        for (int side = 0; side < 4; side++) {
            int initialAngle = pattern.getAverageSideAngle(side);

            if (IsSideGoodForSearch(pattern, side, initialAngle)) {
                boolean foundAlongAngle = false;
                int tempAngle = initialAngle;

                tempAngle = Geometry.angleToStandardRange(tempAngle);
                foundAlongAngle = StartScanAlongAngle(pattern, tempAngle, side);

                if (foundAlongAngle) allPatternsFound = true;
                else {
                    tempAngle = initialAngle + 1;
                    tempAngle = Geometry.angleToStandardRange(tempAngle);
                    foundAlongAngle = StartScanAlongAngle(pattern, tempAngle, side);
                    if (foundAlongAngle) allPatternsFound = true;
                    else {
                        tempAngle = initialAngle - 1;
                        tempAngle = Geometry.angleToStandardRange(tempAngle);
                        foundAlongAngle = StartScanAlongAngle(pattern, tempAngle, side);
                        if (foundAlongAngle) allPatternsFound = true;
                        else {
                            tempAngle = initialAngle + 2;
                            tempAngle = Geometry.angleToStandardRange(tempAngle);
                            foundAlongAngle = StartScanAlongAngle(pattern, tempAngle, side);
                            if (foundAlongAngle) allPatternsFound = true;
                            else {
                                tempAngle = initialAngle - 2;
                                tempAngle = Geometry.angleToStandardRange(tempAngle);
                                foundAlongAngle = StartScanAlongAngle(pattern, tempAngle, side);
                                if (foundAlongAngle) allPatternsFound = true;
                                else {
                                    tempAngle = initialAngle + 4;
                                    tempAngle = Geometry.angleToStandardRange(tempAngle);
                                    foundAlongAngle = StartScanAlongAngle(pattern, tempAngle, side);
                                    if (foundAlongAngle) allPatternsFound = true;
                                    else {
                                        tempAngle = initialAngle - 4;
                                        tempAngle = Geometry.angleToStandardRange(tempAngle);
                                        foundAlongAngle = StartScanAlongAngle(pattern, tempAngle, side);
                                        if (foundAlongAngle) allPatternsFound = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // A successful scan has just advanced curPatternIndx, so this slot holds the
                // pattern it found.
                if (foundAlongAngle) {
                    TPattern sidePattern = patterns[curPatternIndx];
                    pattern.setLinkWith(sidePattern, side,
                            sidePattern.getSideWithPerpendicularDirectionOppositeTo(tempAngle, 30));

                    if(curPatternIndx == 2) return true;
                }
            }
        }

        return allPatternsFound;
    }

    /**
     * A side qualifies when nothing is linked to it yet and the image edge along angle is at least
     * 16 module sizes from the centre. Example: module size 3 needs 48 pixels, so a centre 40
     * pixels from the edge in that direction is skipped.
     */
    private boolean IsSideGoodForSearch(TPattern pattern, int patternSide, int angle){

        boolean result = false;

        if(pattern.isUnlinkedSide(patternSide)){

            TPoint patternCenter = pattern.center;
            TPoint externalPoint = pointsFactory.getPoint();
            externalPoint.FindMainLineCross(patternCenter, angle, width, height);

            int localErr = AdvMath.round(pattern.GetPatternBinaryModuleSizeTemp(patternSide)) * 16;

            //чтобы не выскакивали за края картинки

            if (!(AdvMath.round(patternCenter.getDistatanceTo(externalPoint)) < localErr)){
                result = true;
            }

            pointsFactory.freePoint(externalPoint);
        }

        return result;
    }

    /**
     * Starts the scan 8 module sizes from the pattern centre in scanAngle, so the line begins
     * outside the current pattern's own rings, and ends at the image edge. Example: module size 4
     * starts the scan 32 pixels out.
     */
    private boolean StartScanAlongAngle(TPattern currentPattern, int scanAngle, int currentPatSide) {
        TPoint p1 = pointsFactory.getPoint();
        TPoint p2 = pointsFactory.getPoint();

        int modSize = AdvMath.round(currentPattern.GetPatternBinaryModuleSizeTemp(currentPatSide));
        p1.setTo(currentPattern.center);
        p1.shiftPointTo(scanAngle, modSize * 8);
        p2.FindMainLineCross(p1, scanAngle, width, height);

        boolean move = MotionAlongLineTakeFull(p1.Coordinate_X, p1.Coordinate_Y, p2.Coordinate_X, p2.Coordinate_Y, scanAngle);
        pointsFactory.freePoint(p1);
        pointsFactory.freePoint(p2);

        return move;
    }
    /**
     * The pattern linked to two others is taken as main and assigns its right and down neighbours.
     * If several have two links the last one wins; if none does, main, right and down keep their
     * previous values.
     */
    protected void determinatePatternsOrientation(){
        for (int i = 0; i < patterns.length; i++) {
            TPattern check = patterns[i];
            if (check.linksCount == 2) {
                check.setRightADownPatterns();
                this.main = check;
                this.right = check.right;
                this.down = check.down;
            }
        }
    }

    protected static boolean isPatternSequence(int CC[]){
        return isPatternSequence(CC[0], CC[1], CC[2], CC[3], CC[4]);
    }

    /**
     * Tests five run lengths for the finder ratio: the module, total / 7, must be at least 1.5
     * pixels; the centre run must lie between total / 4 and total / 1.3; the outer black runs may
     * differ by at most a factor of 2, and c1 / c3 must not exceed 2. Example: 2,2,6,2,2 totals
     * 14, module 2, centre 6 within 3.5 to 10.8, ratios 1, so it passes; 1,1,3,1,1 fails as 7 / 7
     * is below 1.5.
     */
    protected static boolean isPatternSequence(int c0, int c1, int c2, int c3, int c4){
        float divisor = (float) (c0 + c1 + c2 + c3 + c4);
        if (divisor / 7.0f < 1.5f)// ищем паттерны с размером модуля не менее 1,5 точки
            return false;

        if (c2 < divisor / 4.0f)
            return false;
        if (c2 > divisor / 1.3f)
            return false;

        // When exactly one outer black run is zero this ratio is infinite and the test fails.
        if(!((c0 > c4 ? (float) c0 / c4 : (float) c4 / c0) > 2))
            return !((float) c1 / c3 > 2);

        return false;
    }

    @Override
    public int[] getIntBuffer() {
        return intBuffer;
    }

    @Override
    public float[] getFloatBuffer() {
        return floatBuffer;
    }

    @Override
    public Object[] getObjectBuffer() {
        return objectBuffer;
    }

    /**
     * Sets up helpers and patterns, then the line-fitting buffers and the fourth-corner point;
     * must run once before prepare and any search.
     */
    @Override
    public void init() {
        pattern_searcher_init();
        distancesBuffer = new int[LINE_BUILDING_BUFFER_LENGTH];
        pointsBuffer = new TPoint[LINE_BUILDING_BUFFER_LENGTH];
        for (int i = 0; i < pointsBuffer.length; i++) {
            pointsBuffer[i] = new TPoint();
        }
        lineBuffer = new PreciseLine();
        RightDownPoint_CornerP4 = new TPoint();
    }

    /**
     * Records centre and border directions and per-side module sizes of main, right and down, then
     * estimates the version. Finder centres lie 4V + 10 modules apart in a version V code, so each
     * axis gives (distance / average module - 10) / 4. Example: 250 pixels at module 10 gives
     * 3.75; with 4.25 on the other axis the rounded average 4 is stored. Throws
     * ScanOperationFailedException outside 1 to 40.
     */
    protected void CalculateGeometricData() throws ScanOperationFailedException{
        TPattern a = main;
        TPattern b = right;
        TPattern c = down;
        TPoint centerA = a.center;
        TPoint centerB = b.center;
        TPoint centerC = c.center;

        this.AnglePat1ToPat2 = centerA.GetAngleBetweenTwoPoint(centerB);
        this.AnglePat1ToPat3 = centerA.GetAngleBetweenTwoPoint(centerC);

        // Direction from the middle of right's external side 1 to that of side 3, and for down
        // from side 0 to side 2; FindRightDownPoint casts its first corner lines along these.
        TPoint cornerPoint1 = b.getExternalSideMiddlePoint(1);
        TPoint cornerPoint2 = b.getExternalSideMiddlePoint(3);
        this.AnglePat2ToPat4 = cornerPoint1.GetAngleBetweenTwoPoint(cornerPoint2);

        TPoint cornerPoint3 = c.getExternalSideMiddlePoint(0);
        TPoint cornerPoint4 = c.getExternalSideMiddlePoint(2);
        this.AnglePat3ToPat4 = cornerPoint3.GetAngleBetweenTwoPoint(cornerPoint4);

        // Module sizes per side: main's sides 0 and 1, right's sides 0 and 1, down's sides 1 and
        // 0, the last of each pair going to the _ToPat4 fields.
        float firstToSecondModuleSize = a.GetPatternBinaryModuleSizeTemp(0);
        this.ModuleSizePat1_ToPat2  = AdvMath.round(firstToSecondModuleSize);
        float firstToThirdModuleSize = a.GetPatternBinaryModuleSizeTemp(1);
        this.ModuleSizePat1_ToPat3  = AdvMath.round(firstToThirdModuleSize);

        float secondToBackModuleSize = b.GetPatternBinaryModuleSizeTemp(0);
        float thirdToThirdModuleSize = c.GetPatternBinaryModuleSizeTemp(1);

        this.ModuleSizePat2_ToPat1_divided  = AdvMath.round(secondToBackModuleSize / 2.0f);
        this.ModuleSizePat3_ToPat1_divided  = AdvMath.round(thirdToThirdModuleSize / 2.0f);

        this.ModuleSizePat2_ToPat1  = AdvMath.round(secondToBackModuleSize);
        this.ModuleSizePat3_ToPat1  = AdvMath.round(thirdToThirdModuleSize);

        this.ModuleSizePat2_ToPat4  = AdvMath.round(b.GetPatternBinaryModuleSizeTemp(1));
        this.ModuleSizePat3_ToPat4  = AdvMath.round(c.GetPatternBinaryModuleSizeTemp(0));

        // Оценка версии по расстоянию между центрами паттернов
        float errSpace1 = (centerA.getDistatanceTo(centerB) / ((firstToSecondModuleSize + secondToBackModuleSize) / 2.0f) - 10.0f) / 4.0f;
        float errSpace2 = (centerA.getDistatanceTo(centerC) / ((firstToThirdModuleSize + thirdToThirdModuleSize) / 2.0f) - 10.0f) / 4.0f;

        // Each axis estimate is averaged with the other before rounding, so one skewed axis only
        // shifts the result by half its error.
        int error = AdvMath.round((errSpace1 + errSpace2) / 2.0f);

        VersionTemp = error;
        if(VersionTemp < 1 || VersionTemp > 40)
            throw new ScanOperationFailedException("Can't determinate code version while calculating code geometry data.");

        // Table from CodeGeometry indexed from 0, so version 1 reads entry 0.
        DataMatrixSize = MODULES_PER_SIDE[VersionTemp - 1];
    }

    /**
     * Estimates the fourth corner. A rough corner, the crossing of lines from right's corner 3 and
     * down's corner 3 along AnglePat2ToPat4 and AnglePat3ToPat4, only fixes the lengths of the
     * test segments. From start points shifted about half a module off those corners, each segment
     * is turned one degree at a time until its black share crosses 3 percent, and the crossing of
     * the two tuned lines becomes RightDownPoint_CornerP4. CorrectRightDownPoint always runs
     * afterwards; the result is true if either stage succeeded.
     */
    protected boolean FindRightDownPoint() {

        PointsSession session = pointsFactory.getSession();
        TPoint horizontalStart = session.getPoint();
        TPoint horizontalEnd = session.getPoint();
        TPoint verticalStart = session.getPoint();
        TPoint verticalEnd = session.getPoint();
        TPoint renCornerPoint = session.getPoint();

        TPoint rightCorner = right.corners[3][2];
        horizontalEnd.FindMainLineCross(rightCorner, AnglePat2ToPat4, width, height);
        TPoint downCorner = down.corners[3][2];
        verticalEnd.FindMainLineCross(downCorner, AnglePat3ToPat4, width, height);
        renCornerPoint.GetLineFactors(rightCorner, horizontalEnd, downCorner, verticalEnd);

        // Test segment lengths, from each pattern corner to the rough corner.
        int lineLengthRen = AdvMath.round(rightCorner.getDistatanceTo(renCornerPoint));
        int lineLengthDown = AdvMath.round(downCorner.getDistatanceTo(renCornerPoint));

        int horizontalAngle = right.corners[2][2].GetAngleBetweenTwoPoint(right.corners[3][2]);

        int p2check1 = AdvMath.round(ModuleSizePat2_ToPat1_divided);
        // A half module rounded to 0 or 1 is raised by one, so the shift is at least 1 pixel.
        int horizontalShift = p2check1 < 2 ? p2check1 + 1 : p2check1;

        // Shift along the direction from right's corner 1 to corner 3.
        int stepAlongHorizontalLine = right.corners[1][2].GetAngleBetweenTwoPoint(right.corners[3][2]);
        horizontalStart.setTo(right.corners[3][2]);
        horizontalStart.shiftPointTo(stepAlongHorizontalLine, horizontalShift);

        if (!horizontalStart.isInside(width, height)) {
            pointsFactory.freeSession(session);
            return false;
        }

        boolean successFound = false;
        // At most 10 angle trials per edge.
        int length = 10;
        boolean startedOnBlack = true;
        boolean firstChecked = false;
        boolean increaseAngle = false;
        int previousAngle = 0;
        int foundHorizontalAngle;

        // Подбор угла внешней границы правого паттерна
        while (true) {
            horizontalEnd.setTo(horizontalStart);
            horizontalEnd.shiftPointTo(horizontalAngle, lineLengthRen);

            if (!horizontalEnd.isInside(width, height)) {
                foundHorizontalAngle = -1;
                break;
            }

            bwCounter.setUp(horizontalStart, horizontalEnd, lineLengthRen);
            bwCounter.countColors();
            int black = bwCounter.getColorCount(COLOR_BLACK);
            int white = bwCounter.getColorCount(COLOR_WHITE);
            int status5 = AdvMath.round(AdvMath.percentsCount(white + black, black));

            // First trial sets the turn direction: a segment already holding 3 percent or more
            // black is turned toward lower angles, one in white toward higher.
            if (length == 10) {//первая итерация
                if (status5 >= 3) {
                    startedOnBlack = true;
                    firstChecked = true;
                    increaseAngle = false;
                } else {
                    startedOnBlack = false;
                    firstChecked = true;
                    increaseAngle = true;
                }
            } else if (!startedOnBlack) {
                // Started in white: the first trial that reaches black ends the search, keeping
                // the previous, still white, angle.
                if (status5 >= 3) {
                    foundHorizontalAngle = previousAngle;
                    successFound = true;
                    break;
                }
            } else if (status5 <= 3) {
                // Started on black: the first trial with 3 percent or less black is kept.
                if (firstChecked) {
                    foundHorizontalAngle = horizontalAngle;
                    successFound = true;
                    break;
                }
                successFound = true;
                foundHorizontalAngle = -1;
                break;
            }

            int nextAngle = Geometry.angleToStandardRange(increaseAngle ? horizontalAngle + 1 : horizontalAngle - 1);
            // After 10 trials the next angle is taken as found.
            if (--length == 0) {
                foundHorizontalAngle = nextAngle;
                successFound = true;
                break;
            }
            previousAngle = horizontalAngle;
            successFound = false;
            horizontalAngle = nextAngle;
        }

        int down_angle = down.corners[0][2].GetAngleBetweenTwoPoint(down.corners[3][2]);

        int down_1 = AdvMath.round(ModuleSizePat3_ToPat1_divided);
        // Here only a rounded 1 is raised to 2.
        int verticalShift = down_1 == 1 ? down_1 + 1 : down_1;

        int stepAlongVerticalLine = down.corners[1][2].GetAngleBetweenTwoPoint(down.corners[3][2]);
        verticalStart.setTo(down.corners[3][2]);
        verticalStart.shiftPointTo(stepAlongVerticalLine, verticalShift);

        length = 10;
        int previousDownAngle = 0;
        int foundVerticalAngle;

        // Подбор угла внешней границы нижнего паттерна
        while (true) {
            verticalEnd.setTo(verticalStart);
            verticalEnd.shiftPointTo(down_angle, lineLengthDown);

            // Leaving the image cancels the whole estimate, not just this edge.
            if (!verticalEnd.isInside(width, height)) {
                foundVerticalAngle = -1;
                successFound = false;
                break;
            }

            bwCounter.setUp(verticalStart, verticalEnd, lineLengthDown);
            bwCounter.countColors();
            int black = bwCounter.getColorCount(COLOR_BLACK);
            int white = bwCounter.getColorCount(COLOR_WHITE);
            int status5 = AdvMath.round(AdvMath.percentsCount(white + black, black));

            // Same tuning for down's edge, but here 3 percent or less counts as white at the
            // start, so a segment at exactly 3 percent starts as black for right and as white for
            // down.
            if (length == 10) {//первая итерация
                if (status5 <= 3) {
                    startedOnBlack = false;
                    firstChecked = true;
                    increaseAngle = false;
                } else {
                    startedOnBlack = true;
                    firstChecked = true;
                    increaseAngle = true;
                }
            } else if (!startedOnBlack) {
                if (status5 >= 3) {
                    foundVerticalAngle = previousDownAngle;
                    break;
                }
            } else if (status5 <= 3) {
                if (firstChecked) {
                    foundVerticalAngle = down_angle;
                    break;
                }
                foundVerticalAngle = -1;
                break;
            }

            // If the 10 trials run out, this next angle is the one used.
            foundVerticalAngle = Geometry.angleToStandardRange(increaseAngle ? down_angle + 1 : down_angle - 1);
            if (--length == 0) {
                break;
            }
            previousDownAngle = down_angle;
            down_angle = foundVerticalAngle;
        }

        if (successFound) {
            horizontalEnd.FindMainLineCross(horizontalStart, foundHorizontalAngle, width, height);
            verticalEnd.FindMainLineCross(verticalStart, foundVerticalAngle, width, height);
            RightDownPoint_CornerP4.GetLineFactors(horizontalStart, horizontalEnd, verticalStart, verticalEnd);
            if (!RightDownPoint_CornerP4.isInside(width, height)) {
                successFound = false;
            }
        }

        // Non-short-circuit | so the refinement runs even after a success.
        boolean res2 = CorrectRightDownPoint(successFound) | successFound;

        pointsFactory.freeSession(session);

        return res2;
    }

    /**
     * Estimates the direction of a pattern's outer border for side 2 (corners 3 and 2) or side 3
     * (corners 3 and 0). It casts five rays from the centre spread evenly between the directions
     * of the two corners' outer ring edges, takes a point on each from colour switches, fits a
     * line through them and returns the line's angle between the two corners' projections onto it.
     * Throws IncorrectPatternException if a ray finds no switches.
     */
    protected int getPatternBorderAngle(TPattern pattern, int side) throws IncorrectPatternException{

        TPoint cornerP1, cornerP2, cornerP3, cornerP4;
        // Only sides 2 and 3 are handled; cornerP1 and cornerP2 are outer corners, cornerP3 and
        // cornerP4 their outer ring edges.
        switch (side) {
            case 2:
                cornerP1 = pattern.corners[3][2];
                cornerP2 = pattern.corners[2][2];
                cornerP3 = pattern.corners[3][1];
                cornerP4 = pattern.corners[2][1];
                break;
            case 3:
                cornerP1 = pattern.corners[3][2];
                cornerP2 = pattern.corners[0][2];
                cornerP3 = pattern.corners[3][1];
                cornerP4 = pattern.corners[0][1];
                break;
            default:
                throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Calculation of border angle for side "+side+" are not supported yet.");
        }

        PointsSession session = pointsFactory.getSession();

        TPoint cpPoint = session.getPoint();

        TPoint p2 = pattern.center;

        // Number of rays; the angle range is cut into minVal + 1 equal steps so no ray falls on
        // the corner directions themselves.
        int minVal = 5;

        // Ray length is twice the side between the two corners. Example: side 35 gives 70.
        int distanceFromCenterToCheckPoint = AdvMath.round(cornerP1.getDistatanceTo(cornerP2)) << 1;
        int anglePoint3 = p2.GetAngleBetweenTwoPoint(cornerP4);
        int anglePoint4 = p2.GetAngleBetweenTwoPoint(cornerP3);
        int diff = anglePoint4 - anglePoint3;

        int aStep;
        // Handles ranges crossing 0 degrees. Example: anglePoint3 350 and anglePoint4 20 give diff
        // -330, so aStep = round(30 / 6) = 5 and rays go at 355, 0, 5, 10 and 15 degrees.
        if (diff > 180) {
            aStep = AdvMath.round((360 - anglePoint4 + anglePoint3) * -1 / (float)(minVal + 1));
        } else if (diff < -180) {
            aStep = AdvMath.round((anglePoint4 + 360 - anglePoint3) / (float)(minVal + 1));
        } else {
            aStep = AdvMath.round(diff / (float)(minVal + 1));
        }

        int angleA = anglePoint3 + aStep;

        TPoint[] ttPoint = pointsBuffer;
        int[] diff_val = distancesBuffer;
        for (int move = 0; move < minVal; move++) {
            int angleMaxKoef = Geometry.angleToStandardRange(angleA);
            cpPoint.setTo(p2);
            cpPoint.shiftPointTo(angleMaxKoef, distanceFromCenterToCheckPoint);

            colorSwitchesSearcher.setUp(p2, cpPoint, 3, COLOR_WHITE);

            if (!colorSwitchesSearcher.searchSwitches()) {
                pointsFactory.freeSession(session);
                throw new IncorrectPatternException("Could not determinate pattern border angle, pattern object does not describes correct pattern on image.");
            }

            // Point halfway between the switch at index 1 and where the search ended; every point
            // gets the same value in diff_val.
            ttPoint[move].GetMiddlePointOfLength(colorSwitchesSearcher.colorSwitchesPositions[1], colorSwitchesSearcher.getImagePosition(), width);
            diff_val[move] = distanceFromCenterToCheckPoint;
            angleA = angleMaxKoef + aStep;
        }

        lineBuffer.build(ttPoint, diff_val, minVal);

        float A = lineBuffer.a, B = lineBuffer.b, C = lineBuffer.c;
        TPoint tp1 = session.getPoint();
        TPoint tp2 = session.getPoint();
        // For ax + by + c = 0 with A near zero the line is nearly horizontal, so y is solved at
        // the corners' x; otherwise x is solved at their y.
        if (Math.abs(A) < 5e-4f) {
            tp1.Coordinate_X = cornerP2.Coordinate_X;
            tp2.Coordinate_X = cornerP1.Coordinate_X;
            tp1.Coordinate_Y = AdvMath.round((-C - cornerP2.Coordinate_X * A) / B);
            tp2.Coordinate_Y = AdvMath.round((-C - A * cornerP1.Coordinate_X) / B);
        } else {
            tp1.Coordinate_Y = cornerP2.Coordinate_Y;
            tp2.Coordinate_Y = cornerP1.Coordinate_Y;
            tp1.Coordinate_X = AdvMath.round((-C - cornerP2.Coordinate_Y * B) / A);
            tp2.Coordinate_X = AdvMath.round((-C - B * cornerP1.Coordinate_Y) / A);
        }

        // From the point level with cornerP2 toward the one level with cornerP1.
        int result = tp1.GetAngleBetweenTwoPoint(tp2);
        pointsFactory.freeSession(session);

        return result;
    }
    /**
     * Refines the fourth corner from two sets of edge samples. A scan line starts about half a
     * module from right's corner 3 and runs along right's border angle toward its crossing with
     * down's line; at each black run crossed, the run's middle is followed along down's border
     * angle to the next white pixel, stored as a sample, and the line is moved to keep that
     * distance near half a module. The same is done from down's corner 3 with the angles swapped,
     * and lines fitted to both sets meet at the candidate; init says an earlier estimate exists.
     */
    protected boolean CorrectRightDownPoint(boolean init) {
        int borderAngleRight;
        int borderAngleDown;
        try {
            borderAngleRight = getPatternBorderAngle(right, 2);
            borderAngleDown = getPatternBorderAngle(down, 3);
        }catch (IncorrectPatternException e){
            return false;
        }

        PointsSession session = pointsFactory.getSession();

        // Each scan step looks for black, then for the white that ends it.
        int color = COLOR_BLACK;
        int next_color = COLOR_WHITE;

        TPoint[] ttPoint = pointsBuffer;
        int[] diffValues = distancesBuffer;

        TPoint renScanPoint = session.getPoint();
        TPoint sidePoint = session.getPoint();
        TPoint foundPoint = session.getPoint();
        TPoint crossPoint = session.getPoint();
        TPoint rightStart = session.getPoint();
        TPoint downStart = session.getPoint();
        TPoint rightCorner = session.getPoint();
        TPoint downCorner = session.getPoint();
        TPoint rightEnd = session.getPoint();
        TPoint downEnd = session.getPoint();
        TPoint blackStart = session.getPoint();
        TPoint lineSectionPoint = session.getPoint();

        // Начало сканирования вдоль внешней границы правого паттерна
        TPoint trigPointOld = right.corners[3][2];
        rightCorner.setTo(trigPointOld);
        TPoint trigPointNew = right.corners[0][2];

        // Half a module: a finder side spans 7 modules, so side / 14. Example: side 70 gives 5,
        // RENY3 3 and rc 8.
        int renRight_down = AdvMath.round(AdvMath.round(trigPointOld.getDistatanceTo(trigPointNew)) / 14.0f);
        int TrigCoordOld = trigPointOld.GetAngleBetweenTwoPoint(trigPointNew);

        renScanPoint.setTo(trigPointOld);
        renScanPoint.shiftPointTo(TrigCoordOld, renRight_down);
        rightStart.setTo(renScanPoint);
        rightStart.shiftPointTo(borderAngleRight, renRight_down);
        // Distances at or below RENY3, at least 1, or at or above rc mean the scan line has
        // drifted.
        int RENY3 = AdvMath.round(renRight_down * 0.6f);
        if (RENY3 < 1)
            RENY3 = 1;
        int rc = AdvMath.round(renRight_down * 1.6f);

        // Начало сканирования вдоль внешней границы нижнего паттерна
        trigPointOld = down.corners[3][2];
        downCorner.setTo(trigPointOld);
        trigPointNew = down.corners[2][2];

        int downSideLength = AdvMath.round(trigPointOld.getDistatanceTo(trigPointNew));
        int renDown = AdvMath.round(downSideLength / 14.0f);
        TrigCoordOld = trigPointOld.GetAngleBetweenTwoPoint(trigPointNew);

        renScanPoint.setTo(trigPointOld);
        renScanPoint.shiftPointTo(TrigCoordOld, renDown);
        downStart.setTo(renScanPoint);
        downStart.shiftPointTo(borderAngleDown, renDown);

        rightEnd.FindMainLineCross(rightStart, borderAngleRight, width, height);
        downEnd.FindMainLineCross(downStart, borderAngleDown, width, height);

        // Initial crossing of the two start lines, the point each scan runs toward.
        try {
            crossPoint.GetLineFactors(downStart, downEnd, rightStart, rightEnd);
        } catch (GeometricException e) {
            if (debugMode) {
                System.out.println(e.getMessage());
            }
            pointsFactory.freeSession(session);
            return false;
        }

        renScanPoint.setTo(rightStart);
        // Slot 0 is the corner itself, paired with the side length; samples fill slots 1 to 99,
        // within the 100-slot buffers.
        ttPoint[0].setTo(rightCorner);
        diffValues[0] = downSideLength;
        int i = 1;
        while (i <= 99) {
            colorSearcher.setUp(renScanPoint, crossPoint, color);
            if (colorSearcher.searchForColor()) {
                foundPoint.setToPosition(colorSearcher.getImagePosition(), width);
                blackStart.setTo(foundPoint);
                renScanPoint.setTo(foundPoint);
                colorSearcher.setUp(renScanPoint, crossPoint, next_color);
                if (colorSearcher.searchForColor()) {
                    foundPoint.setToPosition(colorSearcher.getImagePosition(), width);
                    renScanPoint.setTo(foundPoint);
                    // Reaching the crossing point itself ends the pass.
                    if (renScanPoint.Coordinate_X != crossPoint.Coordinate_X || renScanPoint.Coordinate_Y != crossPoint.Coordinate_Y) {
                        // A black run shorter than half a module, by Manhattan distance, yields no
                        // sample; the scan still resumes past it.
                        if (Math.abs(foundPoint.Coordinate_X - blackStart.Coordinate_X)
                                + Math.abs(foundPoint.Coordinate_Y - blackStart.Coordinate_Y) < renRight_down) {
                            continue;
                        }
                        lineSectionPoint.GetMiddlePointOfLength(blackStart, foundPoint);
                        sidePoint.setTo(lineSectionPoint);
                        // Follow the black run's middle along down's border angle, up to a side
                        // length away, to the next white.
                        sidePoint.shiftPointTo(borderAngleDown, downSideLength);
                        colorSearcher.setUp(lineSectionPoint, sidePoint, next_color);
                        if (!colorSearcher.searchForColor()) {
                            pointsFactory.freeSession(session);
                            return false;
                        }
                        foundPoint.setToPosition(colorSearcher.getImagePosition(), width);
                        int tempLen = AdvMath.round(lineSectionPoint.getDistatanceTo(foundPoint));
                        ttPoint[i].setTo(foundPoint);
                        diffValues[i] = tempLen;
                        // коррекция положения линии сканирования относительно границы
                        if (tempLen <= RENY3) {
                            // Too close: move the scan line back, against down's border angle, by
                            // the shortfall plus one. Example: half module 5 and tempLen 2 move it
                            // 4 pixels.
                            int angle_well = Geometry.angleToStandardRange(borderAngleDown + 180);
                            foundPoint.setTo(renScanPoint);
                            foundPoint.shiftPointTo(angle_well, renRight_down - tempLen + 1);
                            renScanPoint.setTo(foundPoint);
                        } else if (tempLen >= rc) {
                            // Too far: move it toward the border by the excess. Example: half
                            // module 5 and tempLen 9 move it 4 pixels.
                            int angle_well = Geometry.angleToStandardRange(borderAngleDown);
                            foundPoint.setTo(renScanPoint);
                            foundPoint.shiftPointTo(angle_well, tempLen - renRight_down);
                            renScanPoint.setTo(foundPoint);
                        }
                        // The moved line gets a new crossing with down's start line, which the
                        // next search runs toward.
                        rightEnd.FindMainLineCross(renScanPoint, borderAngleRight, width, height);
                        try {
                            crossPoint.GetLineFactors(downStart, downEnd, renScanPoint, rightEnd);
                            i++;
                            continue;
                        } catch (GeometricException e) {
                            System.out.println(e.getMessage());
                            pointsFactory.freeSession(session);
                            return false;
                        }
                    }
                }
            }
            // The right pass stopped because a colour was not found or the crossing was reached.
            rightEnd.setTo(crossPoint);
            // More than two points, corner included, are needed to fit the right edge.
            if (i > 2) {
                lineBuffer.build(ttPoint, diffValues, i);
                float A_tot = lineBuffer.a;
                float B_tot = lineBuffer.b;
                float C_tot = lineBuffer.c;

                // Second pass from down's corner 3 along down's border angle, samples followed
                // along right's border angle; buffer slots are reused from 0, the right fit being
                // kept in A_tot, B_tot and C_tot.
                renScanPoint.setTo(downStart);
                ttPoint[0].setTo(downCorner);
                diffValues[0] = downSideLength;
                int minDistanceDown = AdvMath.round(renDown * 0.6f);
                if (minDistanceDown < 1) {
                    minDistanceDown = 1;
                }
                int maxDistanceDown = AdvMath.round(renDown * 1.6f);
                int j = 1;
                while (j <= 99) {
                    colorSearcher.setUp(renScanPoint, crossPoint, color);
                    if (colorSearcher.searchForColor()) {
                        foundPoint.setToPosition(colorSearcher.getImagePosition(), width);
                        if (renScanPoint.Coordinate_X != crossPoint.Coordinate_X || renScanPoint.Coordinate_Y != crossPoint.Coordinate_Y) {
                            blackStart.setTo(foundPoint);
                            renScanPoint.setTo(foundPoint);
                            colorSearcher.setUp(renScanPoint, crossPoint, next_color);
                            if (colorSearcher.searchForColor()) {
                                foundPoint.setToPosition(colorSearcher.getImagePosition(), width);
                                renScanPoint.setTo(foundPoint);
                                if (renScanPoint.Coordinate_X != crossPoint.Coordinate_X
                                        || renScanPoint.Coordinate_Y != crossPoint.Coordinate_Y) {
                                    if (Math.abs(foundPoint.Coordinate_X - blackStart.Coordinate_X)
                                            + Math.abs(foundPoint.Coordinate_Y - blackStart.Coordinate_Y) < renDown) {
                                        continue;
                                    }
                                    lineSectionPoint.GetMiddlePointOfLength(blackStart, foundPoint);
                                    sidePoint.setTo(lineSectionPoint);
                                    sidePoint.shiftPointTo(borderAngleRight, downSideLength);
                                    colorSearcher.setUp(lineSectionPoint, sidePoint, next_color);
                                    if (!colorSearcher.searchForColor()) {
                                        pointsFactory.freeSession(session);
                                        return false;
                                    }
                                    foundPoint.setToPosition(colorSearcher.getImagePosition(), width);
                                    int tempLen = AdvMath.round(lineSectionPoint.getDistatanceTo(foundPoint));
                                    ttPoint[j].setTo(foundPoint);
                                    diffValues[j] = tempLen;
                                    if (tempLen <= minDistanceDown) {
                                        // Unlike the right pass, no extra pixel is added when
                                        // moving back.
                                        int angle_well = Geometry.angleToStandardRange(borderAngleRight + 180);
                                        foundPoint.setTo(renScanPoint);
                                        foundPoint.shiftPointTo(angle_well, renDown - tempLen);
                                        renScanPoint.setTo(foundPoint);
                                    } else if (tempLen >= maxDistanceDown) {
                                        int angle_well = Geometry.angleToStandardRange(borderAngleRight);
                                        foundPoint.setTo(renScanPoint);
                                        foundPoint.shiftPointTo(angle_well, tempLen - renDown);
                                        renScanPoint.setTo(foundPoint);
                                    }
                                    downEnd.FindMainLineCross(renScanPoint, borderAngleDown, width, height);
                                    try {
                                        // The crossing is taken with the line from rightStart to
                                        // where the right pass ended.
                                        crossPoint.GetLineFactors(renScanPoint, downEnd, rightStart, rightEnd);
                                        j++;
                                        continue;
                                    } catch (GeometricException e) {
                                        System.out.println(e.getMessage());
                                        pointsFactory.freeSession(session);
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                    // Reached inside the loop once the down pass stops, so its samples are fitted
                    // right away.
                    if (j > 2) {
                        lineBuffer.build(ttPoint, diffValues, j);
                        float A_Best = lineBuffer.a;
                        float B_Best = lineBuffer.b;
                        // точка пересечения двух построенных границ
                        float crossX = (-lineBuffer.c + B_Best * C_tot / B_tot) / (A_Best - B_Best * A_tot / B_tot);
                        float crossY = (-C_tot - A_tot * crossX) / B_tot;
                        // No earlier estimate: the crossing is kept only if strictly inside the
                        // image, past 1 on each axis.
                        if (!init) {
                            if (!(crossY > 1.0f) || !(crossX > 1.0f) || !(crossY < height) || !(crossX < width)) {
                                pointsFactory.freeSession(session);
                                return false;
                            }
                            RightDownPoint_CornerP4.Coordinate_X = AdvMath.round(crossX);
                            RightDownPoint_CornerP4.Coordinate_Y = AdvMath.round(crossY);
                        } else {
                            // новая точка принимается, если она ближе к диагонали главного паттерна
                            TPoint mainCorner1 = main.corners[1][2];
                            TPoint mainCorner3 = main.corners[3][2];
                            // Line through main's corners 1 and 3; the unnormalised values of ax +
                            // by + c compare how far the old and new points lie from it. A new
                            // point inside the image but farther away leaves the old one and still
                            // returns true.
                            float lineA = mainCorner1.Coordinate_Y - mainCorner3.Coordinate_Y;
                            float lineB = -(mainCorner1.Coordinate_X - mainCorner3.Coordinate_X);
                            float lineC = -lineA * mainCorner1.Coordinate_X - mainCorner1.Coordinate_Y * lineB;
                            float oldDistance = lineA * RightDownPoint_CornerP4.Coordinate_X
                                    + lineB * RightDownPoint_CornerP4.Coordinate_Y + lineC;
                            if (crossY > 1.0f && crossX > 1.0f && crossY < height && crossX < width
                                    && Math.abs(lineA * crossX + lineB * crossY + lineC) <= Math.abs(oldDistance)) {
                                RightDownPoint_CornerP4.Coordinate_X = AdvMath.round(crossX);
                                RightDownPoint_CornerP4.Coordinate_Y = AdvMath.round(crossY);
                            } else if (!(crossY > 1.0f) || !(crossX > 1.0f) || !(crossY < height) || !(crossX < width)) {
                                pointsFactory.freeSession(session);
                                return false;
                            }
                        }
                        pointsFactory.freeSession(session);
                        return true;
                    }
                    pointsFactory.freeSession(session);
                    return false;
                }
                // Reached when the down pass fills all 99 sample slots.
                pointsFactory.freeSession(session);
                return false;
            }
            // The right pass ended with too few samples.
            pointsFactory.freeSession(session);
            return false;
        }
        // Reached when the right pass fills all 99 sample slots.
        pointsFactory.freeSession(session);
        return false;
    }

    /**
     * Accepts when Geometry.IsSquareCorrect, called with 60 and 3.0f, passes for the code outline
     * (main's corner 1, right's corner 2, the fourth corner, down's corner 0) and for each
     * pattern's outer corners taken in order 1, 2, 3, 0.
     */
    protected boolean IsPatternGeometryDataGood() {

        TPoint checkPointA, checkPointB, checkPointC, checkPointD;

        checkPointA = main.corners[1][2];
        checkPointB = right.corners[2][2];
        checkPointC = RightDownPoint_CornerP4;
        checkPointD = down.corners[0][2];

        if (!Geometry.IsSquareCorrect(checkPointA, checkPointB, checkPointC, checkPointD, 60, 3.0f))
            return false;

        for (int i = 1; i <= 3; i++) {
            TPattern checkedPattern = null;

            switch (i) {
                case 1:
                    checkedPattern = main;
                    break;
                case 2:
                    checkedPattern = right;
                    break;
                case 3:
                    checkedPattern = down;
            }

            checkPointA = checkedPattern.corners[1][2];
            checkPointB = checkedPattern.corners[2][2];
            checkPointC = checkedPattern.corners[3][2];
            checkPointD = checkedPattern.corners[0][2];

            if (!Geometry.IsSquareCorrect(checkPointA, checkPointB, checkPointC, checkPointD, 60, 3.0f))
                return false;
        }

        return true;
    }

    /**
     * Midpoint of the two outer ends minus the current coordinate, since P1 - (P1 - P3end) / 2 =
     * (P1 + P3end) / 2. Example: ends 120 and 100 around coordinate 108 give 110 - 108 = 2.
     */
    private float GetCorrectionForTemporaryCentre(int Center_P1, int Center_P3end, int x) {
        return (float) Center_P1 - ((float) Center_P1 - (float) Center_P3end) / 2.0f - (float) x;
    }
}
