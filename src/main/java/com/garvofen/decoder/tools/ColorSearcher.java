/*
 * Walks a line over the binarised picture map and stops at the first pixel equal to the colour
 * passed to setUp. searchForColor returns true and leaves imagePosition on the match. It returns
 * false when the end is reached, when the line has zero length, or when a position is out of
 * range. Each step moves before it reads, so the start pixel is never tested but the end pixel is.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.Point;

public class ColorSearcher extends SingleLineScanner
{
	protected int ColorForSearch;

	public void setUp(Point start, Point end, int colorForSearch)
	{
		setUp(start.Coordinate_X, start.Coordinate_Y, end.Coordinate_X, end.Coordinate_Y, colorForSearch);
	}
	
	public void setUp(int startX, int startY, int endX, int endY, int colorForSearch)
	{
		super.setUp(startX, startY, endX, endY);
		
		ColorForSearch = colorForSearch;
	}
	
	public boolean searchForColor()
	{
		if(imageEndPosition < 0 || imageEndPosition > pixelsCount || 
		   imagePosition < 0 || imagePosition > pixelsCount) return false;
					
		if(dx == 0 && dy == 0) return false;
		else if(dy == dx)
		{
			final int realOffsetXY = offsetX + offsetY;
									
			do
			{
				// Checked before stepping, so the loop stops once the end pixel has been tested.
				if(imagePosition == imageEndPosition) return false;
				imagePosition += realOffsetXY;
			}
			while(pictureMap[imagePosition] != ColorForSearch);
			
			return true;
		}
		else if(dx > dy)
		{
			do
			{
				if(imagePosition == imageEndPosition) return false;
				
				imagePosition += offsetX;
				
				// Y advances each time the accumulated shift reaches dx.
				shift += dy;
								
				if(shift >= dx)
				{
					shift -= dx;
					imagePosition += offsetY;
				}
			}
			while(pictureMap[imagePosition] != ColorForSearch);
			
			return true;
		}
		else
		{
			while(imagePosition != imageEndPosition)
			{
				imagePosition += offsetY;
				shift += dx;
			
				if(shift >= dy)
				{
					shift -= dy;
					imagePosition += offsetX;
				}
				
				if(pictureMap[imagePosition] == ColorForSearch)
				return true;
			}
		}

		return false;
	}
}
