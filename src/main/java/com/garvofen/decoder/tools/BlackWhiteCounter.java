/*
 * Counts dark and light pixels along a line between two points, stepping with the state that
 * SingleLineScanner sets up. setUpFlexible compares values in GreyImage against the given
 * threshold. The other two setUp methods compare the picture map with COLOR_BLACK, and the
 * three-argument one also caps the number of steps. countColors walks the line once and stores the
 * totals in blackCount and whiteCount, which BinaryMatrixReader reads after each call.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.geometry.Point;

public class BlackWhiteCounter extends SingleLineScanner
{
	/**
	 * Step limit for the scan. At -1, rl counts down past zero and never stops the loop.
	 */
	protected int restLength;

	protected int blackCount;
	protected int whiteCount;
	
	protected int Threshould;
	
	public void setUp(Point ptrBegin, Point ptrEnd, int fex)
	{
		super.setUp(ptrBegin, ptrEnd);
		
		restLength = fex;
		// -1 selects the picture map and COLOR_BLACK instead of the grey image.
		Threshould = -1;
	}

	@Override
	public void setInversedColorMode(boolean isColorModeInversed)
	{
		if(isColorModeInversed == true) throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not supported by BlackWhiteCounter class.");
	}
	
	@Override
	public void setUp(Point ptrBegin, Point ptrEnd)
	{
		super.setUp(ptrBegin, ptrEnd);
		restLength = -1;
		Threshould = -1;
	}
	
	public void setUpFlexible(Point ptrBegin, Point ptrEnd, int blackColorThreshould)
	{
		super.setUp(ptrBegin, ptrEnd);
		
		restLength = -1;
		Threshould = blackColorThreshould;
	}
		
	public int getColorCount(int color)
	{
		if(color == COLOR_BLACK) return blackCount;
		else if(color == COLOR_WHITE) return whiteCount;
		throw new IllegalArgumentException("Color argument value should be COLOR_BLACK or COLOR_WHITE.");
	}
	
	public boolean countColors()
	{
		// Positions out of range reset both counts and report failure.
		if(imageEndPosition < 0 || imageEndPosition > pixelsCount || imagePosition < 0 || imagePosition > pixelsCount)
		{
			blackCount = 0;
			whiteCount = 0;
		
			return false;
		}
		
		final int blackColorThreshould; 
		
		int rl;
					
		int blackCount = 0, 
			whiteCount = 0;
		
		int[] tmpArray;
				 
		if(Threshould != -1)
		{
			tmpArray = GreyImage;
			blackColorThreshould = Threshould;
		}
		else 
		{
			tmpArray = pictureMap;
			blackColorThreshould = COLOR_BLACK;
		}
		
		if(restLength != -1) rl = restLength;
		else rl = -1;
			
		// A zero-length line returns false and leaves the earlier counts unchanged.
		if(dx == 0 && dy == 0) return false;
		else if(dy == dx)
		{
			// When dx equals dy, every step moves diagonally.
			final int realOffsetXY = offsetX + offsetY;
				
			while(imagePosition != imageEndPosition && rl != 0)
			{
				imagePosition += realOffsetXY;
				
				// Position advances before each read, so the start pixel is never counted but the
				// end pixel is.
				if(tmpArray[imagePosition] <= blackColorThreshould) blackCount++;
				else whiteCount++;
							
				rl--;
			}
		}
		else if(dx > dy)
		{
			// X advances every step and y advances whenever the accumulated shift reaches dx,
			// giving dy y-steps per dx steps on average.
			while(imagePosition != imageEndPosition && rl != 0)
			{
				imagePosition += offsetX;
				
				shift += dy;
								
				if(shift >= dx)
				{
					shift -= dx;
					imagePosition += offsetY;
				}
				
				if(tmpArray[imagePosition] <= blackColorThreshould) blackCount++;
				else whiteCount++;
			
				rl--;
			}
		}
		else
		{
			while(imagePosition != imageEndPosition && rl != 0)
			{
				imagePosition += offsetY;
				shift += dx;
			
				if(shift >= dy)
				{
					shift -= dy;
					imagePosition += offsetX;
				}
				
				if(tmpArray[imagePosition] <= blackColorThreshould) blackCount++;
				else whiteCount++;
						
				rl--;
			}
		}
		
		this.blackCount = blackCount;
		this.whiteCount = whiteCount;
		
		return true;
	}
		
	@Override
	public void dispose()
	{
		super.dispose();
		
		// Also drops the grey image reference.
		GreyImage = null;
	}
}
