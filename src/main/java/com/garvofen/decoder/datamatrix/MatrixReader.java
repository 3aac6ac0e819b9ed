/*
 * Reads the module grid of a matrix symbol into binaryMatrix through the inherited sampling, then
 * checks and rewrites its border. hasValidMatrix accepts a grid once its interior holds at least
 * two black modules. fillFixedModules stamps the solid and the alternating border lines over what
 * the parent fixes.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.tools.BinaryMatrixReader;

class MatrixReader extends BinaryMatrixReader {
	private int validMatrixBlackModulesCount;
	
	public void init(){
		super.init();
		// Sized for the largest matrix, so any version fits without reallocation.
		binaryMatrix = new int[VersionLimitations.MAX_MATRIX_SIZE * VersionLimitations.MAX_MATRIX_SIZE];
		validMatrixBlackModulesCount = 2;
		configure(7, 50);
	}
	
	protected void prepare(CodeSnapshot frame, Point[] points, int matrixSize){
		super.prepare(frame, points, matrixSize);
	}
	
	protected int[] getBinaryMatrix(){
		return binaryMatrix;
	}
	
	protected boolean hasValidMatrix(){
		int blackModulesToSkip = validMatrixBlackModulesCount - 1;
		int mSize = matrixWidth;
		int blackModule = this.blackMarker;
		int maxcol = mSize * mSize - mSize;
		
		// Each pass covers columns 1 to mSize-2 of one row, for rows 1 to mSize-2; e.g. mSize 10
		// scans positions 11..18, then 21..28.
		for(int rowStart = mSize + 1, rowEnd = rowStart + mSize - 2; rowStart < maxcol; 
			rowStart = rowEnd + 2, rowEnd = rowStart + mSize - 2){			
			
			for(int pos = rowStart; pos < rowEnd;pos++)
				if(binaryMatrix[pos] == blackModule && blackModulesToSkip-- == 0)
					return true;				
		}
		return false;
	}
	
	protected void fillFixedModules(){
		super.fillFixedModules();
		int black = FIXED_MODULE_BLACK;
		int white = FIXED_MODULE_WHITE;		
		int []mmap = binaryMatrix;		
		int mSize = this.matrixWidth;
		int maxPos = mSize * mSize;		
		int pos0 = 0;
		int posm = mSize - 1;
		int pos1 = posm * mSize;
		
		//solid first column and last row
		while(pos1 < maxPos){
			mmap[pos0] = mmap[pos1] = black;			
			pos0 += mSize;
			pos1++;			
		}
		
		pos0 = 0;
		
		//alternating first row and last column
		while(pos0 < mSize){
			mmap[pos0] = black;
			mmap[pos0 + 1] = white;
			mmap[posm] = white;
			posm += mSize;
			mmap[posm] = black;
			posm += mSize;
			pos0 += 2;
		}
	}	
}
