/*
 * Mutable integer point that writes the results of geometric constructions into itself: the
 * midpoint of two points, or the crossing of two lines, with bounds checks against an image width
 * and height. Every crossing overload ends in the eight-integer setToSegmentsCrossPoint, which
 * throws GeometricException for parallel input.
 */
package com.garvofen.decoder.common.geometry;

import com.garvofen.decoder.compatibility.AdvMath;

public class FlexiblePoint extends Point
{

	public int getSquaredDistanseTo(Point anotherPoint)
	{
		int x = Coordinate_X - anotherPoint.Coordinate_X;
		int y = Coordinate_Y - anotherPoint.Coordinate_Y;
		return x * x + y * y;
	}

	/**
	 * The right shift floors the sum, so x values 3 and 4 give 3, and a sum of -3 gives -2.
	 */
	public void GetMiddlePointOfLength(Point first, Point two)
	{
		Coordinate_X = (first.Coordinate_X + two.Coordinate_X) >> 1;
		Coordinate_Y = (first.Coordinate_Y + two.Coordinate_Y) >> 1;
	}

	public void GetMiddlePointOfLength(int firstPointX,int firstPointY, int secondPointX , int secondPointY)
	{
		Coordinate_X = (firstPointX + secondPointX) >> 1;
		Coordinate_Y = (firstPointY + secondPointY) >> 1;
	}

	public void GetLineFactors(FlexiblePoint line1SP, FlexiblePoint line1EP, FlexiblePoint line2SP, FlexiblePoint line2EP)
	{
		setToSegmentsCrossPoint(line1SP.Coordinate_X, line1SP.Coordinate_Y, line1EP.Coordinate_X, line1EP.Coordinate_Y,
				line2SP.Coordinate_X, line2SP.Coordinate_Y, line2EP.Coordinate_X, line2EP.Coordinate_Y);
	}

	public void setToSegmentsCrossPoint(Line A, Line B)
	{
		this.setToSegmentsCrossPoint(A.startX, A.startY, A.endX, A.endY, B.startX, B.startY, B.endX, B.endY);
	}

	/**
	 * Solves t*a + s*b = c and t*d + s*e = f by Cramer's rule, with t measured along A from A1; t
	 * is not limited to the segments. Example: A (0,0)-(4,4) and B (0,4)-(4,0) give mul = -16/-32
	 * = 0.5, which puts the point at (2,2).
	 */
	public void setToSegmentsCrossPoint(int A1X, int A1Y, int A2X, int A2Y, int B1X, int B1Y, int B2X, int B2Y)
	{
		int		a = A2X-A1X, b = B1X-B2X, c = B1X-A1X, d = A2Y-A1Y, e = B1Y-B2Y, f = B1Y-A1Y;
		float	mul;
		if ((d*b-e*a) == 0)
		{
			throw new GeometricException("The segments are parallel.");
		}
		mul = (float)(f*b-c*e)/(float)(d*b-e*a);

		Coordinate_X = A1X + AdvMath.round(a*mul);
		Coordinate_Y = A1Y + AdvMath.round(d*mul);
	}

	/**
	 * Checks only the first size entries, each against 0 <= coordinate < bound; a size of 0 gives
	 * true.
	 */
	public static boolean areInside(Point[] array, int size, int width, int height)
	{
		for(int i = 0; i < size; i++)
		{
			Point p = array[i];
			int x = p.getCoordX();
			int y = p.getCoordY();
			if((0 > x) || (x >= width) || (0 > y) || (y >= height))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike areInside, a zero coordinate counts as outside here.
	 */
	public boolean isInside(int width,int height)
	{
		return (0 < Coordinate_X) && (Coordinate_X < width) && (0 < Coordinate_Y) && (Coordinate_Y < height);
	}
}
