package com.garvofen.decoder.encoders.rs;

import com.garvofen.decoder.compatibility.Arrays;

/**
 * This class contain 2 main operations - galois tables initialization and multiplication
 * of polynomials on those galois tables.
 */
public class ReedSolomonLogic {
	protected int[] gexp;
	protected int[] glog;
	protected int[] multPolyIntermidiateBuffer;
	
	protected int NPAR;
	
	/**
	 * Maximum degree of polynomial.
	 **/
	protected int MAXDEG;
	
	/**
	 * Initialization of galois tables.
	 * 
	 * @param gexp - Predefined values for exponent galois table. One need to provide 
	 * 				 exactly 256 gexp values for tables.
	 */
	protected void init(int[] gexp) {
		init_galois_tables(gexp);
	}
	
	/**
	 * Initialization of galois tables.
	 * 
	 * @param gexp - Predefined values for exponent galois table. One need to provide 
	 * 				 exactly 256 gexp values for tables.
	 */
	protected void init_galois_tables(int[] gexp) {
		this.gexp = gexp;
		glog = new int[256];
		// glog[v] becomes the first index k with gexp[k] == v. A value missing from gexp keeps
		// glog 0, and gmult returns early on 0, so glog[0] is never read there.
		for(int i = 0; i != 256; ++i)
			for(int k = 0; k != 256; ++k)
				if(this.gexp[k] == i) {
					glog[i] = k;
					break;
				}
	}
	
	/**
	 * Builds the exponent galois table for init: alpha^i for i = 0 - 255 in GF(256) with the
	 * given field polynomial.
	 */
	public static int[] buildGaloisField(int polynomial) {
		int[] field = new int[256];
		int value = 1;
		for (int i = 0; i < 256; i++) {
			field[i] = value;
			value <<= 1;
			if (value > 255)
				value ^= polynomial;
		}
		return field;
	}
	
	/**
	 * Multiplies the polynoms in galois field using gexp and glog galois tables.
	 * The result is computed for the first MAXDEG * 2 members.
	 */
	protected void mult_polys(int[] dst, int[] p1, int[] p2) {
		mult_polys(dst, p1, p2, MAXDEG * 2);
	}
	
	/**
	 * resultLength - max length of result poly to store, computation for first resultLength members will be done
	 */
	protected void mult_polys(int[] dst, int[] p1, int[] p2, int resultLength) {
		// Requires resultLength of at most the buffer length (2 * MAXDEG), and dst holding at
		// least resultLength entries. p2 is read below MAXDEG, and p1 below min(MAXDEG,
		// resultLength).
		int[] tab = multPolyIntermidiateBuffer;
		int maxdeg_x2=MAXDEG<<1;
		
		Arrays.fill(dst, 0, resultLength);
		
		int degreeRestriction = Math.min(MAXDEG, resultLength);
		
		for (int i=0; i<degreeRestriction; ++i) {		
			for (int k=MAXDEG; k<maxdeg_x2; ++k) tab[k]=0;
			for (int k=0; k<MAXDEG; ++k) tab[k]=gmult(p2[k], p1[i]);
			// shift polynomial
			for (int k = maxdeg_x2-1; k>=i; --k) tab[k]=tab[k-i];
			for (int k = i; k<resultLength; ++k) dst[k]^=tab[k];	//only xor for resultLength
		}
	}
	
	/**
	 * Returns result of multiplication of 2 elements of galois field.
	 */
	protected int gmult(int x, int y) {
		if(x == 0 || y == 0) return 0;
		int x_log = glog[x];
		int y_log = glog[y];
		// Log sums reach at most 254 + 254, and mod 255 folds them back into the table. For
		// example, logs 200 and 100 give gexp[45].
		return gexp[(x_log + y_log) % 255];
	}
}
