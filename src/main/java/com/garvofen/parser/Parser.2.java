/*
 * Turns a barcode payload into a Tag by trimming the input and offering it to a fixed chain of
 * content parsers. Parse copies the caller's bytes into instance state and drops leading spaces
 * and tabs. It then hands the trimmed view to each parser in turn, along with the mask set through
 * SetParserMask, and returns the first result other than PResult_Unrecognized. ParseFlag bits come
 * from ContentType ordinals, so the enums and masks must stay in step.
 */
package com.garvofen.parser;

public class Parser {

	/**
	 * toInt returns the ordinal, so inserting or reordering constants changes the integers callers
	 * receive.
	 */
	public enum ParseResult {
		PResult_Success,
		PResult_Failed,
		PResult_Unrecognized,
		PResult_NoMem,
		PResult_InvalidArg;
		
		public int toInt() {
			return ordinal();
		}
	}
	
	/**
	 * Each ordinal is the bit position of the matching ParseFlag, so adding or moving a constant
	 * shifts every later flag; Web, for example, has ordinal 2 and flag value 4.
	 */
	public enum ContentType {
		ContentType_None,
		ContentType_Text,
		ContentType_Web,
		ContentType_Contact,
		ContentType_Calendar,
		ContentType_Sms,
		ContentType_Mms,
		ContentType_Email,
		ContentType_Call,
		ContentType_Visio,
		ContentType_AndroidMarket,
		ContentType_JavaApp,
		ContentType_IndirectWeb,
		ContentType_IndirectContact,
		ContentType_IndirectCalendar,
		ContentType_Product,
		ContentType_Wifi;
		
		public int toInt() {
			return ordinal();
		}
	}

	public static class ContentField
	{
		public com.ralvenia.sdk.decoder.Tag.Field.FieldType fieldType;
		public byte[] pFieldStr;
	}

	public static class Tag {
		public ContentType contentType;
		public byte[] pTitle;
		public int fieldsCount;
		public ContentField[] pContentFields;
	}
	
	/**
	 * Bit n of the wrapped int stands for the ContentType with ordinal n, and each parser tests
	 * the bit of the type it would produce.
	 */
	public static class ParseFlag {
		private int _index;
		public ParseFlag(int index) 
		{
			_index = index;
		}
		public int toInt() {
			return _index;
		}
		public static final ParseFlag ParseFlag_None = new ParseFlag(0);
		public static final ParseFlag ParseFlag_Text = new ParseFlag(1 << ContentType.ContentType_Text.toInt());
		public static final ParseFlag ParseFlag_Web = new ParseFlag(1 << ContentType.ContentType_Web.toInt());
		public static final ParseFlag ParseFlag_Contact = new ParseFlag(1 << ContentType.ContentType_Contact.toInt());
		public static final ParseFlag ParseFlag_Calendar = new ParseFlag(1 << ContentType.ContentType_Calendar.toInt());
		public static final ParseFlag ParseFlag_Sms = new ParseFlag(1 << ContentType.ContentType_Sms.toInt());
		public static final ParseFlag ParseFlag_Mms = new ParseFlag(1 << ContentType.ContentType_Mms.toInt());
		public static final ParseFlag ParseFlag_Email = new ParseFlag(1 << ContentType.ContentType_Email.toInt());
		public static final ParseFlag ParseFlag_Call = new ParseFlag(1 << ContentType.ContentType_Call.toInt());
		public static final ParseFlag ParseFlag_Visio = new ParseFlag(1 << ContentType.ContentType_Visio.toInt());
		public static final ParseFlag ParseFlag_AndroidMarket = new ParseFlag(1 << ContentType.ContentType_AndroidMarket.toInt());
		public static final ParseFlag ParseFlag_JavaApp = new ParseFlag(1 << ContentType.ContentType_JavaApp.toInt());
		public static final ParseFlag ParseFlag_IndirectWeb = new ParseFlag(1 << ContentType.ContentType_IndirectWeb.toInt());
		public static final ParseFlag ParseFlag_IndirectContact = new ParseFlag(1 << ContentType.ContentType_IndirectContact.toInt());
		public static final ParseFlag ParseFlag_IndirectCalendar = new ParseFlag(1 << ContentType.ContentType_IndirectCalendar.toInt());
		public static final ParseFlag ParseFlag_Product = new ParseFlag(1 << ContentType.ContentType_Product.toInt());
		public static final ParseFlag ParseFlag_Wifi = new ParseFlag(1 << ContentType.ContentType_Wifi.toInt());
		
		public static final ParseFlag ParseMask_All = new ParseFlag(-1);
		/**
		 * The standard mask ORs nine bits (2, 4, 8, 32, 256, 4096, 8192, 32768 and 65536), giving
		 * 110894; Calendar, Mms, Email, Visio, AndroidMarket, JavaApp and IndirectCalendar are
		 * left out.
		 */
		public static final ParseFlag ParseMask_Standart = new ParseFlag(ParseFlag_Text.toInt() |
				  ParseFlag_Web.toInt() |
				  ParseFlag_Contact.toInt() |
				  ParseFlag_Sms.toInt() |
				  ParseFlag_Call.toInt() |
				  ParseFlag_IndirectWeb.toInt() |
				  ParseFlag_IndirectContact.toInt() |
				  ParseFlag_Product.toInt() |
				  ParseFlag_Wifi.toInt()
				);

	};
	
	/**
	 * Every Parse call on this instance reads this mask; SetParserMask replaces it as a whole.
	 */
	private ParseFlag g_parseMask = ParseFlag.ParseMask_Standart;
	
	public void SetParserMask(ParseFlag mask){
		g_parseMask = mask;
	}
	
	/**
	 * Both fields hold the buffer of the latest Parse call and are rewritten at its start.
	 */
	private DataString _dataString;
	private byte[] _data;
	
	/**
	 * Only spaces and tabs within the first length bytes are skipped; with no leading blanks, or a
	 * length of zero, the same position is returned.
	 */
	static private DataString SkipWhitespace(DataString str, int length) 
	{
		int strParse = 0;
		for (; strParse< length; ++strParse) {
			if (str.Data[strParse] != ' ' && str.Data[strParse] != '\t') 
				break;
		}
		
		return str.add(strParse);
	}
	
	/**
	 * For "  ab" with length 4, two blanks are skipped, "ab" is copied into pOutStr[0], and
	 * pOutLength[0] becomes 4 - 2 = 2.
	 */
	static private ParseResult NormalizeData(DataString inStr, int length, DataString[] pOutStr, int[] pOutLength) {
		DataString pOutStrEx;
	    ParseResult res;

	    pOutStrEx = SkipWhitespace(inStr,length);
	    res = ParseImpl.CreateCopy(pOutStrEx, inStr.add(length), pOutStr);
	    pOutLength[0] = length - (pOutStrEx.Pointer - inStr.Pointer);

	    return res;
	}
	
	public Parser.ParseResult Parse(BarcodeTypeInternal barcodeType, String input, Tag tag) {
		byte[] byteInput = input.getBytes();
		return Parse(barcodeType, byteInput, byteInput.length, tag);
	}
	
	public Parser.ParseResult Parse (
		BarcodeTypeInternal	barcodeType,
        byte[]			    pInStr,
		int				    inStrLength,
		Tag  			    tag) {
		
	    DataString inStr;
	    DataString pOutStr[] = new DataString[1];
	    int[] pOutStrLength = new int[1];
	    ParseResult res;
	    
	    if (tag == null) {
	        return Parser.ParseResult.PResult_InvalidArg;
	    }
        
        // The input is copied first so that the trimmed view passed to the sub-parsers points into
        // this instance's own buffer.
        _data = new byte[inStrLength];
	    for (int i = 0; i < inStrLength; i++) {
            _data[i] = pInStr[i];
        }
	    _dataString = new DataString( _data );
        
        res = NormalizeData(_dataString, inStrLength, pOutStr, pOutStrLength);
	    inStr = pOutStr[0];
	    // From here on, inStrLength is the trimmed length rather than the caller's value.
	    inStrLength = pOutStrLength[0];
	    
	    _dataString = pOutStr[0];

	    // An input made only of spaces and tabs trims to length zero and is rejected here.
	    if (pInStr == null || inStrLength <= 0) {
	        return Parser.ParseResult.PResult_InvalidArg;
	    }

	    if (g_parseMask==ParseFlag.ParseFlag_None) {
	        return Parser.ParseResult.PResult_Unrecognized;
	    }
	    
	    // A parser returns PResult_Unrecognized to pass the input on; any other result, failures
	    // included, ends the chain, so an earlier parser wins over later ones that would also
	    // accept the input.
	    res = J1DParser.Parse1D(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res != Parser.ParseResult.PResult_Unrecognized) {
	        return res;
	    }
	    
	    res = BasicParser.ParseBasic(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res != Parser.ParseResult.PResult_Unrecognized) {
	    	return res;
	    }

	    res = PremiumParser.ParsePremium(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res != Parser.ParseResult.PResult_Unrecognized) {
	    	return res;
	    }
	    
	    res = WebParser.ParseWeb(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res != Parser.ParseResult.PResult_Unrecognized) {
	    	return res;
	    }

	    res = VCardParser.ParseVCard(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res != Parser.ParseResult.PResult_Unrecognized) {
	    	return res;
	    }

	    res = UriParser.ParseUri(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res != Parser.ParseResult.PResult_Unrecognized) {
	    	return res;
	    }
	
	    res = WifiParser.ParseWifi(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res != Parser.ParseResult.PResult_Unrecognized) {
	    	return res;
	    }

	    // Text runs last as the catch-all: with its bit set it accepts whatever is left.
	    res = TextParser.ParseText(barcodeType, inStr, inStrLength, tag, g_parseMask);
	    if (res == Parser.ParseResult.PResult_Unrecognized) {
	    	return Parser.ParseResult.PResult_Unrecognized;
	    }
	    
	    return res;	
	}
	
	/* export */ public static int Revision() {
		return 74;
	}
	
	public enum BarcodeTypeInternal {
		BarcodeTypeQr,
		BarcodeTypeDm,
		BarcodeType1D,
	};
}
