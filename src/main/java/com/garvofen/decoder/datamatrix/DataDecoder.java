/*
 * Turns the service codewords of a symbol into bytes: getData walks codewords up to the version's
 * data length, writes single-codeword values directly and hands each mode latch to the matching
 * segment decoder. Each decoder reports where it stopped reading and writing, and getData resumes
 * from there. init must run first: it builds the decoders, gives them one shared scratch buffer
 * sized to the largest need among them, and allocates opOutPutData, which collects output before
 * it is copied into a byte array of exactly the written length.
 */
package com.garvofen.decoder.datamatrix;

import com.garvofen.decoder.common.IllegalDataFormatException;
import com.garvofen.decoder.specifications.datamatrix.ECC200.DataEncoding;

class DataDecoder extends LowLevelDataDecoder implements DataEncoding {
	private int[] opOutPutData;
	
	private AnsiX12Decoder ansiX12Decoder;
	private Base256Decoder base256Decoder;
	private C40Decoder c40Decoder;
	private ECIDecoder eciDecoder;
	private EDIFACTDecoder	edifactDecoder;

	@Override
	protected void init() {
		super.init();
		// Sized for two characters per codeword, the most a digit-pair codeword writes.
		this.opOutPutData = new int[ MAX_DATA_LENGTH*2 ];
		ansiX12Decoder = new AnsiX12Decoder();
		base256Decoder = new Base256Decoder();
		c40Decoder = new C40Decoder();
		eciDecoder = new ECIDecoder();
		edifactDecoder = new EDIFACTDecoder();
		
		int a1=ansiX12Decoder.getDecodingBufferLength(MAX_DATA_LENGTH);
		int a2=base256Decoder.getDecodingBufferLength(MAX_DATA_LENGTH);
		a1=a2>a1 ? a2:a1;
		a1=c40Decoder.getDecodingBufferLength(MAX_DATA_LENGTH)>a1 ? c40Decoder.getDecodingBufferLength(MAX_DATA_LENGTH):a1;
		a1=eciDecoder.getDecodingBufferLength(MAX_DATA_LENGTH)>a1 ? eciDecoder.getDecodingBufferLength(MAX_DATA_LENGTH):a1;
		a1=edifactDecoder.getDecodingBufferLength(MAX_DATA_LENGTH)>a1 ? edifactDecoder.getDecodingBufferLength(MAX_DATA_LENGTH):a1;
		
		// Sharing one buffer works because getData runs only one segment decoder at a time.
		int[] data = new int[a1];
		this.ansiX12Decoder.setDecodingBuffer(data);
		this.base256Decoder.setDecodingBuffer(data);
		this.c40Decoder.setDecodingBuffer(data);
		this.eciDecoder.setDecodingBuffer(data);
		this.edifactDecoder.setDecodingBuffer(data);
	}

	protected byte[] getData() throws IllegalDataFormatException {
		int[] CV = this.getServiceData();
		int i = 0, bo = dataLength[this.versionIndex], value, position = 0;
		while (i < bo) {
			value = CV[i++];
			switch(value) { 
			case 129: i = bo; break; // padding ends the data
			case 254: break;
			// After each segment decoder, the codeword index and output position continue from the
			// values it reports.
			case 241: this.eciDecoder.decode(CV, bo, i, this.opOutPutData , position); i = eciDecoder.getEncodedDataPosition(); position = eciDecoder.getDecodedDataPosition(); break;
			case 230: c40Decoder.decode(CV, bo, i, this.opOutPutData , position,false); i = c40Decoder.getEncodedDataPosition(); position = c40Decoder.getDecodedDataPosition();break;
			case 240: this.edifactDecoder.decode(CV, bo, i, this.opOutPutData , position); i = edifactDecoder.getEncodedDataPosition(); position = edifactDecoder.getDecodedDataPosition(); break;
			case 231: this.base256Decoder.decode(CV, bo, i, this.opOutPutData , position); i = base256Decoder.getEncodedDataPosition(); position = base256Decoder.getDecodedDataPosition(); break;
			case 239: this.c40Decoder.decode(CV, bo, i, this.opOutPutData , position ,true); i = this.c40Decoder.getEncodedDataPosition(); position = c40Decoder.getDecodedDataPosition(); break;
			// 233 skips the three following codewords; 234, 236 and 237 are passed over with no
			// output.
			case 233:	i+=3; break; case 234: case 236: case 237: break;
			case 238: this.ansiX12Decoder.decode(CV, bo, i, this.opOutPutData , position); i = ansiX12Decoder.getEncodedDataPosition(); position = ansiX12Decoder.getDecodedDataPosition(); break;
			// Writes the next codeword plus 127, so 66 gives 193, which is 65+128.
			case 235:	this.opOutPutData[ position ] = CV[i] + 127; ++position; ++i; break;
			// FNC1 outside the first position is written as GS
			case 232: if (i != 0 && i != 1) { this.opOutPutData[ position ] = 29; position++; } break;
			default:
				// Values up to 128 store value-1, so 66 gives 'A'; 130–229 give two digits, so 142
				// gives "12"; other values above 229 write nothing.
				if (value <= 128) {
					this.opOutPutData[ position] = value - 1; position++;
				} else if (value <= 229) {
					this.opOutPutData[ position ] = '0' + ((value - 130) / 10);
					position++; this.opOutPutData[ position ] = '0' + ((value - 130) % 10);
					position++;
				}
			}
		}
		int position2 = 0;
		// Each int is cast to byte, keeping only its low 8 bits.
		byte[] arr = new byte[ position ];
		for (; position2<position; position2++) {arr[position2] = (byte) this.opOutPutData[position2];}
		return arr;
	}
	
}
