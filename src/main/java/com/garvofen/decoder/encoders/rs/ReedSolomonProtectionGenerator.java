/*
 * Reed-Solomon parity is computed here: setUp sizes the buffers from the parity count and builds
 * the generator polynomial, then addProtection feeds the data through a shift register and appends
 * the parity. init must supply the galois tables before setUp.
 */
package com.garvofen.decoder.encoders.rs;

import com.garvofen.decoder.compatibility.Arrays;

/**
 * This class uses ReedSolomon cyclic codes approach to encode 
 * an arbitrary protection bytes into the arbitrary string of bytes.
 */
public class ReedSolomonProtectionGenerator extends ReedSolomonLogic {
	int[] genPoly;
	protected int[] LFSR;
	protected int[] pBytes;
	
	public void setUp(int npar) {
		NPAR = npar;
		MAXDEG = 2 * NPAR;

		LFSR = new int[NPAR + 1];
		genPoly = new int[MAXDEG * 2];
		
		multPolyIntermidiateBuffer = new int[MAXDEG * 2]; 
		
		compute_genpoly();
	}
	
	public void addProtection(int[] data, int data_len) {
		Arrays.fill(LFSR, 0);
		for (int i=0; i < data_len; i++) {
			int fb = data[i]^LFSR[NPAR-1];
			for (int k = NPAR-1; k > 0; k--) 
				LFSR[k] = LFSR[k-1]^gmult(genPoly[k], fb);     	
			LFSR[0] = gmult(genPoly[0], fb);
		}
		for (int i = 0; i < NPAR; i++) {
			// data needs room for data_len + NPAR entries, and the register is written out in
			// reverse.
			data[i+data_len]=LFSR[NPAR-1-i];
		}
	}

    protected void compute_genpoly() {
    	int[] A = new int[256];
    	int[] B = new int[256];
    	
    	int items = 0;

		B[0] = 1;
		
		while (items++ < NPAR) {
			// items is already incremented here, so the roots are gexp[1] to gexp[NPAR].
			A[0] = gexp[items];
			A[1] = 1;
			
			mult_polys(genPoly, A, B);
			System.arraycopy(genPoly, 0, B, 0, MAXDEG);
		}
	}
}
