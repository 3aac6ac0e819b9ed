package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.common.UnsupportedDataFormatException;
import com.garvofen.decoder.specifications.qrcode.DataEncoding;
import com.garvofen.decoder.specifications.qrcode.ReedSolomonProtection;
import com.garvofen.decoder.specifications.qrcode.TextEncoding;

/**
 * Reads the format bits, removes the data mask, splits the codewords back into Reed-Solomon blocks
 * and corrects them, then parses the mode segments into text or raw bytes.
 */
abstract class LowLevelDataDecoder extends BinaryMatrixDecoder implements DataEncoding, TextEncoding
{
	// Format information bits: 17 for '1', 16 for '0'.
	protected int FormatInformation[];

	protected ErrorCorrection errorCorrection;
	protected FormatInformationCorrection formatInfoCorrection;

	// Data and EC codewords as they are read from the matrix.
	protected int ByteBlocks[];
	// Corrected data codewords without EC codewords.
	protected int ByteBlocksCorrected[];
	protected int DataBitLength;
	//    buffer for shorter Reed-Solomon blocks, used in ErrorCorrection
	int pShorterRSBlocks[];
	//    buffer for longer Reed-Solomon blocks, used in ErrorCorrection
	int pLongerRSBlocks[];

	protected int ErrorCorrectionLevel;
	protected int Mask;
	protected int GlobalNErrors;

	StringBuffer resultData;
	protected int nextWordNumber; // index in ByteBlocksCorrected
	protected int nextBitNumber;
	/**
	 * Buffers are sized for the largest case found in the tables over the first 20 versions and
	 * the first three level indices, so one decoder can be reused for any version in that range.
	 */
	public void low_level_data_decoder_init()
	{
		super.init();

		FormatInformation=new int[15];
		formatInfoCorrection=new FormatInformationCorrection();
		formatInfoCorrection.init();
		ByteBlocks=new int[VersionLimitations.MAX_BYTE_BLOCKS_COUNT];
		// maybe, not all elements of ByteBlocksCorrected will used, depending on version and error level.
		ByteBlocksCorrected=new int[lowLevelDataCapacity[19]];
		errorCorrection=new ErrorCorrection();
    	int v, e;
		int maxRSBlocks=0;
        int rsBlockSize,maxRSBlockSize=0;
		for(v=0; v<20; ++v)
		{
			for(e=0; e<3; ++e)
			{
                rsBlockSize = lowLevelDataCapacity[v] / ReedSolomonProtection.numRSBlocks[v][e];
				if (rsBlockSize > maxRSBlockSize ) maxRSBlockSize	= rsBlockSize;
                // This is the largest count of EC codewords in one block, and it is passed to
                // errorCorrection.init.
                rsBlockSize = ReedSolomonProtection.errorCorrectionCodewords[v][e] / ReedSolomonProtection.numRSBlocks[v][e];
                if (rsBlockSize > maxRSBlocks) maxRSBlocks = rsBlockSize;
			}
		}
		pShorterRSBlocks	=	new int[maxRSBlockSize];
		// A longer block holds exactly one more codeword than a shorter one.
		pLongerRSBlocks	=	new int[maxRSBlockSize+1];
		//
		errorCorrection.init(maxRSBlocks, ReedSolomonProtection.galoisField);
	}
	//
	//*******************************************************************************
	//*******************************************************************************
	//			QRCode methods.
	//*******************************************************************************
	//*******************************************************************************
	//
	protected boolean decodeFormatInformation()
	{
		//***			FormatInformation array will be filled with masks:
		//***			17 - where '1' bit
		//***			16 - where '0' bit
		//***			At first, FormatInformation obtained from matrix and then make
		//***			Reed-Solomon correction. If it fails, the reserved copy is used.
		//***
		unpackFormatInformation();
		//
		if (!formatInfoCorrection.performCorrection(FormatInformation, 17, 16))
		{
			// The second copy is read only when the first copy fails correction. If both fail,
			// nothing else is changed.
			unpackReserveFormatInformation();
			if (!formatInfoCorrection.performCorrection(FormatInformation, 17, 16))
				return(false);
		}
		// Bits 14 and 13 give the level index. The pairs 0 1, 0 0, 1 1 and 1 0 map to 0, 1, 2 and
		// 3.
		if (FormatInformation[14] == 16 && FormatInformation[13] == 17) ErrorCorrectionLevel	= 0;	// L
		else if (FormatInformation[14] == 16 && FormatInformation[13] == 16) ErrorCorrectionLevel	= 1;	// M
		else if (FormatInformation[14] == 17 && FormatInformation[13] == 17) ErrorCorrectionLevel	= 2;	// Q
		else if (FormatInformation[14] == 17 && FormatInformation[13] == 16) ErrorCorrectionLevel	= 3;	// H

		Mask=0;
		// Bits 12, 11 and 10 carry weights 4, 2 and 1. For example, 17, 16, 17 gives Mask 5.
		for(int maskResetBit=12-10,cycle=12; cycle>=12-2; --maskResetBit,cycle--)
			if (FormatInformation[cycle] == 17) Mask += (1<<maskResetBit);
		return(true);
	}
	//
	protected void unpackFormatInformation()
	{
	// Reads 15 bits from around the top-left finder: column 8 at rows 0 to 5 (row 6 is skipped),
	// then (7,8), (8,8) and (8,7), then row 8 from column 5 down to 0. The mask 0x7f drops flag
	// 0x80.
	int i;
	//		BinaryMatrix and FormatInformation must be defined.
	//		Unpack format information from Binary Matrix to FormatInformation.
	for(i=0; i<6; ++i)
			FormatInformation[i]	= BinaryMatrix[i*DataMatrixSize+8] & 0x7f;
	FormatInformation[i++]	= BinaryMatrix[7*DataMatrixSize+8] & 0x7f;
	FormatInformation[i++]	= BinaryMatrix[8*DataMatrixSize+8] & 0x7f;
	FormatInformation[i++]	= BinaryMatrix[8*DataMatrixSize+7] & 0x7f;
	for(int cycle=5; cycle>=0; i++,cycle--)
			FormatInformation[i]	= BinaryMatrix[8*DataMatrixSize + cycle] & 0x7f;
	// Unpack format information completed.
	//
	// Remove the format information mask pattern.
	(i)	= 21522;
	// Each bit is XORed with the mask pattern, whose low bit goes to index 0. A cell equal to the
	// expected bit becomes 16, and any other value becomes 17. The variable i is reused here as
	// scratch.
	for(int v=0,word=i; v<15; v++,(word)>>=(1))
	{
		(i)	= 16 + (1*(word&1));	// i=16 or 17
		if (FormatInformation[v] == (i))
			FormatInformation[v]	= 16;
		// any value not equal to i will be replaced to 17.
		else FormatInformation[v]	= 17;
	}
	}
	//	---==***
	//		Reserved place of format information.
	//	---==***
	protected void unpackReserveFormatInformation()
	{
	int i, l, size;
	// The side length comes from VersionTemp, not from DataMatrixSize. Reading 8 cells of row 8
	// from the right edge and then 7 cells of column 8 at the bottom makes 15 bits.
	size=MODULES_PER_SIDE[VersionTemp-1];
	for((i) = size-1, l=0; i >= size-8; l++,i--)
			FormatInformation[l] = BinaryMatrix[8*size+i] & 0x7f;

	for((i) = size-7; i < size; i++,l++)
			FormatInformation[l] = BinaryMatrix[i*size+8] & 0x7f;
	// Unpack format information completed.
	//
	// Remove the format information mask pattern.
	(i) = 21522;
	for(int v=0,word=i; v<15; v++,(word)>>=(1))
	{
		(i) = 16 + (1*(word&1));	// i=16 or 17
		if (FormatInformation[v] == (i))
			FormatInformation[v] = 16;
		// any value not equal to i will be replaced to 17.
		else FormatInformation[v] = 17;
	}
	}
	/*  Unmask matrix using pattern defined by the MASK value    */
	protected void UnmaskBinaryMatrix()
	{
	int i,	// row
	j,
	bit;	// ordinal number of the data cell
	// The mask 0x7b ignores flags 0x04 and 0x80, so only cells without functional flags are
	// unmasked.
	for(i=0, bit=0;i<DataMatrixSize;++i)
	  for(int v=0;v<DataMatrixSize; ++v, ++bit)
		if ((BinaryMatrix[bit] & 0x7b)<=0x01)	// Skip functional data cells
		{
		  // Here i is the row and v is the column. A nonzero j means the cell is inverted.
		  switch(Mask){
				case 0:	j	= ((i+v) % 2 == 0) ? 1:0;	break;
				case 1:	j	= (i % 2 == 0) ? 1:0;	break;
				case 2:	j	= (v % 3 == 0) ? 1:0;	break;
				case 3:	j	= ((i+v) % 3 == 0) ? 1:0;	break;
				case 4:	j	= ((v/3+i/2) % 2 == 0) ? 1:0;	break;
				case 5:	j	= ((i*v%2+i*v%3)==0) ? 1:0;	break;
				case 6:	j	= (((i*v)%2+(i*v)%3) % 2 == 0) ? 1:0;	break;
				case 7:	j	= (((i*v)%3+((i+v)%2)) % 2 == 0) ? 1:0;	break;
				default:	j	= 0;	break;
			}
		  if (j != 0)
		  {
			// A cell that has 0x80 gets 0x04 after its flip, so a later call skips it. Cells
			// without 0x80 are flipped again on every call.
			if (((BinaryMatrix[bit]) & 0x04) != 0)	continue;
			// Check is cell contains '1' or '0'
			if ((BinaryMatrix[bit] & 0x01) != 0)
			{	// Reset bit (change '1' to '0')
				(BinaryMatrix[bit]) = (BinaryMatrix[bit]) & 0xFE;
				if (((BinaryMatrix[bit]) & 0x80) != 0)
					(BinaryMatrix[bit]) |= 0x04;
			}
			else
			{	// Set bit '1'
				(BinaryMatrix[bit]) |= 0x01;
				if (((BinaryMatrix[bit]) & 0x80) != 0)
					(BinaryMatrix[bit]) |= 0x04;
			}
		  }
		} // end of if
	}
	/**
	 * Codewords are read in two-column strips from the bottom-right corner, upward and downward in
	 * turn, most significant bit first. Any trailing bits that do not fill a byte are dropped.
	 */
	protected void unpackDataBlocks()
	{
	  int j	= 0;
	/*  Read the bits in the matrix in the order specified in the standard,
	    but only read if they are not fixed or reserved module bits     */
	  for (int dataBlock	= 0,i=DataMatrixSize-1,row=DataMatrixSize-1,lastRow=DataMatrixSize-1,columnShift = 0,goingUp = 1,v = 7; ;)
	  {
	  if (i!=-1)
		{
		  // Only bit 0 is the module value.
		  if (((BinaryMatrix[i+row*DataMatrixSize]) & 0x7B & 1)!=0)
			dataBlock	+= 1<<v;
		  if (--v == -1)
		  {                          // byte completed
			ByteBlocks[j++]	= dataBlock;
			dataBlock	= 0; v = 7;
		  }
		}
	  // Move to the next position in the matrix, skipping functional modules
	  do{
		if (goingUp==1)
		{
			// An odd (i+columnShift) marks the left column of a strip, so the next step is to the
			// right column one row further along.
			if ((i+columnShift) % 2 != 0)
			{
				if (row>0)
				{
					++i;
					--row;
					continue;
				}
				// skip the vertical timing pattern column
				if (--i==6) {--i; columnShift=1;}
				goingUp=0;
				continue;
			}
		}
		else if ((i+columnShift) % 2 != 0)
		{                      // going down
			if (row<lastRow)
			{
				++i;
				++row;
				continue;
			}
			// skip the vertical timing pattern column
			if (--i==6) {--i; columnShift=1;}
			goingUp = 1;
			continue;
		}
		--i;
    		}while(i!=-1&&((BinaryMatrix[i+row*DataMatrixSize]) & 0x7B & 0xfe)!=0);

			// Moving left of column 0 ends the scan.
			if (i==-1)
			break;

		} // end of for
	}

	protected boolean performDataBlocksCorrection()
	{
    	int v,i,dataCapacity;

    	// Total number of codewords (data and EC)
    	dataCapacity = lowLevelDataCapacity[VersionTemp-1];
    // If there is no more than 1 RS block then the whole block is corrected at once
    if (ReedSolomonProtection.numRSBlocks[VersionTemp - 1][ErrorCorrectionLevel] == 1)
      {
        GlobalNErrors	= 0;
	    // With one block, the EC codewords stay after the data in ByteBlocksCorrected.
	    System.arraycopy(ByteBlocks, 0, ByteBlocksCorrected, 0, dataCapacity);
	    v = ReedSolomonProtection.errorCorrectionCodewords[VersionTemp-1][ErrorCorrectionLevel];
	    errorCorrection.setUp(v);
	    if (errorCorrection.performCorrection(ByteBlocksCorrected, 0, dataCapacity))
	    {
	    	GlobalNErrors	+= errorCorrection.getNErrors();
	    	return(true);
	    } else return(false);
      } else
		{
			int e, hi, k, totalNumberRSBlocks, shortRSBlocksBound, totalDataBlocksCount,
				shorterRSBlockCapacity, lesserECBlock, greaterECBlock, longerRSBlockCapacity, resultStreamIdx,
				remainderRSBlockSize;

			// The remainder is the number of longer blocks. For example, 134 codewords in 4 blocks
			// gives 2 blocks of 33 and 2 of 34.
			remainderRSBlockSize = dataCapacity % ReedSolomonProtection.numRSBlocks[VersionTemp - 1][ErrorCorrectionLevel];
			if (remainderRSBlockSize == 0)
			{
      	  	totalNumberRSBlocks = ReedSolomonProtection.numRSBlocks[VersionTemp - 1][ErrorCorrectionLevel];
	      	totalDataBlocksCount = dataCapacity / totalNumberRSBlocks;	// all in bytes
		  	GlobalNErrors	= 0;
	      	// Number of error correction (EC) code words per block
	      	v = ReedSolomonProtection.errorCorrectionCodewords[VersionTemp-1][ErrorCorrectionLevel] / totalNumberRSBlocks;
	      	errorCorrection.setUp(v);
	      	// Serialize the data based on RS blocks and correct
	      	for (e = 0, k = 0; e< totalNumberRSBlocks; ++e)
			{

		   		// Reading the data from the coded matrix
				for (i = 0; i<totalDataBlocksCount; ++i)
				  		pShorterRSBlocks[i] = ByteBlocks[i*totalNumberRSBlocks+e];
		   		// Do the correction on the whole block
		   		if (!errorCorrection.performCorrection(pShorterRSBlocks, 0, totalDataBlocksCount))
					return(false);
		   		// Writing the corrected data (without EC) to the correction block
		   		for (i = 0; i<totalDataBlocksCount-v; ++i, ++k)
				   		ByteBlocksCorrected[k] = pShorterRSBlocks[i];
		   		// Adding error
		   		GlobalNErrors	+= errorCorrection.getNErrors();
    		}
			} else
			{                          // blocks of two different lengths
				totalNumberRSBlocks = ReedSolomonProtection.numRSBlocks[VersionTemp - 1][ErrorCorrectionLevel];
				// Number of shorter blocks
				shortRSBlocksBound = totalNumberRSBlocks - remainderRSBlockSize;
				// Number of codewords per shorter block
				totalDataBlocksCount = (dataCapacity) / totalNumberRSBlocks;
				GlobalNErrors	= 0;

				// Number of codewords per longer block
				greaterECBlock = totalDataBlocksCount + 1;
				// Number of EC codewords per block
				v = ReedSolomonProtection.errorCorrectionCodewords[VersionTemp-1][ErrorCorrectionLevel] / totalNumberRSBlocks;
				// Number of data codewords in the smaller blocks
				shorterRSBlockCapacity = totalDataBlocksCount - v;
				// Number of data codewords in the bigger blocks
				longerRSBlockCapacity = greaterECBlock - v;
				// Position where the EC codewords start in the interleaved stream
				lesserECBlock = totalDataBlocksCount - v;

				errorCorrection.setUp(v);
				// Filling the block buffer and correcting one by one
				for (hi=0, resultStreamIdx=0; hi<totalNumberRSBlocks; ++hi)
				{
					// Filling the buffer of the smaller block
					if (hi<shortRSBlocksBound)
					{
						// hi - current RS block index
						for (e = 0, k = hi; e<totalDataBlocksCount;)
						{
							// After a short block's data, skip the extra data round that only
							// longer blocks have. For example, with 15 data codewords, block 0
							// jumps from 60 to 62.
							if (e==shorterRSBlockCapacity)
								k += remainderRSBlockSize;
							pShorterRSBlocks[e] = ByteBlocks[k];
							++e; k += totalNumberRSBlocks;
						}
						// Do the correction on the whole block
						if (!errorCorrection.performCorrection(pShorterRSBlocks, 0, totalDataBlocksCount))
							return(false);
						// Writing the corrected data (without EC) to the result stream
						for (i=0;i<shorterRSBlockCapacity; i++)
							ByteBlocksCorrected[resultStreamIdx++] = pShorterRSBlocks[i];
						// Adding error
						GlobalNErrors	+= errorCorrection.getNErrors();
					} else
					{
						for (e = 0, k = hi; e<greaterECBlock;)
						{
							// A long block's last data codeword lies in the extra round. For
							// example, block 2 reads 60 and then its EC from 64.
							if (e==lesserECBlock)
								k -= shortRSBlocksBound;
							pLongerRSBlocks[e++] = ByteBlocks[k];
							k += totalNumberRSBlocks;
						}
						if (!errorCorrection.performCorrection(pLongerRSBlocks, 0, greaterECBlock))
							return(false);
						// Writing the corrected data (without EC) to the result stream
						for (i=0;i<longerRSBlockCapacity; ++i)
							ByteBlocksCorrected[resultStreamIdx++] = pLongerRSBlocks[i];
						// Adding error
						GlobalNErrors	+= errorCorrection.getNErrors();
					}
				}
			}	// end of if
      }	// end of else(first)
		return(true);
	}
	public void init()
	{
		low_level_data_decoder_init();
		resultData	= new StringBuffer();
		resultData.ensureCapacity(VersionLimitations.MAX_RESULT_STRING_LENGTH);
	}
	//*******************************************************************************
	//			TextDataDecodingClass methods.
	//*******************************************************************************
	protected char[] getEncodedData() throws UnsupportedDataFormatException, IllegalDataFormatException
	{
	// Segments are read until the terminator, an unknown mode, or the end of the data bits.
	// dataLength is the running character count.
	int	mode, dataLength;

	resultData.delete(0, resultData.length());	// resultData is StringBuffer
	nextWordNumber = 0; nextBitNumber = 7;
	// Calculate bitlength of the data codewords here
	DataBitLength	= (lowLevelDataCapacity[VersionTemp - 1] -
	ReedSolomonProtection.errorCorrectionCodewords[VersionTemp - 1][ErrorCorrectionLevel]) << 3;	// * 8

	for (dataLength=0;;)
	{
		mode = GetNextBits(4);

		if (mode == 0) break;	// terminator
		// Unknown mode indicator stops reading.

		if ( mode != 1 && mode != 2 && mode != 4 && mode != 8) {
			// An unknown mode before any characters is an error. After some characters, the text
			// decoded so far is returned.
			if (dataLength == 0) throw new IllegalDataFormatException("Unknown error.");
			break;
		}
		// DataBitLength is reduced by every read and may go below zero.
		if (DataBitLength > 0)
		{
			int oc, nc;
			// If resultData is empty, the total restarts from this segment's count.
			if (resultData.length()!=0)
			{
				oc = dataLength;
				nc = dataLength = oc + GetDataLength(mode);
				resultData.ensureCapacity(nc);
			}
			else
			{
				oc	= 0;
				resultData.ensureCapacity(nc=dataLength	= GetDataLength(mode));
			}

			switch(mode)
			{
				case	1:	GetFigureString(dataLength - oc); break;	// numeric
				case	2:	GetRomanAndFigureString(dataLength - oc); break;	// alphanumeric
				case	4:	Get8bitByteString(dataLength - oc); break;	// bytes
				case	8:	// Kanji
					throw new UnsupportedDataFormatException("KANJI mode is not supported now.");
				default:
		   		throw new UnsupportedDataFormatException("Unknown data format, mode: " + mode);
			} // end switch
		}
		else	// ...if data block finished unexpectly.
		{
			if(dataLength == 0)
				throw new IllegalDataFormatException("Unknown error.");
			break;
		}
	}
  char resultAsArray[] = new	char[resultData.length()];
  resultData.getChars(0, resultData.length(), resultAsArray, 0);
	return	resultAsArray;
}
	/**
	 * Reads counts bits, most significant bit first, and advances nextBitNumber (7 to 0) and
	 * nextWordNumber.
	 */
	private	int GetNextBits(int counts) throws IllegalDataFormatException
	{
		int l, k;
		DataBitLength -= counts;
		try
		{
			// For example, at bit 7 with counts 4, the mask 0xF0 is shifted down by 4, and the
			// next bit becomes 3.
			if (counts<nextBitNumber+1)	// all bits are in the current byte
			{
				for (l=0, k=0; l<counts; ++l)
					k += 1 << l;
				l = (ByteBlocksCorrected[nextWordNumber] & (k << (nextBitNumber - counts + 1))) >> (nextBitNumber - counts + 1);
				nextBitNumber -= counts;
				return	l;
			}
			// For example, at bit 3 with counts 10, this takes 4 low bits and then the top 6 bits
			// of the next byte, and the next bit becomes 1. When counts uses up exactly the
			// current byte, this branch also runs and moves to the next byte.
			if (nextBitNumber + 1 + 8 > counts)	// if a part of data is in the next byte
			{
				// Extract part of data from next byte
				for (l=0,k=0; l<nextBitNumber + 1; ++l)
					k += 1<<l;
				nextWordNumber++;
				l = ((k&ByteBlocksCorrected[nextWordNumber-1]) << (counts - (nextBitNumber + 1)))
				+ (ByteBlocksCorrected[nextWordNumber] >> (8 - (counts - (nextBitNumber + 1))));
				if ((nextBitNumber -= counts % 8)<0) nextBitNumber += 8;
			}
			else if (counts < 16 + nextBitNumber + 1)	// if a part of data is in two next bytes
			{
				// Number of bits taken from the third byte
				int rest = counts - (nextBitNumber + 1 + 8);
				int value;
	    		for (l = 0,k=0; l < nextBitNumber + 1;++l)
	    			k += 1<<l;
		    	value=(k&ByteBlocksCorrected[nextWordNumber]) << (counts - (nextBitNumber + 1));

		    	nextWordNumber++;
		    	value+=ByteBlocksCorrected[nextWordNumber] << rest;

		    	nextWordNumber++;
		    	for (l = 0,k=0; l < rest;++l)
		    		k += 1<<l;
	    		value+=((k << (8 - rest)) & ByteBlocksCorrected[nextWordNumber]) >> (8 - rest);
                if ((nextBitNumber -= (counts - 8) % 8)<0) nextBitNumber+=8;
				l = value;
			}
			else
			{
				throw new IllegalStateException("Unknown situation while reading encoded bits.");
			}
			return	(l);
		}catch(ArrayIndexOutOfBoundsException exc)
		{
			throw new IllegalDataFormatException("String data are not encoded correctly.");
		}
	}
	/**
	 * The width of the character count indicator depends on the version range: 1 to 9, 10 to 26,
	 * or 27 to 40. Any other version, or an unknown mode, returns 0 without reading.
	 */
	private	int GetDataLength(int modeIndicator)	throws IllegalDataFormatException
	{
		int index;

		// Length of the character count indicator depends on the version range
		if (VersionTemp<=9)	index	= 0;
		else if (VersionTemp>=10 && VersionTemp<=26)	index	= 1;
		else if (VersionTemp>=27 && VersionTemp<=40) index	= 2;
		else return	(0);

		switch(modeIndicator)
		{
		case	1:	// numeric
			switch(index) {
			case	0: 	return	(GetNextBits(10));
			case	1: 	return	(GetNextBits(12));
			default: 	return	(GetNextBits(14));
			}
		case	2:	// alphanumeric
			switch(index) {
			case	0: 	return	(GetNextBits(9));
			case	1: 	return	(GetNextBits(11));
			default: 	return	(GetNextBits(13));
			}
		case	4:	// bytes
			switch(index) {
			case	0: 	return	(GetNextBits(8));
			case	1: 	return	(GetNextBits(16));
			default:	return	(GetNextBits(16));
			}
		case	8:	// Kanji
			switch(index) {
			case	0: 	return	(GetNextBits(8));
			case	1: 	return	(GetNextBits(10));
			default:	return	(GetNextBits(12));
			}

		default:
			return	(0);
		}
	}
	/**
	 * Numeric mode stores groups of 3 digits in 10 bits, a final pair in 7 bits and a single digit
	 * in 4 bits. For example, 123 appends 1, 2, 3.
	 */
	private void GetFigureString(int length)	throws IllegalDataFormatException
{
	int i, l = 0, size = 0;
    do
	{
	if (length>=3)
	{
		l	= GetNextBits(10);
		length-=3;
		size	= 3;
	}
 	else if (length==2)
		{
		l	= GetNextBits(7);
		length-=2;
		size	= 2;
		}
 			else if (length==1)
				{
				l	= GetNextBits(4);
				length-=1;
				size	= 1;
				}

	if (size		>=	3)
	{
        i	= l/100;
		resultData.append(i);
	}

	if (size		>=	2)
	{
        i	= (l / 10) % 10;
		resultData.append(i);
	}

        i	= l % 10;
		resultData.append(i);
	} while (length>0);
}

	/**
	 * Alphanumeric mode stores a pair as 45*first+second in 11 bits. For example, 779 gives
	 * indices 17 and 14. A lone character uses 6 bits.
	 */
	private void	GetRomanAndFigureString(int length)	throws IllegalDataFormatException
{
	int l;
	try
	{
    	do{
	    if (length > 1)
	    {
		l	= GetNextBits(11);
		resultData.append(tableRomanAndFigure[l/45]);
		resultData.append(tableRomanAndFigure[l%45]);
		length-=2;
	    }
	else if (length==1)
	    { // length==1
		l	= GetNextBits(6);
		resultData.append(tableRomanAndFigure[l]);
		length--;
	    }
     	}while(length > 0);
	}catch(ArrayIndexOutOfBoundsException exc)
	{
		throw new IllegalDataFormatException("String data are not encoded correctly.");
	}
}

	/**
	 * Each byte is appended as a char from 0 to 255, with no charset decoding. The do-while reads
	 * at least one byte, even when length is 0.
	 */
	private void	Get8bitByteString(int length)	throws IllegalDataFormatException
{
	int n;
    	do{
		n = GetNextBits(8);
    		resultData.append((char)n);
    	}while (--length > 0);
}
	//***	Extract data as raw bytes from matrix. Raw bytes without modification of inner structure.
	//***	This function perform simplified decoding. Incoming data verified through Reed-Solomon
	//***	algorithm, but no more.
	//***
	protected byte[]	getResultAsByteArray()	throws IllegalDataFormatException
{
	// Only byte segments are accepted. resultByteIdx is the total length so far, and
	// resultByteArrayIdx is where the current segment starts.
	int resultByteIdx,mode,resultByteArrayIdx;

	resultByteArrayIdx	= 0;	// Offset of the current segment
	byte resultAsArray[] = null;
	// Resetting the read position lets this run after getEncodedData on the same codewords.
	// Reading stops when fewer data bits remain than a mode indicator needs.
	nextWordNumber = 0; nextBitNumber = 7;
	DataBitLength	= (lowLevelDataCapacity[VersionTemp - 1] -
	ReedSolomonProtection.errorCorrectionCodewords[VersionTemp - 1][ErrorCorrectionLevel]) << 3;	// * 8
	for (resultByteIdx=0;;)
	{
	 if (DataBitLength < 4)	break;
	 mode = GetNextBits(4);
       if (mode == 0)	break;
	if (resultAsArray != null)
		{	// Extend the array for the next segment
			// Each extra segment copies the array into a larger one.
			int newLength	= GetDataLength(mode) + resultByteIdx;
			byte[]	ra=new byte[newLength];
			System.arraycopy(resultAsArray, 0, ra, 0, resultByteIdx);
			resultAsArray	= ra;
			resultByteArrayIdx	= resultByteIdx;
			resultByteIdx	= newLength;	// Save data length
		}
		else
		{
			resultByteIdx	= GetDataLength(mode);
			resultAsArray	= new byte[resultByteIdx];
		}

		switch (mode)
		{
			case 4:	// bytes
			{
				getEncodedBytes(resultAsArray, resultByteArrayIdx, resultByteIdx - resultByteArrayIdx);
				break;
			}
			case 1:	// numeric
			case 2:	// alphanumeric
			case 8:	// Kanji
			default:
				throw new IllegalDataFormatException("QRCode does not contains properly encoded raw bytes. The data was encoded in "
					 + (mode==1 ? "NUMERIC"
					: mode==2?"ALPHA_NUMERIC"
					: mode==8?"KANJI":"unknown")
					+ " mode.");

	}	// end of switch
	}	// end of outer loop
	// This is null when the first mode read is the terminator.
	return	resultAsArray;
	}
protected void getEncodedBytes(byte[] data, int offset, int bytes)	throws IllegalDataFormatException
	{
		do{
			int n	= GetNextBits(8);
			if (n>=256 || n<0)
				throw new IllegalDataFormatException("Bytes does not encoded correctly.");
			data[offset++]	= (byte)n;
   }while(--bytes>0);
	}
}
