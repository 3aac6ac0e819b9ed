/*
 * Serializes a parsed vCard into 2.1 or 3.0 text. VcpAssemblyVCard writes the begin line, the
 * version line, each property from the card's linked list and the end line into one
 * StringContainer, ending each line in CRLF, and returns the result through index 0 of the output
 * array. For an ordinary property the value is built first in its own container, because a line
 * feed in it decides both the encoding parameter and whether quoted-printable or 3.0
 * formatted-text encoding is applied. Parameters are then collected into an array indexed by
 * ParameterTypes and written in that index order. Birthdays are reparsed as dates and rewritten in
 * normalized form, and VcpAssemblyDateTime exposes the same date formatting on its own.
 */
package com.garvofen.vcp;

import com.garvofen.vcp.VcpParser.VcpProperty;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpQualifierFlag;
import com.garvofen.vcp.VcpParser.VcpQualifierType;
import com.garvofen.vcp.VcpParser.VcpResult;
import com.garvofen.vcp.VcpParser.VcpValueType;
import com.garvofen.vcp.VcpParser.VcpVCardVersion;
import com.garvofen.vcp.VcpVCardAttributesPrivate.Content;
import com.garvofen.vcp.VcpVCardAttributesPrivate.ParameterTypes;

class VcpVCardWriter
{
	/**
	 * A mask is valid when at least one bit is set and no bit at or above VcpQualifierTypesCount
	 * is set; with three qualifier types, for example, 1 through 7 pass while 0 and 8 fail.
	 */
	private static boolean IsQualifiersMaskValid(int qMask)
	{
		return (qMask > 0 && qMask < (1 << VcpQualifierType.VcpQualifierTypesCount.toInt()));
	}
	
	/**
	 * A line feed anywhere in the formed value marks it as formatted text, which turns on text
	 * encoding and, for 2.1, the quoted-printable encoding parameter.
	 */
	private static boolean HasFormattedText(StringContainer pStr)
	{
		return VcpStringUtils.VcpFindbyte(pStr, (byte)'\n', 0, false) != -1;
	}
	
	/**
	 * Each qualifier name gets a trailing comma; WriteQualifiersA strips the final one after the
	 * loop.
	 */
	private static void AppendQualifierA(VcpQualifierType type, StringContainer pContainer)
	{
		VcpStringUtils.AppendStringA(VcpVCardAttributes._qualifiersG[type.toInt()], pContainer);
		VcpStringUtils.AppendbyteA((byte)',', pContainer);
	}
	
	private static void AppendParameterA(ParameterTypes type, Databyte pValue, StringContainer pContainer)
	{
		VcpStringUtils.AppendStringA(VcpVCardAttributes._paramsTypesG[type.toInt()], pContainer);
		VcpStringUtils.AppendbyteA((byte)'=', pContainer);
		VcpStringUtils.AppendStringA(pValue, pContainer);
	}
	
	/**
	 * Writes the type parameter name and '=' through AppendParameterA, then the name of every
	 * qualifier whose bit is set, in bit order, each followed by a comma. For mask 0b101 the
	 * qualifiers at indexes 0 and 2 are written. The caller checks IsQualifiersMaskValid first, so
	 * at least one qualifier has been appended and the final removal drops a comma rather than the
	 * '='.
	 */
	private static void WriteQualifiersA(VcpQualifierFlag qualifiersMask, StringContainer pContainer)
	{
		Databyte pValue = new Databyte(0);
		
		AppendParameterA(ParameterTypes.ParamTypeType, pValue, pContainer);
		
		for (int idx = 0; idx < VcpQualifierType.VcpQualifierTypesCount.toInt(); ++idx)
		{
			int qMask = 1 << idx;
			
			if ((qMask & qualifiersMask.toInt()) != 0)
				AppendQualifierA(VcpQualifierType.fromInt(idx), pContainer);
		}
		
		// Remove last comma
		VcpStringUtils.RemovebytesAt(pContainer.Size - 1 /* index */, 1 /* number of elements to remove */, pContainer);
	}
	
	/**
	 * Writes each non-null entry prefixed by ';', in ParameterTypes index order, so output order
	 * follows the enum rather than the order WritePropertyA filled the slots; each written slot is
	 * set to null in the caller's array.
	 */
	private static void WriteParametersA(Databyte[] m_pParameters, StringContainer pContainer)
	{
		for (int idx = 0; idx < ParameterTypes.ParamTypeEnd.toInt(); ++idx)
		{
			if (m_pParameters[idx] == null)
				continue;

			VcpStringUtils.AppendbyteA((byte)';', pContainer);
			VcpStringUtils.AppendStringA(m_pParameters[idx], pContainer);
			m_pParameters[idx] = null;			
		}
	}
	
	/**
	 * Inserts a backslash before every backslash, semicolon and comma at or after startFrom.
	 * Backslashes are handled first so that backslashes inserted for ';' and ',' are not escaped
	 * again. After each insertion the search resumes two bytes on, past the new backslash and the
	 * escaped byte. Example: a;b\c becomes a\;b\\c.
	 */
	private static void AddBackslashToEscapeCharacterA(int startFrom, StringContainer pStr)
	{
		byte[] escapeCharacters = { '\\', ';', ',' };
		
		for (int idx = 0; idx < escapeCharacters.length; ++idx)
		{
			int pos = startFrom;
			while (true)
			{
				pos = VcpStringUtils.VcpFindbyte(pStr, escapeCharacters[idx], pos, false);
				
				if (pos == -1)
					break;
				
				VcpStringUtils.InsertbyteA(pos, (byte)'\\', pStr);
				pos += 2;
			}
		}
	}

	/**
	 * Escaping starts at the size recorded before the append, so separators the caller already
	 * wrote, such as the ';' between compound fields, are not escaped.
	 */
	private static void FormSingleTextValueA(Databyte pValue, boolean processEscapeCharacters, StringContainer pContainer)
	{
		int initialPos = pContainer.Size;
		VcpStringUtils.AppendStringA(pValue, pContainer);
		
		if (processEscapeCharacters)
			AddBackslashToEscapeCharacterA(initialPos, pContainer);
	}
	
	/**
	 * Returns -1 when there are no fields or all are null, so trailing null fields are never
	 * written.
	 */
	private static int GetLastNonemptyFieldIndex(VcpParser.VcpCompoundText ct)
	{
		int lastNonemptyFldId = -1;
		
		for (int idx = 0; idx < ct.FieldsCount; ++idx)
			if (ct.Fields[idx] != null)
				lastNonemptyFldId = idx;
		
		return lastNonemptyFldId;
	}
	
	/**
	 * Writes fields up to the last non-null one, escaping each and following it with the
	 * separator, then removes the trailing separator. Example with ';' and fields A, B, null: A;B;
	 * is appended and trimmed to A;B.
	 */
	private static void FormCompoundTextValueA(byte separator, VcpParser.VcpCompoundText ct, StringContainer pContainer)
	{
		int lastFld = GetLastNonemptyFieldIndex(ct);
		
		for (int idx = 0; idx <= lastFld; ++idx)
		{
			FormSingleTextValueA(ct.Fields[idx], true, pContainer);
			VcpStringUtils.AppendbyteA(separator, pContainer);
		}
		
		if (ct.FieldsCount > 0)
			VcpStringUtils.RemovebytesAt(pContainer.Size - 1, 1, pContainer);
	}

	/**
	 * A part counts as non-empty when it has any fields, so trailing parts without fields are left
	 * out.
	 */
	private static int GetLastNonemptyPartIndex(VcpParser.VcpMultipleText mt)
	{
		int lastNonemptyPartId = -1;
		
		for (int idx = 0; idx < mt.PartsCount; ++idx)
			if (mt.Parts[idx].FieldsCount != 0)
				lastNonemptyPartId = idx;
			
		return lastNonemptyPartId;
	}
	
	/**
	 * Parts are separated by ';' and the fields inside a part by ','; for parts {x, y} and {z} the
	 * output is x,y;z once the trailing ';' is removed.
	 */
	static void FormMultipleTextValueA(VcpParser.VcpMultipleText mt, StringContainer pContainer)
	{
		int lastPart = GetLastNonemptyPartIndex(mt);
		
		for (int idx = 0; idx <= lastPart; ++idx)
		{
			FormCompoundTextValueA((byte)',', mt.Parts[idx], pContainer);
			VcpStringUtils.AppendbyteA((byte)';', pContainer);
		}
		
		VcpStringUtils.RemovebytesAt(pContainer.Size - 1, 1, pContainer);
	}
	
	/**
	 * Binary data is base64-encoded without escaping; single text and URLs are escaped only for
	 * 3.0, while compound and multiple text fields are always escaped. The single text is taken
	 * out of the value and stored back around the call.
	 */
	private static void FormValueStringA(VcpParser.VcpProperty pProp, StringContainer pContainer, VcpParser.VcpVCardVersion version)
	{
		VcpParser.VcpValue pValue = pProp.Value;
		
		switch (pProp.ValueType)
		{
			case VcpValueTypeCompoundText:
				FormCompoundTextValueA((byte)';', pValue.CompoundText, pContainer);
				break;
			case VcpValueTypeMultipleText:
				FormMultipleTextValueA(pValue.MultipleText, pContainer);
				break;
			case VcpValueTypeBinary:
				VcpBase64Encoder.EncodeToBase64A(pValue.Binary.Data, pValue.Binary.DataSize, pContainer);
				break;
			case VcpValueTypeSingleText:
			case VcpValueTypeUrl:
				{
					Databyte pSingleText = pValue.getSingleText();
					FormSingleTextValueA(pSingleText, version == VcpParser.VcpVCardVersion.VcpVCardVersion30, pContainer);
					pValue.setSingleText(pSingleText);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Called only for values containing a line feed: 3.0 uses its formatted-text encoding and any
	 * other version uses quoted-printable, matching the parameter chosen in FormEncodingA.
	 */
	private static void EncodeTextValueA(StringContainer pValueStr, VcpParser.VcpVCardVersion version)
	{
		if (version == VcpParser.VcpVCardVersion.VcpVCardVersion30)
			VcpVCard30FormattedTextEncoder.EncodeToVCard30FormattedTextA(pValueStr);
		else
			VcpQuotedPrintableEncoder.EncodeToQuotedPrintableA(pValueStr);
	}
	
	private static void AppendCrlfA(StringContainer pContainer)
	{
		Databyte sCrlf = new Databyte("\r\n");
		VcpStringUtils.AppendStringA(sCrlf, pContainer);
	}
	
	/**
	 * Both branches append the value; the value container's reference is dropped afterwards
	 * because WritePropertyA does not use it again.
	 */
	private static void WritePropertyValueA(boolean formattedText, StringContainer pValueStr, StringContainer pContainer, VcpParser.VcpVCardVersion version)
	{
		if (formattedText)
		{
			EncodeTextValueA(pValueStr, version);

			VcpStringUtils.AppendStringA(pValueStr.StrPtr, pContainer);
		}
		else
		{
			VcpStringUtils.AppendStringA(pValueStr.StrPtr, pContainer);
		}
		
		pValueStr.StrPtr = null;
	}
	
	/**
	 * At most one encoding parameter is produced: QUOTED-PRINTABLE for 2.1 text with a line feed,
	 * otherwise B for 3.0 or BASE64 for 2.1 on binary values, and nothing in other cases.
	 */
	private static Databyte FormEncodingA(boolean formattedText, VcpParser.VcpProperty pProp, VcpParser.VcpVCardVersion version)
	{
		StringContainer pContainer = new StringContainer();
		
		if (formattedText && version == VcpParser.VcpVCardVersion.VcpVCardVersion21)
		{
			Databyte pValue = new Databyte("QUOTED-PRINTABLE");
			AppendParameterA(ParameterTypes.ParamTypeEncoding, pValue, pContainer);
		}
		else if (pProp.ValueType == VcpValueType.VcpValueTypeBinary)
		{
			Databyte pValue = new Databyte(version == VcpParser.VcpVCardVersion.VcpVCardVersion30 ? "B" : "BASE64");
			AppendParameterA(ParameterTypes.ParamTypeEncoding, pValue, pContainer);
		}
		
		return pContainer.StrPtr;
	}
	
	/**
	 * Qualifiers are written only for a valid mask, which guarantees WriteQualifiersA has a comma
	 * to remove.
	 */
	private static Databyte FormQualifiersA(VcpParser.VcpProperty pProp)
	{
		StringContainer pContainer = new StringContainer();
		
		if (IsQualifiersMaskValid(pProp.QualifiersMask.toInt()))
			WriteQualifiersA(pProp.QualifiersMask, pContainer);

		return pContainer.StrPtr;
	}
	
	/**
	 * Only URL-valued properties get the value-location parameter, URI in 3.0 and URL in 2.1.
	 */
	private static Databyte FormLocationA(VcpParser.VcpProperty pProp, VcpParser.VcpVCardVersion version)
	{
		StringContainer pContainer = new StringContainer();
		
		if (pProp.ValueType == VcpValueType.VcpValueTypeUrl)
		{
			Databyte url = (version == VcpParser.VcpVCardVersion.VcpVCardVersion30) ? new Databyte("URI") : new Databyte("URL");
			AppendParameterA(ParameterTypes.ParamTypeValueLocation, url, pContainer);
		}
		
		return pContainer.StrPtr;
	}

	private static Databyte FormLanguageA(VcpParser.VcpProperty pProp)
	{
		StringContainer pContainer = new StringContainer();
		
		if (pProp.Language != null)
			AppendParameterA(ParameterTypes.ParamTypeLanguage, pProp.Language, pContainer);
		
		return pContainer.StrPtr;
	}

	/**
	 * The charset parameter is written only for 2.1; for 3.0 it is dropped even when set.
	 */
	private static Databyte FormCharsetA(VcpParser.VcpProperty pProp, VcpParser.VcpVCardVersion version)
	{
		StringContainer pContainer = new StringContainer();
		
		if (pProp.CharSet != null && version == VcpParser.VcpVCardVersion.VcpVCardVersion21)
			AppendParameterA(ParameterTypes.ParamTypeByteset, pProp.CharSet, pContainer);
		
		return pContainer.StrPtr;
	}

	/**
	 * The value is formed before the parameters because HasFormattedText on it selects the
	 * encoding parameter and the encoding. Output is the property name, the parameters, ':', the
	 * value and CRLF; binary values get a second CRLF, leaving an empty line after the base64
	 * data.
	 */
	private static void WritePropertyA(VcpParser.VcpProperty pProp, StringContainer pContainer, VcpParser.VcpVCardVersion version)
	{
		Databyte[] pParameters = new Databyte[ParameterTypes.ParamTypeEnd.toInt()];
		StringContainer pValueStr = new StringContainer();
		
		FormValueStringA(pProp, pValueStr, version);
		boolean formattedText = HasFormattedText(pValueStr); 
		
		pParameters[ParameterTypes.ParamTypeEncoding.toInt()] = FormEncodingA(formattedText, pProp, version);
		pParameters[ParameterTypes.ParamTypeType.toInt()] = FormQualifiersA(pProp);
		pParameters[ParameterTypes.ParamTypeValueLocation.toInt()] = FormLocationA(pProp, version);
		pParameters[ParameterTypes.ParamTypeLanguage.toInt()] = FormLanguageA(pProp);
		pParameters[ParameterTypes.ParamTypeByteset.toInt()] = FormCharsetA(pProp, version);
		
		// Writing to the output buffer
		VcpStringUtils.AppendStringA(VcpVCardAttributes._vCardPropertiesG[pProp.PropType.toInt()], pContainer);
		WriteParametersA(pParameters, pContainer);
		VcpStringUtils.AppendbyteA((byte)':', pContainer);
		WritePropertyValueA(formattedText, pValueStr, pContainer, version);
		AppendCrlfA(pContainer);
		
		if (pProp.ValueType == VcpValueType.VcpValueTypeBinary)
			AppendCrlfA(pContainer);
	}
	
	/**
	 * Left-pads with '0' until the size reaches the expected width; longer numbers stay as they
	 * are.
	 */
	private static void PrependByZerosA(int expectedNumberLength, StringContainer pNumberStr)
	{
		while (pNumberStr.Size < expectedNumberLength)
			VcpStringUtils.InsertbyteA(0, (byte)'0', pNumberStr);
	}
	
	/**
	 * An unknown part (-1) is written as 0. For example, month 3 with width 2 gives 03 and year
	 * 987 with width 4 gives 0987.
	 */
	private static void AppendTimePartA(int part, int expectedLength, StringContainer pStr)
	{
		part = (part != -1) ? part : 0;
		
		StringContainer pPartStr = new StringContainer();
		VcpStringUtils.UIntToDecStrA(part, pPartStr);
		
		PrependByZerosA(expectedLength, pPartStr);
		VcpStringUtils.AppendStringA(pPartStr.StrPtr, pStr);
		pPartStr.StrPtr = null;
	}
	
	/**
	 * Produces YYYY, YYYY-MM or YYYY-MM-DD: a month is written only with a known year and a day
	 * only with a known month, and nothing is written when the year is unknown.
	 */
	private static void WriteDateA(VcpParser.VcpDateTime pDateTime, StringContainer pStr)
	{
		if (pDateTime.Year != -1)
		{
			AppendTimePartA(pDateTime.Year, 4, pStr);

			if (pDateTime.Month != -1)
			{
				VcpStringUtils.AppendbyteA((byte)'-', pStr);
				
				AppendTimePartA(pDateTime.Month, 2, pStr);

				if (pDateTime.Day != -1)
				{
					VcpStringUtils.AppendbyteA((byte)'-', pStr);
					
					AppendTimePartA(pDateTime.Day, 2, pStr);
				}
			}
		}
	}
	
	/**
	 * Unknown minutes and seconds come out as 00, so hour 14 alone gives T14:00:00Z.
	 */
	private static void WriteUtcTimeA(VcpParser.VcpDateTime pDateTime, StringContainer pStr)
	{
		// UTC time is available if Hour is not unknown
		if (pDateTime.Hour != -1)
		{
			VcpStringUtils.AppendbyteA((byte)'T', pStr);
			
			AppendTimePartA(pDateTime.Hour, 2, pStr);
			VcpStringUtils.AppendbyteA((byte)':', pStr);

			AppendTimePartA(pDateTime.Minute, 2, pStr);
			VcpStringUtils.AppendbyteA((byte)':', pStr);

			AppendTimePartA(pDateTime.Second, 2, pStr);
			VcpStringUtils.AppendbyteA((byte)'Z', pStr);
		}
	}
	
	/**
	 * The flag lets 2.1 birthdays be written as a date only.
	 */
	private static void WriteDateTimeA(VcpParser.VcpDateTime pDateTime, boolean bWriteUtcTime, StringContainer pStr)
	{
		WriteDateA(pDateTime, pStr);
		
		// UTC time is only written when the full date is known
		if (bWriteUtcTime && pDateTime.Year != -1 && pDateTime.Month != -1 && pDateTime.Day != -1)
		{
			WriteUtcTimeA(pDateTime, pStr);
		}
	}

	/**
	 * The value is parsed as a date/time and rewritten in normalized form; when parsing fails, the
	 * property is left out of the output entirely. Time is appended only for 3.0, for example
	 * 1990-03-07T14:00:00Z, while 2.1 gets 1990-03-07.
	 */
	private static void WriteBdayPropertyA(VcpParser.VcpProperty pProp, StringContainer pContainer, VcpParser.VcpVCardVersion version)
	{
		VcpParser.VcpDateTime pDateTime = new VcpParser.VcpDateTime();
		
		Databyte pValue = pProp.Value.getSingleText();
		VcpParser.VcpResult result = VcpDateTimeParser.VcpParseDateTime(pValue, pDateTime);
		pProp.Value.setSingleText(pValue);
		
		if (result == VcpParser.VcpResult.VcpResultSuccess)
		{
			boolean bV30 = (version == VcpParser.VcpVCardVersion.VcpVCardVersion30);
			
			// Writing to the output buffer
			VcpStringUtils.AppendStringA(VcpVCardAttributes._vCardPropertiesG[VcpPropertyType.VcpPropertyTypeBday.toInt()], pContainer);
			VcpStringUtils.AppendbyteA((byte)':', pContainer);
			WriteDateTimeA(pDateTime, bV30, pContainer);
			AppendCrlfA(pContainer);
		}
	}
	
	/**
	 * Walks the list through NextProp. Types outside the known range are skipped, as are agent
	 * properties in 2.1; birthdays go to WriteBdayPropertyA and every other known property goes to
	 * WritePropertyA.
	 */
	private static void WritePropertiesA(VcpParser.VcpVCard pCard, StringContainer pContainer, VcpParser.VcpVCardVersion version)
	{
		VcpProperty currentProp = pCard.FirstProperty;
		
		while (currentProp != null /* end of list */)
		{
			boolean bPropTypeIsKnown = currentProp.PropType.toInt() >= 0 && currentProp.PropType.toInt() < VcpPropertyType.VcpPropertyTypesCount.toInt();
            if (bPropTypeIsKnown &&
                (currentProp.PropType != VcpParser.VcpPropertyType.VcpPropertyTypeAgent || version != VcpParser.VcpVCardVersion.VcpVCardVersion21) &&
                currentProp.PropType != VcpParser.VcpPropertyType.VcpPropertyTypeBday)
            {
                WritePropertyA(currentProp, pContainer, version);
            }
            else if (currentProp.PropType == VcpParser.VcpPropertyType.VcpPropertyTypeBday)
            {
                WriteBdayPropertyA(currentProp, pContainer, version);
            }
            currentProp = currentProp.NextProp;
		}
	}
	
	/**
	 * Writes the begin or end marker, then ':' and the vCard content name, ending in CRLF.
	 */
	private static void WriteVCardBorderA(Content border, StringContainer pContainer)
	{
		VcpStringUtils.AppendStringA(VcpVCardAttributes._contentG[border.toInt()], pContainer);
		VcpStringUtils.AppendbyteA((byte)':', pContainer);
		VcpStringUtils.AppendStringA(VcpVCardAttributes._contentG[Content.ContentVCard.toInt()], pContainer);
		AppendCrlfA(pContainer);
	}
	
	private static void WriteVersionA(StringContainer pContainer, VcpParser.VcpVCardVersion version)
	{
		// Any version other than 2.1 is labelled 3.0; VcpAssemblyVCard lets through only 2.1 and
		// 3.0.
		Databyte pVer = new Databyte(version == VcpParser.VcpVCardVersion.VcpVCardVersion21 ? "2.1" : "3.0");
		
		VcpStringUtils.AppendStringA(VcpVCardAttributes._contentG[Content.ContentVersion.toInt()], pContainer);
		VcpStringUtils.AppendbyteA((byte)':', pContainer);
		
		VcpStringUtils.AppendStringA(pVer, pContainer);
		AppendCrlfA(pContainer);
	}
	
	/**
	 * Returns VcpResultInvArg and leaves pOutput untouched unless it gets a card, a non-empty
	 * output array, and version 2.1 or 3.0. The begin line, version line, properties and end line
	 * are appended in this order to the same container.
	 */
	public static VcpResult VcpAssemblyVCard(VcpParser.VcpVCard pVCard, VcpVCardVersion version, Databyte[] pOutput)
	{
		VcpParser.VcpResult result = VcpParser.VcpResult.VcpResultInvArg;
		StringContainer pContainer = new StringContainer();
		
		if (pVCard != null &&		// Argument validation
			pOutput != null &&		// Argument validation
			pOutput.length > 0 &&	// Argument validation
			(version == VcpParser.VcpVCardVersion.VcpVCardVersion21 || version == VcpParser.VcpVCardVersion.VcpVCardVersion30)) // Argument validation
		{
			WriteVCardBorderA(Content.ContentBegining, pContainer);
			WriteVersionA(pContainer, version);
			WritePropertiesA(pVCard, pContainer, version);
			WriteVCardBorderA(Content.ContentEnding, pContainer);
			
			pOutput[0] = pContainer.StrPtr;
			result = VcpParser.VcpResult.VcpResultSuccess;
		}
		
		return result;
	}
	
	/** Builds a string presentation of the VcpDateTime structure
		
	 @param pDateTime date/time structure to be converted
	 @param pOutput receives the string for the date/time value at index 0
	 @return VcpParser.VcpResultSuccess     - success
	 @return VcpParser.VcpResultFailed      - date/time values are out of range
	 @return VcpParser.VcpResultInvArg      - error caused by wrong arguments passed */
	 
	public VcpResult VcpAssemblyDateTime(VcpParser.VcpDateTime pDateTime, Databyte[] pOutput)
	  {
	    // Invalid arguments give VcpResultInvArg and out-of-range values give VcpResultFailed,
	    // both before anything is written; time is always requested, so it appears whenever the
	    // full date and the hour are known.
	    StringContainer pContainer = new StringContainer();
	    VcpResult result = VcpResult.VcpResultFailed;

	    if (pDateTime == null || pOutput == null || pOutput.length == 0)
	      return VcpResult.VcpResultInvArg;

	    if (!VcpDateTimeParser.CheckDateTimeRanges(pDateTime))
	      return VcpResult.VcpResultFailed;

	    WriteDateTimeA(pDateTime, true, pContainer);

	    pOutput[0] = pContainer.StrPtr;
	    result = VcpResult.VcpResultSuccess;

	    return result;
	  }
}
