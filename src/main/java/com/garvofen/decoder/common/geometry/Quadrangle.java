/*
 * Four corners held as eight integers in the order p1 to p4 as given, with no geometric ordering
 * enforced. Corners are copied in from another quadrangle, from raw coordinates or from points,
 * and copied back out into points the caller supplies; the point objects themselves are never
 * kept.
 */
package com.garvofen.decoder.common.geometry;

public class Quadrangle
{
	protected  int p1x;
	protected  int p1y;
	protected  int p2x;
	protected  int p2y;
	protected int p3x;
	protected  int p3y;
	protected  int p4x;
	protected  int p4y;
	
	public Quadrangle()
	{
	}

	/**
	 * Copies all eight values, so later changes to either quadrangle do not affect the other.
	 */
	public Quadrangle(Quadrangle quadrangle)
	{
		p1x = quadrangle.p1x;
		p1y = quadrangle.p1y;
		p2x = quadrangle.p2x;
		p2y = quadrangle.p2y;
		p3x = quadrangle.p3x;
		p3y = quadrangle.p3y;
		p4x = quadrangle.p4x;
		p4y = quadrangle.p4y;
	}

	public void setCorners(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{   // p are quadrangle cornels
		p1x = x1;
		p1y = y1;
		p2x = x2;
		p2y = y2;
		p3x = x3;
		p3y = y3;
		p4x = x4;
		p4y = y4;
	}

	public void setCorners(Point p1, Point p2, Point p3, Point p4)
	{
		p1x = p1.Coordinate_X;
		p1y = p1.Coordinate_Y;
		p2x = p2.Coordinate_X;
		p2y = p2.Coordinate_Y;
		p3x = p3.Coordinate_X;
		p3y = p3.Coordinate_Y;
		p4x = p4.Coordinate_X;
		p4y = p4.Coordinate_Y;
	}
	
	/**
	 * Reverse of setCorners with points: writes each corner into the matching point and overwrites
	 * that point's coordinates.
	 */
	public void setPointsToCorners(Point p1, Point p2, Point p3, Point p4)
	{
		p1.Coordinate_X = p1x;
		p1.Coordinate_Y = p1y;
		p2.Coordinate_X = p2x;
		p2.Coordinate_Y = p2y;
		p3.Coordinate_X = p3x;
		p3.Coordinate_Y = p3y;
		p4.Coordinate_X = p4x;
		p4.Coordinate_Y = p4y;
	}

	public int getPoint1X()
	{
		return p1x;
	}

	public int getPoint1Y()
	{
		return p1y;
	}

	public int getPoint2X()
	{
		return p2x;
	}

	public int getPoint2Y()
	{
		return p2y;
	}

	public int getPoint3X()
	{
		return p3x;
	}

	public int getPoint3Y()
	{
		return p3y;
	}

	public int getPoint4X()
	{
		return p4x;
	}

	public int getPoint4Y()
	{
		return p4y;
	}
}
