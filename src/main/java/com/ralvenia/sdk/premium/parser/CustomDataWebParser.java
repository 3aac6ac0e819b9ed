/*
 * Recognizes web links by a fixed list of prefixes and copies the whole text, unchanged, as one
 * URI field. The first prefix that matches selects both the flag that must be set and the content
 * type.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag;

public class CustomDataWebParser {

    /**
     * Order must match WebPrefix, because the index of the match is compared with its ordinals.
     */
    private static String[] pWebPrefixes = {
            "http://",
            "https://",
            "rtsp://",
            "www.",
            "market://"
    };

    CustomDataWebParser() {
    }

    public static CustomDataParser.ParseResult ParseWeb(CustomDataParser.BarcodeTypeInternal pType, CustomDataString pContent, int pLength, CustomDataParser.Tag pTag, CustomDataParser.ParseFlag pFlag) {

        CustomDataParser.ParseResult res = CustomDataParser.ParseResult.PResult_Success;
        CustomDataParseImpl.FieldsAccountant accountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataString pTarget[] = new CustomDataString[1]; // simulate pointer to

        CustomDataString pEnd = new CustomDataString(pContent.Data, (pContent.Pointer+pLength));
        int i;
        // Stops at the first prefix that matches. WebPrefixesCount equals the five array entries,
        // so i reaching it means no match.
        for (i = 0; i < WebPrefix.WebPrefixesCount.toInt(); i++)
            if (CustomDataParseImpl.IsPrefixed(pContent, pEnd, new CustomDataString(pWebPrefixes[i])))
                break;

        if (i == WebPrefix.WebPrefixesCount.toInt())
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        if ((pFlag.toInt() & (i == WebPrefix.WebPrefix_Market.toInt() ? CustomDataParser.ParseFlag.ParseFlag_AndroidMarket.toInt() : CustomDataParser.ParseFlag.ParseFlag_Web.toInt())) == 0)
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        res = CustomDataParseImpl.CreateCopy(pContent, pEnd, pTarget);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        CustomDataParseImpl.BookField(pTarget[0], accountant);

        CustomDataParseImpl.CreateFields(pTag, accountant);

        pTag.contentType = (i == WebPrefix.WebPrefix_Market.toInt() ? CustomDataParser.ContentType.ContentType_AndroidMarket : CustomDataParser.ContentType.ContentType_Web);
        CustomDataParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_Uri, pTarget[0], accountant);

        return res;
    }

    /**
     * Ordinals 0 to 4 index pWebPrefixes. WebPrefixesCount, at ordinal 5, is the entry count.
     */
    public enum WebPrefix {
        WebPrefix_Http,
        WebPrefix_Https,
        WebPrefix_Rtsp,
        WebPrefix_Www,
        WebPrefix_Market,
        WebPrefixesCount;

        public int toInt(){
            return ordinal();
        }
    }
}
