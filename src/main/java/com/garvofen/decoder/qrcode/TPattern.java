package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.TPoint;

/**
 * <code>struct TPattern</code> class representation.
 * <p>
 * This class separate internal patterns implementation (buffers allocation, std_patterns format processing) from QRCode scanning implementation.
 */
class TPattern implements PatternAccess {

	/**
	 * Buffers are taken from the owner, not allocated here, and the renumber helpers below use
	 * them as scratch space.
	 */
	protected int[] intBuffer;

	protected float[] floatBuffer;

	protected Object[] objectBuffer;

	/**
	 * Code points apexes coordinates.
	 * <p>
	 * <code>TSidesApex coord[4];</code>
	 * <p>
	 * OutSideCorner - BlackAngle - InsideCorner - WhiteAngle
	 * <p>
	 * <code>TPoint OutSideCorner;</code>
	 * <p>
	 * <code>TPoint BlackAngle;</code>
	 * <p>
	 * <code>TPoint InsideCorner;</code>
	 * <p>
	 * <code>TPoint WhiteAngle;</code>
	 * 
	 * <p>
	 * <code>DistanceBetweenPointsZAA(OutSideCorner, BlackAngle );</code>
	 * <p>
	 * <code>DistanceBetweenPointsZAA(InsideCorner, BlackAngle );</code>
	 * <p>
	 * <code>int4b angleBlackAngle;</code>
	 */
	protected TPoint[][] corners;

	/**
	 * Corresponded with pattern sides pattern links.
	 * <p>
	 * Can be <code>null</code>.
	 * <p>
	 * <code>TPattern* SidesLinkedWithPattern[4];</code>
	 */
	protected TPattern[] links;

	/** Number of sides linked with pattern. */
	protected int linksCount;

	/** Pointer to right pattern. This is valid for center pattern. Can be <code>null</code> value. */
	protected TPattern right;

	/** Side number of right pattern. */
	protected int rightSide;

	/** Pointer to down pattern. This is valid for center pattern. Can be <code>null</code> value. */
	protected TPattern down;

	/** Side number of down pattern. */
	protected int downSide;

	/**
	 * External side middle points, calculated lazily; <code>null</code> when not calculated yet.
	 */
	protected TPoint[] externalSideMiddlePoints;


	/**
	 * Preallocated points that the middle-point cache fills and reuses, so lazy calculation
	 * allocates nothing.
	 */
	protected TPoint[] externalSideMiddlePointsBlank;

	/**
	 * In patterns temporary check binary module size calculated here
	 * <p>
	 * <code>int real_realPattern_binary_module_size[4];</code>
	 */
	protected float[] binaryModuleSizes;

	protected TPoint center;

	protected PatternsOwner parent;

	/**
	 * Constructs pattern instance.
	 * 
	 * @param patternsOwner
	 *            required patterns owner
	 */
	protected TPattern(PatternsOwner patternsOwner) {
		// The constructor requires at least 4 entries per buffer because each renumber copies four
		// sides into a buffer.
		this.intBuffer = patternsOwner.getIntBuffer();
		this.floatBuffer = patternsOwner.getFloatBuffer();
		this.objectBuffer = patternsOwner.getObjectBuffer();

		if (intBuffer.length < 4 || floatBuffer.length < 4 || objectBuffer.length < 4) {
			throw new IllegalArgumentException("Buffers should be at least with length 4.");
		}


		// Four corners with three points each; side s runs from corners[s][2] to corners[(s + 1) %
		// 4][2].
		corners = new TPoint[4][];
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new TPoint[3];
			for (int w = 0; w < 3; w++) {
				corners[i][w] = new TPoint();
			}
		}

		links = new TPattern[4];
		externalSideMiddlePoints = new TPoint[4];
		externalSideMiddlePointsBlank = new TPoint[4];
		for (int i = 0; i < externalSideMiddlePointsBlank.length; i++) {
			externalSideMiddlePointsBlank[i] = new TPoint();
		}
		binaryModuleSizes = new float[4];

		center = new TPoint();
	}

	/**
	 * Clears the links, the cached middle points and the cached module sizes (-1 marks "not
	 * computed"); corners, right and down are not touched.
	 */
	protected void reset() {
		linksCount = 0;

		for (int i = 0; i < links.length; i++) {
			this.links[i] = null;
		}

		for (int i = 0; i < externalSideMiddlePoints.length; i++) {
			this.externalSideMiddlePoints[i] = null;
		}

		for (int i = 0; i < binaryModuleSizes.length; i++) {
			this.binaryModuleSizes[i] = -1;
		}
	}

	/**
	 * Calculate suppose perpendicular directed at side outside
	 * 
	 * @param side
	 *            side number
	 * @return direction angle
	 */
	private int getPerpendicularDirection(int side) {
		// Direction from the middle of the opposite side to this side's middle, which points
		// outward across the pattern.
		TPoint sideMiddlePoint = getExternalSideMiddlePoint(side);
		return getExternalSideMiddlePoint(GetNumberPatternSideOpposite(side)).GetAngleBetweenTwoPoint(sideMiddlePoint);
	}

	/**
	 * Calculate side's angle using the corners of the side.
	 * 
	 * @param side
	 *            side number
	 * @return side angle
	 */
	private int getSideAngle(int side) {
		int corner1index, corner2index;
		if (side == 0) {
			corner1index = 0;
			corner2index = 1;
		}
		else if (side == 1) {
			corner1index = 1;
			corner2index = 2;
		}
		else if (side == 2) {
			corner1index = 2;
			corner2index = 3;
		}
		else if (side == 3) {
			corner1index = 3;
			corner2index = 0;
		}
		else {
			throw new IllegalArgumentException("Side number should be in range [0..3]");
		}

		TPoint corner1 = corners[corner1index][2];
		TPoint corner2 = corners[corner2index][2];
		return corner2.GetAngleBetweenTwoPoint(corner1);
	}

	/**
	 * Calculate suppose average perpendicular directed at side outside putting in mind side angle
	 * 
	 * @param sideNumber
	 *            side number
	 * @return direction angle
	 */
	protected int getAverageSideAngle(int sideNumber) {
		// Mixes the outward direction (weight 2) with the next side's angle (weight 1), e.g. 90
		// and 120 give 100. When one angle is below 90 and the other above 270, a plain average
		// would land near 180, so half the difference is subtracted instead.
		int result;

		int predResult = getPerpendicularDirection(sideNumber);
		int next = getSideAngle(getNextPatternSide(sideNumber));

		int Difference = Geometry.GetDifferenceBetweenAngles(predResult, next);
		int hTempDifference = Difference >> 1;

		if (predResult < 90 && next > 270) {
			result = Geometry.angleToStandardRange((predResult - hTempDifference));
		}
		else if (next < 90 && predResult > 270) {
			result = Geometry.angleToStandardRange((next - hTempDifference));
		}
		else {
			result = AdvMath.round((predResult * 2 + next) / 3f);
		}
		return result;

	}

	/**
	 * Calculate side middle point for qQRCode
	 * 
	 * @param side
	 *            side number
	 * @return side middle point
	 */
	protected TPoint getExternalSideMiddlePoint(int side) {
		// The cache entry is null until first use and after reset(); once computed it is the same
		// object as the matching Blank entry.
		TPoint result = this.externalSideMiddlePoints[side];
		if (result == null) {

			int apex1Index, apex2Index;
			if (side == 0) {
				apex1Index = 0;
				apex2Index = 1;
			}
			else if (side == 1) {
				apex1Index = 1;
				apex2Index = 2;
			}
			else if (side == 2) {
				apex1Index = 2;
				apex2Index = 3;
			}
			else if (side == 3) {
				apex1Index = 3;
				apex2Index = 0;
			}
			else {
				throw new IllegalArgumentException("Side number shuld be in 0-3 range.");
			}
			TPoint apex1 = this.corners[apex1Index][2];
			TPoint apex2 = this.corners[apex2Index][2];

			result = this.externalSideMiddlePointsBlank[side];
			result.GetMiddlePointOfLength(apex1, apex2);

			this.externalSideMiddlePoints[side] = result;
		}
		return result;
	}

	/**
	 * Pattern's both specified side and side opposite to it are not linked with other pattern.
	 * 
	 * @param side
	 *            side number
	 * @return TRUE, if unlinked opposite sides; FALSE otherwise
	 */
	protected boolean isUnlinkedSide(final int side) {
		return (this.links[side] == null && this.links[GetNumberPatternSideOpposite(side)] == null);
	}

	/**
	 * "Temporary" specified side binary module size as distance between middle point of specified side and middle point of opposite side with division by 7.
	 * 
	 * @param sideNumber
	 *            side number
	 * 
	 * @return specified side binary module size
	 */
	protected float GetPatternBinaryModuleSizeTemp(int sideNumber) {
		float result = this.binaryModuleSizes[sideNumber];
		// -1 marks "not computed", as set by reset().
		if (result == -1) {
			// A finder pattern is 7 modules across, so a 70-pixel distance between opposite side
			// middles gives a module size of 10.
			result = getExternalSideMiddlePoint(sideNumber).getDistatanceTo(getExternalSideMiddlePoint(GetNumberPatternSideOpposite(sideNumber))) / 7;
			this.binaryModuleSizes[sideNumber] = result;
		}
		return result;
	}

	protected void setLinkWith(final TPattern pattern, final int sideNumberOnExec, final int sideNumberOnParameter) {
		// Both sides of the link are updated; linking the same side twice would count it twice.
		this.linksCount++;
		this.links[sideNumberOnExec] = pattern;

		pattern.links[sideNumberOnParameter] = this;
		pattern.linksCount++;
	}

	/**
	 * Looks for two cyclically consecutive linked sides: the first becomes right and the second
	 * down. Links on sides 3 and 0 give right = 3, down = 0.
	 */
	protected void setRightADownPatterns() {
		TPattern pattern1 = this.links[0];
		TPattern pattern2 = this.links[1];
		int sidePatternl = this.links.length - 1;
		if (pattern1 == null) {
			for (int i = 1; i < sidePatternl; i++) {
				pattern1 = this.links[i];
				if (pattern1 == null) {
					continue;
				}
				else {
					pattern2 = this.links[i + 1];
					if (pattern2 == null) {
						throw new IllegalStateException("Pattern is not center pattern");
					}
					else {

						this.rightSide = i;
						this.right = pattern1;

						this.down = pattern2;
						this.downSide = i + 1;
					}
					return;
				}
			}

		}
		else if (pattern2 == null) {
			pattern2 = this.links[sidePatternl];
			if (pattern2 == null) {
				throw new IllegalStateException("Pattern is not center pattern");
			}
			else {
				this.right = pattern2;
				this.rightSide = sidePatternl;

				this.down = pattern1;
				this.downSide = 0;
			}

		}
		else {
			this.rightSide = 0;
			this.right = pattern1;

			this.down = pattern2;
			this.downSide = 1;
		}
	}

	/**
	 * Renumbering internal arrays, swap cyclically external patterns corner array so that element <code>rightValue</code> moves to index <code>firstValue</code>.
	 * 
	 * @param corners
	 *            array to renumber
	 * @param forwardValue
	 *            temporary buffer
	 * @param firstValue
	 *            target start index
	 * @param rightValue
	 *            source start index
	 */
	protected static void renumberCornersArr(TPoint[][] corners, Object[] forwardValue, int firstValue, int rightValue) {
		// Entries are copied to the buffer first because rotating in place would overwrite entries
		// that are still to be read.
		for (int i = 0; i < corners.length; i++) {
			forwardValue[i] = corners[i];
		}

		// Rotation example with firstValue 0 and rightValue 2: new[0] = old[2], new[1] = old[3],
		// new[2] = old[0], new[3] = old[1].
		for (int i = 0; i < 4; i++) {
			corners[firstValue] = (TPoint[]) forwardValue[rightValue];
			rightValue = getNextPatternSide(rightValue);
			firstValue = getNextPatternSide(firstValue);
		}
	}

	/**
	 * Renumbering internal arrays, swap cyclically external patterns side middle points.
	 * 
	 * @param array
	 *            array to renumber
	 * @param forwardValue
	 *            temporary buffer
	 * @param firstValue
	 *            target start index
	 * @param rightValue
	 *            source start index
	 */
	protected static void renumberMiddlePointsArr(TPoint[] array, Object[] forwardValue, int firstValue, int rightValue) {
		for (int i = 0; i < array.length; i++) {
			forwardValue[i] = array[i];
		}

		for (int i = 0; i < 4; i++) {
			array[firstValue] = (TPoint) forwardValue[rightValue];
			rightValue = getNextPatternSide(rightValue);
			firstValue = getNextPatternSide(firstValue);
		}
	}

	/**
	 * Renumbering internal arrays, swap cyclically external patterns binary module sizes.
	 * 
	 * @param array
	 *            array to renumber
	 * @param forwardValue
	 *            temporary buffer
	 * @param firstValue
	 *            target start index
	 * @param rightValue
	 *            source start index
	 */
	protected static void renumberBinaryModuleSizesArr(float[] array, float[] forwardValue, int firstValue, int rightValue) {
		for (int i = 0; i < array.length; i++) {
			forwardValue[i] = array[i];
		}

		for (int i = 0; i < 4; i++) {
			array[firstValue] = forwardValue[rightValue];
			rightValue = getNextPatternSide(rightValue);
			firstValue = getNextPatternSide(firstValue);
		}
	}

	/**
	 * Renumbers internal arrays of this (center) pattern and of its right and down patterns cyclically. Requires right and down patterns to be set first.
	 * 
	 * @see #setRightADownPatterns()
	 */
	protected void recalculateCorners() {
		if (right == null || down == null) {
			throw new IllegalStateException("Pattern is not center pattern or right / down pattern has not been seted");
		}

		// Renumbering internal arrays of center pattern
		int fromValue = GetNumberPatternSideOpposite(this.rightSide);
		renumberCornersArr(this.corners, this.objectBuffer, 0, fromValue);
		// Both middle-point arrays are rotated in the same way, so cached entries still refer to
		// the matching Blank points.
		renumberMiddlePointsArr(this.externalSideMiddlePoints, this.objectBuffer, 0, fromValue);
		renumberMiddlePointsArr(this.externalSideMiddlePointsBlank, this.objectBuffer, 0, fromValue);
		renumberBinaryModuleSizesArr(this.binaryModuleSizes, this.floatBuffer, 0, fromValue);

		// Renumbering internal array for right pattern
		int i = this.right.getLinkedSideNumber();
		renumberCornersArr(this.right.corners, this.objectBuffer, 0, i);
		renumberMiddlePointsArr(this.right.externalSideMiddlePoints, this.objectBuffer, 0, i);
		renumberMiddlePointsArr(this.right.externalSideMiddlePointsBlank, this.objectBuffer, 0, i);
		renumberBinaryModuleSizesArr(this.right.binaryModuleSizes, this.floatBuffer, 0, i);

		// Renumbering internal array for down pattern
		int j = this.down.getLinkedSideNumber();
		renumberCornersArr(this.down.corners, this.objectBuffer, 1, j);
		renumberMiddlePointsArr(this.down.externalSideMiddlePoints, this.objectBuffer, 1, j);
		renumberMiddlePointsArr(this.down.externalSideMiddlePointsBlank, this.objectBuffer, 1, j);
		renumberBinaryModuleSizesArr(this.down.binaryModuleSizes, this.floatBuffer, 1, j);
	}

	protected int getLinkedSideNumber() {
		// Returns the lowest-numbered linked side and throws when there is none.
		for (int i = 0; i < this.links.length; i++) {
			if (this.links[i] != null) {

				return i;
			}
		}

		throw new IllegalStateException("Pattern is not linked!");
	}

	protected static int GetNumberPatternSideOpposite(int sideNumber) {
		if (sideNumber == 0) {
			return 2;
		}
		else if (sideNumber == 1) {
			return 3;
		}
		else if (sideNumber == 2) {
			return 0;
		}
		else if (sideNumber == 3) {
			return 1;
		}
		else {
			throw new IllegalArgumentException("Side number shuld be in 0-3 range.");
		}
	}

	protected static int getNextPatternSide(int number) {
		return (number < 3) ? (number + 1) : 0;
	}

	protected static int getPreviousPatternSide(int number) {
		return (number > 0) ? (number - 1) : 3;
	}

	/**
	 * Returns the first side whose outward direction lies within tolerance of the reversed
	 * direction; for example, 30 with tolerance 15 looks between 195 and 225. If no side matches,
	 * the result is 0, which looks the same as a real match on side 0.
	 */
	protected int getSideWithPerpendicularDirectionOppositeTo(int directionWithSizeOf90degree, int tolerance) {
		int oppositeDirection = Geometry.angleToStandardRange(directionWithSizeOf90degree - 180);
		int minimum = Geometry.angleToStandardRange(oppositeDirection - tolerance);
		int maximum = Geometry.angleToStandardRange(oppositeDirection + tolerance);
		int result = 0;
		// find perpendicular direction from angle to unknow pattern to self pattern
		for (int i = 0; i < 4; i++) {
			int perpendicularDirection = getPerpendicularDirection(i);
			if (Geometry.IsAngleBetweenAngles(perpendicularDirection, minimum, maximum)) {

				result = i;
				break;
			}
		}
		return result;
	}
}
