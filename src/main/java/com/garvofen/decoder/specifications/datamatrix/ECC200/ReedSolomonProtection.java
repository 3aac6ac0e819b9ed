package com.garvofen.decoder.specifications.datamatrix.ECC200;

import com.garvofen.decoder.encoders.rs.ReedSolomonLogic;

/**
 * ECC200 Reed-Solomon error correction (ISO/IEC 16022, table 7 and annex E), indexed by version
 * - 1. The codewords are interleaved over dataBlocksCount blocks, each with dataBlocksLength data
 * and eccBlockLength error correction codewords (144 x 144 has 8 blocks of 156 and 2 of 155 data
 * codewords).
 */
public interface ReedSolomonProtection {

	//Galois field GF(256) with the polynomial x^8 + x^5 + x^3 + x^2 + 1: alpha^i for i = 0 - 255
	static final int[] galoisField = ReedSolomonLogic.buildGaloisField(0x12D);

	//Number of interleaved blocks
	static final int[] dataBlocksCount = new int[] {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 2, 2, 4, 4, 4, 4, 6, 6, 8, 10};

	//Number of data codewords per block
	static final int[] dataBlocksLength = new int[] {3, 5, 8, 12, 18, 22, 30, 36, 44, 62, 86, 114,
			144, 174, 102, 140, 92, 114, 144, 174, 136, 175, 163, 156};

	//Number of error correction codewords per block
	static final int[] eccBlockLength = new int[] {5, 7, 10, 12, 14, 18, 20, 24, 28, 36, 42, 48,
			56, 68, 42, 56, 36, 48, 56, 68, 56, 68, 62, 62};

}
