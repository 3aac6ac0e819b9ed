/*
 * Mutable integer point with public coordinates. setTo and set overwrite them, and getDistatanceTo
 * squares the differences as int before taking the float square root.
 */
package com.garvofen.decoder.common.geometry;

public class Point
{
	public int Coordinate_X;
	public int Coordinate_Y;

	public int getCoordX()
	{
		return Coordinate_X;
	}

	public int getCoordY()
	{
		return Coordinate_Y;
	}

	public void setTo(Point p)
	{
		this.Coordinate_X = p.Coordinate_X;
		this.Coordinate_Y = p.Coordinate_Y;
	}

	public void set(int x, int y)
	{
		this.Coordinate_X = x;
		this.Coordinate_Y = y;
	}

	public float getDistatanceTo(Point point)
	{
		int x = Coordinate_X - point.Coordinate_X, y = Coordinate_Y - point.Coordinate_Y;
		return (float) Math.sqrt(x * x + y * y);
	}

}
