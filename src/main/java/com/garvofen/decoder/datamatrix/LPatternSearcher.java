/*
 * Finds candidate corners of a matrix symbol as L-shaped pairs of lines in a frame. After the
 * inherited line search fills linesBuffer, determinateLinesAngles picks for each line the side
 * more covered by the lines color, and extendLines prolongs lines that have such a side.
 * findLPatterns pairs lines by length ratio, angle, facing sides and near endpoints, and
 * addLPattern keeps the pairs with the largest length product, which oderPatternsForSearch then
 * sorts. linesAngles is index-aligned with linesBuffer, and -1 there removes a line from every
 * later step. Scratch points come from a pooled factory and are handed back at the end of each
 * method.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.tools.BlackWhiteCounter;
import com.garvofen.decoder.tools.Geometry;
import com.garvofen.decoder.tools.ImageLinesSearcher;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.SessionalPointsFactory;
import com.garvofen.decoder.tools.TPoint;

/**
* Class for searching pairs of lines that form an L-pattern, a probable placement of matrix corner.
* "IsCode_DM" is used to keep only pairs whose sides face each other.
*/

public class LPatternSearcher extends ImageLinesSearcher implements ScannerConfiguration {
	/**
	 * Per line, the perpendicular direction chosen by determinateLinesAngles, or -1 when the line
	 * is dropped; only the first linesCount entries are meaningful.
	 */
	protected int linesAngles[];
	//buffer for found L-patterns
	protected LPattern[] patternsBuffer;
	/**
	 * Number of filled entries at the front of patternsBuffer.
	 */
	protected int patternsCount;
	/**
	 * The entry of patternsBuffer with the smallest square, which is the one overwritten once the
	 * buffer is full.
	 */
	protected LPattern minPattern;
	protected SessionalPointsFactory factory;
	protected BlackWhiteCounter bwCounter;
	
	protected void init(){
		super.init(32, 12);
		// The 16 patterns are created once and reused, so addLPattern only overwrites them and
		// never allocates.
		patternsBuffer = new LPattern[16];
		
		for(int index = 0; index < patternsBuffer.length; index++)
			patternsBuffer[index] = new LPattern();
		
		
		setMinSearchLineSize(10);
		linesAngles = new int[32];
		factory = new SessionalPointsFactory();
		factory.init(128, 16, 8);
		bwCounter = new BlackWhiteCounter();
	}
	
	protected void prepare(CodeSnapshot frame){
		super.prepare(frame);
		// Sampling of the sides then reads the same frame as the line search.
		bwCounter.prepare(frame);
	}
	
	protected void setUp(int linesColor){
		super.setUp(linesColor);
	}
	
	/**
	* For each line determines the perpendicular direction (left or right of the line)
	* whose side has the larger share of the lines color and stores it in linesAngles[].
	* When a side cannot be sampled inside the search area, -1 is stored.
	*/
	protected void determinateLinesAngles(){
		PointsSession session = factory.getSession();
		TPoint lb = session.getPoint(),le = session.getPoint(), point1 = session.getPoint(), point2 = session.getPoint();
		int angleLeft, angleRight;
		int count1, count2;
		float pr1, pr2;
		int color = linesColor;
		// With colors 0 and 255, XOR with 0xff gives the other one, e.g. 0 becomes 255.
		int notColor = color ^ 0xff;
		
		for(int index = 0; index < linesCount; index++){
			Line line = linesBuffer[index];			
			int angle = TPoint.getDirection(line.startX, line.startY, line.endX, line.endY);
			// The left and right normals are the line direction minus and plus 90 degrees, brought
			// back into the standard range.
			angleLeft = Geometry.angleToStandardRange(angle - 90);
			angleRight = Geometry.angleToStandardRange(angle + 90); 
			lb.set(line.startX, line.startY);
			le.set(line.endX, line.endY);
			point1.setTo(lb);		
			point1.shiftPointTo(angleLeft, 4);
			point2.setTo(le);
			point2.shiftPointTo(angleLeft, 4);
			//sample 4 pixels aside, or 2 if that is outside the search area
			if(!insideSearchArea(point1.Coordinate_X, point1.Coordinate_Y)){
				point1.setTo(lb);
				point1.shiftPointTo(angleLeft, 2);
				if(!insideSearchArea(point1.Coordinate_X, point1.Coordinate_Y)){
					// A line whose side cannot be sampled even 2 pixels away is skipped by
					// extendLines and findLPatterns.
					linesAngles[index] = -1;
					continue;
				}				
			}
			if(!insideSearchArea(point2.Coordinate_X, point2.Coordinate_Y)){
				point2.setTo(le);
				point2.shiftPointTo(angleLeft, 2);
				if(!insideSearchArea(point2.Coordinate_X, point2.Coordinate_Y)){
					linesAngles[index] = -1;
					continue;
				}				
			}
			// The sampled segment runs parallel to the line between its offset ends; pr1 is the
			// share of the lines color among both color counts on that side.
			bwCounter.setUp(point1,point2);
			bwCounter.countColors();
			count1 = bwCounter.getColorCount(color);
			pr1 = AdvMath.percentsCount(bwCounter.getColorCount(notColor) + count1, count1);	
			point1.setTo(lb);
			point1.shiftPointTo(angleRight, 4);
			point2.setTo(le);
			point2.shiftPointTo(angleRight, 4);
			if(!insideSearchArea(point1.Coordinate_X, point1.Coordinate_Y)){
				point1.setTo(lb);
				point1.shiftPointTo(angleRight, 2);
				if(!insideSearchArea(point1.Coordinate_X, point1.Coordinate_Y)){
					linesAngles[index] = -1;
					continue;
				}				
			}
			if(!insideSearchArea(point2.Coordinate_X, point2.Coordinate_Y)){
				point2.setTo(le);
				point2.shiftPointTo(angleRight, 2);
				if(!insideSearchArea(point2.Coordinate_X, point2.Coordinate_Y)){
					linesAngles[index] = -1;
					continue;
				}				
			}
			bwCounter.setUp(point1, point2);
			bwCounter.countColors();
			count2 = bwCounter.getColorCount(color);
			pr2 = AdvMath.percentsCount(bwCounter.getColorCount(notColor) + count2, count2);
			// The side with the higher share wins; on a tie the left side is kept.
			if(pr1 < pr2)
				linesAngles[index] = angleRight;
			else
				linesAngles[index] = angleLeft;			
		}	
		factory.freeSession(session);
	}
	
	/**
	* Extending lines:
	* Each line with a known angle is prolonged at both ends in its own direction
	* while the pixels keep the lines color, then further along a copy of the line
	* shifted one pixel towards the line angle.
	* When the prolongation along the line itself reaches the image border, the angle is set to -1.
	*/
	protected void extendLines(){
		PointsSession session = factory.getSession();
		TPoint ep1 = session.getPoint(), bp = session.getPoint(),edp1 = session.getPoint(), bp1 = session.getPoint(), edp2 = session.getPoint();
		int angleStandard, angle;
		int color = linesColor;
		
		for(int index = 0; index < linesCount; index++){
			angle = linesAngles[index];		
			if(angle < 0)
				continue;
			Line line = linesBuffer[index];					
			angleStandard = TPoint.getDirection(line.startX, line.startY, line.endX, line.endY);
			edp1.set(line.endX, line.endY);
			ep1.setTo(edp1);
			// ep1 and bp are the end and the start shifted one pixel toward the chosen side; the
			// second walk at each end follows that shifted copy.
			ep1.shiftPointTo(angle, 1);
			bp.set(line.startX, line.startY);
			bp.shiftPointTo(angle,1);			
			int extendingDiff = 0;			
			
			// Steps outward from the end one pixel at a time along the line direction; edp1 keeps
			// the last pixel that still had the lines color.
			while(true){
				extendingDiff++;
				edp2.set(line.endX, line.endY);
				edp2.shiftPointTo(angleStandard, extendingDiff);
				if(!edp2.isInside(width, height)){	
					angle = -1;		
					break;
				}									
				if(color == pictureMap[edp2.Coordinate_X + edp2.Coordinate_Y * width])
					edp1.setTo(edp2);
				else	
					break;				
			}
			
			if(angle == -1){
				linesAngles[index] = -1;
				continue;
			}
			
			//extend line end point along the shifted line
			while(true){
				// extendingDiff is not reset, so the shifted walk starts one step past where the
				// first walk stopped; e.g. a first walk that stopped at step 6 makes the shifted
				// walk test step 7 first.
				extendingDiff++;
				edp2.setTo(ep1);
				edp2.shiftPointTo(angleStandard, extendingDiff);
				// Leaving the image here only ends the walk; the line keeps its angle.
				if(!edp2.isInside(width, height) || color != pictureMap[edp2.Coordinate_X + edp2.Coordinate_Y * width])
					break;
				edp1.setTo(edp2);
			}
					
			line.setEndPoint(edp1);
			
			//extend line begin in the opposite direction
			edp1.set(line.startX, line.startY);
			// Turning the direction by 180 degrees makes the same positive steps move backwards
			// from the start point.
			angleStandard += 180;
			angleStandard = Geometry.angleToStandardRange(angleStandard);
			extendingDiff = 0;
			while(true){
				extendingDiff++;
				bp1.set(line.startX, line.startY);
				bp1.shiftPointTo(angleStandard, extendingDiff);
				if(!bp1.isInside(width, height)){
					angle = -1;
					break;
				}
				if(color == pictureMap[bp1.Coordinate_X + bp1.Coordinate_Y * width])
					edp1.setTo(bp1);
				else
					break;
			}
			if(angle == -1){
				linesAngles[index] = -1;
				continue;
			}
			while(true){
				extendingDiff++;
				edp2.setTo(bp);
				edp2.shiftPointTo(angleStandard, extendingDiff);
				if(!edp2.isInside(width, height) || color != pictureMap[edp2.Coordinate_X + edp2.Coordinate_Y * width])
					break;
				edp1.setTo(edp2);
			}
			line.setStartPoint(edp1);
		}	
		factory.freeSession(session);		
	}
	
	/**
	 * Keeps the largest squares seen, up to patternsBuffer.length of them. While the buffer fills,
	 * each pattern takes the next free slot and minPattern follows the smallest; once full, a
	 * larger square overwrites minPattern in place and a rescan finds the new minimum. A square
	 * not larger than the current minimum is dropped: with the minimum at 40, square 50 replaces
	 * it while 40 is ignored.
	 */
	protected void addLPattern(int a1x, int a1y, int a2x, int a2y, int b1x, int b1y, float square){
		if(patternsCount < patternsBuffer.length){
			patternsBuffer[patternsCount].set(a1x, a1y, a2x, a2y, b1x, b1y, square);
			if(square < minPattern.square)
				minPattern = patternsBuffer[patternsCount]; 
			patternsCount++;			
		}else if(minPattern.square < square){
			minPattern.set(a1x, a1y, a2x, a2y, b1x, b1y, square);
			LPattern pmin = minPattern;
			float smin = pmin.square;
			for(int index = 0; index < patternsBuffer.length; index++)
				if(patternsBuffer[index].square < smin){
					pmin = patternsBuffer[index];
					smin = pmin.square;
				}
			
			minPattern = pmin;
		}		
	}
	
	/**
	 * Returns true when moving each line's midpoint 5 pixels along its chosen side brings the two
	 * midpoints closer, i.e. the sides face each other. Midpoints at (0,0) and (10,0) with sides
	 * pointing at each other both end at (5,0): squared distance 0 is below 100, so true.
	 */
	protected boolean IsCode_DM(Line line1, int angle1, Line line2, int angle2){
		PointsSession session = factory.getSession();
		TPoint p1 = session.getPoint(), p2 = session.getPoint();
		p1.GetMiddlePointOfLength(line1.startX, line1.startY, line1.endX, line1.endY);
		p2.GetMiddlePointOfLength(line2.startX, line2.startY, line2.endX, line2.endY);		
		int square2 = p1.getSquaredDistanseTo(p2);
		p1.shiftPointTo(angle1, 5);
		p2.shiftPointTo(angle2, 5);
		int square1 = p1.getSquaredDistanseTo(p2);		
		boolean result = square2 > square1;
		factory.freeSession(session);
		return result;
	}
	
	protected void findLPatterns(){
		LPattern[] pbuffer = patternsBuffer;
		patternsCount = 0; 
		// Before the first addLPattern call, minPattern's old square does not matter: that call
		// overwrites this same slot before comparing against it.
		minPattern = pbuffer[0];
		TPoint p1 = factory.getPoint();
		
		for(int outIndex = 0, lines_count = linesCount, maxIndex = lines_count - 1; outIndex < maxIndex; outIndex++){			
			if(linesAngles[outIndex] == -1)
				continue;
			
			Line line1 = linesBuffer[outIndex];
			for(int inIndex = outIndex + 1; inIndex < lines_count; inIndex++){
				if(linesAngles[inIndex] == -1)
					continue;
				Line line2 = linesBuffer[inIndex];		
				
				//excluding lines with too different length
				float lsd = linesBuffer[outIndex].length / linesBuffer[inIndex].length;						
				if((lsd > 3.0) || (lsd < 0.3))					
					continue;
				
				// The direction difference is folded into 0..180, e.g. directions 0 and 270 give
				// 270, folded to 90, which is kept.
				int angle = Math.abs(TPoint.getDirection(line1.startX, line1.startY, line1.endX, line1.endY) - 
									 TPoint.getDirection(line2.startX, line2.startY, line2.endX, line2.endY));
				
				if(angle > 180)
					angle -= 180;				
				
				/* 
				 * if angle  between lines is out of this interval (almost opposite or equal) 
				 * there is no sense in checking it (at least for matrix corner) 
				*/
				if((angle < 40) || (angle > 160))					
					continue;
				
				//keep only pairs whose chosen sides face each other
				if(IsCode_DM(line1, linesAngles[outIndex], line2, linesAngles[inIndex]) == false)
					continue;
				
				if(!line1.isParallel(line2)){
					// The corner of the L is the crossing point of the two lines, and it has to
					// lie inside the image.
					p1.setToSegmentsCrossPoint(line1, line2);
					
					if(!p1.isInside(width, height))
						continue;
						
					// 225 is 15 squared. The first pair of endpoints, one from each line, found
					// within 15 pixels in this order marks the corner side, and the two other ends
					// become the arms around the crossing point, with the product of lengths as
					// square. If line1's start lies near line2's end, the arms are line1's end and
					// line2's start. A pair of lines with no close endpoints is not added.
					if(Line.getSquaredLength(line1.startX, line1.startY, line2.startX, line2.startY) <= 225)
						addLPattern(line1.endX, line1.endY, p1.Coordinate_X, p1.Coordinate_Y, 
									line2.endX, line2.endY, line1.length * line2.length);
					else{
						if(Line.getSquaredLength(line1.startX, line1.startY, line2.endX, line2.endY) <= 225)
							addLPattern(line1.endX, line1.endY, p1.Coordinate_X, p1.Coordinate_Y, 
										line2.startX, line2.startY, line1.length * line2.length);
						else{
							if(Line.getSquaredLength(line1.endX, line1.endY, line2.startX, line2.startY) <= 225)
								addLPattern(line1.startX, line1.startY, p1.Coordinate_X, p1.Coordinate_Y, 
											line2.endX, line2.endY, line1.length * line2.length);
						    else if(Line.getSquaredLength(line1.endX, line1.endY, line2.endX, line2.endY) <= 225)
								addLPattern(line1.startX, line1.startY, p1.Coordinate_X, p1.Coordinate_Y, 
											line2.startX, line2.startY, line1.length * line2.length);
						}
					}
				}
			}
		}	
		factory.freePoint(p1);
	}
	
	/**
	 * Exchange sort of the first patternsCount entries into descending square order, swapping
	 * references only.
	 */
	protected void oderPatternsForSearch(){
		LPattern pbuffer[] = patternsBuffer; 		
		for(int firstIndex = 0, maxIndex = patternsCount - 1; firstIndex < maxIndex; firstIndex++){
			int secondIndex = firstIndex + 1;
			for(; secondIndex < patternsCount; secondIndex++){
				if(pbuffer[firstIndex].square < pbuffer[secondIndex].square){
					LPattern pswap = pbuffer[firstIndex];
					pbuffer[firstIndex] = pbuffer[secondIndex];
					pbuffer[secondIndex] = pswap;
				}
			}
		}
	}
	
	protected void dispose(){
		super.dispose();
	}
	
	protected void reset(){
		// Returns every pooled point to the factory; lines and patterns are left as they are.
		factory.reset();
	}
}
