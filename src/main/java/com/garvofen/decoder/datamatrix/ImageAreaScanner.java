/*
 * Adds a rectangular search window to the image scanner; prepare resets it to the whole image and
 * setSearchArea narrows it.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ImageScanner;
import com.garvofen.decoder.common.geometry.Point;

public class ImageAreaScanner extends ImageScanner {
	
	@Override
	protected void prepare(CodeSnapshot image) {
		super.prepare(image);
		leftUpX = 0;
		leftUpY = 0;
		rightBottomX = width;
		rightBottomY = height;
	}
	
	protected void setSearchArea(int x1, int y1, int x2, int y2) {
		leftUpX = x1;
		leftUpY = y1;
		rightBottomX = x2;
		rightBottomY = y2;
	}
	
	protected boolean insideSearchArea(int x, int y) {
		// All four bounds are exclusive, so border points, such as x = 0 after prepare, count as
		// outside.
		return x > leftUpX && x < rightBottomX && y > leftUpY && y < rightBottomY;
	}
	
	protected boolean insideSearchArea(Point p) {
		int x = p.Coordinate_X;
		int y = p.Coordinate_Y;
		return x > leftUpX && x < rightBottomX && y > leftUpY && y < rightBottomY;
	}

	private int leftUpX;
	private int leftUpY;
	private int rightBottomX;
	private int rightBottomY;
	
}
