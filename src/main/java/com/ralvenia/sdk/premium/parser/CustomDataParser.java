/*
 * Classifies decoded barcode payloads by content type and fills a Tag with the extracted fields.
 * Parse copies the input bytes and skips leading spaces and tabs. It then passes the rest to a
 * fixed chain of format-specific parsers and returns the first result that is not
 * PResult_Unrecognized. Each sub-parser gets the instance's ParseFlag mask and declines types
 * whose bit is clear, so SetParserMask decides which formats can be reported. Every Parse call
 * replaces _data and _dataString, so an instance keeps only its latest parse.
 */
package com.ralvenia.sdk.premium.parser;

public class CustomDataParser {
    public enum ParseResult {
        PResult_Success,
        PResult_Failed,
        PResult_Unrecognized,
        PResult_NoMem,
        PResult_InvalidArg;

        /**
         * Codes come from declaration order, so Success is 0 and InvalidArg is 4; inserting or
         * reordering constants changes every returned number.
         */
        public int toInt()
        {
            return this.ordinal();
        }
    }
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

        /**
         * Ordinals also fix each ParseFlag bit and the premium parser's 1<<ordinal test, so
         * reordering constants moves every flag bit.
         */
        public int toInt() {
            return this.ordinal();
        }
    }
    public static class ContentField {
        public com.ralvenia.sdk.decoder.Tag.Field.FieldType fieldType;
        public byte[] pFieldStr;
    }
    /**
     * The sub-parser that accepts the data sets contentType and passes this Tag to
     * CustomDataParseImpl.CreateFields and AppendField.
     */
    public static class Tag {
        public byte[] pTitle;
        public ContentType contentType;
        public int fieldsCount;
        public ContentField[] pContentFields;
    }
    public enum BarcodeTypeInternal {
        BarcodeTypeQr,
        BarcodeTypeDm,
        BarcodeType1D
    }
    /**
     * Bit set keyed by ContentType ordinal: each flag is 1 shifted left by its type's ordinal,
     * e.g. Web (ordinal 2) becomes 4 and Wifi (ordinal 16) becomes 65536. Masks combine flags with
     * OR, and sub-parsers test them with AND.
     */
    public static class ParseFlag {
        public static final ParseFlag ParseFlag_None = new ParseFlag(0);
        public static final ParseFlag ParseFlag_Text = new ParseFlag(parseFlgInd(ContentType.ContentType_Text.toInt()));
        public static final ParseFlag ParseFlag_Web = new ParseFlag(parseFlgInd(ContentType.ContentType_Web.toInt()));
        public static final ParseFlag ParseFlag_Contact = new ParseFlag(parseFlgInd(ContentType.ContentType_Contact.toInt()));
        public static final ParseFlag ParseFlag_Calendar = new ParseFlag(parseFlgInd(ContentType.ContentType_Calendar.toInt()));
        public static final ParseFlag ParseFlag_Sms = new ParseFlag(parseFlgInd(ContentType.ContentType_Sms.toInt()));
        public static final ParseFlag ParseFlag_Mms = new ParseFlag(parseFlgInd(ContentType.ContentType_Mms.toInt()));
        public static final ParseFlag ParseFlag_Email = new ParseFlag(parseFlgInd(ContentType.ContentType_Email.toInt()));
        public static final ParseFlag ParseFlag_Call = new ParseFlag(parseFlgInd(ContentType.ContentType_Call.toInt()));
        public static final ParseFlag ParseFlag_Visio = new ParseFlag(parseFlgInd(ContentType.ContentType_Visio.toInt()));
        public static final ParseFlag ParseFlag_AndroidMarket = new ParseFlag(parseFlgInd(ContentType.ContentType_AndroidMarket.toInt()));
        public static final ParseFlag ParseFlag_JavaApp = new ParseFlag(parseFlgInd(ContentType.ContentType_JavaApp.toInt()));
        public static final ParseFlag ParseFlag_IndirectWeb = new ParseFlag(parseFlgInd(ContentType.ContentType_IndirectWeb.toInt()));
        public static final ParseFlag ParseFlag_IndirectContact = new ParseFlag(parseFlgInd(ContentType.ContentType_IndirectContact.toInt()));
        public static final ParseFlag ParseFlag_IndirectCalendar = new ParseFlag(parseFlgInd(ContentType.ContentType_IndirectCalendar.toInt()));
        public static final ParseFlag ParseFlag_Product = new ParseFlag(parseFlgInd(ContentType.ContentType_Product.toInt()));
        public static final ParseFlag ParseFlag_Wifi = new ParseFlag(parseFlgInd(ContentType.ContentType_Wifi.toInt()));

        /**
         * All 32 bits are set, so the int value is -1 and every type test passes.
         */
        public static final ParseFlag ParseMask_All = new ParseFlag(0xFFFFFFFF);
        /**
         * Default mask, numerically 0x1B12E; it leaves out Calendar, Mms, Email, Visio,
         * AndroidMarket, JavaApp and IndirectCalendar, so those types are declined unless the
         * caller widens the mask.
         */
        public static final ParseFlag ParseMask_Standart = new ParseFlag(
                                ParseFlag_Text.toInt()
                                | ParseFlag_Web.toInt()
                                | ParseFlag_Contact.toInt()
                                | ParseFlag_Sms.toInt()
                                | ParseFlag_Call.toInt()
                                | ParseFlag_IndirectWeb.toInt()
                                | ParseFlag_IndirectContact.toInt()
                                | ParseFlag_Product.toInt()
                                | ParseFlag_Wifi.toInt()
                        );

        private int _index;

        public ParseFlag(int index) {_index = index;}
        private static int parseFlgInd(int ind){return 1 << ind;}
        public int toInt() {return _index;}
    }
    /**
     * Takes effect on the next Parse call. Parse compares the mask to ParseFlag_None by reference,
     * so only that constant short-circuits to PResult_Unrecognized; another ParseFlag holding 0
     * still goes through the sub-parser chain.
     */
    public void SetParserMask(ParseFlag pm)
    {
        g_parseMask = pm;
    }

    private ParseFlag g_parseMask = ParseFlag.ParseMask_Standart;
    private byte[] _data;
    private CustomDataString _dataString;

    // skip leading spaces and tabs
    private static CustomDataString SkipWhitespace(CustomDataString data, int nSize) {
        int i = 0;
        while (i < nSize &&
                (
                        data.Data[i] == ' ' ||
                        data.Data[i] == '\t'
                ))
            ++i;
        return data.add(i);
    }

    // skip leading whitespace and copy the rest; outputs the remaining length
    private static ParseResult NormalizeData(CustomDataString sourceString, int nSourceStringLen, CustomDataString[] pszDataStrOut, int[] nDataStrOutLen) {
        CustomDataString psz;
        int n;

        psz = SkipWhitespace(sourceString, nSourceStringLen);
        ParseResult r = CustomDataParseImpl.CreateCopy(psz, sourceString.add(nSourceStringLen), pszDataStrOut);

        n = nSourceStringLen;
        n -= (int)(psz.sub(sourceString));
        nDataStrOutLen[0] = n;
        return r;
    }
    public static int Revision() {
        return 74;
    }

    /**
     * getBytes uses the platform default charset, so non-ASCII text can give different bytes on
     * different platforms.
     */
    public ParseResult Parse(BarcodeTypeInternal codeType, String sourceString, Tag tag)
    {
        byte[] byteArr = sourceString.getBytes();
        ParseResult r = Parse(codeType, byteArr, byteArr.length, tag);
        return r;
    }
    /**
     * Returns PResult_InvalidArg for a null tag, and also when only spaces and tabs remain,
     * because the length check comes after NormalizeData.
     */
    public ParseResult Parse(BarcodeTypeInternal codeType, byte[] sourceString, int nSourceStringLen, Tag tag)
    {
        ParseResult result;
        if (tag == null) return ParseResult.PResult_InvalidArg;

        // Parse works on its own buffer of the first nSourceStringLen bytes, not on the caller's
        // array.
        _data = new byte[nSourceStringLen];
        for(int i=0; i<nSourceStringLen; i++)
            _data[i] = sourceString[i];

        _dataString = new CustomDataString(_data);

        CustomDataString[] _dataStringArr = new CustomDataString[1];
        int[] _nSourceStringLenArr = new int[1];
        // Afterwards _dataString points at the normalized copy, and both length variables hold the
        // trimmed length.
        NormalizeData(_dataString, nSourceStringLen, _dataStringArr, _nSourceStringLenArr);
        _dataString = _dataStringArr[0];
        nSourceStringLen = _nSourceStringLenArr[0];

        if (sourceString != null && nSourceStringLen > 0) {
            if (g_parseMask == ParseFlag.ParseFlag_None) {
                result = ParseResult.PResult_Unrecognized;
            } else {

                // Order decides precedence: a parser returns PResult_Unrecognized to pass the data
                // on, so an earlier parser that accepts a span wins even if a later one would also
                // match.
                result = CustomDataJ1DParser.Parse1D(codeType, _dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                if ( result != ParseResult.PResult_Unrecognized)
                    return result;

                result = CustomDataBasicParser.ParseBasic(codeType, _dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                if ( result != ParseResult.PResult_Unrecognized)
                    return result;

                result = CustomDataPremiumParser.ParsePremium(codeType,_dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                if (result != ParseResult.PResult_Unrecognized)
                    return result;

                result = CustomDataWebParser.ParseWeb(codeType, _dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                if (result != ParseResult.PResult_Unrecognized)
                    return result;

                result = CustomDataVCardParser.ParseVCard(codeType, _dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                if (result != ParseResult.PResult_Unrecognized)
                    return result;

                result = CustomDataUriParser.ParseUri(codeType, _dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                if (result != ParseResult.PResult_Unrecognized)
                    return result;

                result = CustomDataWifiParser.ParseWifi(codeType, _dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                if (result != ParseResult.PResult_Unrecognized)
                    return result;

                // Text comes last because, when the Text flag is set, it accepts any span.
                result = CustomDataTextParser.ParseText(codeType, _dataString, _nSourceStringLenArr[0], tag, g_parseMask);
                return result != ParseResult.PResult_Unrecognized ? result :
                ParseResult.PResult_Unrecognized;
            }

        } else {
            return ParseResult.PResult_InvalidArg;
        }

        return result;
    }

    public CustomDataParser() {
        _data = null;
        _dataString = null;
    }
}
