/*
 * Base for scanners that walk one straight segment of the prepared image. setUp turns two end
 * points into start and end indexes in the row-major pixel map, absolute x and y extents, and
 * per-axis steps for subclasses to advance with; prepare must have run first, or setUp throws
 * IllegalStateException.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ImageScanner;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.compatibility.AdvMath;

public abstract class SingleLineScanner extends ImageScanner {
	protected int dx, dy;
	protected int offsetX, offsetY;
	protected int shift;
	protected int imagePosition;
	protected int imageEndPosition;
	
	@Override
	public void prepare(CodeSnapshot cameraImage) {
		super.prepare(cameraImage);
	}
	
	@Override
	public void setInversedColorMode(boolean inversedColorMode) {
		super.setInversedColorMode(inversedColorMode);
	}
	
	protected void setUp(Point A, Point B) {
		setUp(A.Coordinate_X, A.Coordinate_Y, B.Coordinate_X, B.Coordinate_Y);
	}
	
	protected void setUp(int x1, int y1, int x2, int y2) {
		if (!isPrepared())
			throw new IllegalStateException("This instance of single line scanner is not prepared for scanning.");
		shift = 0;
		dx = x2 - x1;
		dy = y2 - y1;
		offsetX = AdvMath.sign(dx);
		// Multiplying the sign of dy by width makes a y step move one whole row in the flat map;
		// e.g. width 100, from (5,2) to (1,7): dx becomes 4, dy 5, imagePosition 205 and
		// imageEndPosition 701.
		offsetY = AdvMath.sign(dy) * width;
		dx = Math.abs(dx);
		dy = Math.abs(dy);
		imagePosition = x1 + y1 * width;
		imageEndPosition = x2 + y2 * width;
	}
	
	@Override
	public void dispose() {
		pictureMap = null;
	}
	
	public int getImagePosition() {
		return imagePosition;
	}
}
