package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.TPoint;

/**
 * Measures the modules of the timing patterns: row 6 from the main to the right finder pattern
 * and column 6 from the main to the down finder pattern. CommonGridCalculator spaces the grid
 * between the finder patterns by these widths when the measure is good, and in equal steps
 * otherwise.
 */
abstract class TimingPatternsCalculations extends GeometryCalculations {

    /**
     * Modules between the two finder patterns of one side, separators included: DataMatrixSize -
     * 14.
     */
    protected int TimingPatternSize;

    /**
     * Entry k is the width in pixels, along the line, of module 7 + k.
     */
    protected float[] TimingPatternHorizontalProportions, TimingPatternVerticalProportions;

    protected boolean horizontalProportionsIsGood, verticalProportionsIsGood;

    @Override
    public void init() {
        super.init();
        TimingPatternHorizontalProportions = new float[VersionLimitations.MAX_MODULES_PER_SIDE];
        TimingPatternVerticalProportions = new float[VersionLimitations.MAX_MODULES_PER_SIDE];
    }

    /**
     * horizontal true measures the top timing line (main to right pattern), false the left one
     * (main to down pattern). The line runs from the centre of module (6,6), between the inner
     * switch and the outer corner of main's RD corner, to the same point of the facing corner
     * of the other pattern. After the first black run, exactly TimingPatternSize alternating runs
     * (white first) must follow before the black of the other pattern, each no wider than 1.5
     * times and no narrower than the mean divided by 1.5, but for 3% of them.
     */
    protected void CalcTimingPatternSize(boolean horizontal) {
        TimingPatternSize = DataMatrixSize - 14;
        float[] proportions = horizontal ? TimingPatternHorizontalProportions : TimingPatternVerticalProportions;
        TPattern other = horizontal ? right : down;
        TPoint[] endCorner = other.corners[horizontal ? CornersEnumeration._CORNER_IN_PATTERN_LD : CornersEnumeration._CORNER_IN_PATTERN_RU];
        TPoint[] startCorner = main.corners[CornersEnumeration._CORNER_IN_PATTERN_RD];

        TPoint start = pointsFactory.getPoint();
        TPoint end = pointsFactory.getPoint();
        start.GetMiddlePointOfLength(startCorner[1], startCorner[2]);
        end.GetMiddlePointOfLength(endCorner[1], endCorner[2]);
        boolean good = measureTimingLine(start, end, proportions);
        pointsFactory.freePoint(start);
        pointsFactory.freePoint(end);

        if (horizontal)
            horizontalProportionsIsGood = good;
        else
            verticalProportionsIsGood = good;
    }

    private boolean measureTimingLine(TPoint start, TPoint end, float[] proportions) {
        int x = start.Coordinate_X, y = start.Coordinate_Y;
        int dx = Math.abs(end.Coordinate_X - x), dy = Math.abs(end.Coordinate_Y - y);
        int stepX = end.Coordinate_X > x ? 1 : -1, stepY = end.Coordinate_Y > y ? 1 : -1;
        int steps = Math.max(dx, dy), shift = 0;
        int runs = -1, runLength = 0, color = COLOR_BLACK;
        float sum = 0;
        for (int i = 0; i <= steps; i++) {
            if (x < 0 || y < 0 || x >= width || y >= height)
                return false;
            int pixel = pictureMap[x + y * width];
            if (pixel != color) {
                if (runs >= 0) {
                    if (runs == TimingPatternSize)
                        return false;
                    proportions[runs] = runLength;
                    sum += runLength;
                }
                runs++;
                color = pixel;
                runLength = 0;
            }
            runLength++;
            // one step along the longer axis, and along the shorter one when its error builds up
            if (dx >= dy) {
                x += stepX;
                shift += dy;
                if (shift >= dx) { shift -= dx; y += stepY; }
            } else {
                y += stepY;
                shift += dx;
                if (shift >= dy) { shift -= dy; x += stepX; }
            }
        }
        if (runs != TimingPatternSize || color != COLOR_BLACK)
            return false;

        float mean = sum / runs;
        float max = mean * _TIMING_PATTERN_MULTIPLIER_FOR_MAX_SIZE_OF_BINARY_MODULE;
        float min = mean / _TIMING_PATTERN_DIVISOR_FOR_MIN_SIZE_OF_BINARY_MODULE;
        int errors = 0;
        for (int i = 0; i < runs; i++) {
            if (proportions[i] > max || proportions[i] < min)
                errors++;
        }
        return errors * 100 <= runs * _TIMING_PATTERN_MAX_PERCENT_OF_ERRORS;
    }
}
