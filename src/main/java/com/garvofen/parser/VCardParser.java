/*
 * Recognizes a vCard block, allowing leading spaces, tabs, CR and LF and blanks around the ':'
 * after BEGIN, and stores the input as one VCard field on the tag. A block opened with SIMPLE
 * instead of VCARD is rebuilt with VCARD in its place; the rest is kept as read. The IsNewField
 * and FindEndOfField helpers look for line starts that are not folded continuations.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class VCardParser {

	private static String BEGIN_MARK = "BEGIN";
	private static String BEGIN_VCARD_MARK = BEGIN_MARK + ":" + "VCARD";
	private static String VCARD_MARK = "VCARD";
	private static String END_MARK = "END";
	private static String SIMPLE_MARK = "SIMPLE";
	private static String VERSION_MARK = "VERSION:";
	
	/**
	 * Steps back from the given position and returns true when the byte just before it is '\n',
	 * except when the bytes before that are ' ' then '\r'. It moves the caller's pointer; this
	 * overload steps forward once before returning true, the other does not.
	 */
	static boolean IsNewField(DataString data, DataString data_end){
		--data.Pointer;
		if(data.GetCurrent() != '\n') return false;
		--data.Pointer;
		if(data.GetCurrent() == '\r'){ 
			--data.Pointer;
			if(data.GetCurrent() == ' ') return false;
		}
		++data.Pointer;
		return true;
	}
	
	static boolean IsNewField(DataString data){
		--data.Pointer;
		if(data.GetCurrent() != '\n') return false;
		--data.Pointer;
		if(data.GetCurrent() == '\r'){ 
			--data.Pointer;
			if(data.GetCurrent() == ' ') return false;
		}
		return true;
	}
	
	static DataString FindEndOfField(DataString data, DataString data_end){

		DataString pCur = new DataString(data.Data, data.Pointer+1);
		
		while(pCur.Pointer < data_end.Pointer){
			// Each check gets a fresh DataString because IsNewField moves the pointer it is given;
			// the scan returns null at the first new-field position and data_end if none is found.
			if(IsNewField(new DataString(pCur.Data, pCur.Pointer), null)) return null;
			++pCur.Pointer;
		}
		
		return data_end;
	}
	
	public static Parser.ParseResult ParseVCard(Parser.BarcodeTypeInternal type, DataString data, int length, Parser.Tag tag, Parser.ParseFlag flags){
		
		int BEGIN_MARK_LEN = BEGIN_MARK.length();
		int VCARD_MARK_LEN = VCARD_MARK.length();
		int SIMPLE_MARK_LEN = SIMPLE_MARK.length();
			
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		ParseImpl.StringAccumulator accumulator = new ParseImpl.StringAccumulator();
		DataString data_end = new DataString(data.Data, data.Pointer + length);
		
		Parser.ParseResult result = Parser.ParseResult.PResult_Success;
		DataString[] pString = new DataString[1];

		if((flags.toInt() & Parser.ParseFlag.ParseFlag_Contact.toInt()) == 0) return Parser.ParseResult.PResult_Unrecognized;
		
		// handle:
		// [SPC|TAB|CR|LF]*BEGIN[SPC|TAB]*:[SPC|TAB]*VCARD...
		// [SPC|TAB|CR|LF]*BEGIN[SPC|TAB]*:[SPC|TAB]*SIMPLE... (SIMPLE is rewritten to VCARD)
		data = data.add(0);
		while(data.GetCurrent() == ' ' || data.GetCurrent() == '\t' || 
			  data.GetCurrent() == '\r' || data.GetCurrent() == '\n') {

			  // This advances a copy of the caller's view. Input that is all whitespace is
			  // rejected.
			  ++data.Pointer;
			  if(data.Pointer >= data_end.Pointer) return Parser.ParseResult.PResult_Unrecognized;
		}
		
		// begin
		if(!ParseImpl.IsPrefixed(data, data_end, new DataString(BEGIN_MARK))) return Parser.ParseResult.PResult_Unrecognized;
		
		DataString pCur = data.add(BEGIN_MARK_LEN);
		// skip spaces after BEGIN
		while(pCur.GetCurrent() == ' ' || pCur.GetCurrent() == '\t'){ 
			
			++pCur.Pointer;
			if(pCur.Pointer >= data_end.Pointer) return Parser.ParseResult.PResult_Unrecognized;
		}

		// A ':' is required after BEGIN; anything else there, or running out of input while
		// skipping blanks, gives Unrecognized.
		if(pCur.GetCurrent() != ':') return Parser.ParseResult.PResult_Unrecognized;
		++pCur.Pointer;

		if(pCur.Pointer >= data_end.Pointer) return Parser.ParseResult.PResult_Unrecognized;
		
		// skip spaces after ':'
		while(pCur.GetCurrent() == ' ' || pCur.GetCurrent() == '\t'){ 
		
			++pCur.Pointer;
			if(pCur.Pointer >= data_end.Pointer) return Parser.ParseResult.PResult_Unrecognized;
		}
		
		if(ParseImpl.IsPrefixed(pCur, data_end, new DataString(VCARD_MARK))) {
			ParseImpl.MakeBuffer(accumulator, 0, length, pString);
			ParseImpl.CopyPart(data, data_end, pString[0]);
			ParseImpl.UseBuffer(accumulator, length);
		} else if(ParseImpl.IsPrefixed(pCur, data_end, new DataString(SIMPLE_MARK))){
			// SIMPLE is one byte longer than VCARD, so the rebuilt text is length - 6 + 5 = length
			// - 1 bytes: the part before the mark, then VCARD, then the rest after SIMPLE, each
			// copy continuing at the write position the previous one returned.
			int len = length - SIMPLE_MARK_LEN + VCARD_MARK_LEN;
			ParseImpl.MakeBuffer(accumulator, 0, len, pString);
			pString[0] = ParseImpl.CopyPart(data, pCur, pString[0]);
			pString[0] = ParseImpl.CopyFull(new DataString(VCARD_MARK), pString[0]);
			pString[0] = ParseImpl.CopyPart(new DataString(pCur.Data, pCur.Pointer + SIMPLE_MARK_LEN), data_end, pString[0]);
			ParseImpl.UseBuffer(accumulator, len);
		} else {
			return Parser.ParseResult.PResult_Unrecognized;
		}

		ParseImpl.BookField(accumulator.PStr, accountant);
		ParseImpl.CreateFields(tag, accountant);

		tag.contentType = Parser.ContentType.ContentType_Contact;
		
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_VCard, accumulator.PStr, accountant);
		
		return result;
	}
}
