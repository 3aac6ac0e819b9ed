/*
 * Turns scheme-prefixed barcode text into a typed tag: ParseUri splits at the first ':' and hands
 * the rest to a phone, SMS, bookmark or contact handler chosen by the scheme. Each handler returns
 * Unrecognized unless its own flag bit is set in flags. Each handler books its fields with a
 * FieldsAccountant, then calls CreateFields on the tag, and only then appends the fields. The
 * contact handler builds one vCard text in a StringAccumulator and stores it as a single field.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class UriParser {

	/**
	 * The whole range after the scheme becomes the phone number, e.g. "123" for TEL:123; an empty
	 * range leaves pNumber[0] null but still creates the fields and marks the tag as a call.
	 */
	private static Parser.ParseResult ParseTelUri(DataString data, DataString dataEnd, Parser.Tag tag, Parser.ParseFlag flags){
		
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		DataString[] pNumber = new DataString[1];
			
		Parser.ParseResult result = Parser.ParseResult.PResult_Success;

		// Without the call flag this returns Unrecognized and leaves the tag untouched.
		if((flags.toInt() & Parser.ParseFlag.ParseFlag_Call.toInt()) != Parser.ParseFlag.ParseFlag_Call.toInt()) 
			return Parser.ParseResult.PResult_Unrecognized;

		int numberLen = (int)(dataEnd.Pointer - data.Pointer);

		if(numberLen > 0) {
			result = ParseImpl.CreateCopy(data, dataEnd, pNumber);

			if(result != Parser.ParseResult.PResult_Success) return result;
			 ParseImpl.BookField(pNumber[0], accountant);
		}
		
		result = ParseImpl.CreateFields(tag, accountant);
		if(result != Parser.ParseResult.PResult_Success) return result;

		tag.contentType = Parser.ContentType.ContentType_Call;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_PhoneNumber, pNumber[0], accountant);


		return result;
	}

	private static Parser.ParseResult ParseSmsUri(DataString data, DataString dataEnd, Parser.Tag tag, Parser.ParseFlag flags){
		ParseImpl.FieldsAccountant accountant= new ParseImpl.FieldsAccountant();

		// number:text or number?BODY=text
		DataString pCol1 = ParseImpl.FindChar(data, dataEnd, ':');
		DataString pCol2 = ParseImpl.FindChar(data, dataEnd, '?');

		// Picks the earlier separator: when ':' does not come before '?', as in "123?BODY=hi",
		// pCol1 takes the '?' position and the BODY branch runs; in "123:a?b" the ':' wins and the
		// body is "a?b".
		if(pCol1.Pointer >= pCol2.Pointer) pCol1 = pCol2;

		DataString[] pTo = new DataString[1];
		DataString[] pBody = new DataString[1];

		Parser.ParseResult result = Parser.ParseResult.PResult_Success;

		if((flags.toInt() & Parser.ParseFlag.ParseFlag_Sms.toInt()) != Parser.ParseFlag.ParseFlag_Sms.toInt()) 
			return Parser.ParseResult.PResult_Unrecognized;

		int phoneLen = (int)(pCol1.Pointer - data.Pointer);

		if(phoneLen > 0) {
			result = ParseImpl.CreateCopy(data, pCol1, pTo);

			if(result != Parser.ParseResult.PResult_Success) return result;
			ParseImpl.BookField(pTo[0], accountant);
		}

		if(pCol1 != dataEnd) {
			data = pCol1;

			// The '?' form needs a key: a missing '=' or a key other than BODY makes the whole
			// input Unrecognized rather than a number-only SMS.
			if(data == pCol2){
				++data.Pointer; // skip '?';

				pCol1 = ParseImpl.FindChar(data, dataEnd, '=');
				if(dataEnd == pCol1) return Parser.ParseResult.PResult_Unrecognized;
				if(!ParseImpl.IsPrefixed(data, pCol1, new DataString("BODY"))) return Parser.ParseResult.PResult_Unrecognized;

				data = pCol1;
			}

			++data.Pointer; //skip ':' or '='

			// A separator at the very end, as in "123:", leaves the body null.
			if(data.Pointer < dataEnd.Pointer) {
				result = ParseImpl.CreateCopy(data, dataEnd, pBody);

				if(result != Parser.ParseResult.PResult_Success) return result;
				ParseImpl.BookField(pBody[0], accountant);
			}
		}

		result = ParseImpl.CreateFields(tag, accountant);
		if(result != Parser.ParseResult.PResult_Success) return result;

		tag.contentType = Parser.ContentType.ContentType_Sms;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_MsgTo, pTo[0], accountant);
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_MsgBody, pBody[0], accountant);

		return result;
	}

	/**
	 * Walks KEY:value; pairs: pEq lands just past the key's ':' and pSem on the ';' that ends the
	 * value, so each value is pEq..pSem and the next pair starts after pSem. Only the first TITLE
	 * and the first URL are kept; other keys are skipped.
	 */
	static Parser.ParseResult ParseMebkm(DataString data, DataString dataEnd, Parser.Tag tag, Parser.ParseFlag flags){
		// parse MEBKM:TITLE:my book;URL:http://www.example.example;;
		
		ParseImpl.FieldsAccountant accountant= new ParseImpl.FieldsAccountant();

		DataString[] pTitle = new DataString[1];
		DataString[] pUrl = new DataString[1];

		if((flags.toInt() & Parser.ParseFlag.ParseFlag_Web.toInt()) != Parser.ParseFlag.ParseFlag_Web.toInt()) return Parser.ParseResult.PResult_Unrecognized;

		while(data.Pointer < dataEnd.Pointer) {
			DataString pEq = ParseImpl.FindSeparator(data, dataEnd, ':');
			pEq.increment();
			
			DataString pSem = ParseImpl.FindSeparator(pEq, dataEnd, ';');
			
			if(pSem != pEq){
				if(ParseImpl.IsPrefixed(data, pEq, new DataString("TITLE:"))) {
					// The title is unescaped but never booked; it reaches the tag through
					// AppendTitle, not as a counted field.
					if(pTitle[0] == null){
						Parser.ParseResult result = ParseImpl.CreateUnescaped(pEq, pSem, pTitle);
						if(result != Parser.ParseResult.PResult_Success) return result;
					}
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("URL:"))) {
					if(pUrl[0] == null){
						Parser.ParseResult result = ParseImpl.CreateUnescaped(pEq, pSem, pUrl);
						if(result != Parser.ParseResult.PResult_Success) return result;
						ParseImpl.BookField(pUrl[0], accountant);
					}
				}
			}
	
			data = pSem.add(1);
		}
		
		Parser.ParseResult result = ParseImpl.CreateFields(tag, accountant);
		if(result != Parser.ParseResult.PResult_Success) return result;

		tag.contentType = Parser.ContentType.ContentType_Web;
		
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_Uri, pUrl[0], accountant);
		ParseImpl.AppendTitle(tag, pTitle[0]);
		
		return result;
	}

	/**
	 * Copies data..dataEnd into the accumulator, turning each ',' into ';' and ending with CR LF,
	 * hence the buffer two bytes longer than the input. For "N:Doe,John" it writes
	 * "N:Doe;John\r\n", 12 bytes, and commits just those with UseBuffer.
	 */
	static Parser.ParseResult AppendCommaSeparated(ParseImpl.StringAccumulator accumulator, DataString data, DataString dataEnd){
		DataString[] pData = new DataString[1];

		Parser.ParseResult result = ParseImpl.MakeBuffer(accumulator, ParseImpl.VObjBite, dataEnd.Pointer - data.Pointer + 2, pData);
		if(result != Parser.ParseResult.PResult_Success) return result;

		DataString pCur = pData[0];
		
		while(data.Pointer < dataEnd.Pointer){
			pCur.SetCurrent(data.GetCurrent() == ',' ? (byte) ';' : data.GetCurrent());
			pCur = pCur.add(1);
			data = data.add(1);
		}
		
		pCur.SetCurrent((byte) 13); // CR
		pCur = pCur.add(1);
		pCur.SetCurrent((byte) 10); // LF
		pCur = pCur.add(1);

		ParseImpl.UseBuffer(accumulator, (pCur.Pointer-pData[0].Pointer));
		return Parser.ParseResult.PResult_Success;
	}

	/**
	 * Rewrites MECARD KEY:value; pairs as vCard lines between VCardBegin and VCardEnd in one
	 * accumulator; keys not tested below are dropped.
	 */
	private static Parser.ParseResult ParseMecard(DataString data, DataString data_end, Parser.Tag tag, Parser.ParseFlag flags){
		
		ParseImpl.FieldsAccountant accountant= new ParseImpl.FieldsAccountant();
		ParseImpl.StringAccumulator accumulator = new ParseImpl.StringAccumulator();


		if((flags.toInt() & Parser.ParseFlag.ParseFlag_Contact.toInt()) != Parser.ParseFlag.ParseFlag_Contact.toInt()) return Parser.ParseResult.PResult_Unrecognized;
		
		Parser.ParseResult result = ParseImpl.VCardBegin(accumulator);
		if(result != Parser.ParseResult.PResult_Success) return result;

		while(data.Pointer < data_end.Pointer) {
			DataString pEq = ParseImpl.FindSeparator(data, data_end, ':');
			pEq.increment();
			
			DataString pSem = ParseImpl.FindSeparator(pEq, data_end, ';');
			
			if(pSem != pEq){
				// N and ADR keep their key with commas turned into ';'; SOUND writes an FN line
				// from its value only, so SOUND:Jon becomes "FN:Jon\r\n".
				if(ParseImpl.IsPrefixed(data, pEq, new DataString("N:"))) {
					result = AppendCommaSeparated(accumulator, data, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("SOUND:"))) {
					result = ParseImpl.AppendFull(accumulator, ParseImpl.VObjBite, new DataString("FN:"));
					if(result != Parser.ParseResult.PResult_Success) return result;
					result = AppendCommaSeparated(accumulator, pEq, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("TEL:"))) {
					result = ParseImpl.AppendFull(accumulator, ParseImpl.VObjBite, new DataString("TEL;CELL:"));
					if(result != Parser.ParseResult.PResult_Success) return result;
					result = ParseImpl.AppendVObjField(accumulator, pEq, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("TEL-AV:"))) {
					result = ParseImpl.AppendFull(accumulator, ParseImpl.VObjBite, new DataString("TEL;VIDEO:"));
					if(result != Parser.ParseResult.PResult_Success) return result;
					result = ParseImpl.AppendVObjField(accumulator, pEq, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;			
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("EMAIL:"))) {
					result = ParseImpl.AppendVObjField(accumulator, data, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("NOTE:"))) {
					result = ParseImpl.AppendVObjField(accumulator, data, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("BDAY:"))) {
					result = ParseImpl.AppendVObjField(accumulator, data, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("ADR:"))) {
					result = AppendCommaSeparated(accumulator, data, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("URL:"))) {
					result = ParseImpl.AppendVObjEscapedField(accumulator, data, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				} else if(ParseImpl.IsPrefixed(data, pEq, new DataString("NICKNAME:"))) {
					result = ParseImpl.AppendVObjField(accumulator, data, pSem);
					if(result != Parser.ParseResult.PResult_Success) return result;
				}
			}

			data = pSem.add(1);
		}
		
		result = ParseImpl.VCardEnd(accumulator);
		if(result != Parser.ParseResult.PResult_Success) return result;

		// The text is booked only after VCardEnd, so the single VCard field holds the closed card.
		ParseImpl.BookField(accumulator.PStr, accountant);
		
		result = ParseImpl.CreateFields(tag, accountant);
		if(result != Parser.ParseResult.PResult_Success) return result;

		tag.contentType = Parser.ContentType.ContentType_Contact;
		
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_VCard, accumulator.PStr, accountant);
		
		return result;
	}
	
	
	/**
	 * The scheme is the text through the first ':', and pRest points just after it; for
	 * "SMSTO:123:hi" the SMS handler gets "123:hi". Schemes not listed give Unrecognized.
	 */
	public static Parser.ParseResult ParseUri(Parser.BarcodeTypeInternal type, DataString data, int length, Parser.Tag tag, Parser.ParseFlag flags){
			
		DataString dataEnd = data.add(length);
		// position right after the scheme's ':'
		DataString pRest = ParseImpl.FindChar(data, dataEnd, ':').add(1);

		// A position past dataEnd means the ':' search ran to the end, so there is no scheme to
		// split off.
		if(pRest.Pointer > dataEnd.Pointer) return Parser.ParseResult.PResult_Unrecognized;

		if(ParseImpl.IsPrefixed(data, pRest, new DataString("TEL:")) || 
		   ParseImpl.IsPrefixed(data, pRest, new DataString("CALLTO:"))){
			return ParseTelUri(pRest, dataEnd, tag, flags);
		} else if(ParseImpl.IsPrefixed(data, pRest, new DataString("SMS:")) || 
				  ParseImpl.IsPrefixed(data, pRest, new DataString("SMSTO:"))){
			return ParseSmsUri(pRest, dataEnd, tag, flags);
		} else if(ParseImpl.IsPrefixed(data, pRest, new DataString("MEBKM:"))){
			return ParseMebkm(pRest, dataEnd, tag, flags);
		} else if(ParseImpl.IsPrefixed(data, pRest, new DataString("MECARD:"))){
			return ParseMecard(pRest, dataEnd, tag, flags);
		}
		return Parser.ParseResult.PResult_Unrecognized;
	}

}
