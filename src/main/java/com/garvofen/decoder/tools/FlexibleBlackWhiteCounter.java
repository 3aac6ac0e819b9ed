/*
 * Counts pixels along a line as black when their picture-map value is at or below the threshold
 * given to setUp, and white otherwise. It steps the same way as the other SingleLineScanner
 * subclasses. It has no step limit and always walks to the end point. A zero-length line returns
 * false and leaves the public counts unchanged.
 */
package com.garvofen.decoder.tools;

public class FlexibleBlackWhiteCounter extends SingleLineScanner
{
	protected int Threshould;

	public int blackCount;
	public int whiteCount;
	
	public void setUp(TPoint Begin,TPoint End, int blackTreshould)
	{
		super.setUp(Begin, End);
		
		Threshould = blackTreshould;
	}
	
	public boolean countColors()
	{
		int black = 0, white = 0;
					
		if(dx == 0 && dy == 0)  return false;
		else if(dy == dx)
		{
			int realOffsetXY = offsetX + offsetY;
						
			while(imagePosition != imageEndPosition)
			{
				imagePosition += realOffsetXY;
							
				if(pictureMap[imagePosition] <= Threshould) black++;
				else white++;
			}
		}
		else if(dx > dy)
		{
			while(imagePosition != imageEndPosition)
			{
				imagePosition += offsetX;
				
				shift += dy;
								
				if(shift >= dx)
				{
					shift -= dx;
					imagePosition += offsetY;
				}
				
				if(pictureMap[imagePosition] <= Threshould) black++;
				else white++;
			}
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
				
				if(pictureMap[imagePosition] <= Threshould) black++;
				else white++;
			}
		}
		
		blackCount = black;
		whiteCount = white;
		
		return true;
	}
}
