/*
 * Static helpers for integer pixel geometry: a collinearity test for point sets, a 3x3 row-major
 * matrix product and identity, and the squared distance from a point to a segment.
 */
package com.garvofen.decoder.common.geometry;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;

public class GeometryTools
{
	public static final int _CHECK_POINTS_ON_ONE_LINE_MIN_ANGLE = 150;

	/**
	 * Calculates whether a series of points are arranged on one line.
	 */
	public static boolean IsPointsOnOneLine(int[] posX, int[] posY, int points)
	{
		// The farthest-pair search keeps the coordinates, not the indices, of the first pair that
		// reaches the largest squared distance.
		float maxDistance = 0;
		int maxIndDiag1=0, maxIndDiag2=0, maxIndDiag3=0, maxIndDiag4=0;

		for (int i = 0; i < points; i++)
		{
			for (int j = i + 1; j < points; j++)
			{
				float dist = (posX[i] - posX[j]) * (posX[i] - posX[j]) + (posY[i] - posY[j]) * (posY[i] - posY[j]);
				if (maxDistance < dist)
				{
					maxIndDiag1 = posX[i];
					maxIndDiag2 = posY[i];
					maxIndDiag3 = posX[j];
					maxIndDiag4 = posY[j];
					maxDistance = dist;
				}
			}
		}

		float dstA = maxIndDiag3 - maxIndDiag1;
		float dstB = maxIndDiag4 - maxIndDiag2;
		// MD is the length of the farthest pair, and dstC completes the line equation, so the test
		// below gives each point's distance to the line through that pair.
		float MD = (float) Math.sqrt(dstA * dstA + dstB * dstB);
		float dstC = maxIndDiag1 * maxIndDiag4 - maxIndDiag3 * maxIndDiag2;

		for (int i = 0; i < points; i++)
		{
			// Points whose coordinates match either endpoint are skipped, so with two points
			// nothing is tested and true is returned.
			if (((posX[i] != maxIndDiag1) || (posY[i] != maxIndDiag2)) && ((posX[i] != maxIndDiag3) || (posY[i] != maxIndDiag4)))
			{
				float d = Math.abs(-dstB * posX[i] + dstA * posY[i] + dstC) / MD;
				// A point within 3 units of the line counts as on it. Beyond that, the law of
				// cosines gives the cosine of the angle at the point between the two endpoints,
				// and a cosine above the AdvMath._COS entry returns false.
				if (d > 3)
				{
					float D3 = (posX[i] - maxIndDiag3) * (posX[i] - maxIndDiag3) + (posY[i] - maxIndDiag4) * (posY[i] - maxIndDiag4);
					float D1 = (posX[i] - maxIndDiag1) * (posX[i] - maxIndDiag1) + (posY[i] - maxIndDiag2) * (posY[i] - maxIndDiag2);
					float AlfaCos = (D3 + D1 - maxDistance) / (2 * (float) Math.sqrt(D3 * D1));
					if (AlfaCos > AdvMath._COS[_CHECK_POINTS_ON_ONE_LINE_MIN_ANGLE])
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * result must be a different array from a and from b, because its entries are written while
	 * those rows are still being read.
	 */
	public static void matrixProduct(float[] a, float[] b, float[] result)
	{
		for (int i = 0; i < 9; i += 3)
		{
			for (int j = 0; j < 3; j++)
			{
				float s = 0;
				for (int k = 0; k < 3; k++)
				{
					s += a[i + k] * b[k * 3 + j];
				}
				result[i + j] = s;
			}
		}
	}

	public static void setToSingleMatrix(float[] matrix)
	{								
		Arrays.fill(matrix, 0);
		matrix[0] = 1;
		matrix[4] = 1;
		matrix[8] = 1;
	}

	/* The square of the distance from point c to the segment ab. */
	public static int GetSizeLineToPoint(int ax, int ay, int bx, int by, int cx, int cy)
	{
		int r_numerator = (cx - ax) * (bx - ax) + (cy - ay) * (by - ay);
		if (r_numerator <= 0)	// A or B nearest
		{
			return (cx - ax) * (cx - ax) + (cy - ay) * (cy - ay);
		}
		else	// P nearest
		{
			int r_denomenator = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);

			if (r_numerator >= r_denomenator)	// A or B nearest
			{
				// the POINT is farther than END 
				return (cx - bx) * (cx - bx) + (cy - by) * (cy - by);
			}
			else	// P nearest
			{
				// the POINT is inside segment
				return (cx - ax) * (cx - ax) + (cy - ay) * (cy - ay) - (int) ((long) r_numerator * r_numerator / r_denomenator);
			}
		}
	}
}
