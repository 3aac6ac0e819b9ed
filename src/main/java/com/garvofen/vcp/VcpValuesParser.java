/*
 * Turns the raw value of one vCard property line into a VcpValue. ParseValueA is the entry point.
 * It normalizes the value to find where it ends, looks up the kind of value from the property
 * type, value location and vCard version, and hands the bytes from ValueIndex to AfterEndOfValue
 * to one parser. The name, address, organization and single-text parsers decode that range by its
 * encoding through DecodeStringA, then split it on ';' and ',', strip backslash escapes and pad
 * the result to the standard part count. Binary values are Base64-decoded directly, and
 * MoveToPropertyValue finds where a value starts.
 */
package com.garvofen.vcp;

import com.garvofen.vcp.VcpDataManagement.PrivateValueType;
import com.garvofen.vcp.VcpParser.VcpAddrCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpBinary;
import com.garvofen.vcp.VcpParser.VcpCompoundText;
import com.garvofen.vcp.VcpParser.VcpMultipleText;
import com.garvofen.vcp.VcpParser.VcpNCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpOrgCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpVCardVersion;
import com.garvofen.vcp.VcpParser.VcpValue;
import com.garvofen.vcp.VcpParser.VcpValueType;
import com.garvofen.vcp.VcpVCardAttributesPrivate.ValueEncoding;
import com.garvofen.vcp.VcpVCardAttributesPrivate.ValueLocation;

class VcpValuesParser {
	// Removes the backslash at curPos; an escaped backslash is kept and skipped.
	private static int ProcessBackslash(int curPos, StringContainer C) {
		// ch is the byte after the backslash and nc the one after that, both read before any
		// removal shifts the bytes left. For example "\," loses its backslash and the returned
		// position points back at ',', while "\\;" collapses to ";" and the position lands past
		// it.
		byte ch, nc;

		curPos++;

		ch=VcpStringUtils.ChAt(C,curPos);
		nc=VcpStringUtils.ChAt(C,curPos+1);

		VcpStringUtils.RemovebytesAt(curPos-1, 1, C);

		// A doubled backslash keeps its second backslash unless ';' or ',' follows. The returned
		// position then skips the kept byte, so it is not taken as a new escape.
		if(ch=='\\') {
			if(nc==';'||nc==',')
				VcpStringUtils.RemovebytesAt(curPos-1, 1, C);
		}
		else
			curPos--;

		return curPos;
	}

	private static void Unescape(Databyte v) {
		int curPos=0;

		StringContainer C=new StringContainer();
		C.StrPtr=v;
		C.Size=VcpStringUtils.StrSize(v);

		// Each search resumes at the position ProcessBackslash returns, so bytes already unescaped
		// are not scanned again; the loop ends when no backslash is left.
		for(;;) {
			curPos=VcpStringUtils.VcpFindbyte(C, (byte) '\\', curPos, false);

			if(curPos==-1) return;

			curPos=ProcessBackslash(curPos, C);
		}
	}

	private static void RemoveEscapeSequences(Databyte[] Fields, int FieldsCount) {
		if(Fields != null) {
			int i;

			// A null Fields array is skipped; otherwise each of the first FieldsCount entries is
			// unescaped in place.
			for(i=0;i<FieldsCount;i++)
				Unescape(Fields[i]);
		}
	}

	private static VcpCompoundText InitCompoundText_A() {
		VcpCompoundText CompoundText=new VcpCompoundText();

		// An empty part is a one-slot array holding null with FieldsCount 0, so callers always get
		// a non-null Fields array.
		CompoundText.Fields=new Databyte[1];
		CompoundText.Fields[0]=null;
		CompoundText.FieldsCount=0;
		return CompoundText;
	}

	private static void SplitNamePartsFieldsA(int NamePartsCount, Databyte[] NameParts, VcpCompoundText[] MultipleText) {
		int i;

		for(i=0;i<NamePartsCount;i++) {
			// A null part, or one the comma split returns nothing for, is replaced by an empty
			// compound text instead of the preallocated object.
			if(NameParts[i] != null) {
				int[] FieldsCount = new int[1];
				Databyte[] Fields=VcpSplit.SplitA(NameParts[i], (byte) ',',
						5, FieldsCount);

				if(Fields != null) {
					RemoveEscapeSequences(Fields, FieldsCount[0]);
					MultipleText[i].Fields=Fields;
					MultipleText[i].FieldsCount=FieldsCount[0];
				}
				else {
					MultipleText[i]=InitCompoundText_A();
				}
			}
			else {
				MultipleText[i]=InitCompoundText_A();
			}
		}
	}

	private static Databyte DecodeStringA(ValueEncoding Encoding,
			Databyte RawValue, int ValueIndex, int AfterEndOfValue) {
		int ValueSize;
		Databyte DecodedName=null;
		// The pointer is advanced before the range check, and a range that is empty or inverted
		// returns null. An encoding with no case here also gives null, and callers treat null as
		// nothing to store.
		RawValue=RawValue.add(ValueIndex);
		ValueSize=AfterEndOfValue-ValueIndex;

		if(ValueIndex >= 0 && ValueIndex < AfterEndOfValue) {
			switch(Encoding) {
			case EncodingQp:
				DecodedName=VcpQuotedPrintableDecoder.DecodeQuotedPrintableA(RawValue, ValueSize);
				break;
			case EncodingVCard30FormattedText:
				DecodedName=VcpVCard30FormattedTextDecoder.DecodeVCard30FormattedTextA(RawValue, ValueSize);
				break;
			case EncodingB64:
				// The decoded Base64 length is not needed here, so a throwaway one-element array
				// receives it.
				DecodedName=VcpBase64Decoder.DecodeBase64A(RawValue, ValueSize, new int[1]);
				break;
			case EncodingClearText:
				DecodedName=VcpStringUtils.StrCpyA(RawValue, ValueSize);
				break;
			default:
				break;
			}
		}
		return DecodedName;
	}

	private static VcpCompoundText[] AppendEmptyCompoundTextA(
			int PartsCount, int CurrentPartsCount, VcpCompoundText[] NewMultipleText) {
		int i;
		VcpCompoundText[] FilledMultipleText=new VcpCompoundText[PartsCount];

		// The copy is capped at the array length, and slots from CurrentPartsCount up to
		// PartsCount get empty placeholders. With 5 parts wanted and 3 present, slots 3 and 4 are
		// filled.
		int NewCurrentPartsCount=PartsCount>NewMultipleText.length?NewMultipleText.length:PartsCount;

		for(i=0;i<NewCurrentPartsCount;i++)
			FilledMultipleText[i]=NewMultipleText[i];

		for(i=CurrentPartsCount;i<PartsCount;i++)
			FilledMultipleText[i]=InitCompoundText_A();

		return FilledMultipleText;
	}

	private static VcpCompoundText[] ExtendMultipleTextToStandardPartsCountA(int PartsCount,
			int CurrentPartsCount, VcpCompoundText[] NewMultipleText) {
		if(CurrentPartsCount<PartsCount)
			return AppendEmptyCompoundTextA(PartsCount, CurrentPartsCount, NewMultipleText);
		else
			return NewMultipleText;
	}

	private static void RemoveRedundantParts(int PartsCount, int NewPartsCount, Databyte[] NameParts) {
		int i;

		// Entries past the standard count are set to null but the array keeps its length, so later
		// loops still see those slots.
		if(PartsCount<NewPartsCount)
			for(i=PartsCount;i<NewPartsCount;i++) {
				NameParts[i]=null;
			}
	}

	private static void ParseNameValueA(
			int ValueIndex, int AfterEndOfValue,
			ValueEncoding Encoding, StringContainer PropertyLine,
			VcpValue Value) {
		VcpCompoundText[] NewMultipleText;

		Databyte DecodedName;

		DecodedName=DecodeStringA(Encoding, PropertyLine.StrPtr, ValueIndex, AfterEndOfValue);

		if(DecodedName != null) {
			int[] NamePartsCount = new int[1];
			Databyte[] NameParts=VcpSplit.SplitA(DecodedName, (byte) ';',
					6, NamePartsCount);

			RemoveRedundantParts(VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt(), NamePartsCount[0], NameParts);

			// Parts beyond the standard count were nulled above, so they become empty
			// placeholders, and PartsCount below is set to the standard count.
			NewMultipleText=new VcpCompoundText[NamePartsCount[0]];

			for(int i=0;i<NamePartsCount[0];i++)
				NewMultipleText[i]=new VcpCompoundText();

			SplitNamePartsFieldsA(NamePartsCount[0], NameParts, NewMultipleText);

			NewMultipleText=ExtendMultipleTextToStandardPartsCountA(VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt(),
					NamePartsCount[0], NewMultipleText);
			
			Value.MultipleText.Parts=NewMultipleText;
			// Whatever the input held, PartsCount ends at the standard count, because shorter
			// results were padded to it.
			Value.MultipleText.PartsCount=VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt();
		}
	}

	private static void FitCompoundTextToStandardFormA(int CompoundIndexesCount,
			int PartsCount, Databyte[] Parts, VcpCompoundText CompoundText) {
		RemoveRedundantParts(CompoundIndexesCount,
				PartsCount, Parts);

		RemoveEscapeSequences(Parts, PartsCount);

		int i;
		Databyte[] NewParts=new Databyte[CompoundIndexesCount];

		// The new array has exactly CompoundIndexesCount slots: the first parts are copied, extra
		// parts drop off and missing ones stay null.
		int CurrentPartsCount=Parts.length<CompoundIndexesCount?Parts.length:CompoundIndexesCount;

		for(i=0;i<CurrentPartsCount;i++)
			NewParts[i]=Parts[i];

		for(i=PartsCount;i<CompoundIndexesCount;i++)
			NewParts[i]=null;

		CompoundText.Fields=NewParts;
		CompoundText.FieldsCount=CompoundIndexesCount;
	}

	private static void ParseAdrValueA(int ValueIndex,
			int AfterEndOfValue, ValueEncoding Encoding, StringContainer PropertyLine, VcpValue Value) {
		Databyte DecodedAdr;

		DecodedAdr=DecodeStringA(Encoding, PropertyLine.StrPtr, ValueIndex, AfterEndOfValue);

		if(DecodedAdr != null) {
			int[] AdrPartsCount = new int[1];
			Databyte[] AdrParts=VcpSplit.SplitA(DecodedAdr, (byte) ';',
					6, AdrPartsCount);

			FitCompoundTextToStandardFormA(VcpAddrCompoundIndex.VcpAddrCompoundIndexesCount.toInt(),
					AdrPartsCount[0], AdrParts, Value.CompoundText);
		}
	}

	private static void ParseSingleValueA(
			int ValueIndex, int AfterEndOfValue, ValueEncoding Encoding,
			StringContainer PropertyLine,
			VcpValue Value, VcpVCardVersion Version) {
		Databyte DecodedValue;

		DecodedValue=DecodeStringA(Encoding, PropertyLine.StrPtr, ValueIndex, AfterEndOfValue);

		if(DecodedValue != null) {
			// Only vCard 3.0 values have their backslash escapes removed; other versions keep the
			// decoded bytes as they are.
			if(Version==VcpVCardVersion.VcpVCardVersion30)
				Unescape(DecodedValue);

			Value.setSingleText(DecodedValue);
		}
	}

	private static boolean IsFirstFieldEmpty(StringContainer C) {
		// The first field counts as empty whenever MoveToPrintableAfterDelimiter, searching from
		// offset 0 for ';', returns a position rather than -1.
		int NextBlankChar=VcpParserImpl.MoveToPrintableAfterDelimiter(0, C, (byte) ';');

		return NextBlankChar!=-1;
	}

	private static Databyte[] PrependEmptyOrgNameField_A(
			Databyte[] OrgNameParts, int[] OrgNamePartsCount) {
		int i;
		Databyte[] NewOrgNameParts=new Databyte[OrgNamePartsCount[0]+1];

		// Entries are shifted one slot right, starting from the end. For example ["Sales"] with
		// count 1 becomes [null, "Sales"] with count 2.
		for(i=OrgNamePartsCount[0];i>=1;i--)
			NewOrgNameParts[i]=OrgNameParts[i-1];

		NewOrgNameParts[0]=null;
		OrgNamePartsCount[0]++;

		return NewOrgNameParts;
	}

	private static void ParseOrgNameValueA(
			int ValueIndex, int AfterEndOfValue,
			ValueEncoding Encoding,
			StringContainer PropertyLine,
			VcpValue Value) {
		int[] OrgNamePartsCount = new int[1];
		StringContainer DecodedOrgName=new StringContainer();
		DecodedOrgName.StrPtr=DecodeStringA(Encoding, PropertyLine.StrPtr, ValueIndex, AfterEndOfValue);
		DecodedOrgName.Size=VcpStringUtils.StrSize(DecodedOrgName.StrPtr);

		if(DecodedOrgName.StrPtr != null) {
			Databyte[] OrgNameParts=null;

			boolean IsOrgNameField1Empty=IsFirstFieldEmpty(DecodedOrgName);

			int ValueIndexDecodedOrgName; 
			if(IsOrgNameField1Empty) {
				// When the first field is empty, splitting starts after its ';', and the empty
				// slot is put back by PrependEmptyOrgNameField_A, so the later fields keep their
				// positions.
				ValueIndexDecodedOrgName=VcpParserImpl.MoveToPrintableAfterDelimiter(0, DecodedOrgName, (byte) ';');
			}
			else {
				ValueIndexDecodedOrgName=0;
			}

			OrgNamePartsCount[0]=0;
			// The shared buffer's index is moved only for the split and restored right after, so
			// it ends where DecodeStringA left it.
			DecodedOrgName.StrPtr.addIndex(ValueIndexDecodedOrgName);
			OrgNameParts=VcpSplit.SplitA(DecodedOrgName.StrPtr, (byte) ';',
					5, OrgNamePartsCount);
			DecodedOrgName.StrPtr.addIndex(-ValueIndexDecodedOrgName);

			if(IsOrgNameField1Empty) {
				OrgNameParts=PrependEmptyOrgNameField_A(OrgNameParts, OrgNamePartsCount);
			}

			FitCompoundTextToStandardFormA(VcpOrgCompoundIndex.VcpOrgCompoundIndexesCount.toInt(),
					OrgNamePartsCount[0], OrgNameParts, Value.CompoundText);
		}

		DecodedOrgName.StrPtr=null;
	}

	private static void ParseBinaryValueA(
			int ValueIndex, int AfterEndOfValue, ValueEncoding Encoding,
			StringContainer PropertyLine,
			VcpValue Value) {

		// Only Base64 values are decoded; any other encoding leaves Value.Binary as it was.
		if(Encoding!=ValueEncoding.EncodingB64)
			return;

		int[] BinaryValueSize = new int[1];
		Databyte BinaryValuePtr=PropertyLine.StrPtr.add(ValueIndex);

		Databyte BinaryValue=
				VcpBase64Decoder.DecodeBase64A(BinaryValuePtr,
						AfterEndOfValue-ValueIndex, BinaryValueSize);

		if(Value.Binary==null)
			Value.Binary=new VcpBinary();

		Value.Binary.Data=BinaryValue;
		Value.Binary.DataSize=BinaryValueSize[0];
	}

	public static int MoveToPropertyValue(int CurPos,
			StringContainer PropertyLine) {
		int CurPosEol = VcpStringUtils.FindEndOfLine(CurPos, PropertyLine);

		// The colon must come before the end of the line, or no value is found. For "TEL:123" from
		// 0, the colon is at 3 and 4 is returned.
		CurPos = VcpStringUtils.VcpFindbyte(PropertyLine, (byte) ':', CurPos, false);

		if (CurPos == -1 || CurPos >= CurPosEol)
			return -1;

		CurPos++;

		return CurPos;
	}

	public static VcpValueType ParseValueA(
			VcpPropertyType PropertyType,
			ValueEncoding Encoding, ValueLocation ValueLoc, int ValueIndex,
			StringContainer PropertyLine, VcpValue Value, VcpVCardVersion VCardVersion) {
		// NormalizeValue gives the position just after the value's last byte, and every parser
		// below works on the range up to it.
		int AfterEndOfValue=VcpValueNormalizer.NormalizeValue(
				ValueIndex, Encoding, PropertyLine);


		VcpValueType ValueType=VcpValueType.VcpValueTypeSingleText;
		if(Value==null) 
			Value=new VcpValue();
		// Missing sub-objects are created first, so each parser can write into them without null
		// checks.
		if(Value.MultipleText==null)
			Value.MultipleText=new VcpMultipleText();

		if(Value.CompoundText==null)
			Value.CompoundText=new VcpCompoundText();

		if(Value.Binary==null)
			Value.Binary=new VcpBinary();

		// With an unknown encoding nothing is parsed, and the default single-text type is
		// returned.
		if(Encoding!=VcpVCardAttributesPrivate.ValueEncoding.EncodingUnknown) {
			PrivateValueType PrivValType=
					VcpDataManagement.GetPropertyPrivateValueType(PropertyType, ValueLoc, VCardVersion);

			// The type returned depends only on the case taken, even when decoding produced
			// nothing and Value was left unchanged.
			switch(PrivValType) {
			case PrivValTypeName:
				ParseNameValueA(ValueIndex, AfterEndOfValue, Encoding, PropertyLine,
						Value);

				ValueType=VcpValueType.VcpValueTypeMultipleText;
				break;
			case PrivValTypeAdr:
				ParseAdrValueA(ValueIndex, AfterEndOfValue, Encoding, PropertyLine,
						Value);

				ValueType=VcpValueType.VcpValueTypeCompoundText;
				break;
			case PrivValTypeSingleString:
				ParseSingleValueA(ValueIndex, AfterEndOfValue, Encoding, PropertyLine,
						Value, VCardVersion);

				// A single string not stored inline is reported as a URL.
				if(ValueLoc==ValueLocation.LocationInline)
					ValueType=VcpValueType.VcpValueTypeSingleText;
				else
					ValueType=VcpValueType.VcpValueTypeUrl;
				break;
			case PrivValTypeVCard21Agent:
				// The vCard 2.1 agent parser gets only the start index, not the normalized end.
				VcpVCard21AgentValueParser.ParseVCard21AgentValueA(ValueIndex, PropertyLine,
						Value);
				ValueType=VcpValueType.VcpValueTypeSingleText;
				break;
			case PrivValTypeOrg:
				ParseOrgNameValueA(ValueIndex, AfterEndOfValue, Encoding, PropertyLine,
						Value);

				ValueType=VcpValueType.VcpValueTypeCompoundText;

				break;
			case PrivValTypeBinary:
				ParseBinaryValueA(ValueIndex, AfterEndOfValue, Encoding, PropertyLine,
						Value);
				ValueType=VcpValueType.VcpValueTypeBinary;
				break;
			default:
				break;
			}
		}

		return ValueType;
	}
}
