/*
 * Recognises numeric 2D-code payloads of six, fifteen or sixteen characters as indirect
 * identifiers and stores each as one sixteen-character IndirectId field. Six-character inputs
 * become IndirectWeb with a fixed ten-digit prefix. Longer inputs take their content type from the
 * two-digit code at their start, which PremiumType maps. Each path checks the mask bit for its
 * case before the field is built.
 */
package com.garvofen.parser;

class PremiumParser {
	
	/**
	 * Each constant carries the two-digit code that fromInt maps back to it; an unknown code
	 * throws, and ParsePremium turns that into PResult_Unrecognized.
	 */
	enum PremiumType
	{
		PremiumTypeWeb(54),
		PremiumTypeContact(52),
		PremiumTypeCalendar(57),
		PremiumTypeNote(58);
		
		private int _index;
		
		static public PremiumType fromInt(int i){
			switch (i) {
			case 52:
				return PremiumTypeContact;
			case 54:
				return PremiumTypeWeb;
			case 57:
				return PremiumTypeCalendar;
			case 58:
				return PremiumTypeNote;
			default:
				throw new RuntimeException("Unknown PremiumType:" + i);
			}
		}
		
		PremiumType(int index)
		{
			_index = index;
		}
		
		int toInt()
		{
			return _index;
		}
	};

	public static Parser.ParseResult ParsePremium (
		Parser.BarcodeTypeInternal barcodeType,
		DataString			inStr,
		int					inStrLength,
		Parser.Tag			tag,
		Parser.ParseFlag	parseMask) {
	    
	    Parser.ParseResult	retVal = Parser.ParseResult.PResult_Success;
	    Parser.ContentType	contentType;
	    ParseImpl.FieldsAccountant	fieldsAccountant = new ParseImpl.FieldsAccountant();
	    // Points just past the last input byte and serves as the end bound for the number and copy
	    // calls.
	    DataString			pDecontrolledStr = new DataString(inStr.Data, inStr.Pointer + inStrLength);
	    DataString     		pOutStr[] = new DataString[1];
	    int            		strLength[] = new int[1];
	    
	    if (barcodeType == Parser.BarcodeTypeInternal.BarcodeType1D) {
	        return Parser.ParseResult.PResult_Unrecognized;
	    }
	    
	    // Only these three lengths get past this point; a 14-digit string, for example, is
	    // unrecognized without further checks.
	    if (inStrLength != 15 && inStrLength != 16 && inStrLength != 6) {
	        return Parser.ParseResult.PResult_Unrecognized;
	    }
	    
	    if (Parser.ParseResult.PResult_Success != ParseImpl.UintFromStr(inStr, pDecontrolledStr, strLength)) {
	        return Parser.ParseResult.PResult_Unrecognized;
	    }

	    if (6 == inStrLength) {
	        contentType = Parser.ContentType.ContentType_IndirectWeb;
	        // The six-digit form is gated by the Web flag bit, while the content type it reports
	        // is IndirectWeb.
	        if ( ((parseMask.toInt()) & (Parser.ParseFlag.ParseFlag_Web.toInt())) != (Parser.ParseFlag.ParseFlag_Web.toInt())) {
	            return Parser.ParseResult.PResult_Unrecognized;
	        }
	        // The output is the ten-character prefix followed by the six input characters, 10 + 6
	        // = 16.
	        pOutStr[0] = new DataString(16);
	        DataString indireectIndicator = new DataString("5410000000");
	        ParseImpl.CopyFull(indireectIndicator, pOutStr[0]);
	        ParseImpl.CopyPart(inStr, pDecontrolledStr, pOutStr[0]);
	    } else {
	        int[] premiumType = new int[1];
	        // Only the first two characters are read as the type code.
	        ParseImpl.UintFromStr(inStr, new DataString(inStr.Data, inStr.Pointer + 2), premiumType);
	        PremiumType premiumTypeEnum;
	        try {
	        	premiumTypeEnum = PremiumType.fromInt(premiumType[0]);
	        } catch (RuntimeException e) {
	        	return Parser.ParseResult.PResult_Unrecognized;
	        }
	               
	        if (premiumTypeEnum == PremiumType.PremiumTypeWeb) {
	        	contentType = Parser.ContentType.ContentType_IndirectWeb;
	        } else if (premiumTypeEnum == PremiumType.PremiumTypeContact) {
	        	contentType = Parser.ContentType.ContentType_IndirectContact;
	        } else if (premiumTypeEnum == PremiumType.PremiumTypeCalendar) {
	        	contentType = Parser.ContentType.ContentType_IndirectCalendar;
	        } else if (premiumTypeEnum == PremiumType.PremiumTypeNote) {
	        	/* notes have no own content type and are reported as calendar entries */
	        	contentType = Parser.ContentType.ContentType_IndirectCalendar;
	        }
	        else {
	        	contentType = Parser.ContentType.ContentType_Text;
	        }
	        
	        if (contentType == Parser.ContentType.ContentType_Text) {
	            return Parser.ParseResult.PResult_Unrecognized;
	        }
	        if (((parseMask.toInt()) & (1 << contentType.toInt())) == 0) {
	            return Parser.ParseResult.PResult_Unrecognized;
	        }

	        // A fifteen-digit input is widened to sixteen. The first two digits are kept, a '1'
	        // for web or a '4' for the other types goes third, and the remaining 13 digits follow
	        // from position 3, so 2 + 1 + 13 = 16. A sixteen-digit input is copied unchanged.
	        if (15 == inStrLength) {
	            pOutStr[0] = new DataString(16);
	            ParseImpl.CopyPart(inStr, new DataString(inStr.Data, inStr.Pointer + 2), pOutStr[0]);
	            pOutStr[0].Data[2] = premiumTypeEnum == PremiumType.PremiumTypeWeb ? (byte)'1' : (byte)'4';
	            DataString newPointer = pOutStr[0].add(3);
	            ParseImpl.CopyPart(new DataString(inStr.Data, inStr.Pointer + 2), pDecontrolledStr, newPointer);
	        } else {
	            ParseImpl.CreateCopy(inStr, pDecontrolledStr, pOutStr);
	        }
	    }

	    // The field is booked before CreateFields and appended after it, with one fieldsAccountant
	    // threaded through all three calls; tag.contentType is written only after CreateFields
	    // succeeds.
	    ParseImpl.BookField(pOutStr[0], fieldsAccountant);
	    
	    if (ParseImpl.CreateFields(tag, fieldsAccountant) != Parser.ParseResult.PResult_Success) {
	        return Parser.ParseResult.PResult_Unrecognized;
	    }

	    tag.contentType = contentType;
	    ParseImpl.AppendField(
	        tag,
	        (com.ralvenia.sdk.decoder.Tag.Field.FieldType.FieldType_IndirectId),
	        pOutStr[0],
	        fieldsAccountant);

	    return retVal;
	}
}
