package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.TPoint;

/**
 * This is a TPoint(which is basic point of image) with some extra fields for
 * AligmentPatternGrid treating. such as point type, distances to another points
 * in the grid etc.
 */
class AligmentGridPoint extends TPoint{
	protected static final byte FinderPatternMarker = 1;
	protected static final byte AlignmentPatternMarker   = 2;
	protected static final byte CrossPointMarker    = 3;
	protected static final byte IntersectionInsteadOfAP  = 4;
	/**
	 * Zero is the default byte value, so a new point reads as empty until its type is set.
	 */
	protected static final byte EmptyPointMarker    = 0;
	
	byte PointType;
	int DistanceWidth;
	int DistanceHeight;
	boolean LookedRight;
}
