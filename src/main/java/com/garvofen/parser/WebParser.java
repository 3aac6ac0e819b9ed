/*
 * Recognizes web and market links by a fixed prefix and stores the whole input as a single URI
 * field on the tag.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class WebParser {
	
	/**
	 * Each constant's ordinal indexes pWebPrefixes, so this order must match that array;
	 * WebPrefixesCount, ordinal 5, is the number of prefixes and marks no match.
	 */
	public enum WebPrefix {
		WebPrefix_Http,
		WebPrefix_Https,
		WebPrefix_Rtsp,
		WebPrefix_Www,
		WebPrefix_Market,
		WebPrefixesCount;
		public int toInt(){ return ordinal(); }
	}

	private static String[] pWebPrefixes = {"http://", "https://", "rtsp://", "www.", "market://"};
	
	public static Parser.ParseResult ParseWeb(Parser.BarcodeTypeInternal type, DataString data, int length, Parser.Tag tag, Parser.ParseFlag flags)
	{			
		Parser.ParseResult result = Parser.ParseResult.PResult_Success;
		
        ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();

		DataString[] pUrl = new DataString[1];

        DataString data_end = new DataString(data.Data, data.Pointer + length);
		
        int pref=0; 
        for(; pref < WebPrefix.WebPrefixesCount.toInt(); ++pref)
        	if(ParseImpl.IsPrefixed(data, data_end, new DataString(pWebPrefixes[pref]))) break;
		    	
        if(pref == WebPrefix.WebPrefixesCount.toInt()) return Parser.ParseResult.PResult_Unrecognized;
        
        int flag = pref == WebPrefix.WebPrefix_Market.toInt() ? 
        		Parser.ParseFlag.ParseFlag_AndroidMarket.toInt() : Parser.ParseFlag.ParseFlag_Web.toInt();
        if((flags.toInt() & flag) == 0) return Parser.ParseResult.PResult_Unrecognized;
        
        // book url
        result = ParseImpl.CreateCopy(data, data_end, pUrl);
		if(result != Parser.ParseResult.PResult_Success) return result;
		ParseImpl.BookField(pUrl[0], accountant);
		
		ParseImpl.CreateFields(tag, accountant);
		tag.contentType = pref == WebPrefix.WebPrefix_Market.toInt() ? 
				Parser.ContentType.ContentType_AndroidMarket : Parser.ContentType.ContentType_Web;
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_Uri, pUrl[0], accountant);
		
		return result;
	}

}
