/*
 * Sets the inherited corrector to nPar parity symbols, MAXDEG twice that.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.tools.ReedSolomonErrorCorrection;

public class ErrorCorrection extends ReedSolomonErrorCorrection {
	
	protected void setUp(int nPar) {
		MAXDEG = (nPar<<1);
		NPAR = nPar;
		p = 0;
	}

}
