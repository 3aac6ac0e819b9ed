/*
 * Recognizes all-digit payloads of 6, 15 or 16 characters from 2D codes as indirect identifiers
 * and stores a 16-byte identifier in the Tag. A six-digit code is combined with a fixed literal
 * and reported as IndirectWeb. Longer codes take their content type from the first two digits
 * through PremiumType. A 15-digit code gets a marker digit inserted at index 2. Anything else,
 * including masked-off types, returns PResult_Unrecognized so CustomDataParser tries the next
 * parser.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.CustomDataParser.BarcodeTypeInternal;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ContentType;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ParseFlag;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ParseResult;

public class CustomDataPremiumParser {
    CustomDataPremiumParser() {}

    /**
     * Each constant carries the two-digit prefix that selects it; fromInt throws for any other
     * value, and ParsePremium catches that.
     */
    enum PremiumType {
        PremiumTypeWeb(54),
        PremiumTypeContact(52),
        PremiumTypeCalendar(57),
        PremiumTypeNote(58);

        private int _index;

        public static PremiumType fromInt(int ind) {
            switch (ind) {
                case 54: return PremiumTypeWeb;
                case 52: return PremiumTypeContact;
                case 57: return PremiumTypeCalendar;
                case 58: return PremiumTypeNote;
            }
            throw new RuntimeException("Unknown PremiumType:" + ind);
        }

        PremiumType(int i) {_index = i;}
        int toInt() {return _index;}
    }

    public static CustomDataParser.ParseResult ParsePremium(BarcodeTypeInternal codeType, CustomDataString sourceString, int nSourceDataLen, CustomDataParser.Tag tag, ParseFlag parseMask) {
        ParseResult r = ParseResult.PResult_Success;
        CustomDataParseImpl.FieldsAccountant fieldsAccountant = new CustomDataParseImpl.FieldsAccountant();
        // Marks the end of the span, Pointer plus nSourceDataLen, over a copy of the array; it is
        // the end bound for UintFromStr and the copy calls.
        CustomDataString dataStrBegin = new CustomDataString(sourceString.Data, sourceString.Pointer + nSourceDataLen);
        CustomDataString[] pszOut = new CustomDataString[1];
        int[] nLenOut = new int[1];

        PremiumType ptype;
        ContentType ct = ContentType.ContentType_Text;

        if (codeType == BarcodeTypeInternal.BarcodeType1D)
            return ParseResult.PResult_Unrecognized;

        // Only these three lengths can be premium codes; a 12-digit string, for example, is
        // declined here.
        if (   nSourceDataLen != 15 &&
                nSourceDataLen != 16 &&
                nSourceDataLen != 6)
        {
            return ParseResult.PResult_Unrecognized;
        }

        // The whole span must pass UintFromStr, otherwise the data is not a premium code.
        if (CustomDataParseImpl.UintFromStr(sourceString,dataStrBegin, nLenOut) != ParseResult.PResult_Success)
        {
            return ParseResult.PResult_Unrecognized;
        }

        if (6 == nSourceDataLen)
        {
            ct = ContentType.ContentType_IndirectWeb;

            // This branch tests the Web flag rather than IndirectWeb, so it follows the caller's
            // Web setting.
            if((parseMask.toInt() & ParseFlag.ParseFlag_Web.toInt()) != ParseFlag.ParseFlag_Web.toInt())
            {
                return ParseResult.PResult_Unrecognized;
            }

            // 16 bytes equal the ten-byte literal plus the six input digits.
            pszOut[0] = CustomDataString.Realloc(null, 16);

            CustomDataParseImpl.CopyFull(new CustomDataString("5410000000"), pszOut[0]);
            CustomDataParseImpl.CopyPart(sourceString, dataStrBegin, pszOut[0]);
        }
        else
        {
            int[] typeArr = new int[1];
            // The first two digits select the type, e.g. "57..." gives 57 and so
            // PremiumTypeCalendar.
            CustomDataParseImpl.UintFromStr(sourceString, sourceString.add( 2), typeArr);
            try {
                ptype = PremiumType.fromInt(typeArr[0]);
            } catch (RuntimeException e) {
                // unknown premium type: not a premium code
                ptype = null;
            }

            if (ptype == PremiumType.PremiumTypeWeb) {
                ct = ContentType.ContentType_IndirectWeb;
            } else if (ptype == PremiumType.PremiumTypeContact) {
                ct = ContentType.ContentType_IndirectContact;
            } else if (ptype == PremiumType.PremiumTypeCalendar || ptype == PremiumType.PremiumTypeNote) {
                ct = ContentType.ContentType_IndirectCalendar;
            } else
                ct = ContentType.ContentType_Text;

            if(ContentType.ContentType_Text == ct)
            {
                return ParseResult.PResult_Unrecognized;
            }
            else
            {
                // Tests the bit of the chosen type, e.g. IndirectContact (ordinal 13) needs bit
                // 8192. IndirectCalendar (bit 16384) is absent from ParseMask_Standart, so
                // calendar and note codes are declined under the default mask.
                if((parseMask.toInt() & (1<<ct.toInt())) == 0){
                    return ParseResult.PResult_Unrecognized;
                }
            }

            // A 15-digit code is widened to 16: the two prefix digits, then '1' for web or '4'
            // otherwise, then the other 13 digits from index 3. A code starting "52" becomes "524"
            // followed by its remaining 13 digits.
            if (nSourceDataLen == 15){
                pszOut[0] = CustomDataString.Realloc(null, 16);
                CustomDataParseImpl.CopyPart(sourceString,
                        new CustomDataString(sourceString.Data,sourceString.Pointer + 2), pszOut[0]);
                pszOut[0].Data[2] = (byte)( (ptype == PremiumType.PremiumTypeWeb) ? '1' : '4' );

                CustomDataString tsp = pszOut[0].add(3);
                CustomDataParseImpl.CopyPart(new CustomDataString(sourceString.Data,sourceString.Pointer + 2), dataStrBegin, tsp);
            }
            else{
                // 16-digit codes are copied unchanged.
                CustomDataParseImpl.CreateCopy(sourceString,dataStrBegin, pszOut);
            }
        }


        // contentType is assigned only after CreateFields succeeds, so a failure there leaves the
        // Tag's type unchanged.
        CustomDataParseImpl.BookField(pszOut[0], fieldsAccountant);
        if (CustomDataParseImpl.CreateFields(tag, fieldsAccountant) != ParseResult.PResult_Success)
        {
            return ParseResult.PResult_Unrecognized;
        }

        tag.contentType = ct;
        CustomDataParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_IndirectId, pszOut[0], fieldsAccountant);

        return r;
    }
}
