/*
 * Computes the image position of every module-grid node of a QR symbol and stores it in
 * pFinalGrid. Finder corners, alignment-pattern results and the fourth corner are first gathered
 * into AlignmentPointsGrid, a square of APSize + 2 nodes per side. fillAlignmentGrid must run
 * before adjustFourthPoint and FindIntersectionPoints, because both read and extend that grid.
 * adjustGridAreas then cuts the grid into quadrilaterals whose four corners are located, and
 * projects each one onto its block of pFinalGrid through the shared homography.
 * calcFirstVersionPreciseGrid instead projects three fixed areas bounded only by finder corners
 * and RightDownPoint_CornerP4. init must run first, since every method reuses the arrays it
 * allocates.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.tools.TPoint;

abstract class PreciseGridCalculator extends AligmentPatternsSearcher
{

	/**
	 * Node positions of the module grid, stored row by row with a stride of DataMatrixSize + 1;
	 * the array is sized from MAX_MODULES_PER_SIDE, so a smaller symbol uses only a prefix of it.
	 */
	protected TPoint[] pFinalGrid;
	protected QRCodeHomographyCalculator homography;
	/**
	 * Row 0, column 0 and the last row and column are border nodes; inner nodes hold alignment
	 * patterns except where finder corners occupy them. Each node also carries its module gap to
	 * the previous column and row.
	 */
	protected AligmentGridPoint[] AlignmentPointsGrid;
	/**
	 * Scratch point filled by adjustFourthPoint, kept as a field so that no point is allocated per
	 * call.
	 */
	protected TPoint ForthPointCaluculationVariable;
	
	
	@Override
	public void init()
	{
		super.init();
		
		// A side of N modules has N + 1 nodes.
		int pointsPerSide = VersionLimitations.MAX_MODULES_PER_SIDE + 1;
		pFinalGrid = new TPoint[pointsPerSide * pointsPerSide];
		for (int i = 0; i < pFinalGrid.length; i++)
			pFinalGrid[i] = new TPoint();

		AlignmentPointsGrid = new AligmentGridPoint[VersionLimitations.MAX_ALIGMENT_GRID_POINTS];
		for (int i = 0; i < AlignmentPointsGrid.length; i ++)
			AlignmentPointsGrid[i] = new AligmentGridPoint();
		
		ForthPointCaluculationVariable = new TPoint();
		
		homography = new QRCodeHomographyCalculator();
		homography.init();
	}

	
	public void calcFirstVersionPreciseGrid ()
	{
		int pointsPerSide = DataMatrixSize + 1;
		TPoint LeftTopCorner = main.corners[1][2];
		TPoint RightTopCorner = main.corners[2][2];
		TPoint RightBottomCorner = main.corners[3][2];
		TPoint LeftBottomCorner = main.corners[0][2];
		TPoint RightUpperCorner = right.corners[2][2];
		TPoint RightBelowCorner = right.corners[3][2];
		TPoint LeftUpperCorner = down.corners[3][2];
		TPoint LeftLowerCorner = down.corners[0][2];


		// Area 1 is the left strip, 7 columns wide and of full height; area 2 is the top strip,
		// full width and 7 rows high; area 3 is the square from node (7,7) to the far corner.
		// Projections written later overwrite the nodes the areas share.
		int margin = 7;

		// Reset only once, so all three areas use the same corner adjustments.
		homography.areaAdjusments.reset();
		homography.computeHomographyForArea(LeftTopCorner, RightTopCorner, LeftUpperCorner, LeftLowerCorner, margin, DataMatrixSize);
		homography.setGridPointsToProjections(pFinalGrid, 0, 0, pointsPerSide, margin, DataMatrixSize);

		homography.computeHomographyForArea(LeftTopCorner, RightUpperCorner, RightBelowCorner, LeftBottomCorner, DataMatrixSize, margin);		
		homography.setGridPointsToProjections(pFinalGrid, 0, 0, pointsPerSide, DataMatrixSize, margin);

		// Example: DataMatrixSize 21 gives a 14-module square whose corners come from the three
		// finder patterns and RightDownPoint_CornerP4.
		margin = DataMatrixSize - 7;
		homography.computeHomographyForArea(RightBottomCorner, RightBelowCorner, RightDownPoint_CornerP4, LeftUpperCorner, margin, margin);
		homography.setGridPointsToProjections(pFinalGrid, 7, 7, pointsPerSide, margin, margin);		
	}


	protected void fillAlignmentGrid ()
	{

		TPoint t0 = pointsFactory.getPoint();
		// Each finder fills a 2x2 block of nodes at a grid corner. Example: with APSize 3,
		// pointsPerRow is 5; main takes nodes 0, 1, 5 and 6, right takes 3, 4, 8 and 9, and down
		// takes 15, 16, 20 and 21.
		int pointsPerRow = APSize + 2;

		// finder pattern corners
		AlignmentPointsGrid[0].setTo(main.corners[1][2]);
		AlignmentPointsGrid[0].PointType = 1;
		
		AlignmentPointsGrid[1].setTo(main.corners[2][2]);
		AlignmentPointsGrid[1].PointType = 1;
		
		AlignmentPointsGrid[pointsPerRow+1].setTo(main.corners[3][2]);
		AlignmentPointsGrid[pointsPerRow+1].PointType = 1;
		
		AlignmentPointsGrid[pointsPerRow].setTo(main.corners[0][2]);
		AlignmentPointsGrid[pointsPerRow].PointType = 1;
		
		AlignmentPointsGrid[pointsPerRow - 2].setTo(right.corners[1][2]);
		AlignmentPointsGrid[pointsPerRow - 2].PointType = 1;
		
		AlignmentPointsGrid[pointsPerRow - 1].setTo(right.corners[2][2]);
		AlignmentPointsGrid[pointsPerRow - 1].PointType = 1;
		
		AlignmentPointsGrid[pointsPerRow * 2 - 1].setTo(right.corners[3][2]);
		AlignmentPointsGrid[pointsPerRow * 2 - 1].PointType = 1;
		AlignmentPointsGrid[pointsPerRow * 2 - 1].DistanceWidth = 7;
		AlignmentPointsGrid[pointsPerRow * 2 - 1].DistanceHeight = 7;
		
		AlignmentPointsGrid[pointsPerRow * 2 - 2].setTo(right.corners[0][2]);
		AlignmentPointsGrid[pointsPerRow * 2 - 2].PointType = 1;
		
		AlignmentPointsGrid[(pointsPerRow - 2) * pointsPerRow].setTo(down.corners[1][2]);
		AlignmentPointsGrid[(pointsPerRow - 2) * pointsPerRow].PointType = 1;
		
		AlignmentPointsGrid[(pointsPerRow - 2) * pointsPerRow + 1].setTo(down.corners[2][2]);
		AlignmentPointsGrid[(pointsPerRow - 2) * pointsPerRow + 1].PointType = 1;

		AlignmentPointsGrid[(pointsPerRow - 1) * pointsPerRow + 1].setTo(down.corners[3][2]);
		AlignmentPointsGrid[(pointsPerRow - 1) * pointsPerRow + 1].PointType = 1;
		AlignmentPointsGrid[(pointsPerRow - 1) * pointsPerRow + 1].DistanceWidth = 7;
		AlignmentPointsGrid[(pointsPerRow - 1) * pointsPerRow + 1].DistanceHeight = 7;
		
		AlignmentPointsGrid[(pointsPerRow - 1) * pointsPerRow].setTo(down.corners[0][2]);
		AlignmentPointsGrid[(pointsPerRow - 1) * pointsPerRow].PointType = 1;
		
		// t0 holds the previous pattern's virtual coordinates; starting at -1 makes the first gap
		// equal the coordinate itself. Example: virtual X values 6, 22 and 38 in one row give
		// DistanceWidth 6, 15 and 15.
		t0.Coordinate_Y = -1;
		int previousx = -1, previousy = -1;
		int index = -1;
		for (int r = 0; r < APSize; r++)
		{
			for (int c = 0; c < APSize; c ++)
			{
				index++;

				if (c == 0)
					t0.Coordinate_X = -1;
				
				// APList is read row by row, so index equals r * APSize + c.
				TAlignmentPattern alignmentPattern = APList[index];
				
				previousx = alignmentPattern.APCoordVirtual.Coordinate_X - t0.Coordinate_X - 1;
				t0.Coordinate_X = alignmentPattern.APCoordVirtual.Coordinate_X;
				
				// The row gap is taken from the row's first pattern and reused for the whole row.
				if (c == 0)
				{
					previousy = alignmentPattern.APCoordVirtual.Coordinate_Y - t0.Coordinate_Y - 1;
					t0.Coordinate_Y = alignmentPattern.APCoordVirtual.Coordinate_Y;
				}

				AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].DistanceHeight = previousy;
				AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].DistanceWidth = previousx;

				// The node right of the last pattern lies on the right border. In the top row it
				// is a corner of the right finder and gets 7 by 7; in other rows it gets width 6
				// and this row's height.
				if (c == APSize - 1)
				{
					if (r == 0)
					{
						AlignmentPointsGrid[(r+1)*pointsPerRow+c+2].DistanceWidth = 7;
						AlignmentPointsGrid[(r+1)*pointsPerRow+c+2].DistanceHeight = 7;
					}
					else
					{
						AlignmentPointsGrid[(r+1)*pointsPerRow+c+2].DistanceHeight = previousy;
						AlignmentPointsGrid[(r+1)*pointsPerRow+c+2].DistanceWidth = 6;
					}
				}

				// Below the last pattern row lies the bottom border. At c == 0 that node is a down
				// finder corner and gets 7 by 7; otherwise it gets height 6 and this column's
				// width.
				if (r == APSize - 1)
				{
					if (c == 0)
					{
						AlignmentPointsGrid[(r+2)*pointsPerRow+c+1].DistanceWidth = 7;
						AlignmentPointsGrid[(r+2)*pointsPerRow+c+1].DistanceHeight = 7;
					}
					else
					{					
						AlignmentPointsGrid[(r+2)*pointsPerRow+c+1].DistanceHeight = 6;
						AlignmentPointsGrid[(r+2)*pointsPerRow+c+1].DistanceWidth = previousx;
					}
				}
				
				// The inner nodes at the top-left, top-right and bottom-left pattern positions are
				// finder corners (pointsPerRow + 1, 2 * pointsPerRow - 2 and (pointsPerRow - 2) *
				// pointsPerRow + 1). Only their distances are written, so their coordinates and
				// PointType 1 stay.
				if (r == 0 && c == 0)
				{
					AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].DistanceWidth = 7;
					AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].DistanceHeight = 7;
				}
				else
				{
					if (!((r == 0 && c == APSize - 1) || (r == APSize - 1 && c == 0)))
					{
						// A found pattern sets the node to its measured coordinates. An unfound
						// one keeps the node's last position and is only marked 0.
						if (alignmentPattern.found)
						{
							AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].setTo(alignmentPattern.APCoord);
							AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].PointType = 2;
						}
						else
							AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].PointType = 0;
						
						AlignmentPointsGrid[(r+1)*pointsPerRow+c+1].LookedRight = false;
					}
				}
			}
		}

		// The bottom-right node is the fourth corner.
		AlignmentPointsGrid[pointsPerRow*pointsPerRow-1].DistanceHeight = 6;
		AlignmentPointsGrid[pointsPerRow*pointsPerRow-1].DistanceWidth = 6;
		AlignmentPointsGrid[pointsPerRow*pointsPerRow-1].setTo(RightDownPoint_CornerP4);
		AlignmentPointsGrid[pointsPerRow*pointsPerRow-1].PointType = 1;

		pointsFactory.freePoint(t0);
	}
		
		
	/**
	 * Order matters: adjustFourthPoint can move the last node, and that node ends the bottom and
	 * right lines used by FindIntersectionPoints. adjustGridAreas needs the completed border.
	 */
	protected void calcPreciseGrid ()
	{
		fillAlignmentGrid();
		
		int pointsPerRow = APSize + 2;
		// (pointsPerRow - 1) * pointsPerRow - 2 is the last inner node, at row and column
		// pointsPerRow - 2 (the bottom-right alignment pattern). The fourth corner is re-estimated
		// only when that node is not 0.
		if (AlignmentPointsGrid[(pointsPerRow - 1) * (pointsPerRow) - 2].PointType != 0)
			adjustFourthPoint ();
		
		FindIntersectionPoints();

		adjustGridAreas();
	}
	
	
	// Splits the alignment grid into areas bounded by located points and projects each area onto the final grid
	protected void adjustGridAreas ()
	{
		int i, j, k, l, pointsPerRow = APSize + 2;
		int cw, ch, ds, upperRow, pix, gridColumn;
		boolean found, extendRight, blocked;
		AligmentGridPoint leftTop, rightTop, rightBottom, leftBottom;

		AreaAdjusments areaAdjusments = homography.areaAdjusments;
		
		// Each row i from 1 is the bottom edge of a band of areas. leftBottom starts at the row's
		// first located node, and each finished area's right edge becomes the next area's left
		// edge.
		for (i = 1; i < pointsPerRow; i++)
		{
			j = 0;
			gridColumn = 0;
			while (AlignmentPointsGrid[(i)*pointsPerRow+j].PointType == 0 &&  j < pointsPerRow)
				j ++;
		
			while (j < pointsPerRow)
			{
				leftBottom = AlignmentPointsGrid[(i)*pointsPerRow+j];
				// setAdjusmentFor receives the corner's PointType, a corner slot (0 left bottom, 1
				// left top, 2 right top, 3 right bottom) and the corner's grid position.
				areaAdjusments.setAdjusmentFor (leftBottom.PointType, 0, i, j, pointsPerRow);
				leftTop = null;
				rightTop = null;
				rightBottom = null;
				// cw and ch are the area size in modules, ds the number of grid columns it spans,
				// and upperRow the row of its top edge.
				cw = 0;
				ch = 0;
				ds = 0;
				upperRow = 0;
				found = false;
				extendRight = true;

				while (!found)
				{
					if (extendRight)
					{
						// move right to the next located point of the row
						ds ++;
						j ++;
						while (j < pointsPerRow && AlignmentPointsGrid[(i)*pointsPerRow+j].PointType == 0)
						{
							// Each skipped node adds its own gap plus one.
							cw += AlignmentPointsGrid[(i)*pointsPerRow+j].DistanceWidth + 1;
							j ++;
							ds ++;
						}

						// With no located node before the row's end, the row needs no more areas.
						if (j >= pointsPerRow)
							break;

						cw += AlignmentPointsGrid[(i)*pointsPerRow+j].DistanceWidth;
						ch = AlignmentPointsGrid[(i)*pointsPerRow+j].DistanceHeight;
						rightBottom = AlignmentPointsGrid[(i)*pointsPerRow+j];
						areaAdjusments.setAdjusmentFor (rightBottom.PointType, 3, i, j, pointsPerRow);
						upperRow = i - 1;
					}
					else
					{
						// the upper point has no located left counterpart, go further up
						ch += AlignmentPointsGrid[upperRow*pointsPerRow+j].DistanceHeight + 1;
						upperRow --;
					}

					// skip unlocated points above that were not covered yet
					blocked = false;
					while (upperRow >= 0 && AlignmentPointsGrid[upperRow*pointsPerRow+j].PointType == 0)
					{
						// An unlocated node marked LookedRight lies on the bottom edge of an area
						// built for an earlier row. The search may not climb past it and widens to
						// the right instead.
						if (AlignmentPointsGrid[upperRow*pointsPerRow+j].LookedRight)
						{
							blocked = true;
							break;
						}
						ch += AlignmentPointsGrid[upperRow*pointsPerRow+j].DistanceHeight + 1;
						upperRow --;
					}

					if (upperRow < 0 || blocked)
					{
						cw ++;
						extendRight = true;
						continue;
					}

					rightTop = AlignmentPointsGrid[upperRow*pointsPerRow+j];
					areaAdjusments.setAdjusmentFor (rightTop.PointType, 2, upperRow, j, pointsPerRow);

					// j - ds is the leftBottom column; the area closes only when that column also
					// has a located node in the top row.
					k = j - ds;
					if (k >= 0 && AlignmentPointsGrid[upperRow*pointsPerRow+k].PointType != 0)
					{
						leftTop = AlignmentPointsGrid[upperRow*pointsPerRow+k];
						areaAdjusments.setAdjusmentFor (leftTop.PointType, 1, upperRow, k, pointsPerRow);
						found = true;
					}
					else
						extendRight = false;
				}

				if (!found)
					break;

				homography.computeHomographyForArea(leftTop, rightTop, rightBottom, leftBottom, cw, ch);

				// Unlocated nodes on this area's bottom edge get LookedRight, so areas in lower
				// rows stop below them.
				for (l = j; l >= j - ds; l--)
					if (AlignmentPointsGrid[(i)*pointsPerRow+l].PointType == 0)
						AlignmentPointsGrid[l+i*pointsPerRow].LookedRight = true; 
				
				// pix becomes the bottom row of the area in pFinalGrid, summed from the heights of
				// column j from row i up, with extra ones for some nodes. For i = 1, ch can only
				// be DistanceHeight of node (1, j), so pix equals ch and the area starts at row 0.
				pix = 0;
				for (k = i; k > 0; k --)
				{
					pix = pix + AlignmentPointsGrid[k*pointsPerRow+j].DistanceHeight;
					if ((AlignmentPointsGrid[k*pointsPerRow+j].PointType != 1 
							&& k != i && i != 1) || (AlignmentPointsGrid[k*pointsPerRow+j].PointType == 1 
								&& j == pointsPerRow - 2 && k == 1 && k != i))
						pix = pix + 1;
				}
				// Fills (cw + 1) by (ch + 1) nodes of pFinalGrid.
				homography.setGridPointsToProjections(pFinalGrid, gridColumn, pix - ch, DataMatrixSize + 1, cw, ch);

				// The next area normally starts one column past this right edge. After ending on
				// the finder corner nodes (1,1), (1, pointsPerRow - 2) or (pointsPerRow - 1, 1),
				// it starts on the same column. Example with APSize 2 or more: the area from (1,0)
				// to (1,1) has cw 7 and ch 7, fills columns 0 to 7 and leaves gridColumn at 7.
				if (!(j == 1 && i == 1) && !(j == pointsPerRow - 2 && i == 1) && !(j == 1 &&  i == pointsPerRow - 1))
					cw += 1;
				gridColumn = gridColumn + cw;

				// The last column ends the row.
				if (j == pointsPerRow - 1)
					break;
			}
		}
	}
	
	protected boolean preciseGridPointsValid ()
	{
		int pointsPerSide = DataMatrixSize + 1;
		
		// Checks only the (DataMatrixSize + 1) squared nodes this symbol uses.
		if (!FlexiblePoint.areInside(pFinalGrid, pointsPerSide * pointsPerSide, width, height))
			return false;

		return true;
	}	


	/**
	 * Re-estimates the fourth corner node from a homography fixed by corners[1][2] of main, right
	 * and down and by the bottom-right alignment pattern. The result is kept only if it lies
	 * inside the image and no farther from a diagonal line than the current node.
	 */
	protected void adjustFourthPoint ()
	{
		int pointsPerRow = APSize + 2;
		int distance = DataMatrixSize - 7;

		AligmentGridPoint firstAlignmentCode = AlignmentPointsGrid[0];
		AligmentGridPoint secondAlignmentCode = AlignmentPointsGrid[pointsPerRow - 2];
		AligmentGridPoint thirdAlignmentCode = AlignmentPointsGrid[(pointsPerRow - 1)*(pointsPerRow) - 2];
		AligmentGridPoint forthAlignmentCode = AlignmentPointsGrid[(pointsPerRow - 2)*(pointsPerRow)];

		homography.areaAdjusments.reset ();
		// Only the bottom-right reference gets a shift, half a module on each axis.
		homography.areaAdjusments.DownRight.set (0.5f, 0.5f, 0.0f);
		homography.computeHomographyForArea(firstAlignmentCode, secondAlignmentCode, thirdAlignmentCode, forthAlignmentCode, distance, distance);
			
		// a, b and c give the line through main corners[3][2] and the bottom-right pattern, so a*x
		// + b*y + c is zero on it. Example: ends (10,10) and (50,50) give a = 40, b = -40, c = 0.
		int a =  AlignmentPointsGrid[(pointsPerRow - 1)*(pointsPerRow) - 2].Coordinate_Y - AlignmentPointsGrid[pointsPerRow+1].Coordinate_Y;
		int b = -(AlignmentPointsGrid[(pointsPerRow - 1)*(pointsPerRow) - 2].Coordinate_X - AlignmentPointsGrid[pointsPerRow+1].Coordinate_X);
		int c = -a*AlignmentPointsGrid[pointsPerRow+1].Coordinate_X - AlignmentPointsGrid[pointsPerRow+1].Coordinate_Y*b;
		
		// Projects a point a fortieth of a module beyond DataMatrixSize on both coordinates.
		homography.setPointToGridNodeProjection(ForthPointCaluculationVariable, DataMatrixSize + 1.0f/40.0f, DataMatrixSize + 1.0f/40.0f);
		int x = ForthPointCaluculationVariable.Coordinate_X, y = ForthPointCaluculationVariable.Coordinate_Y;
		
		int valueLast = a * AlignmentPointsGrid[pointsPerRow * pointsPerRow - 1].Coordinate_X + b * AlignmentPointsGrid[pointsPerRow * pointsPerRow - 1].Coordinate_Y + c;
		
		// Rejects points within one pixel of the image edge, or farther from the line than the
		// current fourth corner; the node then keeps its old position.
		if (x < 1 || y < 1 || x > width - 2 || y > height - 2 || Math.abs(a * x + b * y + c) > Math.abs(valueLast) )
			return;
		
		AlignmentPointsGrid[pointsPerRow * pointsPerRow - 1].set(x, y);
	}


	/**
	 * Completes the border of AlignmentPointsGrid. Each inner column and row with at least two
	 * non-zero nodes gives a line through its first and last such node, and the crossings with the
	 * border lines become border nodes of PointType 3. The row pass can also fill an unlocated
	 * node in column 1 with PointType 4.
	 */
	protected void FindIntersectionPoints ()
	{
		int i, j, k, h, cc1 = 0, pointsPerRow = APSize + 2;
		TPoint pt2 = pointsFactory.getPoint();

		// line through the located points of each column, intersected with the top and bottom rows
		for (i = 2; i < pointsPerRow - 1; i ++)
		{
			cc1 = 0;
			// Column 1 is skipped because finder corners sit at both of its ends. k ends as the
			// first non-zero node of the column and h as the last; both stay -1 if there are none.
			k = -1;
			h = -1;
			for (j = 1; j < pointsPerRow-1; j++)
			{
				if (AlignmentPointsGrid[j*pointsPerRow+i].PointType != 0)
				{
					cc1 = cc1 + 1;
					if (cc1 == 1)
						k = j * pointsPerRow + i;
					else
						if (cc1 > 1)
							h = j * pointsPerRow + i;
				}
			}
			// A line needs at least two nodes; otherwise this column's border nodes are set to 0,
			// so adjustGridAreas skips them.
			if (cc1 > 1)
			{
				// The top node of column pointsPerRow - 2 is a right finder corner and is kept.
				if (i != pointsPerRow - 2)
				{
					pt2.GetLineFactors(AlignmentPointsGrid[1], AlignmentPointsGrid[pointsPerRow - 2], AlignmentPointsGrid[k], AlignmentPointsGrid[h]);
					AlignmentPointsGrid[i].setTo(pt2); 
					AlignmentPointsGrid[i].PointType = 3;
					AlignmentPointsGrid[i].LookedRight = false;
				}
				
				// The bottom border line ends at the fourth corner, so it uses the result of
				// adjustFourthPoint.
				pt2.GetLineFactors(AlignmentPointsGrid[pointsPerRow * (pointsPerRow - 1) + 1], AlignmentPointsGrid[pointsPerRow * pointsPerRow - 1], AlignmentPointsGrid[k], AlignmentPointsGrid[h]);
				AlignmentPointsGrid[pointsPerRow * (pointsPerRow - 1) + i].setTo(pt2);
				AlignmentPointsGrid[pointsPerRow * (pointsPerRow - 1) + i].PointType = 3;
				AlignmentPointsGrid[pointsPerRow * (pointsPerRow - 1) + i].LookedRight = false;
			}
			else
			{
				if (i != pointsPerRow - 2)
					AlignmentPointsGrid[i].PointType = 0;
				AlignmentPointsGrid[pointsPerRow*(pointsPerRow-1) + i].PointType = 0;
				AlignmentPointsGrid[pointsPerRow*(pointsPerRow-1) + i].LookedRight = false;
			}
		}


		// line through the located points of each row, intersected with the left and right columns
		for (i = 2; i < pointsPerRow - 1; i ++)
		{
			cc1 = 0;
			k = -1;
			h = -1; 

			for (j = 1; j < pointsPerRow-1; j++)
			{
				if (AlignmentPointsGrid[i*pointsPerRow+j].PointType != 0)
				{
					cc1 = cc1 + 1;
					if (cc1 == 1)
						k = i * pointsPerRow + j;						 
					else
						if (cc1 > 1)
							h = i * pointsPerRow + j;
				}
			}
			if (cc1 > 1)
			{
				// The left border line joins main corners[0][2] and down corners[1][2]. Node
				// (pointsPerRow - 2, 0) is itself a down finder corner and is kept.
				if (i != pointsPerRow-2)
				{
					pt2.GetLineFactors(AlignmentPointsGrid[pointsPerRow], AlignmentPointsGrid[pointsPerRow*(pointsPerRow-2)], AlignmentPointsGrid[k], AlignmentPointsGrid[h]);
					AlignmentPointsGrid[i*pointsPerRow].setTo(pt2);
					AlignmentPointsGrid[i*pointsPerRow].PointType = 3;
				}

				// The right border line joins right corners[3][2] and the fourth corner.
				pt2.GetLineFactors(AlignmentPointsGrid[pointsPerRow*2-1], AlignmentPointsGrid[pointsPerRow*pointsPerRow-1], AlignmentPointsGrid[k], AlignmentPointsGrid[h]);
				AlignmentPointsGrid[(i + 1) * pointsPerRow - 1].setTo(pt2);
				AlignmentPointsGrid[(i + 1) * pointsPerRow - 1].PointType = 3;
				AlignmentPointsGrid[(i + 1) * pointsPerRow - 1].LookedRight = false;
				
				
				// Rows 2 to pointsPerRow - 3 may fill column 1 from the line through main
				// corners[3][2] and down corners[2][2]; PointType 4 separates such a node from a
				// found pattern.
				if (i >= 2 && i < pointsPerRow - 2)
				{
					if (AlignmentPointsGrid[i*pointsPerRow+1].PointType == 0)
					{
						AlignmentPointsGrid[i*pointsPerRow + 1].PointType = 4;
						pt2.GetLineFactors(AlignmentPointsGrid[pointsPerRow+1], AlignmentPointsGrid[pointsPerRow*(pointsPerRow-2)+1], AlignmentPointsGrid[k], AlignmentPointsGrid[h]);
						AlignmentPointsGrid[i*pointsPerRow+1].setTo(pt2);
					}
				}
			}
			else
			{
				if (i != pointsPerRow-2)
					AlignmentPointsGrid[i*pointsPerRow].PointType = 0;
				AlignmentPointsGrid[(i + 1)*pointsPerRow-1].PointType = 0;
				AlignmentPointsGrid[(i + 1)*pointsPerRow-1].LookedRight = false;
			}
		}
		pointsFactory.freePoint(pt2);
	}

}
