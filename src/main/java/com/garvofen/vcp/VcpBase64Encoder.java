/*
 * Encodes bytes as Base64. EncodeToBase64A packs up to three input bytes into a 24-bit int.
 * AppendbytesFromBufferA emits its 6-bit groups as symbols from the shared table in
 * VcpBase64Decoder. AppendEqualitySignsA pads the last group with '='. Every symbol is appended to
 * the StringContainer through VcpStringUtils.AppendbyteA.
 */
package com.garvofen.vcp;

class VcpBase64Encoder {
	  private static final int MaxbytesInBufferCount      = 3;
	  private static final int BitsInBufferElementCount   = 6;
	  private static final int MaxEncodedbytesInBufferCount = MaxbytesInBufferCount + 1;

	  private static void AppendbytesFromBufferA(int EncodedbytesInBuffer, int bytesInBufferCount, StringContainer SavePtr)
	  {
		int IndexBits[]= new int[4];
		IndexBits[1] = 2;
		IndexBits[2] = 3;
		IndexBits[3] = 4;
	    // Low is the lowest group index to emit: a full group of 3 bytes gives 4-4=0, so groups 3
	    // down to 0 give four symbols, while 1 byte gives 4-2=2, so only two symbols are written.
	    int Low=MaxEncodedbytesInBufferCount - IndexBits[bytesInBufferCount];
	    // symbols are emitted from the highest 6-bit group downwards
	    int I=MaxbytesInBufferCount;
	    while (I >= Low)
	    {
	      // Subtracting the higher bits shifted back isolates group I; for I=3 this is
	      // (X>>18)-((X>>24)<<6), which is bits 23..18 of the 24-bit buffer.
	      byte b = VcpStringUtils.ChAt(VcpBase64Decoder._b64SymbolsG,
	                    (EncodedbytesInBuffer >> I * BitsInBufferElementCount) -
	                    ((EncodedbytesInBuffer >> (I + 1) * BitsInBufferElementCount)
	                       << BitsInBufferElementCount));
	      VcpStringUtils.AppendbyteA(b,SavePtr);
	      I--;
	    };
	  }

	  private static void AppendEqualitySignsA(int bytesRemainingToEncodeCount, StringContainer SavePtr)
	  {
	    int I=0;
	    if (bytesRemainingToEncodeCount == 0)
	      return;
	    else
	    {
	      I = bytesRemainingToEncodeCount;
	      while (I < MaxbytesInBufferCount)
	      {
	        VcpStringUtils.AppendbyteA((byte) '=',SavePtr);
	        I++;
	      };
	    };
	  }

	  public static void EncodeToBase64A(Databyte StrPtr, int StrLen, StringContainer SavePtr)
	  {
	    int EncodedbytesInBuffer=0;
	    int bytesInBufferCount=0;
	    int I=0;
	    
	    I = 0;
	    while (I < StrLen) // fill all bytes in the buffer (each 3 bytes of input produce 4 bytes of output)
	    {
	      bytesInBufferCount    = 0;
	      EncodedbytesInBuffer = 0; // it occupies 24 bits (at most)
	      while ((I < StrLen) && (bytesInBufferCount < MaxbytesInBufferCount)) // bytesInBufferCount <= MaxbytesInBufferCount
	      {
	        // input byte is treated as unsigned
	        EncodedbytesInBuffer = (EncodedbytesInBuffer << 8) + (StrPtr.getAt(I) & 0xFF);
	        bytesInBufferCount++;
	        I++;
	      };

	      if (bytesInBufferCount < MaxbytesInBufferCount) // pad the missing bytes with zeros
	        EncodedbytesInBuffer = EncodedbytesInBuffer << (MaxbytesInBufferCount - bytesInBufferCount) * 8;

	      AppendbytesFromBufferA(EncodedbytesInBuffer, bytesInBufferCount, SavePtr);
	    };

	    // bytesInBufferCount still holds the size of the last group: 1 adds two '=', 2 adds one,
	    // and 3 or an empty input adds none.
	    AppendEqualitySignsA(bytesInBufferCount, SavePtr);
	  }
	}
