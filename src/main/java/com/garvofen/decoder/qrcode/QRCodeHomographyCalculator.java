/*
 * Maps a rectangle measured in modules onto an image quadrilateral through the inherited
 * homography, then projects grid nodes through it. Each module spans pointsPerModuleSize reference
 * units. The per-corner areaAdjusments, also in modules, shift the reference corners before the
 * homography is solved; they persist between calls, so callers reset or set them first.
 * computeHomographyForArea must run before any projection call.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.common.geometry.Point3d;
import com.garvofen.decoder.tools.HomographyCalculator;

class QRCodeHomographyCalculator extends HomographyCalculator
{
	/**
	 * Reference units per module; sizes, adjustments and node coordinates are all multiplied by
	 * it.
	 */
	protected static final int pointsPerModuleSize = 4;
	protected AreaAdjusments areaAdjusments;	
	/**
	 * Reused scratch for scaling each adjustment.
	 */
	protected Point3d tempPoint;
	
	
	@Override
	public void init()
	{
		super.init();
		
		areaAdjusments = new AreaAdjusments ();
		tempPoint = new Point3d ();
	}
	

	public void computeHomographyForArea (Point leftTopCorner, Point rigthTopCorner, Point rightBottomCorner, Point leftBottomCorner, int width, int height)
	{
		setInitialRectrangle(width * pointsPerModuleSize, height * pointsPerModuleSize);
		setRetrangleProjection(leftTopCorner, rigthTopCorner, rightBottomCorner, leftBottomCorner);

		// initial[0] to initial[3] take the UpLeft, UpRigth, DownRight and DownLeft shifts, in
		// that order.
		tempPoint.set(areaAdjusments.UpLeft);
		tempPoint.scale(pointsPerModuleSize);
		initial[0].shift(tempPoint);
		
		tempPoint.set(areaAdjusments.UpRigth);
		tempPoint.scale(pointsPerModuleSize);
		initial[1].shift(tempPoint);
		
		tempPoint.set(areaAdjusments.DownRight);
		tempPoint.scale(pointsPerModuleSize);
		initial[2].shift(tempPoint);
		
		tempPoint.set(areaAdjusments.DownLeft);
		tempPoint.scale (pointsPerModuleSize);
		initial[3].shift(tempPoint);
		
		computeHomography ();
	}
	
	public void setPointToGridNodeProjection (Point pt, int row, int col)
	{
		setPointToProjection(pt, row * pointsPerModuleSize, col * pointsPerModuleSize);
	}

	public void setPointToGridNodeProjection (Point pt, float row, float col)
	{
		setPointToProjection(pt, row * pointsPerModuleSize, col * pointsPerModuleSize);
	}

	public void setGridPointsToProjections (Point[] gridPoints, int modulesPerSide)
	{
		int pointsPerSide = modulesPerSide * pointsPerModuleSize;

		int index = 0;
		// Fills modulesPerSide squared points row by row, at multiples of 4 starting from 0.
		// Example: 3 gives 0, 4 and 8 but not 12.
		for (int r = 0; r < pointsPerSide; r += pointsPerModuleSize)
			for (int c = 0; c < pointsPerSide; c += pointsPerModuleSize)
				setPointToProjection (gridPoints[index++], c, r);
	}

	public void setGridPointsToProjections (Point[] gridPoints, int startColumn, int startRow, int pointsPerRow, int columnsCount, int rowsCount)
	{
		int columnCount = 0, rowCount = 0;
		int columnsLimit = columnsCount * pointsPerModuleSize;

		for (int r = startRow; r <= startRow + rowsCount; r++)
		{
			for (int c = startColumn; c <= startColumn + columnsCount; c++)
			{
				setPointToProjection(gridPoints[r*pointsPerRow+c], columnCount, rowCount);
				columnCount = columnCount + pointsPerModuleSize;

				// Each row has columnsCount + 1 points; the step past columnsLimit moves to the
				// next row. Example with columnsCount 7: x runs from 0 to 28 in steps of 4, then
				// 32 exceeds 28, so x resets to 0 and y grows by 4.
				if (columnCount > columnsLimit)
				{
					rowCount = rowCount + pointsPerModuleSize;
					columnCount = 0;
				}
			}
		}

	}
}
