/*
 * Searches an image map for straight lines of one color by walking evenly spaced rows, then
 * columns. At each change to or from linesColor the boundary pixel goes to the inherited
 * pointBelongsToLine, whose result is read from lastFoundLine; lines not already present are kept
 * in a fixed-size buffer that, once full, keeps the longest. Callers use init(int, int), setUp
 * with the color, then prepare with a snapshot before findLines.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Line;

/**
 * Base class for scan line based line searchers.
 * 
 */
public class ImageLinesSearcher extends SingleLineSeacher {

	protected Line[] linesBuffer;
	protected int linesCount = 0;
	protected Line minBufferLine;
	protected int minBufferLineIndex;
	protected int minBufferLineSize;
	protected int scanLinesCount;
	protected int linesColor;
	protected int[] arrayX, arrayY;

	/**
	 * Calls the inherited no-argument init, since this class's own init() only throws.
	 */
	protected void init(int linesBufferSize, int scanLinesCount) {
		super.init();
		linesBuffer = new Line[linesBufferSize];
		for (int i = 0; i < linesBuffer.length; i++)
			linesBuffer[i] = new Line();
		arrayX = new int[scanLinesCount];
		arrayY = new int[scanLinesCount];
		this.scanLinesCount = scanLinesCount;
	}

	@Override
	protected void prepare(CodeSnapshot snapshot) {
		int oldWidth = width;
		int oldEight = height;
		super.prepare(snapshot);

		// Positions are recomputed only when the size changes; with width 640 and 8 scan lines the
		// step is 80 and columns sit at 40, 120, ..., 600.
		if (width != oldWidth) {
			int offset = width / scanLinesCount;
			int x0 = offset / 2;
			for (int i = 0; i < scanLinesCount; i++)
				arrayX[i] = x0 + i * offset;
		}

		if (height != oldEight) {
			int offset = height / scanLinesCount;
			int y0 = offset / 2;
			for (int i = 0; i < scanLinesCount; i++)
				arrayY[i] = y0 + i * offset;
		}
	}

	@Override
	protected void init() {
		throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Use init(int searchLinesCount) instead.");
	}

	protected void setUp(int linesColor) {
		this.linesColor = linesColor;
	}

	protected void findLines() {
		int linesColor = this.linesColor;
		// Starting each scan at the opposite color makes the first line-colored pixel after the
		// margin count as a transition; for linesColor 0 this is 255.
		int invColor = 255 ^ linesColor;
		int[] pictureMap = this.pictureMap;
		int width = this.width;
		int height = this.height;

		linesCount = 0;
		minBufferLine = linesBuffer[0];
		minBufferLineSize = Integer.MAX_VALUE;

		for (int i = 0; i < scanLinesCount; ++i) {
			// Horizontal
			int mapOffset = arrayY[i] * width;
			int right = width - 1;
			int rightOffset = mapOffset + right;
			int k;
			// Skip the line colored margins on both sides.
			for (k = 0; k < right && linesColor == pictureMap[mapOffset]; ++k, ++mapOffset) {
			}
			for (; k < right && linesColor == pictureMap[rightOffset]; --right, --rightOffset) {
			}
			int j = arrayY[i];
			int currentColor = invColor;
			// Main Part
			for (; k < right; ++k) {
				int color = pictureMap[mapOffset];
				if (color != currentColor) {
					// On entering a line-colored run the boundary is pixel k; on leaving it, k - 1
					// is the last line-colored pixel.
					if (pointBelongsToLine((color == linesColor) ? k : (k - 1), j, linesColor)
							&& !hasEquivalentLine()) {
						updateLinesBuffer();
					}
					currentColor = color;
				}
				++mapOffset;
			}

		}
		for (int i = 0; i < scanLinesCount; ++i) {
			// Vertical
			int mapOffset = arrayX[i];
			int bottom = height - 1;
			int bottomOffset = arrayX[i] + width * bottom;
			int k;
			for (k = 0; k < bottom && linesColor == pictureMap[mapOffset]; ++k, mapOffset += width) {
			}
			for (; k < bottom && linesColor == pictureMap[bottomOffset]; --bottom, bottomOffset -= width) {
			}
			int j = arrayX[i];
			int currentColor = invColor;
			for (; k < bottom; ++k) {
				int color = pictureMap[mapOffset];
				if (color != currentColor) {
					if (pointBelongsToLine(j, (color == linesColor) ? k : (k - 1), linesColor)
							&& !hasEquivalentLine()) {
						updateLinesBuffer();
					}
					currentColor = color;
				}
				mapOffset += width;
			}
		}
	}

	/**
	 * Two parallel lines count as the same when any two of the four endpoint-to-line distances are
	 * zero.
	 */
	private boolean hasEquivalentLine() {
		for (int i = 0; i < linesCount; i++) {
			Line line = linesBuffer[i];
			if (line.isParallel(lastFoundLine)) {
				int dist1 = line.distanceToPoint(lastFoundLine.startX, lastFoundLine.startY);
				int dist2 = line.distanceToPoint(lastFoundLine.endX, lastFoundLine.endY);
				int dist3 = lastFoundLine.distanceToPoint(line.startX, line.startY);
				int dist4 = lastFoundLine.distanceToPoint(line.endX, line.endY);
				if (dist1 == 0 && dist2 == 0)
					return true;
				if (dist1 == 0 && dist3 == 0)
					return true;
				if (dist1 == 0 && dist4 == 0)
					return true;
				if (dist2 == 0 && dist3 == 0)
					return true;
				if (dist2 == 0 && dist4 == 0)
					return true;
				if (dist3 == 0 && dist4 == 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * While there is room the line is appended and minBufferLine follows the shortest stored line;
	 * when full, only a longer line overwrites the shortest, and the buffer is rescanned for the
	 * new shortest.
	 */
	private void updateLinesBuffer() {
		if (linesCount < linesBuffer.length) {
			linesBuffer[linesCount].set(lastFoundLine);
			if (lastFoundLine.length < minBufferLine.length)
				minBufferLine = linesBuffer[linesCount];
			++linesCount;
		} else {
			if (minBufferLine.length < lastFoundLine.length) {
				minBufferLine.set(lastFoundLine);
				Line arr[] = linesBuffer;
				int j = arr.length;
				minBufferLine = arr[0];
				float miliLength = minBufferLine.length;
				for (int i = 1; i < j; i++)
					if (arr[i].length < miliLength) {
						minBufferLine = arr[i];
						miliLength = minBufferLine.length;
					}
			}
		}
	}

}
