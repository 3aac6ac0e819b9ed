package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.tools.PointsSession;
import com.garvofen.decoder.tools.TPoint;

/**
 * Searches the alignment patterns of a QR-code on the grid of
 * module lines and stores the found centres in APList.
 */
abstract class AligmentPatternsSearcher extends CommonGridCalculator{
	protected TAlignmentPattern[] APList;
	protected int APSize;
	protected int [] colorSizes;
	protected TPoint finalGrid;
	private HalfAlligmentPatternSearcher half;

	@Override
	public void init() {
		super.init();
		// Patterns are allocated once here and reused on every search. InitAPList resets their
		// found flags.
		APList = new TAlignmentPattern[VersionLimitations.MAX_ALLIGMENT_PATTERNS_IN_LINE*VersionLimitations.MAX_ALLIGMENT_PATTERNS_IN_LINE];
		for (int i=0; i<APList.length; i++) {APList[i] = new TAlignmentPattern();}

		half = new HalfAlligmentPatternSearcher();
		
		colorSizes = new int[3];
	}

	@Override
	protected void prepare(CodeSnapshot snapshot) {
		super.prepare(snapshot);
		
		half.prepare(snapshot);
	}
	
	@Override
	protected void setInversedColorMode(boolean inversed) {
		super.setInversedColorMode(inversed);
		half.setInversedColorMode(inversed);
	}
	
	
	@Override
	protected void dispose() {
		super.dispose();
		half.dispose();
	}
	/**
	 * Pre-processing for findAlligmentPatterns() procedure
	 */
	private void InitAPList() {
		// Versions start at 1. Position entries are read from index 1 onward.
		APSize = ALIGNMENT_PATTERNS_IN_LINE[VersionTemp-1];
		int[] a_temp = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp-1];
		
		int point = 0;
		for (int i=0; i < APSize; i++) {
			for (int k=0; k < APSize; k++) {
				APList[point].found = false;
				// Row-major order, i is the row and k the column. findAlligmentPatterns relies on
				// this when it reads APList[i*APSize+j].
				APList[point].APCoordVirtual.set(a_temp[k+1],a_temp[i+1]);
				point++;
			}
		}
	}
	
	/**
	 * - that procedure finds alligment patterns on the image, each one restricted to an area
	 * around its expected position on the grid. The three corners occupied by finder patterns are skipped.
	 */
	protected void findAlligmentPatterns(){
		//cleaning all points for new alligment pattern search
		InitAPList();
		
		TPoint alligmentPatternCenter = pointsFactory.getPoint();
		
		for (int i=0; i < APSize ; i++) {
			for (int j=0; j < APSize ; j++) {
				// These three skipped cells are the corners occupied by finder patterns, and they
				// stay not found.
				if (j==0 && i==0) continue;
				if (i==0 && j==APSize-1) continue;
				if (j==0 && i==APSize-1) continue;
				
				if (FindAlignmentPattern(j,i,alligmentPatternCenter) == true) {
					TAlignmentPattern pattern = APList[i*APSize+j];
					pattern.APCoord.setTo(alligmentPatternCenter);
					pattern.found = true;
				}
			}
		}	
		
		pointsFactory.freePoint(alligmentPatternCenter);
	}
	
	/**
	 * - Finds 1 alligment pattern on the partial line cross, CP("CP" - means 'Cross Point')
	 * and stores its centre in alligmentPatternCenter.
	 */
	private boolean FindAlignmentPattern(int line_num,int dottedline, TPoint alligmentPatternCenter){
		int x_start,x_end,y_start,y_end;			//area coordinates (X axis = line(wide dimension) of the grid)
		TPoint left = null;
		TPoint right = null;
		TPoint centre = null;
		TPoint tempCentreCoord = null;
		
		PointsSession session = pointsFactory.getSession();
		
		left = session.getPoint();
		right = session.getPoint();
		centre = session.getPoint();
		tempCentreCoord = session.getPoint();
		//calculation of middle of the area of search
		int a_temp[] = ALIGNMENT_PATTERNS_POSITIONS[VersionTemp-1];
		
		// line_num selects the column and dottedline the row.
		tempCentreCoord.set(a_temp[line_num+1],a_temp[dottedline+1]);
		
		//generating the AP(alligment pattern) line
		int ap_line_x = tempCentreCoord.Coordinate_X;
		int ap_line_y = tempCentreCoord.Coordinate_Y;
		left.GetLineFactors(LeftSideBMModulesCoord[ap_line_y],
		RightSideBMModulesCoord[ap_line_y],
		UpSideBMModulesCoord[ap_line_x],
		DownSideBMModulesCoord[ap_line_x]);
		//getting into the next(down) module to detect where is AP.
		ap_line_y++;
		ap_line_x++;
		right.GetLineFactors(LeftSideBMModulesCoord[ap_line_y],
		RightSideBMModulesCoord[ap_line_y],
		UpSideBMModulesCoord[ap_line_x],
		DownSideBMModulesCoord[ap_line_x]);
		
		//calculating length of the module (left and right are its opposite corners)
		int module_length=AdvMath.round(left.getDistatanceTo(right) / 1.4142135f);
		
		//centering AP zone
		centre.GetMiddlePointOfLength(left, right);
		//calculating size of the area for searching.
		x_start=centre.Coordinate_X-(3*module_length);
		y_start=centre.Coordinate_Y-(3*module_length);
		x_end=centre.Coordinate_X+(3*module_length);
		y_end=centre.Coordinate_Y+(3*module_length);
		
		//keeping the area of search inside the image
		if(x_start<1) x_start=1;
		if(y_start<1) y_start=1;
		if(x_end>width-1) x_end=width-1;
		if(y_end>height-1) y_end=height-1;
		
		boolean result = FindAlignmentPatternReal(x_start,y_start,x_end,y_end, alligmentPatternCenter);
		
		pointsFactory.freeSession(session);
		
		return result;
	}
	/**
	 * - Scans the area row by row for a white-black-white sequence with alignment pattern
	 * proportions and verifies every candidate.
	 */
	private boolean FindAlignmentPatternReal(int from_x,int from_y,int to_x,int to_y,TPoint alligmentPatternCenter) {
		// Run lengths of the white, black, white sequence, in order. This reuses the shared field,
		// so nothing is allocated per scan.
		int[] tempColorSize = colorSizes;
		int pstrt = from_y*width;
		int currColor = pictureMap[pstrt+from_x];
		int prevColor = 0;
		
		int saveColorVector = 0;			//if > 0 then current colors of pixels are similar to color itself2
		int WhereIsColorVector = 0;		//-//-
		
		int LeftX = -1;			//temp coords for determining AP's X axis
		int RightX = -1;		//temp coords for determining AP's X^ axis
		
		// The last column read is the original to_x - 1.
		to_x--;
		
		int i = from_x;
		while (true) 
		{
			//looking for white
			if (saveColorVector == 0) {
				if (currColor == COLOR_WHITE) {
					for (int k = 0; k < 3; k++) tempColorSize[k] = 0;
					tempColorSize[0]++;
					saveColorVector = 1;
					WhereIsColorVector = 0;
				}
			}
			else if (currColor == prevColor) 
			{
				tempColorSize[WhereIsColorVector]++;
			}
			else 
			{
				WhereIsColorVector++;
				if (WhereIsColorVector == 1) {
					tempColorSize[WhereIsColorVector]++;
					//Remember position of left edge
					LeftX = i;
				}
				else if (WhereIsColorVector == 2) {
					tempColorSize[WhereIsColorVector]++;
					//Remember position of right edge
					RightX = i;
				}
				else if (WhereIsColorVector == 3) {
					//Found proportions
					if (CheckProportionForAP(tempColorSize[0],tempColorSize[1],tempColorSize[2]) == true) {
						//if proportions are good - checking integrity of currently found pattern.
						if (CheckAlignmentPattern(LeftX, RightX, from_y, alligmentPatternCenter) == true) {
							return true;
						} 
					}
					
					// On a failed candidate, scanning resumes just after RightX. The second white
					// run is counted again from 1 as the leading white of the next candidate.
					currColor = COLOR_WHITE;
					for (int k = 1; k < 3; k++) tempColorSize[k] = 0;
					tempColorSize[0] = 1;
					
					//temporary correction of position
					LeftX = RightX;
					i = LeftX;
					WhereIsColorVector = 0;
				}
			}
			
			if (i < to_x) {
				i++;
			}
			else 
			{
				if (from_y >= to_y) {
					return false;
				}
				from_y++;
				pstrt = from_y*width;
				i = from_x;
				// Resetting the state means a run never continues across rows. The next row waits
				// for a fresh white pixel.
				saveColorVector = 0;
			}
			
			prevColor = currColor;
			currColor = pictureMap[pstrt+i];
		}
	}
	
	/**
	 * - Tries to mark given line as partial AP. takes AP's cord's in XAxis - X1, X2.
	 * The current algoritm is sensitive to tiny defects, even to whole
	 * square parts missing from the AP.
	 */
	protected boolean CheckAlignmentPattern(int X1,int X2,int gorline,TPoint alligmentPatternCenter) {
		// Vertical black extent is capped at twice the horizontal black width.
		int maxlength = (X2-X1);
		maxlength*=2;
		
		float Centre = (X1+X2)/2.0f;
		int CentX = AdvMath.round(Centre);
		
		//vertical checking
		int p_up = gorline*width;
		p_up+=CentX;
		
		//check upper part
		int k = 1;
		int zone = 1;
		int ToYLine = 0;
		int FromYLine = 0;
		
		while (zone != 0) {
			if (p_up<=width) {
				return false;
			}
			p_up-=width;
			
			if (pictureMap[p_up] == COLOR_BLACK) {
				k++;
				if (k > maxlength) {
					return false;
				}
			}
			else {
				zone = 0;
				ToYLine=gorline-k;
			}
		}
		
		//check down part
		p_up = gorline*width;
		p_up+=CentX;
		
		int p_down = p_up;
		// The downward budget is what the upward walk left over, so total black stays within
		// maxlength. For example, width 5 gives maxlength 10. If 4 pixels are black upward, at
		// most 6 more can be black below.
		int sizeDown = maxlength-k+1;
		
		zone = 1;
		k = 1;
		
		while (zone != 0) {
			if (p_down>=width*(height-1)) {
				return false;
			}
			p_down+=width;
			
			if (pictureMap[p_down] == COLOR_BLACK) {
				k++;
				if (k > sizeDown) {
					return false;
				}
			}
			else {
				zone = 0;
				FromYLine = gorline+k;
			}
		}
		
		// ToYLine and FromYLine are the first non-black rows above and below, so CentY is the
		// middle of the black column.
		int CentY = AdvMath.round((FromYLine+ToYLine)/2.0f);
		
		if (CheckTemporaryCentreForAP(CentX, CentY, maxlength*3) == false) {
			return false;
		}
		
		//this is corectly detected alignment pattern.
		alligmentPatternCenter.set(CentX,CentY);
		return true;
		
	}
	
	/**
	 * - this procedure checks the candidate centre of AP by going along lines through it
	 * every 15 degrees and verifying the pattern proportions on both halves of each line.
	 */
	protected boolean CheckTemporaryCentreForAP(int x, int y, int governingSize) {
		TPoint centre = pointsFactory.getPoint();
		boolean foundResult = true;
		int trueLines = 0;
		int falseLines = 0;
		
		// Covers 12 directions from 0 to 165 degrees. Each direction is checked as two opposite
		// halves and counts 2, for a maximum of 24.
		for (int angle = 0; angle < 90; angle += 15) {
			for (int m = 0; m < 2; m++) {
				int line = angle + m*90;
				
				centre.FindMainLineCross(x,y, line,width, height, governingSize);
				
				//used for getting result
				int whiteL1,whiteL2;
				int blackL1,blackL2;
				
				//setting up cords of previously detected cross point.
				half.setUp(x, y, centre.Coordinate_X, centre.Coordinate_Y, governingSize);
				
				if (half.searchHalfPatternSequence()) {
					whiteL1 = half.white;
					// The extra pixel goes on one half only, so the combined black width gains
					// exactly one.
					blackL1 = half.black+1;
				}
				else
				{
					foundResult = false;
					break;
				}
				
				centre.FindMainLineCross(x,y,line+180, width, height, governingSize);
				
				half.setUp(x, y, centre.Coordinate_X, centre.Coordinate_Y, governingSize);
				if (half.searchHalfPatternSequence()) {
					whiteL2 = half.white;
					blackL2 = half.black;
				}
				else 
				{
					foundResult = false;
					break;
				}
				
				if (CheckProportionForAP((whiteL1),(blackL1+blackL2),whiteL2) == true) {
					trueLines += 2;
				}
				else 
				{
					falseLines += 2;
				}
			}
			
			if (!foundResult) {
				break;
			}
			
			//allow only 1 mistaken line in that checking.
			if(falseLines >= 4) {
				foundResult = false;
				break;
			}
		}
		
		if (trueLines < 22) foundResult = false;
		
		pointsFactory.freePoint(centre);
		
		return foundResult;
	}
	
	
	private boolean CheckProportionForAP(int white1, int black, int white2) {
		float most;
		float less;
		if (white1 > white2) {
			most = white1;
			less = white2;
		}
		else {
			less = white1;
			most = white2;
		}
		
		// Float division: a zero white run against a non-zero one gives infinity and fails here.
		// For example, whites 3 and 5 give 1.67, which passes. Their mean of 4 over a black run of
		// 3 gives 1.33, also within range.
		if((most/(less))>1.80) return false;
		double temp = ((most+less)/2.0f)/black;
		
		if((temp)<(0.2)) return false;
		if((temp)>(6.0)) return false;
		
		return true;
	}

}
