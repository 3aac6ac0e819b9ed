/*
 * Samples a square grid of modules from a greyscale snapshot and reduces it to a matrix holding
 * two caller-chosen markers. Callers run init, configure and setUp, then the three-argument
 * prepare with a grid of corner points one point wider than the matrix, then readBinaryMatrix.
 * binaryMatrix is rewritten in place at each stage. It first holds module markers, then dark-pixel
 * percentages from 0 to 100, then corrected percentages, and finally the black or white marker.
 * bwCounter does every line scan, and MiddlePoint1 and MiddlePoint2 are reused as scratch points
 * for the mid-line scans.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.decoder.ImageScanner;
import com.garvofen.decoder.common.geometry.FlexiblePoint;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.compatibility.AdvMath;
import com.garvofen.decoder.compatibility.Arrays;

public class BinaryMatrixReader extends ImageScanner
{
	/**
	 * Negative values let readPercentMatrix tell fixed modules apart from free ones, which are
	 * those at or above FREE_MODULE.
	 */
	static protected int FIXED_MODULE_BLACK = -1;
	static protected int FIXED_MODULE_WHITE = -2;	
	static protected int FREE_MODULE = 0;
	
	protected int matrixWidth;

	protected int blackMarker;
	protected int whiteMarker;
	
	protected BlackWhiteCounter bwCounter;
	
	protected int[] binaryMatrix;
	
	protected FlexiblePoint MiddlePoint1;
	protected FlexiblePoint MiddlePoint2;
	
	/**
	 * A module whose percentage is at or above this value becomes blackMarker.
	 */
	private int binaryModuleActiveColorPercent;
	
	/**
	 * When the two diagonals together sample more pixels than this, the module is also scanned
	 * along both of its mid-lines.
	 */
	private int minBinaryModuleDiagonalPixelsForExtendedReading;
	
	/**
	 * Corner points in row-major order, with matrixWidth + 1 points per row.
	 */
	protected Point[] pFinalGrid;
	
	@Override
	protected void prepare(CodeSnapshot cs)
	{
		// Rejected so that the grid and the width are always supplied together with the snapshot.
		throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not supported in BinaryMatrix reader class. User prepare(CodeSnapshot, Point[], int) method.");
	}

	@Override
	protected void setInversedColorMode(boolean isColorModeInversed)
	{
		// Only normal polarity is accepted here; the choice of markers replaces inversion.
		if(isColorModeInversed == true) throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not supported in BinaryMatrix reader class. User setUp() method to setup markers for black and white modules");
	}
	
	protected void prepare(CodeSnapshot cs, Point[] pFinalGrid, final int matrixWidth)
	{
		// The base scanner and the counter must both see the same snapshot before any sampling
		// starts.
		super.prepare(cs);
		bwCounter.prepare(cs);
		
		this.pFinalGrid = pFinalGrid;
		this.matrixWidth = matrixWidth;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		bwCounter.dispose();
		
		pFinalGrid = null;
	}

	/******************************************************************************
	 *                    Inits and classes configuration methods
	 ******************************************************************************/
	
	public void configure(final int ptrMinBinaryModuleDiagonalPixelsForExtendedReading, 
						  final int ptrBinaryModuleActiveColorPercent)
	{
		minBinaryModuleDiagonalPixelsForExtendedReading = ptrMinBinaryModuleDiagonalPixelsForExtendedReading;
		binaryModuleActiveColorPercent = ptrBinaryModuleActiveColorPercent;
	}
	
	public void setUp(int blackModuleMarker, int whiteModuleMarker)
	{
		// Both markers start at 0, so readBinaryMatrix treats equal markers as a sign that setUp
		// was never called.
		if(blackModuleMarker == whiteModuleMarker) throw new IllegalArgumentException("blackMarker argument should NOT be equivalent to whiteMarker argument, there are no sense in equivalent markers.");

		blackMarker = blackModuleMarker;
		whiteMarker = whiteModuleMarker;
	}
	

	/**
	 * Must run before prepare or dispose, since both of them use bwCounter.
	 */
	public void init()
	{
		bwCounter = new BlackWhiteCounter();
		
		MiddlePoint1 = new FlexiblePoint();
		MiddlePoint2 = new FlexiblePoint();
	}
	
	/******************************************************************************
	 *                           Working with image methods
	 ******************************************************************************/
	
	protected void fillFixedModules()
	{
		// Resets every cell to FREE_MODULE, so readPercentMatrix measures every module.
		Arrays.fill(binaryMatrix, 0, matrixWidth * matrixWidth, 0);
	}

	protected void readPercentMatrix(float colorChangeThresholdPercent)
	{
		Point pTL, pTR;
		Point pBL, pBR;
		
		FlexiblePoint p1 = this.MiddlePoint1;
		FlexiblePoint p2 = this.MiddlePoint2;
		
		final int FIXED_MODULE_BLACK = BinaryMatrixReader.FIXED_MODULE_BLACK;
		final int FREE_MODULE = BinaryMatrixReader.FREE_MODULE;  
		
		int colorChangeThreshold;
				
		int blackCount, whiteCount;
		
		/*do some percent reading by extended technique*/
		{
			final int pointMatrixWidthPlusOne = matrixWidth + 1;
			
			final int pointMatrixWidth = matrixWidth;
			
			//percent of black pixels in the module
			int i;
			float percent;
						
			int row = 0, column, position = 0, newRow = 0;
			
			//the point grid has one more point per row than the module matrix
			int gridPosition;
			
			// The image is split into 4x4 blocks, and each block has its own threshold and its own
			// min and max levels. Example: with width and height 400, a corner at (250, 130) gives
			// block 2 + 1*4 = 6.
			final int blockWidth = this.width >> 2;//divide by 4;	
			final int blockHeight = this.height >> 2;//divide by 4;
			
			int blockX, blockY;
						
			while(row < matrixWidth)
			{
				column = 0;

				position = newRow;
				
				while(column < matrixWidth)
				{
					if(binaryMatrix[position] >= FREE_MODULE)
					{
						// The grid has one extra point per row, so adding the row index converts a
						// module index to its top-left corner. Example: with width 21, row 2 and
						// column 3 is position 45, which gives grid index 47 = 2*22 + 3.
						gridPosition = position + row;
						
						pTL = pFinalGrid[gridPosition];
						pTR = pFinalGrid[gridPosition + 1];		
						gridPosition += pointMatrixWidthPlusOne;	
						pBL = pFinalGrid[gridPosition];
						pBR = pFinalGrid[gridPosition + 1];
						
						blockX = pTL.Coordinate_X / blockWidth;
						blockY = pTL.Coordinate_Y / blockHeight;
				
						blockX += blockY * 4;
						// Keeps the combined index within the 16 block entries.
						if(blockX > 15) blockX = 15;
			
						// A positive percent moves the threshold toward the block's max level and
						// a negative one toward its min level. Example: threshold 100, max 180 and
						// percent 0.25 give 100 + round(80*0.25) = 120. Threshold 100, min 40 and
						// percent -0.5 give 70.
						if(colorChangeThresholdPercent > 0)
						{
							colorChangeThreshold = MaxLevelHistogram[blockX] - Thresholds[blockX];
							colorChangeThreshold = Thresholds[blockX] + 
												   AdvMath.round(colorChangeThreshold * colorChangeThresholdPercent);
						}
						else if(colorChangeThresholdPercent < 0)
						{
							colorChangeThreshold = Thresholds[blockX] - MinLevelHistogram[blockX];
							colorChangeThreshold = Thresholds[blockX] + 
												   AdvMath.round(colorChangeThreshold * colorChangeThresholdPercent);			
						}	
						else colorChangeThreshold = Thresholds[blockX];
			
						// Scans both diagonals, top-left to bottom-right and then top-right to
						// bottom-left, and adds up their counts.
						bwCounter.setUpFlexible(pTL, pBR, colorChangeThreshold);
						bwCounter.countColors();
						
						/*summarize results from scanning of diagonals*/
						blackCount = bwCounter.blackCount;
						whiteCount = bwCounter.whiteCount;
								
						bwCounter.setUpFlexible(pTR, pBL, colorChangeThreshold);
						bwCounter.countColors();
				
						/*summarize results from scanning of diagonals*/
						blackCount += bwCounter.blackCount;
						whiteCount += bwCounter.whiteCount;
				
						/*big modules are also scanned along their middle lines*/
						if(blackCount + whiteCount > minBinaryModuleDiagonalPixelsForExtendedReading)
						{
							//line between the middles of the left and right sides
							p1.GetMiddlePointOfLength(pTL, pBL);
							p2.GetMiddlePointOfLength(pTR, pBR);
							
							bwCounter.setUpFlexible(p1, p2, colorChangeThreshold);
							bwCounter.countColors();
							
							blackCount += bwCounter.blackCount;
							whiteCount += bwCounter.whiteCount;
												
							//line between the middles of the top and bottom sides
							p1.GetMiddlePointOfLength(pTL, pTR);
							p2.GetMiddlePointOfLength(pBL, pBR);
							
							bwCounter.setUpFlexible(p1, p2, colorChangeThreshold);
							bwCounter.countColors();
							
							blackCount += bwCounter.blackCount;
							whiteCount += bwCounter.whiteCount;	
						}
						
						/*percent computing and rounding*/
						percent = AdvMath.percentsCount(blackCount + whiteCount, blackCount);
								
						i = AdvMath.round(percent);
									
						// A module with any white sample never reads 100, and one with any black
						// sample never reads 0. Only uniform modules reach the extremes.
						if(i == 100 && whiteCount != 0) i -= 1;
						else if(i == 0 && blackCount != 0) i += 1;
						
						binaryMatrix[position] = i;
					}
					else if(binaryMatrix[position] == FIXED_MODULE_BLACK)
						binaryMatrix[position] = 100;
					else binaryMatrix[position] = 0;
					
					position++;
					column++;
				}
					
				row++;
				// Moves to the first module of the next matrix row.
				newRow += pointMatrixWidth;
			}
		}
	}
	
	/**
	 * Nudges uncertain percentages by comparing each one with its neighbours. Four passes cover
	 * the top, right, left and bottom borders, using two neighbours along the edge and one inward.
	 * Two inner passes then use all four neighbours. Updates happen in place, so later cells see
	 * neighbours that were already corrected.
	 */
	protected void correctPercentMatrix()
	{
		int i;
		int value1, value2;
		
		int insideX, insideY;
		
		float average;
	 
		/*correct percent of the top row, using its neighbours*/
		final int imax = matrixWidth - 7;
		
		// The top row skips its first seven and its last seven modules.
		for(i = 7; i < imax; i++)	
		{
			value1 = binaryMatrix[i];
			
			if(value1 > 15 && value1 < 85)
			{
				insideY = binaryMatrix[i + matrixWidth] + 
						  binaryMatrix[i + 1] + 
						  binaryMatrix[i - 1];

				average = insideY / 3.0f;
					
				// Example: value 45 with neighbours 60, 30 and 40 averages 43.3, and 45 lies above
				// that, so it becomes 51. A value of 55 with an average of 70 becomes 49.
				if(value1 > average)
				{
					if(value1 < 50)
						binaryMatrix[i] = 51;
				}
				else if(value1 >= 50)
					binaryMatrix[i] = 49;
			}
		}
		
		/*right*/
		final int maxJ = matrixWidth - 1;
		
		for(i = 7; i < maxJ; i++)
		{	
			// In row i, the right-column cell is at i*matrixWidth + maxJ.
			value1 = binaryMatrix[i * matrixWidth + maxJ];
			
			if(value1 > 15 && value1 < 85)
			{
				insideY = binaryMatrix[(i + 1) * matrixWidth + maxJ] + 
						  binaryMatrix[(i - 1) * matrixWidth + maxJ] + 
						  binaryMatrix[i * matrixWidth + maxJ - 1];
					
				average = insideY / 3.0f;
						
				if(value1 > average)
				{
					if(value1 < 50)
						binaryMatrix[i * matrixWidth + maxJ] = 51;
				}
				else if(value1 >= 50)
					binaryMatrix[i * matrixWidth + maxJ] = 49;
			}
		}
			
		/*left*/
		final int maxJ2 = matrixWidth - 7;
		
		for(i = 7; i < maxJ2; i++)
		{	
			value1 = binaryMatrix[i * matrixWidth];
			
			if(value1 > 15 && value1 < 85)
			{
				insideY = binaryMatrix[(i + 1) * matrixWidth] + 
						  binaryMatrix[(i - 1) * matrixWidth] + 
						  binaryMatrix[i * matrixWidth + 1];

				average = insideY / 3.0f;
			
				if(value1 > average)
				{
					if(value1 < 50)
						binaryMatrix[i * matrixWidth] = 51;
				}
				else if(value1 >= 50)
					binaryMatrix[i * matrixWidth] = 49;
			}
		}
		
		/*down*/
		final int maxI2 = matrixWidth * maxJ;
		
		// maxI2 is the index where the last row starts.
		for(i = 7; i < maxJ; i++)
		{
			value1 = binaryMatrix[i + maxI2];
			
			if(value1 > 15 && value1 < 85)
			{
				insideX = binaryMatrix[(matrixWidth - 2) * matrixWidth + i] + 
						  binaryMatrix[i + maxI2 + 1] + 
						  binaryMatrix[i + maxI2 - 1];

				average = insideX / 3.0f;
						
				if(value1 > average)
				{
					if(value1 < 50)
						binaryMatrix[i + maxI2] = 51;
				}
				else if(value1 >= 50)
					binaryMatrix[i + maxI2] = 49;
			}
		}
		
		/*compare inner modules with the average of their four neighbours*/
		for(int x, y = 1, x3, y3; y < maxJ; y++)
		{
			for(x = 1, y3 = y * matrixWidth; x < maxJ; x++)
			{
				i = y3 + x;
				value2 = binaryMatrix[i];
				
				if(value2 < 85 && value2 > 10)
				{
					value1 = (binaryMatrix[(y - 1) * matrixWidth + x] + 
							  binaryMatrix[(y + 1) * matrixWidth + x] + 
							  binaryMatrix[i + 1] + 
							  binaryMatrix[i - 1]);
					
					average = value1 / 4.0f;
				
					// x3 is 32% of the module's own value. Example: for value 40, x3 = 13. A
					// neighbour average of 20 gives 40 > 33, so the value becomes 53. An average
					// of 60 gives 40 <= 49.6, so the value drops to 27.
					x3 = AdvMath.round((value2 * 0.32f));
							
					if(value2 > average + x3)
					{
						if(value2 < 50)
							binaryMatrix[i] += x3;
					}
					else if(value2 <= average - (x3 * 0.8f)) binaryMatrix[i] -= x3;
				}
			}
		}

		/*compare inner modules with the average of their four neighbours once more*/
		for(int x, y = 1, y3; y < maxJ; y++)
		{
			// This second pass only moves values across 50, to 51 or 49, depending on their side
			// of the neighbour average.
			for(x = 1, y3 = y * matrixWidth; x < maxJ; x++)
			{
				i = y3 + x;
				value2 = binaryMatrix[i];
				
				if(value2 < 85 && value2 > 10)
				{
					value1 = (binaryMatrix[(y - 1) * matrixWidth + x] + 
							  binaryMatrix[(y + 1) * matrixWidth + x] + 
							  binaryMatrix[i + 1] + 
							  binaryMatrix[i - 1]);
					
					average = value1 / 4.0f;
								
					if(value2 > average)
					{
						if(value2 <= 50)
							binaryMatrix[i] = 51;
					}
					else if(value2 < average && value2 >= 50)
						binaryMatrix[i] = 49;
				}
			}
		}
	}
	
	protected void convertToBinaryMatrix()
	{
		int i;
		final int maxI = matrixWidth * matrixWidth;
		
		final int blackMarker = this.blackMarker;
		final int whiteMarker = this.whiteMarker;
		
		final int binaryModuleActiveColorPercent = this.binaryModuleActiveColorPercent;
		
		for(i = 0; i < maxI; i++)
		{
			// Example: with a setting of 60, a module at 59 becomes whiteMarker.
			if(binaryMatrix[i] >= binaryModuleActiveColorPercent)
				binaryMatrix[i] = blackMarker;
			else binaryMatrix[i] = whiteMarker;
		}
	}
	
	public void readBinaryMatrix(final float colorChangeThresholdPercent)
	{
		if(this.whiteMarker == this.blackMarker) 
			throw new IllegalStateException("Setup binary matrix markers for black and white modules using setUp(...) method.");
		
		// Each step reads what the previous step left in binaryMatrix, so the order cannot change.
		fillFixedModules();
		readPercentMatrix(colorChangeThresholdPercent);
		correctPercentMatrix();
		convertToBinaryMatrix();
	}
}
