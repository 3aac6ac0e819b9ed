/*
 * Three int constants equal to the values LPatternSearcher passes to SessionalPointsFactory.init.
 */
package com.garvofen.decoder.datamatrix;

public interface MemoryHashLimitations {
	static final int pointsCount = 128;
	static final int pointsPerSession = 16;
	static final int sessionsCount = 8;	 
}
