/*
 * Quadrangle copy whose scale multiplies each corner coordinate by a float; the compound
 * assignment truncates, so 5 scaled by 0.5 becomes 2.
 */
package com.garvofen.decoder.common.geometry;

public class FlexibleQuadrangle extends Quadrangle
{
	public FlexibleQuadrangle(Quadrangle quadrangle)
	{
		super(quadrangle);
	}

	public void scale(float scaleX, float scaleY)
	{
		p1x *= scaleX;
		p2x *= scaleX;
		p3x *= scaleX;
		p4x *= scaleX;

		p1y *= scaleY;
		p2y *= scaleY;
		p3y *= scaleY;
		p4y *= scaleY;
	}
}
