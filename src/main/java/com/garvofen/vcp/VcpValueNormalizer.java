/*
 * Prepares a raw property value in place before decoding, starting at a given offset in the
 * buffer. Quoted-printable values lose their soft line breaks, values of unknown encoding are
 * rejected, and all others are unfolded. Each pass repeatedly removes a break sequence at the next
 * line feed and resumes searching where the removal happened. It stops at the first line feed that
 * is not part of such a sequence and returns the end-of-line position found from there.
 */
package com.garvofen.vcp;

import static com.garvofen.vcp.VcpStringUtils.ChAt;
import static com.garvofen.vcp.VcpStringUtils.FindEndOfLine;
import static com.garvofen.vcp.VcpStringUtils.RemovebytesAt;
import static com.garvofen.vcp.VcpStringUtils.VcpFindbyte;

import com.garvofen.vcp.VcpVCardAttributesPrivate.ValueEncoding;

class VcpValueNormalizer 
{
	/**
	 * Looks only at the first line feed at or after start. That line feed is a fold when a tab or
	 * space follows it, and the sequence takes in a preceding CR when one is there, giving length
	 * 3 (CR LF space) or 2 (LF space); otherwise the result is -1.
	 */
	private static int FoldingSequencePos(int start, StringContainer pStr, int[] pLength)
	{
		int foldingSequencePos = -1;
		int LfPos = VcpFindbyte(pStr, (byte)'\n', start, false);
		
		if (LfPos != -1)
		{
			byte ch = ChAt(pStr, LfPos + 1);
			
			if (ch == (byte)'\t' || ch == (byte)' ')
			{
				boolean hasCr = ChAt(pStr, LfPos - 1) == (byte)'\r';
				foldingSequencePos = hasCr ? LfPos - 1 : LfPos;
				pLength[0] = hasCr ? 3 : 2;
			}
		}
		
		return foldingSequencePos;
	}
	
	/**
	 * Example: in ab CR LF space cd CR LF X, three bytes are removed at offset 2, leaving abcd CR
	 * LF X. The next line feed is followed by X, so the loop stops and the end of line is searched
	 * from offset 2.
	 */
	private static int UnfoldValue(int start, StringContainer pValueStr)
	{
		int foldingSequencePos;
		int[] length = new int[1];
		int vcardPropertyPos = start;
		
		for (;;)
		{
			foldingSequencePos = FoldingSequencePos(vcardPropertyPos, pValueStr, length);
			
			if (foldingSequencePos == -1)
				break;
			
			RemovebytesAt(foldingSequencePos, length[0], pValueStr);	
			vcardPropertyPos = foldingSequencePos;
		}
		
		return FindEndOfLine(vcardPropertyPos, pValueStr);		
	}
	
	/**
	 * Matches '=' CR LF (length 3) or '=' LF (length 2) ending at the first line feed from start,
	 * and returns the position of the '='.
	 */
	private static int SoftLineBreakPos(int start, StringContainer pStr, int[] pLength)
	{
		int softLineBreakPos = -1;
		int LfPos = VcpFindbyte(pStr, (byte)'\n', start, false);
		
		if (LfPos != -1)
		{
			byte ch1 = ChAt(pStr, LfPos - 1);
			byte ch2 = ChAt(pStr, LfPos - 2);
			
			if (ch1 == (byte)'\r' && ch2 == (byte)'=')
			{
				pLength[0] = 3;
				softLineBreakPos = LfPos - 2;
			}
			else if (ch1 == '=') // EQUALS SIGN
			{
				pLength[0] = 2;
				softLineBreakPos = LfPos - 1;
			}
		}
		
		return softLineBreakPos;
	}
	
	private static int RemoveSoftLineBreaks(int start, StringContainer pStr)
	{
		int softLineBreakPos; // position of the soft line break start
		int[] length = new int[1];
		int vcardPropertyPos = start;
		
		for(;;)
		{
			softLineBreakPos = SoftLineBreakPos(vcardPropertyPos, pStr, length);
			
			if (softLineBreakPos == -1)
				break;
			
			RemovebytesAt(softLineBreakPos, length[0], pStr);
			vcardPropertyPos = softLineBreakPos;
		}

		return FindEndOfLine(vcardPropertyPos, pStr);
	}
	
	/**
	 * Returns -1 for unknown encoding, or when the end found equals start, meaning the value ends
	 * right where it begins.
	 */
	public static int NormalizeValue(int start, ValueEncoding encoding, StringContainer pContainer)
	{
		int valueEnd;
				
		if (encoding == ValueEncoding.EncodingQp || 
			encoding == ValueEncoding.EncodingUnknown)
		{
			if (encoding== ValueEncoding.EncodingQp)
				valueEnd = RemoveSoftLineBreaks(start, pContainer);
			else
				valueEnd = -1;
		}
		else
			valueEnd = UnfoldValue(start, pContainer);
		
		return (valueEnd == start) ? -1 : valueEnd;
	}
}
