/*
 * Mutable float 3D vector whose set, product and shift methods write their result into this
 * instance.
 */
package com.garvofen.decoder.common.geometry;

public class Point3d
{
	public Point3d()
	{
	}

	public void set(Point3d p)
	{
		x = p.x;
		y = p.y;
		z = p.z;
	}

	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Point point, float z)
	{
		this.x = point.Coordinate_X;
		this.y = point.Coordinate_Y;
		this.z = z;

	}

	/**
	 * Writes a x b into this point. This must not be a or b, because x is replaced before y and z
	 * read it.
	 */
	public void vectorProduct(Point3d a, Point3d b)
	{
		x =  a.y * b.z - a.z * b.y; 
		y = a.z * b.x - a.x * b.z;
		z = a.x * b.y - a.y * b.x;
	}

	public static float scalarProduct(Point3d a, Point3d b)
	{
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public void scaleVector(Point3d vec, float alpha)
	{
		x = alpha * vec.x;
		y = alpha * vec.y;
		z = alpha * vec.z;
	}

	public void shift(float shiftX, float shiftY, float shiftZ)
	{
		x += shiftX;
		y += shiftY;
		z += shiftZ;
	}

	public void shift(Point3d vec)
	{
		x += vec.x;
		y += vec.y;
		z += vec.z;
	}

	/**
	 * Multiplies in place, unlike scaleVector, which overwrites this point with a scaled copy of
	 * vec.
	 */
	public void scale(int alpha)
	{
		x *= alpha;
		y *= alpha;
		z *= alpha;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}

	//Attribute:
	protected float x;
	protected float y;
	protected float z;
}
