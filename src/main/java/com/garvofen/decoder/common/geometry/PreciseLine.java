package com.garvofen.decoder.common.geometry;

public class PreciseLine
{
	public float a, b, c;

	public PreciseLine()
	{
	}

	public void set(float aV, float bV, float cV)
	{
		a = aV;
		b = bV;
		c = cV;
	}

	/*
		Fits a line to the points whose histogram value is at least the average;
		a and b are normalized, c holds the normalization factor.
	*/
	public void  build(FlexiblePoint white[], int[] heightHistogram, int whNumberAll)
	{
		int sumH = 0;
		for (int i = 1; i < whNumberAll; i++)
		{
			sumH += heightHistogram[i];
		}
		// whNumberAll must be positive, because integer division by zero throws
		// ArithmeticException.
		sumH /= whNumberAll;
		int Sx = 0, Sy = 0, Sxy = 0, Sxx = 0, Syy = 0;
		for (int i = 0; i < whNumberAll; i++)
		{
			int x, y;
			if (heightHistogram[i] >= sumH)
			{
				x = white[i].Coordinate_X;
				y = white[i].Coordinate_Y;
				Sx += x;
				Sy += y;
				Sxx += x * x;
				Syy += y * y;
				Sxy += x * y;
			}
		}
		// Least squares fit of a·x + b·y + 1 = 0 through the selected points.
		float ratio = (float) Sxy / Sxx;
		b = Sx * ratio - Sy;
		b /= Syy - Sxy * ratio;
		a = (-Sx - Sxy * b) / Sxx;
		// After scaling, the line is a·x + b·y + c = 0 with a² + b² = 1. Example: a = 3, b = 4
		// gives c = 0.2, a = 0.6, b = 0.8.
		c = 1f / (float) Math.sqrt(a * a + b * b);
		a *= c;
		b *= c;
	}
}
