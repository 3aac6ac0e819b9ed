/*
 * Adapts ReedSolomonErrorCorrection by deriving its parameters from the error correction codeword
 * count; the other overrides only forward to the parent.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.ReedSolomonErrorCorrection;

public class ErrorCorrection extends ReedSolomonErrorCorrection {
    
    @Override
    protected void setUp(int errorCorrectionCodewords) {
        // NPAR is one less than the count, and MAXDEG is twice NPAR. For example, 7 codewords give
        // NPAR 6, MAXDEG 12 and p 1, while any other count gives p 0.
        NPAR = errorCorrectionCodewords - 1;
        MAXDEG = NPAR * 2;
        if (NPAR != 6)
            p = 0;
        else
            p = 1;
    }

	@Override
	protected void init(int numRS, int[] mPrim) {
		super.init(numRS, mPrim);
	}

	@Override
	protected boolean performCorrection(int loc[], int n, int nm) {
		return super.performCorrection(loc, n, nm);
	}

	@Override
	protected int getNErrors() {
		return super.getNErrors();
	}

}
