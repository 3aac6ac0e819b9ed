/*
 * Maps the four detected corners of a code onto a grid of module-corner points through a
 * homography. init allocates every object once, setUp copies the corners and module count from a
 * search result, and calsPreciseGrid then fills the first (n+1)*(n+1) grid points. getPreciseGrid
 * and gridPointsBelongsToArea read that filled grid, so they must run after calsPreciseGrid.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.common.geometry.Point;

public class PreciseGridCalculator implements VersionLimitations {
    protected Point p1;
    protected Point p2;
    protected Point p3;
    protected Point p4;

    protected int DataMatrixSize;

    protected HomographyCalculator homographyCalculator;
    protected Point[] pFinalGrid;

    /**
     * MUST CALL ONCE ON START!
     */
    public void init(){
        p1 = new Point(); p2 = new Point(); p3 = new Point();  p4 = new Point();
        homographyCalculator = new HomographyCalculator();
        homographyCalculator.init();
        // Sized for the largest supported matrix, so any later size fits without reallocating.
        pFinalGrid = new Point[(MAX_MATRIX_SIZE+1)*(MAX_MATRIX_SIZE+1)];
        for(int i =0;i<pFinalGrid.length;i++)
            pFinalGrid[i] = new Point();
    }

    protected void setUp(MatrixSearchResult searchResult){
        searchResult.setPointsToCorners(p1,p2,p3,p4);
        DataMatrixSize = searchResult.getModulesCount();
    }

    protected void calsPreciseGrid(){
        // Corners are passed in the order p1, p4, p3, p2.
        homographyCalculator.computeHomographyForArea(p1,p4,p3,p2,DataMatrixSize);
        homographyCalculator.setGridPointsToProjections(pFinalGrid,DataMatrixSize+1);
    }

    protected Point[] getPreciseGrid(){
        return pFinalGrid;
    }

    protected boolean gridPointsBelongsToArea(int x,int y){
        return FlexiblePoint.areInside(pFinalGrid, (DataMatrixSize + 1) * (DataMatrixSize + 1), x, y);
    }

}
