/*
 * Parses WIFI:title:ssid:password text into a Wifi tag holding SSID and password fields plus a
 * title.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class WifiParser {

	
	/**
	 * Splits at the first two ':' bytes: for "Home:Net:secret" the title is "Home", the SSID "Net"
	 * and the password "secret", which also takes any further ':' bytes. The title is not booked
	 * and goes to the tag through AppendTitle.
	 */
	public static Parser.ParseResult ParseWifiAccount(DataString data, DataString dataEnd, Parser.Tag tag)
	{
		DataString[] title = new DataString[1];
		DataString[] pSsid = new DataString[1];
		DataString[] pPass = new DataString[1];
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();

		
        DataString pCol = ParseImpl.FindChar(data, dataEnd, ':');
		
        if(pCol.Pointer > dataEnd.Pointer) return Parser.ParseResult.PResult_Failed;
	    		
        // title
        ParseImpl.CreateCopy(data, pCol, title);
        
        // book wifi ssid
        data = pCol.add(1);
        	
        if(data.Pointer > dataEnd.Pointer) return Parser.ParseResult.PResult_Failed;

        pCol = ParseImpl.FindChar(data, dataEnd, ':');

        if(pCol.Pointer > dataEnd.Pointer) return Parser.ParseResult.PResult_Failed;
        	
        if(data == pCol) return Parser.ParseResult.PResult_Failed;
 
        ParseImpl.CreateCopy(data, pCol, pSsid);
        
        // book wifi pass
        data = pCol;
        // Steps past the second ':' only while that stays within dataEnd, so the password copy
        // never starts beyond the end.
        if(data.add(1).Pointer <= dataEnd.Pointer) data = data.add(1);
        	
        if(data.Pointer <= dataEnd.Pointer) ParseImpl.CreateCopy(data, dataEnd, pPass);
            
        tag.contentType = Parser.ContentType.ContentType_Wifi;
        
        ParseImpl.BookField(pSsid[0], accountant);
        ParseImpl.BookField(pPass[0], accountant);
        		        
        ParseImpl.CreateFields(tag, accountant);
		
        ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_Wifi_SSID, pSsid[0], accountant);
        ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_Password, pPass[0], accountant);
        
        ParseImpl.AppendTitle(tag,  title[0]);
        
        return Parser.ParseResult.PResult_Success;
	}
	
	public static Parser.ParseResult ParseWifi(Parser.BarcodeTypeInternal type, DataString data, int length, Parser.Tag tag, Parser.ParseFlag flags)
	{	    
        DataString dataEnd = data.add(length);
        
        // position right after the scheme's ':'
        DataString pRest = ParseImpl.FindChar(data, dataEnd, ':').add(1);
		
        // The flag is tested after the ':' search, but nothing reaches the tag unless the flag is
        // set and the scheme is WIFI:.
        if((flags.toInt() & Parser.ParseFlag.ParseFlag_Wifi.toInt()) == 0) return Parser.ParseResult.PResult_Unrecognized;
        	
        return ParseImpl.IsPrefixed(data, pRest, new DataString("WIFI:")) 
        		? ParseWifiAccount(pRest, dataEnd, tag) : Parser.ParseResult.PResult_Unrecognized;
	}
}
