package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.geometry.Quadrangle;

/**
 * Quadrangle that carries a module count and can reject an area too small to sample.
 */
public class MatrixSearchResult extends Quadrangle{
	private int modulesCount;
	
	public int getModulesCount(){
		return modulesCount;
	}
	
	public void setModulesCount(int modulesCount){
		this.modulesCount = modulesCount;		
	}
	
	public boolean largeEnoughForScanning(){
		// Both sides from p1 need an x plus y span of at least two pixels per module, e.g. 24 for
		// 12 modules.
		int twiceModules = modulesCount << 1;
		if(Math.abs(p1x - p4x) + Math.abs(p1y - p4y) < twiceModules)
			return false;
		if(Math.abs(p1x - p2x) + Math.abs(p1y - p2y) < twiceModules)
			return false;
		return true;
	}
}
