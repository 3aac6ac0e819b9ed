/*
 * Turns a sampled square ECC200 module matrix into codewords and checks them with Reed-Solomon.
 * decodeBinaryMatrix reads the modules through a per-version placement table into data.
 * performErrorCorrection then spreads data into interleaved blocks and corrects each one, and
 * getServiceData gathers the corrected data codewords back into data. The
 * errorsCorrectionPerformed flag enforces that order: getLowLevelData works only before a
 * correction and getServiceData only after a successful one.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.compatibility.UnsupportedOperationException;
import com.garvofen.decoder.specifications.datamatrix.ECC200.CodeGeometry;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataPlacement;
import com.garvofen.decoder.specifications.datamatrix.ECC200.ReedSolomonProtection;
import com.garvofen.decoder.tools.ReedSolomonErrorCorrection;

public class LowLevelDataDecoder extends ReedSolomonErrorCorrection implements 
		ReedSolomonProtection, VersionLimitations, CodeGeometry
{
	//data placements for the square versions, indexed by version - 1
	private int[][] placements;
	/**
	 * One row per interleaved block, sized in init for the longest data plus ECC block among the
	 * 15 table entries.
	 */
	private int[][]pReedSolomonBlocks;
	private int[] data;
	private boolean errorsCorrectionPerformed;
	/**
	 * GlobalNErrors sums getNErrors over the blocks corrected in the last performErrorCorrection
	 * call.
	 */
	private int BlocksNumber, rsBlockLength, dataBlockLength, GlobalNErrors;
	protected int versionIndex;
	
	protected void init(){
		super.init(MAX_ERROR_CORRECTION_CODELENGTH, galoisField);
		int maxECCBlockSize = 0;
		for(int i = 0; i < 15; i++){
			int size = ReedSolomonProtection.dataBlocksLength[i] + 
					   ReedSolomonProtection.eccBlockLength[i];
			if(size > maxECCBlockSize)
				maxECCBlockSize = size;
		}
		pReedSolomonBlocks = new int[MAX_DATA_BLOCKS][maxECCBlockSize];			
		data = new int[MAX_LOW_LEVEL_DATA_LENGTH];
		placements = new int[15][];
		errorsCorrectionPerformed = false;
	}
	
	protected void prepare(int version, boolean rectangular){
		if(rectangular){
			throw new UnsupportedOperationException("Rectangular matrixes not supported yet.");
		}
		// Placement tables are built once per version and cached in placements.
		if(!isReadyForDecoding(version))
			placements[version - 1] = DataPlacement.getPlacementArray(version, rectangular);		
	}
	
	protected void prepare(int strtVersion, int endVersion){
		for(;strtVersion <= endVersion; strtVersion++)
			prepare(strtVersion, false);				
	}
	
	protected boolean isReadyForDecoding(int version){
		return placements[version - 1] != null;
	}
	
	private int[] getPlacementArray(){
		if(!isReadyForDecoding(versionIndex + 1))
			prepare(versionIndex + 1, false);
		return placements[versionIndex];
	}
	
	protected void decodeBinaryMatrix(int[] matrix, int version, boolean rectangle){
		errorsCorrectionPerformed = false;
		
		if(rectangle)
			throw new UnsupportedOperationException("Rectangular matrixes not supported yet.");
		
		if(version == 24)
			throw new UnsupportedOperationException("LowLevelDataDecoder.performErrorCorrection not implemented for 144x144 data matrixes.");
		if(version > 24)
			throw new IllegalArgumentException("Version argument should be valid data-matrix version (1-24)");	
		versionIndex = version - 1;	
		int maxCol, ndReg, bdReg, cdReg, idCol, idRow;		
		idCol = idRow = bdReg = cdReg = ndReg = 0;
		maxCol = DataPlacement.SQUARE_DATA_MATRIX_SIZES[versionIndex];
		
		// ndReg is the number of data regions along one side: 4 regions give 2, 16 give 4, 36 give
		// 6, and any other count gives 1.
		switch (SQUARE_MATRIX_DATA_REGIONS[versionIndex]){
			case 4:
				ndReg = 2;
				break;
			case 16:
				ndReg = 4;
				break;
			case 36:
				ndReg = 6;
				break;
			default:
				ndReg = 1;
		}
		
		int ptrn[] = getPlacementArray();		
		int matrixColumns = SQUARE_MATRIX_SIZES[versionIndex];
		int matrixRows = SQUARE_MATRIX_SIZES[versionIndex];
		
		int dataSize = DataEncoding.lowLevelDataLength[versionIndex];
		
		//clear data
		for(int pos = 0; pos < dataSize; pos++){
			data[pos] = 0;
		}
				
		// Counting from -1 means symbol module (tRow+1, tCol+1) is read; the border row and column
		// at -1 and at size-2 are skipped.
		for(int tRow = -1; tRow < matrixRows - 1; tRow++){
			for(int tCol = -1; tCol < matrixColumns - 1; tCol++){				
				//entering the next row of data regions
				if(ndReg > 1){
					// Crossing a region boundary adds 2 to the row offset, removing the two
					// alignment rows; for size 32 with ndReg 2, tRow 14 and 15 are skipped and
					// from tRow 16 placement row tRow-2 is read.
					if(tRow == matrixColumns / ndReg * (bdReg + 1)){
						idRow = 2 * (bdReg + 1);
						bdReg++;
					}
				}
				
				//new row starts from the first column of data regions
				if(tCol == -1 || tRow == matrixRows - 2){
					cdReg = idCol = 0;
					continue;
				}
					
				if(tRow == -1 || tCol == matrixColumns - 2 || 
				    (ndReg > 1 && tRow == matrixColumns / ndReg * (bdReg + 1) - 2) || 
				    (ndReg > 1 && tRow == matrixColumns / ndReg * (bdReg + 1) - 1) ||
				   (ndReg > 1 && tCol == matrixColumns / ndReg * (cdReg + 1) - 2)){
					continue;  					
				}
				
				if(ndReg > 1){
					if(tCol == matrixColumns / ndReg * (cdReg + 1) - 1){
						idCol = 2 * (cdReg + 1);
						cdReg++;
						continue;
					}
				}
				
				// Subtracting idRow and idCol maps the module to its coordinate with the alignment
				// rows and columns removed, which is how the placement table is laid out.
				int currentData = ptrn[(tRow - idRow) * maxCol + tCol - idCol];					
					
				// Entries above 10 hold the codeword number times 10 plus a bit number 1..8, bit 1
				// being the most significant; e.g. 23 sets mask 1<<5 = 32 in data[1]. Smaller
				// entries are not read.
				if(currentData > 10){
					if(matrix[(tRow + 1) * matrixColumns + tCol + 1] == 1){
						int bitMask = 1 << (8 - currentData % 10);
						data[currentData / 10 - 1] |= bitMask;
					}
				}
			}
		}		 					
	}
	
	protected int[] getLowLevelData(){
		if(errorsCorrectionPerformed)
			throw new IllegalStateException("Could not return binary matrix data after error correction." + 
			                                " Use this method before calling performErrorCorrecion()");
		
		return data;
	}
	
	protected int[] getServiceData(){
		if(!errorsCorrectionPerformed)
			throw new IllegalStateException("Could not return decoded data because error correction was not performed or it was not successful." + 
                                             " To perform error corection and check it result use performErrorCorrecion() method.");
		
		int codeWordsCount = 0;
        // Data codewords are taken position by position across the blocks, the reverse of the
        // spreading in performErrorCorrection, and overwrite data in place.
        for(int timePos = 0; timePos < dataBlockLength; timePos++)
            for(int timeBlock = 0; timeBlock < BlocksNumber; timeBlock++){    
                data[codeWordsCount] = pReedSolomonBlocks[timeBlock][timePos];
                codeWordsCount++;            
            }
		
		return data;
	}
	
	protected boolean performErrorCorrection(){
		BlocksNumber = dataBlocksCount[versionIndex];
		dataBlockLength = ReedSolomonProtection.dataBlocksLength[versionIndex];
		int eccBlockSize = eccBlockLength[versionIndex];
		rsBlockLength = dataBlockLength + eccBlockSize;
		setUp(2 * eccBlockSize, eccBlockSize, p);					
		// This read must happen while the flag is still false, so a second call without a new
		// decodeBinaryMatrix throws here.
		int[] rsBlock = getLowLevelData();	
		//fill pReedSolomonBlocks
		int bDataLen = rsBlockLength * BlocksNumber;
		
		int codeword = 0;
		int blockId = 0;		
		
		// Codeword i goes to block i % BlocksNumber at position i / BlocksNumber; with 2 blocks,
		// codewords 0, 2, 4 fill block 0 and 1, 3, 5 fill block 1.
		for(int ippos = 0; ippos < bDataLen; ippos++){
            pReedSolomonBlocks[codeword][blockId] = rsBlock[ippos];
            codeword++;
            if(codeword == BlocksNumber){
                codeword = 0; 
                blockId++;   
            }
		}
		
		int nNonZeroDataCodewords = 0;
		for(int imbpos = 0; imbpos < bDataLen; imbpos++)
			if(rsBlock[imbpos] != 0)
				nNonZeroDataCodewords++;
		
		// With fewer non-zero codewords than ECC codewords in all, the matrix is rejected without
		// any correction, so an all-white read fails here.
		if(nNonZeroDataCodewords < eccBlockSize * BlocksNumber)
			return false;
		
		GlobalNErrors = 0;
		// Stops at the first block that cannot be corrected, leaving the flag false.
		for(int timeBlock = 0; timeBlock < BlocksNumber; timeBlock++){
			boolean corrected = performCorrection(pReedSolomonBlocks[timeBlock], 0, rsBlockLength);
			GlobalNErrors += this.getNErrors();			
			if(!corrected){
				return false;
			}
		}
								
		errorsCorrectionPerformed = true;
		return true;
	}
}
