/*
 * Builds four lists of image points, one per symbol side, where entry k is the k-th module
 * boundary from 0 to DataMatrixSize. Each list is laid in pieces: seven steps of one seventh of a
 * pattern edge from each pattern corner, then the span between, split evenly. Along the left and
 * top sides, that span is split by the measured timing proportions when the matching flag is set.
 * The right and bottom sides end at RightDownPoint_CornerP4. The corners of main, right and down,
 * that point, the proportion flags and DataMatrixSize must be ready before
 * CalcBMModulesCoordOnEverySide runs.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.TPoint;

abstract class CommonGridCalculator extends TimingPatternsCalculations {

    /**
     * Each array has MAX_MODULES_PER_SIDE + 1 entries because a side of n modules has n + 1
     * boundaries.
     */
    protected TPoint[] LeftSideBMModulesCoord, RightSideBMModulesCoord,
            UpSideBMModulesCoord, DownSideBMModulesCoord;

    @Override
    public void init() {
        super.init();
        UpSideBMModulesCoord = new TPoint[VersionLimitations.MAX_MODULES_PER_SIDE + 1];
        RightSideBMModulesCoord = new TPoint[VersionLimitations.MAX_MODULES_PER_SIDE + 1];
        DownSideBMModulesCoord = new TPoint[VersionLimitations.MAX_MODULES_PER_SIDE + 1];
        LeftSideBMModulesCoord = new TPoint[VersionLimitations.MAX_MODULES_PER_SIDE + 1];
        // The post-decrement in the condition runs the body for every index from the maximum down
        // to 0, so every entry gets its own point, which is later only changed through setTo.
        int i = VersionLimitations.MAX_MODULES_PER_SIDE;
        do {
            UpSideBMModulesCoord[i] = new TPoint();
            RightSideBMModulesCoord[i] = new TPoint();
            DownSideBMModulesCoord[i] = new TPoint();
            LeftSideBMModulesCoord[i] = new TPoint();

        } while ((i--) > 0);
    }

    // шаг по клеткам считаю при записи координат
    protected void CalcBMModulesCoordOnEverySide() {
        // One scratch point is borrowed for all the shifting. The arrays are updated with setTo,
        // so they never hold the scratch point itself.
        TPoint coord = pointsFactory.getPoint();
        TPoint RT_CornerP1 = main.corners[CornersEnumeration._CORNER_IN_PATTERN_LU][2];
        TPoint RU_CornerP2 = main.corners[CornersEnumeration._CORNER_IN_PATTERN_RU][2];
        TPoint RD_CornerP3 = main.corners[CornersEnumeration._CORNER_IN_PATTERN_LD][2];
        TPoint RT_CornerP4 = right.corners[CornersEnumeration._CORNER_IN_PATTERN_LU][2];
        TPoint RU_CornerP5 = right.corners[CornersEnumeration._CORNER_IN_PATTERN_RU][2];
        TPoint RD_CornerP6 = right.corners[CornersEnumeration._CORNER_IN_PATTERN_RD][2];
        TPoint LT_CornerP7 = down.corners[CornersEnumeration._CORNER_IN_PATTERN_LU][2];
        TPoint LD_CornerP8 = down.corners[CornersEnumeration._CORNER_IN_PATTERN_RD][2];
        TPoint LU_CornerP9 = down.corners[CornersEnumeration._CORNER_IN_PATTERN_LD][2];
        // The left side runs from main's LU corner toward down's LD corner. Entry i, for i from 1
        // to 7, lies i sevenths of main's LU-to-LD edge along that angle; a 70 pixel edge puts
        // entries at 10, 20 and so on up to 70.
        int angle = RT_CornerP1.GetAngleBetweenTwoPoint(LU_CornerP9);
        float step = RT_CornerP1.getDistatanceTo(RD_CornerP3) / 7F;
        float distFromStart = 0;
        LeftSideBMModulesCoord[0].setTo(RT_CornerP1);
        for (int i = 1; i < 8; i++) {
            distFromStart += step;
            coord.setTo(RT_CornerP1);
            coord.shiftPointTo(angle, AdvMath.round(distFromStart));
            LeftSideBMModulesCoord[i].setTo(coord);
        }
        // The same seven steps are laid back from down's LD corner in the opposite direction,
        // filling entries S-1 to S-7.
        step = LU_CornerP9.getDistatanceTo(LT_CornerP7) / 7F;
        int angle1 = Geometry.angleToStandardRange(angle + 180);
        distFromStart = 0;
        LeftSideBMModulesCoord[DataMatrixSize].setTo(LU_CornerP9);
        for (int i = DataMatrixSize - 1; i > DataMatrixSize - 8; i--) {
            distFromStart += step;
            coord.setTo(LU_CornerP9);
            coord.shiftPointTo(angle1, AdvMath.round(distFromStart));
            LeftSideBMModulesCoord[i].setTo(coord);
        }
        // The middle S-14 modules split into z counted from the top and a from the bottom; for
        // example, S 25 gives z 5 and a 6.
        int z = (DataMatrixSize - 14) / 2;
        int a = DataMatrixSize - 14 - z;
        if (!verticalProportionsIsGood) {
            // Even case: the gap between main's LD and down's LU corners is cut into z + a equal
            // parts. For S 25, the first loop fills entries 8 to 12, and the second, running a - 1
            // times, fills 17 down to 13, so with the corner pieces every entry 0 to 25 is set.
            step = RD_CornerP3.getDistatanceTo(LT_CornerP7) / (z + a);
            distFromStart = 0;
            for (int i = 0; i < z; i++) {
                distFromStart += step;
                coord.setTo(RD_CornerP3);
                coord.shiftPointTo(angle, AdvMath.round(distFromStart));
                LeftSideBMModulesCoord[i + 8].setTo(coord);
            }
            distFromStart = 0;
            for (int i = 0; i < a - 1; i++) {
                distFromStart += step;
                coord.setTo(LT_CornerP7);
                coord.shiftPointTo(angle1, AdvMath.round(distFromStart));
                LeftSideBMModulesCoord[DataMatrixSize - i - 8].setTo(coord);
            }
        } else {
            // Proportional case: each step adds the part of the gap that AdvMath derives from one
            // timing element and the sum of TimingPatternSize elements. Forward steps read
            // elements from index 0, and backward steps read from index S-15 downward, for example
            // 10, 9, 8, 7, 6 for S 25.
            float myMas[] = TimingPatternVerticalProportions;
            float myStep = RD_CornerP3.getDistatanceTo(LT_CornerP7);
            float elementsCount = Arrays.summ(myMas, TimingPatternSize);
            distFromStart = 0;
            for (int i = 0; i < z; i++) {
                distFromStart += AdvMath.percentsValue(myStep,
                        AdvMath.percentsCount(elementsCount, myMas[i]));
                coord.setTo(RD_CornerP3);
                coord.shiftPointTo(angle, AdvMath.round(distFromStart));
                LeftSideBMModulesCoord[i + 8].setTo(coord);
            }
            distFromStart = 0;
            for (int i = 0; i < a - 1; i++) {
                distFromStart += AdvMath
                        .percentsValue(myStep, AdvMath.percentsCount(
                                elementsCount,
                                myMas[DataMatrixSize - 14 - i - 1]));
                coord.setTo(LT_CornerP7);
                coord.shiftPointTo(angle1, AdvMath.round(distFromStart));
                LeftSideBMModulesCoord[DataMatrixSize - i - 8].setTo(coord);
            }
        }
        // The top side repeats the left side scheme from main's LU corner toward right's RU
        // corner. It uses main's LU-to-RU edge for the first seven steps and the horizontal
        // proportions for the gap.
        angle = RT_CornerP1.GetAngleBetweenTwoPoint(RU_CornerP5);
        step = RT_CornerP1.getDistatanceTo(RU_CornerP2) / 7F;
        distFromStart = 0;
        UpSideBMModulesCoord[0].setTo(RT_CornerP1);
        for (int i = 1; i < 8; i++) {
            distFromStart += step;
            coord.setTo(RT_CornerP1);
            coord.shiftPointTo(angle, AdvMath.round(distFromStart));
            UpSideBMModulesCoord[i].setTo(coord);
        }
        step = RU_CornerP5.getDistatanceTo(RT_CornerP4) / 7F;
        angle1 = Geometry.angleToStandardRange(angle + 180);
        distFromStart = 0;
        UpSideBMModulesCoord[DataMatrixSize].setTo(RU_CornerP5);
        for (int i = DataMatrixSize - 1; i > DataMatrixSize - 8; i--) {
            distFromStart += step;
            coord.setTo(RU_CornerP5);
            coord.shiftPointTo(angle1, AdvMath.round(distFromStart));
            UpSideBMModulesCoord[i].setTo(coord);
        }
        z = (DataMatrixSize - 14) / 2;

        a = DataMatrixSize - 14 - z;
        if (!horizontalProportionsIsGood) {
            step = RU_CornerP2.getDistatanceTo(RT_CornerP4) / (z + a);
            distFromStart = 0;
            for (int i = 0; i < z; i++) {
                distFromStart += step;
                coord.setTo(RU_CornerP2);
                coord.shiftPointTo(angle, AdvMath.round(distFromStart));
                UpSideBMModulesCoord[i + 8].setTo(coord);
            }
            distFromStart = 0;
            for (int i = 0; i < a - 1; i++) {
                distFromStart += step;
                coord.setTo(RT_CornerP4);
                coord.shiftPointTo(angle1, AdvMath.round(distFromStart));
                UpSideBMModulesCoord[DataMatrixSize - i - 8].setTo(coord);
            }
        } else {
            float myMas[] = TimingPatternHorizontalProportions;
            float myStep = RU_CornerP2.getDistatanceTo(RT_CornerP4);
            float elementsCount = Arrays.summ(myMas, TimingPatternSize);
            distFromStart = 0;
            for (int i = 0; i < z; i++) {
                distFromStart += AdvMath.percentsValue(myStep,
                        AdvMath.percentsCount(elementsCount, myMas[i]));
                coord.setTo(RU_CornerP2);
                coord.shiftPointTo(angle, AdvMath.round(distFromStart));
                UpSideBMModulesCoord[i + 8].setTo(coord);
            }
            distFromStart = 0;
            for (int i = 0; i < a - 1; i++) {
                distFromStart += AdvMath
                        .percentsValue(myStep, AdvMath.percentsCount(
                                elementsCount,
                                myMas[DataMatrixSize - 14 - i - 1]));
                coord.setTo(RT_CornerP4);
                coord.shiftPointTo(angle1, AdvMath.round(distFromStart));
                UpSideBMModulesCoord[DataMatrixSize - i - 8].setTo(coord);
            }
        }

        // The right side starts at right's RU corner and heads to RightDownPoint_CornerP4, and
        // only even steps are used below the pattern.
        int angle2 = RU_CornerP5.GetAngleBetweenTwoPoint(RightDownPoint_CornerP4);
        step = RU_CornerP5.getDistatanceTo(RD_CornerP6) / 7F;
        distFromStart = 0;
        RightSideBMModulesCoord[0].setTo(RU_CornerP5);
        for (int i = 1; i < 8; i++) {
            distFromStart += step;
            coord.setTo(RU_CornerP5);
            coord.shiftPointTo(angle2, AdvMath.round(distFromStart));
            RightSideBMModulesCoord[i].setTo(coord);
        }
        int angle3 = Geometry.angleToStandardRange(angle2 + 180);
        // Here the remainder after the seven pattern modules is split; for example, S 25 gives z 9
        // and a 9. Entries 8 to 16 go forward from right's RD corner, entry 25 is the end point,
        // and entries 24 down to 17 go backward from it.
        z = (DataMatrixSize - 7) / 2;
        a = DataMatrixSize - 7 - z;
        step = RD_CornerP6.getDistatanceTo(RightDownPoint_CornerP4) / (z + a);
        distFromStart = 0;
        for (int i = 0; i < z; i++) {
            distFromStart += step;
            coord.setTo(RD_CornerP6);
            coord.shiftPointTo(angle2, AdvMath.round(distFromStart));
            RightSideBMModulesCoord[i + 8].setTo(coord);
        }
        coord.setTo(RightDownPoint_CornerP4);
        RightSideBMModulesCoord[DataMatrixSize].setTo(coord);
        distFromStart = 0;
        for (int i = 0; i < a - 1; i++) {
            distFromStart += step;
            coord.setTo(RightDownPoint_CornerP4);
            coord.shiftPointTo(angle3, AdvMath.round(distFromStart));
            RightSideBMModulesCoord[DataMatrixSize - i - 1].setTo(coord);
        }
        // The bottom side follows the same scheme from down's LD corner through its RD corner to
        // the same end point, so both lists end on that point.
        angle = LU_CornerP9.GetAngleBetweenTwoPoint(RightDownPoint_CornerP4);
        step = LU_CornerP9.getDistatanceTo(LD_CornerP8) / 7F;
        distFromStart = 0;
        DownSideBMModulesCoord[0].setTo(LU_CornerP9);
        for (int i = 1; i < 8; i++) {
            distFromStart += step;
            coord.setTo(LU_CornerP9);
            coord.shiftPointTo(angle, AdvMath.round(distFromStart));
            DownSideBMModulesCoord[i].setTo(coord);
        }
        angle1 = Geometry.angleToStandardRange(angle + 180);
        z = (DataMatrixSize - 7) / 2;
        a = DataMatrixSize - 7 - z;
        step = LD_CornerP8.getDistatanceTo(RightDownPoint_CornerP4) / (z + a);
        distFromStart = 0;
        for (int i = 0; i < z; i++) {
            distFromStart += step;
            coord.setTo(LD_CornerP8);
            coord.shiftPointTo(angle, AdvMath.round(distFromStart));
            DownSideBMModulesCoord[i + 8].setTo(coord);
        }
        coord.setTo(RightDownPoint_CornerP4);
        DownSideBMModulesCoord[DataMatrixSize].setTo(coord);
        distFromStart = 0;
        for (int i = 0; i < a - 1; i++) {
            distFromStart += step;
            coord.setTo(RightDownPoint_CornerP4);
            coord.shiftPointTo(angle1, AdvMath.round(distFromStart));
            DownSideBMModulesCoord[DataMatrixSize - i - 1].setTo(coord);
        }
        // The scratch point goes back to pointsFactory once all four sides are written.
        pointsFactory.freePoint(coord);
    }
}
