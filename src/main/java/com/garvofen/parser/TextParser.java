/*
 * Last parser in the chain: when the Text bit is in the mask, it copies the whole input into one
 * Text field of the tag and reports success; otherwise it returns PResult_Unrecognized.
 */
package com.garvofen.parser;

class TextParser {
	public static Parser.ParseResult ParseText (
		Parser.BarcodeTypeInternal barcodeType,
		DataString 			inStr,
		int					inStrLength,
		Parser.Tag			tag,
		Parser.ParseFlag	parseMask) {
	    
	    Parser.ParseResult	retVal = Parser.ParseResult.PResult_Success;
	    ParseImpl.FieldsAccountant	fieldsAccountant = new ParseImpl.FieldsAccountant();
	    DataString     		pOutStr[] = new DataString[1];
	    
	    if (((parseMask.toInt()) & (Parser.ParseFlag.ParseFlag_Text.toInt())) != (Parser.ParseFlag.ParseFlag_Text.toInt())) {
	        return Parser.ParseResult.PResult_Unrecognized;
	    }
	    
	    // The copy runs to inStrLength, so the field holds the full trimmed input.
	    ParseImpl.CreateCopy(inStr, inStr.add(inStrLength), pOutStr);

	    ParseImpl.BookField(pOutStr[0], fieldsAccountant);
	
	    ParseImpl.CreateFields(tag, fieldsAccountant);
	    
	    tag.contentType = Parser.ContentType.ContentType_Text;
	    ParseImpl.AppendField(
	        tag,
	        (com.ralvenia.sdk.decoder.Tag.Field.FieldType.FieldType_Text),
	        pOutStr[0],
	        fieldsAccountant);

	    return retVal;
	}
}
