/*
 * Integer segment from start to end with a cached float length, which stays -1 until a set call
 * fills it. set either computes the Euclidean length or takes a given one, while setStartPoint and
 * setEndPoint leave the length untouched. distanceToPoint and both isParallel checks work only on
 * the integer endpoints.
 */
package com.garvofen.decoder.common.geometry;

public class Line
{
	public  int startX;
	public  int startY;
	public int endX;
	public  int endY;
	// Optional (if used)

	public float length = -1;

	public Line()
	{
	}

	public void set(int startPointX, int startPointY, int endPointX, int endPointY)
	{
		startX = startPointX;
		startY = startPointY;
		endX = endPointX;
		endY = endPointY;
		length = getLength(startPointX, startPointY, endPointX, endPointY);
	}

	/**
	 * The given length replaces the computed one, so it need not match the endpoints.
	 */
	public void set(int startPointX, int startPointY, int endPointX, int endPointY, float defineLength)
	{
		set(startPointX, startPointY, endPointX, endPointY);
		length = defineLength;
	}
	public static float getLength(int startPointX, int startPointY, int endPointX, int endPointY)
	{
		int x = startPointX - endPointX;
		int y = startPointY - endPointY;
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns the squared distance to the segment, measured to the nearer endpoint when the point
	 * lies beyond either end.
	 */
	public int distanceToPoint(int px, int py)
	{
		return GeometryTools.GetSizeLineToPoint(startX, startY, endX, endY, px, py);
	}

	public void set(Line line)
	{
		startX = line.startX;
		startY = line.startY;
		endX = line.endX;
		endY = line.endY;
		length = line.length;
	}

	public void set(FlexiblePoint p1, FlexiblePoint p2, float legthPoints)
	{
		set(p1.Coordinate_X, p1.Coordinate_Y, p2.Coordinate_X, p2.Coordinate_Y, legthPoints);
	}

	/**
	 * Compares the endpoints only and ignores length; the same segment with start and end swapped
	 * is not equal.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof Line)
		{
			Line other = (Line) o;
			return ((startX == other.startX) && (startY == other.startY) && (endX == other.endX) && (endY == other.endY));
		}
		else
		{
			return false;
		}
	}

	public String toString()
	{
		return "start: " + startX + ", " + startY + " end: " + endX + ", " + endY;
	}

	public void setEndPoint(FlexiblePoint point)
	{
		endX = point.Coordinate_X;
		endY = point.Coordinate_Y;
	}

	public void setStartPoint(FlexiblePoint point)
	{
		startX = point.Coordinate_X;
		startY = point.Coordinate_Y;
	}

	/**
	 * Tests for a zero cross product of the two direction vectors. For example, (0,0)-(2,2)
	 * against (1,0)-(3,2) gives 2*2 - 2*2 = 0. A zero-length line counts as parallel to any line.
	 */
	public boolean isParallel(Line other)
	{
		int i = (other.endY - other.startY) * (endX - startX) - (other.endX - other.startX) * (endY - startY);
		return i == 0;
	}

	public static boolean isParallel(FlexiblePoint p1, FlexiblePoint p2,FlexiblePoint p3, FlexiblePoint p4)
	{
		int x1 = p1.Coordinate_X;
		int y1 = p1.Coordinate_Y;
		int x2 = p2.Coordinate_X;
		int y2 = p2.Coordinate_Y;
		int x3 = p3.Coordinate_X;
		int y3 = p3.Coordinate_Y;
		int x4 = p4.Coordinate_X;
		int y4 = p4.Coordinate_Y;
		int i = (y4 - y3) * (x2 - x1) - (x4 - x3) * ( y2 - y1);
		return i == 0;
	}

	public static int getSquaredLength(int sx, int sy, int ex, int ey)
	{
		int x = sx - ex;
		int y = sy - ey;
		return x * x + y * y;
	}
}
