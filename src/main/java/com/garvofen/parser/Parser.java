/*
 * Turns decoded barcode bytes into a Tag. Parse copies the input, skips leading spaces and tabs
 * into a fresh buffer, then hands it to a chain of format parsers in a fixed order: 1D, basic,
 * premium, web, vCard, URI, Wi-Fi and text. It returns the first result other than Unrecognized.
 * The instance's mask, set by SetParserMask, is passed to each parser as bits indexed by
 * ContentType.
 */
package com.garvofen.parser;

public class Parser {

    /**
     * Copy of the latest input and its trimmed view, replaced on each Parse call.
     */
    private byte[] _data;
    private DataString _dataString;
    /**
     * Defaults to the standard mask.
     */
    private ParseFlag g_parseMask = ParseFlag.ParseMask_Standart;

    public void SetParserMask(ParseFlag parseMask) {
        g_parseMask = parseMask;

    }

    /**
     * Ordinals here give the bit positions in ParseFlag, so reordering or inserting values changes
     * every flag; Product is ordinal 15, bit 0x8000.
     */
    static public enum ContentType {
        ContentType_None, ContentType_Text, ContentType_Web, ContentType_Contact, ContentType_Calendar, ContentType_Sms, ContentType_Mms, ContentType_Email, ContentType_Call, ContentType_Visio, ContentType_AndroidMarket, ContentType_JavaApp, ContentType_IndirectWeb, ContentType_IndirectContact, ContentType_IndirectCalendar, ContentType_Product, ContentType_Wifi;

        public int toInt() {
            return ordinal();
        }
    }

    static public enum BarcodeTypeInternal {

        BarcodeTypeQr, BarcodeTypeDm, BarcodeType1D;
    }

    /**
     * Bit set wrapper: each content flag is 1 shifted by its ContentType ordinal, and masks are
     * ORed combinations.
     */
    static public class ParseFlag {

        public static final ParseFlag ParseFlag_None = new ParseFlag(0x00);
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

        /**
         * All 32 bits set, -1 as an int.
         */
        public static final ParseFlag ParseMask_All = new ParseFlag(0xffffffff);
        /**
         * Leaves out Calendar, Mms, Email, Visio, AndroidMarket, JavaApp and IndirectCalendar.
         */
        public static final ParseFlag ParseMask_Standart = new ParseFlag(ParseFlag.ParseFlag_Text.toInt() | ParseFlag.ParseFlag_Web.toInt() | ParseFlag.ParseFlag_Contact.toInt() | ParseFlag.ParseFlag_Sms.toInt() | ParseFlag.ParseFlag_Call.toInt() | ParseFlag.ParseFlag_IndirectWeb.toInt() | ParseFlag.ParseFlag_IndirectContact.toInt() | ParseFlag.ParseFlag_Product.toInt() | ParseFlag.ParseFlag_Wifi.toInt());

        private int _index;

        public ParseFlag(int index) {
            _index = index;
        }

        public int toInt() {
            return _index;
        }
    }

    /**
     * toInt is the ordinal, so the order of values defines their numbers, Success being 0.
     */
    public enum ParseResult {

        PResult_Success,
        PResult_Failed,
        PResult_Unrecognized,
        PResult_NoMem,
        PResult_InvalidArg;

        public int toInt() {
            return this.ordinal();
        }
    }

    /**
     * Counts leading spaces and tabs from index 0 of Data, not from the cursor, and returns a
     * cursor that many bytes further on the same array. An all-blank input gives length.
     */
    private static DataString SkipWhitespace(DataString pcstr, int length)
    {
        int i = 0;
        for (i = 0; i < length; i++) {
            if (pcstr.Data[i] != (byte) ' ' && pcstr.Data[i] != (byte) '\t') {
                break;
            }
        }

        return pcstr.add(i);
    }

    /**
     * For "  12" with length 4, it skips 2, copies 12 into a new 2-byte buffer and sets oNewLen to
     * 2; all-blank input gives 0.
     */
    private static ParseResult NormalizeData(DataString pcstr, int length, DataString[] o_pNewStr, int[] oNewLen) {
        ParseResult pres = null;
        DataString pstart = SkipWhitespace(pcstr, length);

        pres = ParseImpl.CreateCopy(pstart, pcstr.add(length), o_pNewStr);

        oNewLen[0] = length - (pstart.Pointer - pcstr.Pointer);

        return pres;
    }

    /**
     * Encodes code with the platform default charset before parsing.
     */
    public ParseResult Parse(BarcodeTypeInternal btype, String code, Tag o_tag) {
        byte[] myArray = code.getBytes();
        int l = myArray.length;

        return Parse(btype, myArray, l, o_tag);
    }

    /**
     * Returns InvalidArg for a null tag or for input that is empty or only blanks after trimming.
     * length must not exceed code's size.
     */
    public ParseResult Parse(BarcodeTypeInternal btype, byte[] code, int length, Tag o_tag) {
        ParseResult res = ParseResult.PResult_InvalidArg;
        Tag tagBuf = o_tag;

        int oNewLen;
        DataString pNewStr;

        if (tagBuf == null) {
            return ParseResult.PResult_InvalidArg;
        }

        // The input is copied, so later changes to code do not affect parsing.
        _data = new byte[length];

        int i = 0;
        for (i = 0; i < length; i++)
            _data[i] = code[i];

        _dataString = new DataString(_data);

        DataString[] DataStringBuf = new DataString[1];
        int[] intBuf = new int[1];
        res = NormalizeData(_dataString, length, DataStringBuf, intBuf);
        _dataString = DataStringBuf[0];

        if (ParseResult.PResult_Success == res) {
            tagBuf = o_tag;
            pNewStr = _dataString;
            oNewLen = intBuf[0];
        } else {

            return res;
        }

        // oNewLen counts the bytes left after leading blanks; nothing left means no content.
        if (code == null || oNewLen <= 0) {
            return ParseResult.PResult_InvalidArg;
        }

        if (g_parseMask == ParseFlag.ParseFlag_None) {
            return ParseResult.PResult_Unrecognized;
        }

        // Gets the trimmed buffer at cursor 0 and its full length as cut, so a 1D product code
        // takes every remaining byte.
        res = J1DParser.Parse1D(btype, _dataString, intBuf[0], tagBuf, g_parseMask);

        // Each parser returns Unrecognized to pass. Any other result, failure included, ends the
        // chain, so the order sets priority and text is tried last.
        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        res = BasicParser.ParseBasic(btype, pNewStr, oNewLen, tagBuf, g_parseMask);

        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        res = PremiumParser.ParsePremium(btype, pNewStr, oNewLen, tagBuf, g_parseMask);

        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        res = WebParser.ParseWeb(btype, pNewStr, oNewLen, tagBuf, g_parseMask);

        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        res = VCardParser.ParseVCard(btype, pNewStr, oNewLen, tagBuf, g_parseMask);

        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        res = UriParser.ParseUri(btype, pNewStr, oNewLen, tagBuf, g_parseMask);

        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        res = WifiParser.ParseWifi(btype, pNewStr, oNewLen, tagBuf, g_parseMask);

        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        res = TextParser.ParseText(btype, pNewStr, oNewLen, tagBuf, g_parseMask);

        if (res != ParseResult.PResult_Unrecognized) {
            return res;
        }

        return ParseResult.PResult_Unrecognized;
    }

    /**
     * Output of Parse: contentType names the match, pContentFields holds fieldsCount filled slots,
     * and pTitle is an optional title with trailing zeros trimmed.
     */
    static public class Tag {

        public ContentType contentType;
        public int fieldsCount;
        public ContentField pContentFields[];
        public byte[] pTitle;
    }

    static public class ContentField {

        public com.ralvenia.sdk.decoder.Tag.Field.FieldType fieldType;
        public byte[] pFieldStr;
    }

    public static int Revision() {
        return 74;
    }
}
