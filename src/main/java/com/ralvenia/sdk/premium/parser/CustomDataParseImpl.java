/*
 * Byte-level helpers over CustomDataString cursors, used by the custom data parsers. They scan and
 * copy half-open ranges compared by pointer, unescape backslashes, build vCard and vCalendar text
 * in a growable StringAccumulator, and fill a CustomDataParser.Tag with fields. A tag is built in
 * a fixed order: BookField for each candidate value, CreateFields to allocate, then AppendField
 * with the same values in the same order. Accumulator writes pair MakeBuffer, which reserves room,
 * with UseBuffer, which commits the bytes actually written.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag;

public class CustomDataParseImpl {

	CustomDataParseImpl()
	{
	}

	/**
	 * Parses the range as an unsigned decimal: "42" gives 0*10+4=4, then 4*10+2=42. Any non-digit
	 * zeroes the result and returns Unrecognized, an empty range succeeds with 0, and values
	 * beyond int range wrap.
	 */
	public static CustomDataParser.ParseResult UintFromStr( CustomDataString str, CustomDataString pszEnd, int[] nOut )
	{
	    nOut[0] = 0;
	    while (str.Pointer < pszEnd.Pointer)
	    {
	        if (IsDigit(str.GetCurrent()))
	        {
	            nOut[0] *= 10;
	            nOut[0] += str.GetCurrent() - '0';
	        }
	        else
	        {
	            nOut[0] = 0;
	            return CustomDataParser.ParseResult.PResult_Unrecognized;
	        }
	        str = str.add(1);
	    }
	    
	    return CustomDataParser.ParseResult.PResult_Success;
	}


	/**
	 * Returns the first cursor in the range holding ch, compared as a byte, or end when there is
	 * none.
	 */
	static CustomDataString FindChar(CustomDataString begin, CustomDataString end, char ch)
	{
	    while (begin.Pointer < end.Pointer)
	    {
	        if (begin.GetCurrent() == (byte) ch)
	        {
	            return begin;
	        }
	        begin = begin.add(1);
	    }
	    return end;
	}


	static CustomDataString FindSeparator(CustomDataString begin, CustomDataString end, char ch)
	{
	    // a separator preceded by an odd number of backslashes is escaped and skipped
	    while (true)
	    {
	        CustomDataString found = FindChar( begin, end, ch );
	        if ( end.Pointer == found.Pointer  )
	        {
	            return end;
	        }
	        CustomDataString prev = found.sub(1);

	        while( ( prev.Pointer >= begin.Pointer ) && ( prev.GetCurrent() == '\\' ) )
	        {
	            prev.decrement();
	        }

	        // The distance from found back to the first non-backslash is the backslash count plus
	        // one, so an odd distance means an even count and a real separator. In a\;b;c the
	        // first ; is two away and skipped, and the second is one away and returned.
	        if ((found.sub(prev) & 1) == 1)
	        {
	            return found;
	        }

	        begin = found.add(1);
	    }
	}

	
	/**
	 * Copies the range into dest from its current position without adding a terminator. It leaves
	 * dest pointing at its start and returns the cursor just past the last byte written, where
	 * callers append more.
	 */
	static CustomDataString CopyPart(CustomDataString begin, CustomDataString end, CustomDataString dest)
	{

	    CustomDataString buff = dest.add(0);
	    int g = dest.Pointer;

	    while (begin.Pointer < end.Pointer)
	    {

	        buff.SetCurrent(begin.GetCurrent());
	        buff = buff.add(1);
	        begin = begin.add(1);
	    }

	    dest.Data = buff.Data;      
	    dest.Pointer = g;
	    return buff;
	}

	
	/**
	 * Copies bytes until begin's IsNotNull turns false and returns dest positioned after the copy;
	 * no terminator is written.
	 */
	static CustomDataString CopyFull(CustomDataString begin, CustomDataString dest)
	{
	    while (begin.IsNotNull()) 
	    {
	        dest.SetCurrent(begin.GetCurrent());
	        begin.increment();
	        dest.increment();
	    }

	    return dest;
	}


	/**
	 * Allocates exactly end minus start bytes and copies the range; success is returned in every
	 * case.
	 */
	static CustomDataParser.ParseResult CreateCopy(CustomDataString start, CustomDataString end, CustomDataString[] dest)
	{
	    int sz = end.Pointer - start.Pointer;
	    dest[0] = new CustomDataString(sz);
	    
	    CopyPart(start, end, dest[0]);
	    return CustomDataParser.ParseResult.PResult_Success;
	}

	
	/**
	 * Case-insensitive ASCII prefix test, true only if all of prefix matched before str ran out. A
	 * str shorter than prefix gives false, as does a null prefix.
	 */
	static boolean IsPrefixed(CustomDataString str, CustomDataString strEnd, CustomDataString prefix)
	{
	    if (null == prefix)
	    {
	        return false;
	    }
	    
	    while ( (str.Pointer < strEnd.Pointer) && prefix.IsNotNull() )
	    {
	        if (ToUpperCase(str.GetCurrent()) != ToUpperCase(prefix.GetCurrent()))
	        {
	            return false;
	        }

	        str = str.add(1);
	        prefix.increment();
	    }
	    if ( prefix.IsNotNull() )
	    {
	        return false;
	    }
	    return true;
	}


	/**
	 * Upper bound for Unescape's output, since unescaping only removes bytes: the raw length, or 0
	 * for an empty range or a lone backslash. For a\;b it gives 4, while the result has 3 bytes.
	 */
	static int RoughtUnescapedLength(CustomDataString begin, CustomDataString end)
	{
	    int length = 0;
	    if ( ( begin.Pointer  < end.Pointer  ) &&
	            ! ( ( begin.GetCurrent() == '\\' )   &&
	                ( (end.Pointer - begin.Pointer) == 1)
	            )
	            )
	    {
	        length += end.Pointer - begin.Pointer;   
	    }
	    return length;
	}

	
	/**
	 * A backslash is dropped and the byte after it copied literally, so a\;b becomes a;b and two
	 * backslashes become one. A backslash at the very end is dropped and ends the copy. Like
	 * CopyPart, it resets dest to its start and returns the write cursor.
	 */
	static CustomDataString Unescape(CustomDataString begin, CustomDataString end, CustomDataString dest)
	{
	    CustomDataString buff = dest.add(0);
	    int sout =  dest.Pointer;

	    while (begin.Pointer <  end.Pointer)
	    {
	        if (begin.GetCurrent() == '\\')
	        {
	            begin = begin.add(1);
	            if (begin.Pointer == end.Pointer)
	            {
	                break;
	            }
	        }
	        buff.SetCurrent(begin.GetCurrent());
	        buff = buff.add(1);
	        begin = begin.add(1);
	    }

	    dest.Data = buff.Data;
	    dest.Pointer = sout;

	    return buff;
	}
	

	static CustomDataParser.ParseResult CreateUnescaped(CustomDataString begin, CustomDataString end, CustomDataString[] dest)
	{
	    int sz;
	    
	    sz = RoughtUnescapedLength(begin, end);

	    // With a rough length of 0 nothing is allocated, and dest[0] keeps whatever the caller put
	    // there.
	    if (0 == sz)
	    {
	        return CustomDataParser.ParseResult.PResult_Success;
	    }

	    dest[0] = new CustomDataString(sz);

	    Unescape(begin, end, dest[0]);

	    return CustomDataParser.ParseResult.PResult_Success;
	}

	
	public static class StringAccumulator
	{
	    public CustomDataString    PStr;
	    public int UsedSize;
	    public int StrSize;            
	};
	
	
	// grows the accumulator by at least "extend" bytes when "sz" more bytes do not fit
	static CustomDataParser.ParseResult MakeBuffer(StringAccumulator acc, int extend, int sz, CustomDataString[] buff)
	{
	    if (0 == sz)
	    {
	        buff[0] = null;
	        return CustomDataParser.ParseResult.PResult_Success;
	    }
	    // One spare byte beyond the request is always kept. New capacity is the old one plus
	    // extend, raised to exactly what is needed if that falls short: capacity 0, used 0, sz 30
	    // and extend 512 give 512, while extend 0 gives exactly 31.
	    if (acc.StrSize < (acc.UsedSize + sz + 1))
	    {
	        int newSize = acc.StrSize + extend;
	        if (newSize <= (acc.UsedSize + sz + 1))
	        {
	            newSize = acc.UsedSize + sz + 1;
	        }            
	        acc.PStr = CustomDataString.Realloc(acc.PStr, newSize);                
	        
	        acc.StrSize = newSize;
	    }

	    // Returns the write position without advancing UsedSize; the caller commits the real count
	    // with UseBuffer.
	    buff[0] = acc.PStr.add(acc.UsedSize);

	    return CustomDataParser.ParseResult.PResult_Success;
	}


	static void UseBuffer(StringAccumulator acc, int sz)
	{
	    if (0 != sz)
	    {
	        acc.UsedSize += sz;
	    }
	}


	// appends szFull to the accumulator in chunks of "extend" bytes
	public static CustomDataParser.ParseResult AppendFull(StringAccumulator acc, int extend, CustomDataString szFull)
	{
	    while (szFull.IsNotNull())
	    {
	    	CustomDataString                    szEnd = szFull.add(extend);
	    	CustomDataString[] szBufferBegin = new CustomDataString[1];
	        
	        // A growth step of 0 reserves exactly one chunk plus the spare byte each time, even
	        // when fewer bytes remain in szFull.
	        CustomDataParser.ParseResult pres = MakeBuffer(acc, 0, extend, szBufferBegin);
	        
	        if (CustomDataParser.ParseResult.PResult_Success != pres)
	        {
	            return pres;
	        }
	        
	        CustomDataString  buff = szBufferBegin[0].add(0);
	        
	        while ((szFull.IsNotNull()) && ( szFull.Pointer < szEnd.Pointer ))
	        {
	            buff.SetCurrent(szFull.GetCurrent());
	            ++buff.Pointer;
	            ++szFull.Pointer;
	        }
	            
	        // Only the bytes actually copied are committed, so a short last chunk leaves its
	        // remaining reserved bytes unused.
	        UseBuffer(acc, buff.Pointer - szBufferBegin[0].Pointer);
	    }

	    return CustomDataParser.ParseResult.PResult_Success;
	}


	public static int VObjBite = 512;


	static CustomDataParser.ParseResult VCardBegin(StringAccumulator acc)
	{
	    CustomDataParser.ParseResult pres;
	    final CustomDataString vcardPref = new CustomDataString("BEGIN:VCARD\r\nVERSION:2.1\r\n");
	    // The 26-byte header fits in a single 512-byte chunk.
	    pres = AppendFull(acc, VObjBite, vcardPref);
	    return pres;
	}
	
	
	static CustomDataParser.ParseResult VCardEnd(StringAccumulator acc)
	{
	    final CustomDataString vcardPref =  new CustomDataString("END:VCARD\r\n");
	    
	    // 11 is the suffix's length, so it is appended in one chunk.
	    CustomDataParser.ParseResult pres = AppendFull(acc, 11, vcardPref);
	    
	    return pres;
	}


	static CustomDataParser.ParseResult VCalEventBegin(StringAccumulator acc)
	{
	    final CustomDataString vEventSum = new CustomDataString("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n");

	    return AppendFull(acc, VObjBite, vEventSum);
	}


	static CustomDataParser.ParseResult VCalEventEnd(StringAccumulator acc)
	{
	    final CustomDataString eventSfx = new CustomDataString("END:VEVENT\r\nEND:VCALENDAR\r\n");
	    CustomDataParser.ParseResult pres = CustomDataParser.ParseResult.PResult_Success;

	        // 27 equals the suffix's length; any failure from AppendFull is reported as
	        // Unrecognized.
	        if (CustomDataParser.ParseResult.PResult_Success != AppendFull(acc, 27, eventSfx ))
	        {
	            return CustomDataParser.ParseResult.PResult_Unrecognized;
	        }

	    return pres;
	}


	static CustomDataParser.ParseResult AppendVObjField( StringAccumulator acc, final CustomDataString begin, final CustomDataString end )
	{
	    CustomDataParser.ParseResult pres;
	    CustomDataString[] szFieldBuff = new CustomDataString[1];
	    
	    // Reserves the field length plus 2 for the CRLF; the 5-byte field N:Doe reserves 7 and
	    // commits 7.
	    pres = MakeBuffer( acc, VObjBite , end.sub(begin)  + 2 , szFieldBuff );
	    
	    if (CustomDataParser.ParseResult.PResult_Success != pres)
	    {
	        return pres;
	    }

	    CustomDataString pcrlf = CopyPart(begin, end, szFieldBuff[0]);
	    pcrlf.SetCurrent((byte) '\r');
	    pcrlf = pcrlf.add(1);
	    pcrlf.SetCurrent((byte) '\n');
	    
	    UseBuffer(acc, pcrlf.add(1).sub(szFieldBuff[0]));
	    return CustomDataParser.ParseResult.PResult_Success;
	}


	static CustomDataParser.ParseResult AppendVObjEscapedField( StringAccumulator acc,  final CustomDataString begin,  final CustomDataString end)
	{
	    CustomDataParser.ParseResult pres;
	    
	    CustomDataString[] pBuff = new CustomDataString[1];
	    
	    // Reserves by the rough length but commits the real unescaped length plus 2, so a\;b
	    // reserves 6 and commits 5. A lone backslash still commits the 2-byte CRLF.
	    pres = MakeBuffer( acc, VObjBite,  RoughtUnescapedLength( begin, end ) + 2,  pBuff );

	    if (CustomDataParser.ParseResult.PResult_Success != pres)
	    {
	        return pres;
	    }

	    CustomDataString pcrlf = Unescape(begin, end, pBuff[0]);
	    pcrlf.SetCurrent((byte) '\r');
	    pcrlf = pcrlf.add(1);
	    pcrlf.SetCurrent((byte) '\n');

	    UseBuffer(acc, pcrlf.add(1).sub(pBuff[0]) );
	    
	    return CustomDataParser.ParseResult.PResult_Success;
	}

	
	/**
	 * FieldsCount is the number of booked slots; FieldIndex is the next slot AppendField fills.
	 */
	public static class FieldsAccountant
	{
	    public int FieldsCount;
	    public int FieldIndex;
	};


	/**
	 * Null values are not booked, matching AppendField, which skips them without using a slot.
	 */
	static void BookField(CustomDataString field, FieldsAccountant acc)
	{
	    if (null == field)
	    {
	        return;
	    }
	    else
	    {
	        ++(acc.FieldsCount);    // book some space for a future field
	    }
	}


	static CustomDataParser.ParseResult CreateFields(CustomDataParser.Tag rTag, FieldsAccountant acc)
	{
	    if (0 == acc.FieldsCount)
	    {
	        return CustomDataParser.ParseResult.PResult_Success;
	    }

	    rTag.pContentFields = new CustomDataParser.ContentField[acc.FieldsCount];
	    for( int i=0; i<acc.FieldsCount; i++)
	    {
	    	rTag.pContentFields[i] = new CustomDataParser.ContentField();
	    }

	    return CustomDataParser.ParseResult.PResult_Success;
	}


	static void AppendField(CustomDataParser.Tag rTag, Tag.Field.FieldType fieldType, CustomDataString pValue, FieldsAccountant acc )
	{
	    // A non-null value beyond the booked count indexes past the array and throws, so booking
	    // and appending must see the same non-null values.
	    if (null == pValue)
	    {
	        return;
	    }

	    rTag.pContentFields[(acc.FieldIndex)].fieldType = fieldType;

	    // Stores a copy of the value's whole data array, not just the part after its pointer, with
	    // trailing zero bytes removed.
	    rTag.pContentFields[(acc.FieldIndex)].pFieldStr = RemoveZero(pValue.Data);

	    ++(acc.FieldIndex);
	    ++(rTag.fieldsCount);
	}
	

	// strips the trailing zero bytes
	public static byte[] RemoveZero(byte[] val)
	{
		// Null gives null, and an empty array is returned as is; otherwise a new array is built.
		// Interior zeros are kept, so {0x41, 0, 0x42, 0} gives {0x41, 0, 0x42}.
		if (val == null) 
		{
			return null;
		}
		if (val.length < 1)
		{
			return val;
		}
		int i = val.length;
		
		while ( (i>0) && (val[i-1] == 0) )
		{			
			i--;
		}
		
		byte[] b = new byte[i];
		
		for (int j=0; j<i; j++)
		{
			b[j] = val[j];
		}
		
		return b;
	}
	
	
	static void AppendTitle(CustomDataParser.Tag rTagOut, CustomDataString strTitle)
	{
	    if (null != strTitle)
	    {
	        rTagOut.pTitle = RemoveZero(strTitle.Data);
	    }
	}


	static boolean IsDigit(byte ch)
	{
		if (ch >= '0' && ch <= '9') 
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Only ASCII a to z are shifted; every other byte, including non-ASCII ones, is returned
	 * unchanged.
	 */
	static byte ToUpperCase(byte ch) 
		{
			if (ch >= 'a' && ch <= 'z')
			{
				return (byte) (ch - ('a' - 'A'));
			}
			else
			{
				return ch;				
			}
		}
	}
