/*
 * Finds a straight edge through a given pixel of the picture map. pointBelongsToLine follows the
 * colour boundary from the start point left and right with the column-stepping helpers, then up
 * and down with the row-stepping helpers; each helper looks for the nearest colour change within
 * three pixels in the next column or row and returns an encoded step, or 0 to end that trace. The
 * extreme points reached are paired into six candidate lines, and the best one is stored in
 * lastFoundLine.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.Line;
import com.garvofen.decoder.datamatrix.ImageAreaScanner;

public abstract class SingleLineSeacher extends ImageAreaScanner {
	// Shift codes: the high half holds the y step, the low half the x step
	// (M = minus, P = plus, N = none), e.g. M1P2 means y - 1, x + 2.
	private static final int M1M1 = 0xFFFFFFFF;
	private static final int M1N  = 0xFFFF0000;
	private static final int M1P1 = 0xFFFF0001;
	private static final int M1M2 = 0xFFFFFFFE;
	private static final int M1P2 = 0xFFFF0002;
	private static final int M1M3 = 0xFFFFFFFD;
	private static final int M1P3 = 0xFFFF0003;
	private static final int M2M1 = 0xFFFEFFFF;
	private static final int M2P1 = 0xFFFE0001;
	private static final int M3M1 = 0xFFFDFFFF;
	private static final int M3P1 = 0xFFFD0001;
	private static final int NM1  = 0x0000FFFF;
	private static final int NP1  = 0x00000001;
	private static final int P1M1 = 0x0001FFFF;
	private static final int P1N  = 0x00010000;
	private static final int P1P1 = 0x00010001;
	private static final int P1M2 = 0x0001FFFE;
	private static final int P1P2 = 0x00010002;
	private static final int P1M3 = 0x0001FFFD;
	private static final int P1P3 = 0x00010003;
	private static final int P2M1 = 0x0002FFFF;
	private static final int P2P1 = 0x00020001;
	private static final int P3M1 = 0x0003FFFF;
	private static final int P3P1 = 0x00030001;
	private static final int _DATAMATRIX_MIN_LINE_SIZE = 10;
	
	protected Line lastFoundLine;
	/**
	 * A candidate must be strictly longer than this; it stays 0 until setMinSearchLineSize is
	 * called.
	 */
	protected int minSearchLineSize;
	
	/**
	 * pointBelongsToLine writes into the Line created here, so this has to run first.
	 */
	protected void init() {
		lastFoundLine = new Line();
	}
	
	public void setMinSearchLineSize(int minSearchLineSize) {
		this.minSearchLineSize = minSearchLineSize;
	}
	
	protected void dispose() {
		super.dispose();
	}
	
	/**
	 * Samples column x - 1 and checks row pairs in the order y/y+1, y/y-1, y-1/y-2, y+1/y+2,
	 * y-2/y-3, y+2/y+3 for the first pair whose colours differ. If the nearer pixel equals bgColor
	 * the step lands on it, otherwise on the farther one; e.g. a change between rows y-1 and y-2
	 * with a non-background pixel at y-1 returns M2M1.
	 */
	protected int getNLeftTopButtonShiftFor(int x, int y, int bgColor) {
		final int pictureMap[] = this.pictureMap;
		final int bwidth = this.width;
		final int takeShift = 1;
		int takePosition = y * bwidth + x - takeShift;
		int color = pictureMap[takePosition];
		if (pictureMap[takePosition + bwidth] != color)
			return bgColor == color ? NM1 : P1M1;
		if (pictureMap[takePosition - bwidth] != color)
			return bgColor == color ? NM1 : M1M1;
		int bwidth2 = bwidth << 1;
		color = pictureMap[takePosition - bwidth];
		if (pictureMap[takePosition - bwidth2] != color)
			return bgColor == color ? M1M1 : M2M1;
		color = pictureMap[takePosition + bwidth];
		if (pictureMap[takePosition + bwidth2] != color)
			return bgColor == color ? P1M1 : P2M1;
		bwidth2 += bwidth;
		color = pictureMap[takePosition - bwidth2 + bwidth];
		if (pictureMap[takePosition - bwidth2] != color)
			return bgColor == color ? M2M1 : M3M1;
		color = pictureMap[takePosition + bwidth2 - bwidth];
		if (pictureMap[takePosition + bwidth2] != color)
			return bgColor == color ? P2M1 : P3M1;
		// 0 means no change within three rows of y in that column, which ends this side of the
		// trace.
		return 0;
	}
	

	/**
	 * Mirror of the left helper, sampling column x + 1 so every step moves x by +1.
	 */
	protected int getNRightTopButtonShiftFor(int x, int y, int bgColor) {
		final int pictureMap[] = this.pictureMap;
		final int bwidth = this.width;
		final int takeShift = 1;
		int takePosition = y * bwidth + x + takeShift;
		int color = pictureMap[takePosition];
		if (pictureMap[takePosition + bwidth] != color)
			return bgColor == color ? NP1 : P1P1;
		if (pictureMap[takePosition - bwidth] != color)
			return bgColor == color ? NP1 : M1P1;
		int bwidth2 = bwidth << 1;
		color = pictureMap[takePosition - bwidth];
		if (pictureMap[takePosition - bwidth2] != color)
			return bgColor == color ? M1P1 : M2P1;
		color = pictureMap[takePosition + bwidth];
		if (pictureMap[takePosition + bwidth2] != color)
			return bgColor == color ? P1P1 : P2P1;
		bwidth2 += bwidth;
		color = pictureMap[takePosition - bwidth2 + bwidth];
		if (pictureMap[takePosition - bwidth2] != color)
			return bgColor == color ? M2P1 : M3P1;
		color = pictureMap[takePosition + bwidth2 - bwidth];
		if (pictureMap[takePosition + bwidth2] != color)
			return bgColor == color ? P2P1 : P3P1;
		return 0;
	}

	/**
	 * Same search turned sideways: it samples row y - 1, checks column pairs nearest first,
	 * alternating right and left, and every step moves y by -1.
	 */
	protected int getNTopLeftRightShiftFor(int x, int y, int bgColor) {
		final int pictureMap[] = this.pictureMap;
		int takePosition = (y - 1) * width + x;
		int color = pictureMap[takePosition];
		if (pictureMap[takePosition + 1] != color)
			return bgColor == color ? M1N : M1P1;
		if (pictureMap[takePosition - 1] != color)
			return bgColor == color ? M1N : M1M1;
		color = pictureMap[takePosition - 1];
		if (pictureMap[takePosition - 2] != color)
			return bgColor == color ? M1M1 : M1M2;
		color = pictureMap[takePosition + 1];
		if (pictureMap[takePosition + 2] != color)
			return bgColor == color ? M1P1 : M1P2;
		color = pictureMap[takePosition - 2];
		if (pictureMap[takePosition - 3] != color)
			return bgColor == color ? M1M2 : M1M3;
		color = pictureMap[takePosition + 2];
		if (pictureMap[takePosition + 3] != color)
			return bgColor == color ? M1P2 : M1P3;
		return 0;
	}
	
	/**
	 * Mirror of the upward helper on row y + 1; every step moves y by +1.
	 */
	protected int getNBottonLeftRightShiftFor(int x, int y, int bgColor) {
		final int pictureMap[] = this.pictureMap;
		int takePosition = (y + 1) * width + x;
		int color = pictureMap[takePosition];
		if (pictureMap[takePosition + 1] != color)
			return bgColor == color ? P1N : P1P1;
		if (pictureMap[takePosition - 1] != color)
			return bgColor == color ? P1N : P1M1;
		color = pictureMap[takePosition - 1];
		if (pictureMap[takePosition - 2] != color)
			return bgColor == color ? P1M1 : P1M2;
		color = pictureMap[takePosition + 1];
		if (pictureMap[takePosition + 2] != color)
			return bgColor == color ? P1P1 : P1P2;
		color = pictureMap[takePosition - 2];
		if (pictureMap[takePosition - 3] != color)
			return bgColor == color ? P1M2 : P1M3;
		color = pictureMap[takePosition + 2];
		if (pictureMap[takePosition + 3] != color)
			return bgColor == color ? P1P2 : P1P3;
		return 0;
	}

	/**
	 * Returns true when at least one of the six candidate lines passes its length and size tests,
	 * with that line left in lastFoundLine; on false no candidate was stored.
	 */
	protected boolean pointBelongsToLine(int x, int y, int bgColor) {
		// -1 marks no line yet, so on a size tie the first candidate reaching it wins by length.
		lastFoundLine.length = -1;
		int ax, ay;
		int bx, by;
		int r1x, r1y, r2x, r2y, r3x, r4x, r3y, r4y;
		int xmin, xmax, xminy, xmaxy, ymin, xminx, ymax, xmaxx;
		boolean ma, mb;
		boolean okAverageSize = false;
		ax = bx = xmin = xmax = xminx = xmaxx = x;
		ay = by = ymin = ymax = xminy = xmaxy = y;
		// Each trace goes on only while its end lies inside the search area and its helper returns
		// a non-zero step; a start outside the area skips the loop and leaves every extreme at (x,
		// y).
		ma = mb = insideSearchArea(x, y);
		ma = mb = insideSearchArea(x,  y);
		// follow the edge to the left and to the right
		while (ma | mb) {
			int offset;

			if ( ma ) {
				if (0 != (offset = getNLeftTopButtonShiftFor(ax, ay, bgColor))) {
					ma = true;
					// The byte cast reads the low half's x step back with its sign, and shifting
					// by 16 gives the y step, so M1P2 (0xFFFF0002) adds 2 to x and -1 to y.
					ax += (byte)offset;
					ay += (byte)(offset >> 16);
				} else {
					ma = false;
				}
			}

			if ( mb ) {
				if (0 != (offset = getNRightTopButtonShiftFor(bx, by, bgColor))) {
					mb = true;
					bx += (byte)offset;
					by += (byte)(offset >> 16);
				} else {
					mb = false;
				}
			}

			// With >= and <=, among points sharing the extreme coordinate the one reached last
			// supplies the partner coordinate.
			if ( xmin >= ax ) { xmin = ax; xminy = ay; }
			if ( xmin >= bx ) { xmin = bx; xminy = by; }
			if ( ymin >= ay ) { ymin = ay; xminx = ax; }
			if ( ymin >= by ) { ymin = by; xminx = bx; }
			if ( xmax <= ax ) { xmax = ax; xmaxy = ay; }
			if ( xmax <= bx ) { xmax = bx; xmaxy = by; }
			if ( ymax <= ay ) { ymax = ay; xmaxx = ax; }
			if ( ymax <= by ) { ymax = by; xmaxx = bx; }

			if ( ma ) ma = insideSearchArea(ax, ay);
			if ( mb ) mb = insideSearchArea(bx, by);
		}
		
		// The vertical trace restarts from (x, y) with its own extremes r1 to r4 so both traces
		// can be merged below.
		ax = bx = r1x = r2x = r3x = r4x = x;
		ay = by = r1y = r2y = r3y = r4y = y;
		ma = mb = insideSearchArea(x, y);
		ma = mb = insideSearchArea(x,  y);
		// follow the edge upwards and downwards
		while (ma | mb) {
			int offset;

			if ( ma ) {
				if (0 != (offset = getNTopLeftRightShiftFor(ax, ay, bgColor))) {
					ma = true;
					ax += (byte)offset;
					ay += (byte)(offset >> 16);
				} else {
					ma = false;
				}
			}

			if ( mb ) {
				if (0 != (offset = getNBottonLeftRightShiftFor(bx, by, bgColor))) {
					mb = true;
					bx += (byte)offset;
					by += (byte)(offset >> 16);
				} else {
					mb = false;
				}
			}

			if ( r1x >= ax ) { r1x = ax; r1y = ay; }
			if ( r1x >= bx ) { r1x = bx; r1y = by; }
			if ( r3y >= ay ) { r3y = ay; r3x = ax; }
			if ( r3y >= by ) { r3y = by; r3x = bx; }
			if ( r2x <= ax ) { r2x = ax; r2y = ay; }
			if ( r2x <= bx ) { r2x = bx; r2y = by; }
			if ( r4y <= ay ) { r4y = ay; r4x = ax; }
			if ( r4y <= by ) { r4y = by; r4x = bx; }

			if ( ma ) ma = insideSearchArea(ax, ay);
			if ( mb ) mb = insideSearchArea(bx, by);
		}

		// merge the extreme points of both traces:
		// (r1x, xminy) leftmost, (r2x, xmaxy) rightmost, (xminx, r3y) top, (xmaxx, r4y) bottom
		float currentLength;
		int currentSize, recentSize;
		
		// Each extreme keeps the coordinate of whichever trace went further, with the partner
		// coordinate from that same trace; on equal values the vertical trace's point is used.
		if (xmin < r1x) r1x = xmin; else xminy = r1y;
		if (xmax > r2x) r2x = xmax; else xmaxy = r2y;
		if (ymin < r3y) r3y = ymin; else xminx = r3x;
		if (ymax > r4y) r4y = ymax; else xmaxx = r4x;
		
		// choose the candidate line closest to the point, preferring the longer one on ties
		currentSize = Geometry.GetSizeLineToPoint(r1x, xminy, r2x, xmaxy, x, y);
		currentLength = Line.getLength(r1x, xminy, r2x, xmaxy); 
		// The left-to-right line is kept only if longer than minSearchLineSize with a size of at
		// most 25; its size then becomes the bar later candidates must meet.
		if ((minSearchLineSize < currentLength) && (currentSize <= 25)) {
			recentSize = currentSize;
			lastFoundLine.set(r1x, xminy, r2x, xmaxy, currentLength);
			okAverageSize = true;
		} else {
			// Without a first line, 25 is the bar: a later candidate needs a size below 25, or
			// exactly 25, where any length beats the stored -1.
			recentSize = 25;
		}
		
		currentSize = Geometry.GetSizeLineToPoint(xminx, r3y, xmaxx, r4y, x, y);
		currentLength = Line.getLength(xminx, r3y, xmaxx, r4y);
		if (minSearchLineSize < currentLength) {
			if ((currentSize < recentSize)) {
				recentSize = currentSize;
				lastFoundLine.set(xminx, r3y, xmaxx, r4y, currentLength);
				okAverageSize = true;
			} else if(currentSize == recentSize){
				if (lastFoundLine.length < currentLength) {
					lastFoundLine.set(xminx, r3y, xmaxx, r4y, currentLength);
					okAverageSize = true;
				}
			}
		}
		
		// The remaining candidates join neighbouring extremes: left to bottom here, then top to
		// right and right to bottom, with the same tests.
		currentSize = Geometry.GetSizeLineToPoint(r1x, xminy, xmaxx, r4y, x, y);
		currentLength = Line.getLength(r1x, xminy, xmaxx, r4y);
		if (minSearchLineSize < currentLength) {
			if ((currentSize < recentSize)) {
				recentSize = currentSize;
				lastFoundLine.set(r1x, xminy, xmaxx, r4y, currentLength);
				okAverageSize = true;
			} else if(currentSize == recentSize){
				if (lastFoundLine.length < currentLength) {
					lastFoundLine.set(r1x, xminy, xmaxx, r4y, currentLength);
					okAverageSize = true;
				}
			}
		}
		
		currentSize = Geometry.GetSizeLineToPoint(xminx, r3y, r2x, xmaxy, x, y);
		currentLength = Line.getLength(xminx, r3y, r2x, xmaxy);
		if (minSearchLineSize < currentLength) {
			if ((currentSize < recentSize)) {
				recentSize = currentSize;
				lastFoundLine.set(xminx, r3y, r2x, xmaxy, currentLength);
				okAverageSize = true;
			} else if(currentSize == recentSize){
				if (lastFoundLine.length < currentLength) {
					lastFoundLine.set(xminx, r3y, r2x, xmaxy, currentLength);
					okAverageSize = true;
				}
			}
		}
		
		currentSize = Geometry.GetSizeLineToPoint(r2x, xmaxy, xmaxx, r4y, x, y);
		currentLength = Line.getLength(r2x, xmaxy, xmaxx, r4y);
		if (minSearchLineSize < currentLength) {
			if ((currentSize < recentSize)) {
				recentSize = currentSize;
				lastFoundLine.set(r2x, xmaxy, xmaxx, r4y, currentLength);
				okAverageSize = true;
			} else if(currentSize == recentSize){
				if (lastFoundLine.length < currentLength) {
					lastFoundLine.set(r2x, xmaxy, xmaxx, r4y, currentLength);
					okAverageSize = true;
				}
			}
		}
		
		currentSize = Geometry.GetSizeLineToPoint(r1x, xminy, xminx, r3y, x, y);
		currentLength = Line.getLength(r1x, xminy, xminx, r3y);
		// The left-to-top candidate uses the fixed minimum of 10 instead of minSearchLineSize and,
		// being the last, returns true as soon as it is stored.
		if (_DATAMATRIX_MIN_LINE_SIZE < currentLength) {
			if ((currentSize < recentSize)) {
				lastFoundLine.set(r1x, xminy, xminx, r3y, currentLength);
				return true;
			} else if(currentSize == recentSize){
				if (lastFoundLine.length < currentLength) {
					lastFoundLine.set(r1x, xminy, xminx, r3y, currentLength);
					return true;
				}
			}
		}
		return okAverageSize;
	}	
}
