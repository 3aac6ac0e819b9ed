/*
 * Maps a gridSize-by-gridSize square onto an image quadrilateral and projects every grid point.
 * computeHomographyForArea must run first; setGridPointsToProjections then fills output row by row
 * at posY*gridSize+posX, needing gridSize*gridSize existing points.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.Point;

public class HomographyCalculator extends com.garvofen.decoder.tools.HomographyCalculator {
	
	public void computeHomographyForArea(Point topLeft, Point topRight, Point bottomRight, Point bottomLeft, int gridSize) {
		setInitialRectrangle(gridSize, gridSize);
		setRetrangleProjection(topLeft, topRight, bottomRight, bottomLeft);
		computeHomography();
	}
	
	public void setGridPointsToProjections(Point[] output, int gridSize) {
		int pointPtr = 0;
		for (int posY=0; posY < gridSize; posY++) {
			for (int posX=0; posX < gridSize; posX++) {
				setPointToProjection(output[pointPtr], posX, posY);
				pointPtr++;
			}	
		}
	}
	
}
