/*
 * Fallback parser: whenever the Text flag is in the mask, it accepts the whole span as plain text
 * and stores it as one FieldType_Text field with content type Text. CustomDataParser runs it last.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.CustomDataParser.BarcodeTypeInternal;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ContentType;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ParseFlag;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ParseResult;

public class CustomDataTextParser {
    CustomDataTextParser() {}

    public static ParseResult ParseText(BarcodeTypeInternal codeType, CustomDataString sourceString, int nSourceDataLen, CustomDataParser.Tag tag, ParseFlag parseMask) {
        ParseResult r = ParseResult.PResult_Success;
        CustomDataParseImpl.FieldsAccountant fieldsAccountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataString[] pszOut = new CustomDataString[1];

        // Text is bit 2 (ordinal 1); without it even plain text is declined.
        if ((parseMask.toInt() & ParseFlag.ParseFlag_Text.toInt())
                != ParseFlag.ParseFlag_Text.toInt()) {
            return ParseResult.PResult_Unrecognized;
        }

        // End of the span, used as the end bound for CreateCopy.
        CustomDataString dataStrBegin = sourceString.add(nSourceDataLen);
        CustomDataParseImpl.CreateCopy(sourceString, dataStrBegin, pszOut);

        CustomDataParseImpl.BookField(pszOut[0], fieldsAccountant);
        CustomDataParseImpl.CreateFields(tag, fieldsAccountant);

        tag.contentType = ContentType.ContentType_Text;
        CustomDataParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_Text, pszOut[0], fieldsAccountant);

        return r;
    }
}
