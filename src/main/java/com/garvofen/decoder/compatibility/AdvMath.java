package com.garvofen.decoder.compatibility;

/**
 * Float helpers shared by the scanners: rounding, percentages and tables of whole-degree cosines
 * and tangents. StrictMath gives the same values on every platform.
 */
public class AdvMath {

	/**
	 * cos(i) for i = 0..360 degrees.
	 */
	public static final float[] _COS = new float[361];

	/**
	 * tan(i) for i = 0..360 degrees. _TAN[90] is very large and positive.
	 */
	public static final float[] _TAN = new float[361];

	static {
		for (int i = 0; i < _COS.length; i++) {
			_COS[i] = (float) StrictMath.cos(StrictMath.toRadians(i));
			_TAN[i] = (float) StrictMath.tan(i * StrictMath.PI / 180);
		}
	}

	/**
	 * Nearest int, halves rounded up. Values beyond the int range saturate.
	 */
	public static int round(float value) {
		return Math.round(value);
	}

	/**
	 * percent % of value; e.g. 65% of 200 gives 130.
	 */
	public static float percentsValue(float value, float percent) {
		return value * percent / 100f;
	}

	/**
	 * How many percent part is of total; a total of 0 gives NaN or Infinity, never a throw.
	 */
	public static float percentsCount(float total, float part) {
		return part * 100f / total;
	}

	/**
	 * Arctangent in degrees.
	 */
	public static float atan(float value) {
		return (float) StrictMath.toDegrees(StrictMath.atan(value));
	}

	public static int sign(int value) {
		return value > 0 ? 1 : (value < 0 ? -1 : 0);
	}
}
