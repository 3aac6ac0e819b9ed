package com.garvofen.vcp;

class VcpBase64Decoder {

	  private static final int BitsInBufferElementCount  = 6;

	  private static final String Base64CodeByteS= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	  public static final StringContainer _b64SymbolsG = new StringContainer(new Databyte(Base64CodeByteS),64);

	  private static void Appendbytes(int X, int I, int StrSize, Databyte SavePtr)
	  {
	    // this routine appends 0..3 bytes from X beginning with highest non-zero byte
	    Databyte BytePtr = SavePtr.add(I);

	    // A zero group writes nothing. Bytes at offsets 1 and 2 are dropped when they would reach
	    // StrSize.
	    if (X != 0)
	      if (I < StrSize)
	      {
	        if (I + 2 < StrSize)
	          BytePtr.setAt(2, (byte) X);
	        X = X >> 8;
	        if (I + 1 < StrSize)
	          BytePtr.setAt(1, (byte) X);
	        X = X >> 8;
	        BytePtr.setAt(0, (byte) X);
	      };
	  }

	  // returns false if an invalid character was found
	  private static boolean Decode(Databyte EncodedStrPtr, int EncodedStrLen, int DecodedSize, Databyte DecodedStrPtr)
	  {
	     boolean    Found           = false;
	     int     InputBuffer     = 0;
	     int     StartI          = 0;
	     int       StrI            = 0;
	     int       EncodedI        = 0;
	          
	    StrI = StartI;
	    EncodedI = 0;
	    InputBuffer = 0;
	    while (true)
	    {
	      // Ending the input and reaching the first '=' both count as success.
	      if ((EncodedI >= EncodedStrLen) || (EncodedStrPtr.getAt(EncodedI) == (byte) '='))
	      {
	        Found = true;
	        break;
	      }
	      int index = VcpStringUtils.VcpFindbyte(_b64SymbolsG,EncodedStrPtr.getAt(EncodedI), 0, true);
	      // Found stays false here, but the partial group is still written after the loop.
	      if (index == -1) // invalid character
	        break;
	      else
	        InputBuffer = PushFront(index,InputBuffer);
	      EncodedI++;
	      if (EncodedI % 4 == 0) // each 4 characters are decoded and saved
	      {
	        Appendbytes(InputBuffer, StrI, StartI + DecodedSize, DecodedStrPtr);
	        StrI += 3;
	        InputBuffer = 0;
	      } ;
	    };
	    // Left-aligns a partial group to 24 bits. For "TWE=" the buffer 79236 shifted by 6 gives
	    // 0x4D6100, written as "Ma" because StrSize is 2. After a full last group the buffer is 0,
	    // so nothing is appended.
	    Appendbytes(InputBuffer << (4 - EncodedI % 4) * BitsInBufferElementCount, StrI, StartI + DecodedSize, DecodedStrPtr);

	  return Found;
	  }

	  static int CalcDecodedDataSize(int EncodedDataSize, Databyte BytePtr)
	  {
	    int DecodedDataSize = 3 * EncodedDataSize / 4;
	    // Needs at least 2 input bytes. Each trailing '=' removes one byte, so 8 characters ending
	    // in "==" give 6 - 2 = 4.
	    if (BytePtr.getAt(EncodedDataSize-1) == (byte) '=')
	    {
	      DecodedDataSize--;
	      if (BytePtr.getAt(EncodedDataSize-2) == (byte) '=')
	        DecodedDataSize--;
	    };
	    return DecodedDataSize;
	  }

	  public static Databyte DecodeBase64A(Databyte EncodedStrPtr, int EncodedStrLen, int DecodedSize[])
	  {
	    Databyte     Result         = null,
	              Buffer     = null;
	    int       StrSize    = 0;

	    // Empty input, or a length that is not a multiple of 4, returns null and leaves DecodedSize[0]
	    // untouched. Otherwise DecodedSize[0] gets the decoded size, reset to 0 on an invalid
	    // character.
	    if ((EncodedStrLen != 0) && (EncodedStrLen % 4 == 0))
	    {
	      StrSize    = CalcDecodedDataSize(EncodedStrLen, EncodedStrPtr);
	      Buffer =  VcpStringUtils.CreateStringA(StrSize);
	      DecodedSize[0]=StrSize;
	      if (!Decode(EncodedStrPtr, EncodedStrLen, StrSize, Buffer))
	      {
	        DecodedSize[0]=0;
	      }
	      else
	        Result = Buffer;
	    };
	    return Result;
	  }

	  // BufferPtr is the "accumulator" (it contains 3 input bytes, occupies 32 bits)
	  // BufferElement is an input byte (it occupies 6 bits)
	  private static int PushFront(int BufferElement, int BufferPtr)
	  {
	      return (BufferPtr << BitsInBufferElementCount) + BufferElement;
	  }
}
