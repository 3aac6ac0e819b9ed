/*
 * Corrects errors in a block of GF(256) symbols with the tables of ReedSolomonLogic.
 * performCorrection computes NPAR - p syndromes; if any is nonzero, Berlekamp-Massey builds the
 * locator Lambda and evaluator Omega, Find_Roots tests each nonzero field element for roots, and a
 * Forney step XORs each error value into the buffer. init sizes the work arrays and must precede
 * setUp(MAXDEG, NPAR, P).
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.compatibility.Arrays;
import com.garvofen.decoder.encoders.rs.ReedSolomonLogic;

/**
 * Support class for Reed-Solomon Error Correction.
 * 
 */
public class ReedSolomonErrorCorrection extends ReedSolomonLogic {

	private int[] synBytes;
	private int[] Lambda, Omega;
	private int[] ErrorLocs, D, psi, psi2;
	protected int NErrors;
	protected int p;

	// ///////////////////////////////////////////////////////////////

	protected void init(int MAXDEGLOG, int[] galoisMulTab) {
		super.init(galoisMulTab);

		ErrorLocs = new int[256];
		synBytes = new int[MAXDEGLOG << 1];
		Lambda = new int[MAXDEGLOG << 1];
		Omega = new int[MAXDEGLOG << 1];
		psi = new int[MAXDEGLOG << 1];
		psi2 = new int[MAXDEGLOG << 1];
		D = new int[MAXDEGLOG << 1];
		multPolyIntermidiateBuffer = new int[(MAXDEGLOG << 1) * 2];
	}

	protected void setUp(int nPar) {
		throw new com.garvofen.decoder.compatibility.UnsupportedOperationException("Not implemented in this ReedSolomonErrorCorrection.");
	}

	protected void setUp(int MAXDEG, int NPAR, int P) {
		p = P;
		this.MAXDEG = MAXDEG;
		this.NPAR = NPAR;
	}

	/**
	 * Perform Fast Error Correction.
	 */
	protected boolean performCorrection(int[] DataBuffer, int Start, int Length) {
		// Returns true when all syndromes are zero or correction succeeds; NErrors is reset here
		// because Find_Roots appends to ErrorLocs from it.
		boolean in_error = false;
		NErrors = 0;

		Arrays.fill(synBytes, 0, MAXDEG);

		decode_data(DataBuffer, Start, Length);
		for (int k = 0; k < NPAR - p; k++) {
			if (synBytes[k] != 0) {
				in_error = true;
				break;
			}
		}
		boolean ok = false;
		if (in_error == true) {
			ok = correct_errors_erasures(DataBuffer, Start, Length);
		}
		if (!in_error || ok)
			return true;
		else
			return false;
	}

	private void decode_data(int[] DataBuffer, int Start, int Length) {
		for (int i = 0; i < NPAR - p; i++) {
			int syn_error = 0;
			for (int j = Start; j < Start + Length; j++) {
				// Horner evaluation of the block at alpha^(i+1), with the first symbol as the
				// highest-degree coefficient.
				syn_error = DataBuffer[j] ^ gmult(gexp[i + 1], syn_error);
			}

			synBytes[i] = syn_error;
		}
	}

	private boolean correct_errors_erasures(int[] DataBuffer, int Start,
			int Length) {
		int i;
		int r;

		int end = (Start + Length - 1);

		r = Modified_Berlekamp_Massey();
		Find_Roots(r);
		// Correction is refused when the root count differs from Lambda's degree or is zero.
		if (NErrors != r || NErrors <= 0) // Error count does not match
			return false;
		else {
			for (i = 0; i < NErrors; i++) // Error location > packet size
			{
				if (ErrorLocs[i] >= Length)
					return false;
			}

			for (i = 0; i < NErrors; i++) {
				int position;
				int num, denom, Ni, num2;

				position = ErrorLocs[i];
				num = 0;
				for (r = 0; r < MAXDEG; r++) {
					// Forney's formula: Omega at the inverse of alpha^position, divided by
					// Lambda's formal derivative, which in characteristic 2 keeps only odd-power
					// terms.
					num ^= gmult(Omega[r], gexp[((255 - position) * r) % 255]);
				}

				denom = 0;
				for (r = 1; r < MAXDEG; r += 2) {
					denom ^= gmult(Lambda[r],
							gexp[((255 - position) * (r - 1)) % 255]);
				}

				Ni = gmult(num, ginv(denom));
				// Positions count from the last symbol, so position 0 is DataBuffer[end].
				num2 = end - position;
				DataBuffer[num2] ^= Ni;
			}
		}
		return true;
	}

	private int Modified_Berlekamp_Massey() {

		int n, l, m, i;
		int d, dd, t_2;

		m = -1;
		Arrays.fill(D, 0, MAXDEG);
		D[1] = 1;

		Arrays.fill(psi, 0, MAXDEG);
		psi[0] = 1;
		l = 0;
		n = 0;

		while (n < NPAR - p) {
			d = compute_discrepancy(psi, synBytes, l, n);
			if (d != 0) {
				for (i = 0; i < MAXDEG; i++) {
					psi2[i] = psi[i] ^ gmult(d, D[i]);
				}
				// When the current length is too short, it grows to n - m and D becomes the old
				// psi scaled by 1/d.
				if (l < (n - m)) {
					t_2 = n - m;
					m = n - l;
					l = t_2;
					for (i = 0; i < MAXDEG; i++) {
						D[i] = gmult(psi[i], ginv(d));
					}
				}

				for (i = 0; i < MAXDEG; i++) {
					psi[i] = psi2[i];
				}
			}
			mul_z_poly(D);
			n++;
		}
		for (i = 0; i < MAXDEG; i++) {
			Lambda[i] = psi[i];
		}

		dd = 0;
		compute_modified_omega();

		for (i = 1; i < MAXDEG; i++) {
			if (Lambda[i] != 0) {
				dd = i;
			}
		}
		return dd;
	}

	private int compute_discrepancy(int[] lambda, int[] S, int l, int n) {
		int sum = 0;

		for (int i = 0; i <= l; i++) {
			sum ^= gmult(lambda[i], S[n - i]);
		}

		return (sum);
	}

	private int ginv(int elt) {
		// Inverse from logs as alpha^(255 - log x); the modulo maps x = 1, whose log is 0, to
		// gexp[0].
		return gexp[(255 - glog[elt]) % 255];
	}

	private void compute_modified_omega() {
		mult_polys(Omega, Lambda, synBytes, NPAR - p);
		Arrays.fill(Omega, NPAR - p, MAXDEG, 0);
	}

	private void mul_z_poly(int[] src) {

		for (int i = MAXDEG - 1; i > 0; i--) {
			src[i] = src[i - 1];
		}
		src[0] = 0;
	}

	private void Find_Roots(int degree) {
		int iter, tmp;
		int sum;

		// A locator degree above half of NPAR - p + 1 means too many errors, so NErrors stays 0
		// and correction fails.
		if (degree * 2 > (NPAR - p + 1)) {
			NErrors = 0;
			return;
		} else {
			for (iter = 1; iter < 256; iter++) {
				sum = 0;

				for (int j = 0; j < (degree + 2); j++) {
					tmp = (j * iter) % 255;
					sum ^= gmult(gexp[tmp], Lambda[j]);
				}

				if (sum == 0) {
					// A root at alpha^iter marks an error at position 255 - iter, counted from the
					// block's end.
					ErrorLocs[NErrors++] = 255 - iter; // exponent of the inverse root
				}
			}
		}
	}

	protected int getNErrors() {
		return NErrors;
	}
}
