package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.geometry.Point3d;

/**
 * Holds the adjustments for the 4 corners of an area of the
 * AligmentPatternGrid, depending on the type of the grid point.
 */
class AreaAdjusments implements CornersEnumeration {
	Point3d UpLeft;Point3d UpRigth;
	Point3d DownRight;Point3d DownLeft;
	
	//setting up XZY coretions for 4 perspectional points
	AreaAdjusments() {
		UpLeft = new Point3d();
		UpRigth = new Point3d();
		DownRight = new Point3d();
		DownLeft = new Point3d();
	}
	
	/**
	 * setAdjusmentFor writes only one corner, so call this before filling a new area, or the other
	 * corners keep old values.
	 */
	void reset() {
		UpLeft.set(0,0,0);
		UpRigth.set(0,0,0);
		DownRight.set(0,0,0);
		DownLeft.set(0,0,0);
	}
	
	/**
	 * Set the adjustment of the given corner according to the type of the point
	 * and its position in the grid.
	 * 
	 * @param pointType - Point type of the AligmentGridPoint (it should one 
	 * of FinderPatternMarker, AlignmentPatternMarker, CrossPointMarker, IntersectionInsteadOfAP)
	 * @param vertex -	One of the corners: CORNER_IN_PATTERN_LD, CORNER_IN_PATTERN_LU,
	 * CORNER_IN_PATTERN_RU, CORNER_IN_PATTERN_RD
	 * @param distanceX - position of the point in the grid by x
	 * @param distanceY - position of the point in the grid by y
	 * @param maxPointDistance - number of points in a grid line
	 */
	void setAdjusmentFor(byte pointType, int vertex, int distanceX, int distanceY, int maxPointDistance){
		Point3d CornerPoint;
		
		// An invalid vertex is rejected before pointType is examined.
		switch(vertex){
		case CornersEnumeration.CORNER_IN_PATTERN_LD:
			CornerPoint = DownLeft;
			break;
		case CornersEnumeration.CORNER_IN_PATTERN_LU:
			CornerPoint = UpLeft;
			break;
		case CornersEnumeration.CORNER_IN_PATTERN_RU:
			CornerPoint = UpRigth;
			break;
		case CornersEnumeration.CORNER_IN_PATTERN_RD:
			CornerPoint = DownRight;
			break;
		default:
			throw new IllegalArgumentException("Vertex argument should be one of: PatternAccess." +
					" + (_CORNER_IN_PATTERN_LD, _CORNER_IN_PATTERN_LU, _CORNER_IN_PATTERN_RU, _CORNER_IN_PATTERN_RD).");
		}
		
		// Only three grid positions next to the finder corners get a non-zero shift, on two of
		// their corners. Every other finder position and corner gets zero.
		if (pointType == AligmentGridPoint.FinderPatternMarker) {
			if ((distanceX == 1) && (distanceY == 1)) {
				if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LD) CornerPoint.set(0,1,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RU) CornerPoint.set(1,0,0);
				else CornerPoint.set(0,0,0);
				return;
			}
			
			if ((distanceX == 1) && (distanceY == (maxPointDistance-2))) {
				if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RD) CornerPoint.set(0,1,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LU) CornerPoint.set(-1,0,0);
				else CornerPoint.set(0,0,0);
				return;
			}
			
			if ((distanceX == (maxPointDistance-2)) && (distanceY == 1)) {
				if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RD) CornerPoint.set(1,0,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LU) CornerPoint.set(0,-1,0);
				else CornerPoint.set(0,0,0);
				return;
			}

			CornerPoint.set(0,0,0);
			
			return;
		}
		
		if (pointType == AligmentGridPoint.AlignmentPatternMarker) {
			// Each corner moves half a unit outward diagonally: left corners by -x, upper corners
			// by -y.
			if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LD) CornerPoint.set(-.5f,.5f,0);
			else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RD) CornerPoint.set(.5f,.5f,0);
			else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RU) CornerPoint.set(.5f,-.5f,0);
			else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LU) CornerPoint.set(-.5f,-.5f,0);
			
			return;
		}
		
		if (pointType == AligmentGridPoint.CrossPointMarker) {
			// On the first or last grid row the half-unit offset is vertical. Elsewhere it is
			// horizontal.
			if (((distanceY == 0) || (distanceY == (maxPointDistance-1)))) {
				if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LD) CornerPoint.set(0,.5f,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RD) CornerPoint.set(0,.5f,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RU) CornerPoint.set(0,-.5f,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LU) CornerPoint.set(0,-.5f,0);
			}
			else {
				if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LD) CornerPoint.set(-.5f,0,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RD) CornerPoint.set(.5f,0,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RU) CornerPoint.set(.5f,0,0);
				else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LU) CornerPoint.set(-.5f,0,0);
			}
			// shift adds to the value just set, so the 0.1 stacks on the half unit. For example,
			// with maxPointDistance 7, position (6,5) ends with an extra +0.1 in x.
			if (((distanceY == (maxPointDistance-2)) && (distanceX == (maxPointDistance-1)))) {
				//this two rows corrects situations when next corners come clockwise
				//
				//15____8__14____
				//_|__|__|__|__|_
				//_7__6__5__4__3_	
				//_|__|__|__|__|_
				//_2__1__0__10_11
				//_|__|__|__|__|_
				//13_12________9__
				
				CornerPoint.shift(.1f, 0,0);
			}
			else {
				if (((distanceX == (maxPointDistance-2)) && (distanceY == (maxPointDistance-1)))) {
					CornerPoint.shift(0, .1f,0);
				}
			}
			
			return;
		}
		
		if (pointType == AligmentGridPoint.IntersectionInsteadOfAP) {
			// Right corners move a full unit in x, left corners stay at x 0.
			if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LD) CornerPoint.set(0,.5f,0);
			else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RD) CornerPoint.set(1,.5f,0);
			else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_RU) CornerPoint.set(1,-.5f,0);
			else if (vertex == CornersEnumeration.CORNER_IN_PATTERN_LU) CornerPoint.set(0,-.5f,0);
			
			return;
		}
		
		// Any other type, EmptyPointMarker included, is rejected here.
		throw new IllegalArgumentException("pointType argument should be one of AligmentPatternGridPoint." +
				" + (FinderPatternMarker, AlignmentPatternMarker, CrossPointMarker, IntersectionInsteadOfAP).");
	}
}
