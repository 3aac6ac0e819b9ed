/*
 * Turns the text of a barcode that begins with a "scheme:" prefix into fields on a tag. ParseUri
 * finds the first colon, matches the text before it against the known schemes, and hands the rest
 * to one of four parsers: tel/callto, sms/smsto, MEBKM bookmark or MECARD contact. Each parser
 * first checks its flag in pFlag. It then copies or builds its field strings and books each one
 * with a FieldsAccountant. CreateFields sizes the tag from those bookings before the content type
 * is set and the fields are appended.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag;

public class CustomDataUriParser {

    // "tel:+911234567;phone-context=example.com"
    // "callto:example.com"
    CustomDataUriParser() {

    }

    /**
     * Copies everything after the scheme, unchanged, into a single phone number field. Parameters
     * are not split off, so "tel:+911234567;phone-context=example.com" stores
     * "+911234567;phone-context=example.com". When the scheme is the whole input, nothing is
     * copied or booked, and pPhoneNumber[0] stays null when it is passed to AppendField.
     */
    private static CustomDataParser.ParseResult ParseTelUri(CustomDataString pContent, CustomDataString pEnd, CustomDataParser.Tag pTag, CustomDataParser.ParseFlag pFlag) {

        CustomDataParseImpl.FieldsAccountant accountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataString[] pPhoneNumber = new CustomDataString[1];
        CustomDataParser.ParseResult res = CustomDataParser.ParseResult.PResult_Success;

        // All bits of ParseFlag_Call must be set, or this returns Unrecognized and leaves the tag untouched.
        if ((pFlag.toInt() & CustomDataParser.ParseFlag.ParseFlag_Call.toInt()) != CustomDataParser.ParseFlag.ParseFlag_Call.toInt())
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        if (pContent.Pointer < pEnd.Pointer) {
            // something exists after the scheme

            res = CustomDataParseImpl.CreateCopy(pContent, pEnd, pPhoneNumber);
            if (res != CustomDataParser.ParseResult.PResult_Success)
                return res;
            // A field must be booked before CreateFields runs so that the tag is sized to hold it.
            CustomDataParseImpl.BookField(pPhoneNumber[0], accountant);
        }

        // CreateFields comes after all bookings and before any AppendField call. If it fails, the
        // tag's content type is left unchanged.
        res = CustomDataParseImpl.CreateFields(pTag, accountant);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        pTag.contentType = CustomDataParser.ContentType.ContentType_Call;
        CustomDataParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_PhoneNumber, pPhoneNumber[0], accountant);

        return res;
    }

    // sms:88888?Body=Howdy//sms:+911234567?Body=Hello!//SMSTO:88888:Oh%20yeah
    private static CustomDataParser.ParseResult ParseSmsUri(CustomDataString pContent, CustomDataString pEnd, CustomDataParser.Tag pTag, CustomDataParser.ParseFlag pFlag) {

        CustomDataParseImpl.FieldsAccountant accountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataString pQuestionMark = CustomDataParseImpl.FindChar(pContent, pEnd, '?');
        CustomDataString pColon = CustomDataParseImpl.FindChar(pContent, pEnd, ':');
        CustomDataString[] pPhoneNumber = new CustomDataString[1];
        CustomDataString[] pBody = new CustomDataString[1];
        CustomDataParser.ParseResult res = CustomDataParser.ParseResult.PResult_Success;

        if ((pFlag.toInt() & CustomDataParser.ParseFlag.ParseFlag_Sms.toInt()) != CustomDataParser.ParseFlag.ParseFlag_Sms.toInt())
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        // Whichever of ':' and '?' comes first ends the number. For "SMSTO:88888:Oh%20yeah" the
        // content is "88888:Oh%20yeah", the ':' is found first, the number is "88888" and the body
        // is "Oh%20yeah".
        pColon = pColon.Pointer < pQuestionMark.Pointer ? pColon : pQuestionMark;

        // A separator right after the scheme gives an empty number, and no number field is booked.
        if (pContent.Pointer < pColon.Pointer) {
            // something exists after "sms:"

            res = CustomDataParseImpl.CreateCopy(pContent, pColon, pPhoneNumber);
            if (res != CustomDataParser.ParseResult.PResult_Success)
                return res;
            CustomDataParseImpl.BookField(pPhoneNumber[0], accountant);
        }

        if (pColon != pEnd) {
            // something exists after "?" or ":"

            if (pColon == pQuestionMark) {
                // "sms:+911234567?Body=Hello"
                pColon.Pointer++;
                // pColon and pQuestionMark are the same object at this point, so the increment
                // above moved both past the '?'. The search for '=' starts at the parameter name.
                CustomDataString pEqual = CustomDataParseImpl.FindChar(pColon, pEnd, '='); // "Body=Hello"

                // A '?' with no '=' after it makes the whole text unrecognized, even when a number
                // was already copied.
                if (pEnd == pEqual)
                    return CustomDataParser.ParseResult.PResult_Unrecognized;
                // Only a parameter whose name starts with "BODY" is accepted. For "?Body=Hello"
                // the name range is "Body".
                if (CustomDataParseImpl.IsPrefixed(pColon, pEqual, new CustomDataString("BODY")) == false)
                    return CustomDataParser.ParseResult.PResult_Unrecognized;
                pColon = pEqual;
            }

            // Skips the '=' in the query form or the second ':' in the SMSTO form, so the body
            // starts on the next character.
            pColon.Pointer++;
            if (pColon.Pointer < pEnd.Pointer) {
                // something exists after "?Body="

                // "Hello" or "Howdy"
                res = CustomDataParseImpl.CreateCopy(pColon, pEnd, pBody);
                if (res != CustomDataParser.ParseResult.PResult_Success)
                    return res;
                CustomDataParseImpl.BookField(pBody[0], accountant);
            }
        }

        res = CustomDataParseImpl.CreateFields(pTag, accountant);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        pTag.contentType = CustomDataParser.ContentType.ContentType_Sms;
        // Either field can still be null here, when the number or the body was empty or absent.
        CustomDataParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_MsgTo, pPhoneNumber[0], accountant);
        CustomDataParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_MsgBody, pBody[0], accountant);

        return res;
    }

    // MEBKM:TITLE:<title>;URL:<url>;;
    // pContent -> "TITLE:<title>;URL:<url>;;"
    //
    // MEBKM:URL:<url>;TITLE:<title>;;
    // pContent -> "URL:<url>;TITLE:<title>;;"
    //
    static CustomDataParser.ParseResult ParseMebkm(CustomDataString pContent, CustomDataString pEnd, CustomDataParser.Tag pTag, CustomDataParser.ParseFlag pFlag) {

        // Only the URL is booked with the accountant. The title is attached separately through
        // AppendTitle.
        CustomDataParseImpl.FieldsAccountant accountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataString[] pTitle = new CustomDataString[1];
        CustomDataString[] pWeb = new CustomDataString[1];

        if ((pFlag.toInt() & CustomDataParser.ParseFlag.ParseFlag_Web.toInt()) != CustomDataParser.ParseFlag.ParseFlag_Web.toInt())
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        // Walks "KEY:value;" segments. pBegin is placed just past the key's ':' and pStop at the
        // ';' that ends the value. The key is then tested on the range from pContent to pBegin,
        // which includes the colon.
        while (pContent.Pointer < pEnd.Pointer) {
            CustomDataString pBegin = CustomDataParseImpl.FindSeparator(pContent, pEnd, ':');
            pBegin.increment();
            CustomDataString pStop = CustomDataParseImpl.FindSeparator(pBegin, pEnd, ';');
            // A segment is handled only when pStop and pBegin differ.
            if (pStop != pBegin) {
                if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("TITLE:"))) {
                    // The first TITLE is kept and later TITLE segments are skipped. URL works the
                    // same way.
                    if (pTitle[0] == null) {
                        CustomDataParser.ParseResult res = CustomDataParseImpl.CreateUnescaped(pBegin, pStop, pTitle);
                        if (res != CustomDataParser.ParseResult.PResult_Success)
                            return res;
                    }
                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("URL:"))) {
                    if (pWeb[0] == null) {
                        CustomDataParser.ParseResult res = CustomDataParseImpl.CreateUnescaped(pBegin, pStop, pWeb);
                        if (res != CustomDataParser.ParseResult.PResult_Success)
                            return res;
                        CustomDataParseImpl.BookField(pWeb[0], accountant);
                    }
                }
            } // if stop is not begin
            // Moves past the ';' so the next key starts on the following character.
            pContent = pStop.add(1);
        } // while loop

        CustomDataParser.ParseResult res = CustomDataParseImpl.CreateFields(pTag, accountant);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        // The content type is set to Web whether or not a URL segment was found.
        pTag.contentType = CustomDataParser.ContentType.ContentType_Web;
        CustomDataParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_Uri, pWeb[0], accountant);
        CustomDataParseImpl.AppendTitle(pTag, pTitle[0]);

        return res;
    }

    // Appends [pBegin, pEnd) with every ',' turned into ';', followed by CRLF
    static CustomDataParser.ParseResult AppendCommaSeparated(CustomDataParseImpl.StringAccumulator pAccum, CustomDataString pBegin, CustomDataString pEnd) {

        CustomDataString[] pLast = new CustomDataString[1];
        // Reserves the input length plus 2 bytes for the trailing CR LF. For "N:Doe,John" that is
        // 10 + 2 = 12, and the output is "N:Doe;John\r\n".
        CustomDataParser.ParseResult res = CustomDataParseImpl.MakeBuffer(pAccum, CustomDataParseImpl.VObjBite, pEnd.Pointer - pBegin.Pointer + 2, pLast);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        CustomDataString pOut = pLast[0];
        while (pBegin.Pointer < pEnd.Pointer) {
            pOut.SetCurrent(pBegin.GetCurrent() == ',' ? (byte) ';' : pBegin.GetCurrent());
            pOut = pOut.add(1);
            pBegin = pBegin.add(1);
        }

        pOut.SetCurrent((byte) '\r');
        pOut = pOut.add(1);
        pOut.SetCurrent((byte) '\n');
        pOut = pOut.add(1);

        // Commits only the bytes actually written, counted from the start of the reserved buffer.
        CustomDataParseImpl.UseBuffer(pAccum, pOut.Pointer - pLast[0].Pointer);
        return CustomDataParser.ParseResult.PResult_Success;
    }

    /**
     * Rewrites a MECARD into vCard text in one accumulator. Each recognized "KEY:value;" segment
     * adds one line. Keys not listed below are dropped. The finished text is stored as a single
     * VCard field.
     */
    private static CustomDataParser.ParseResult ParseMecard(CustomDataString pContent, CustomDataString pEnd, CustomDataParser.Tag pTag, CustomDataParser.ParseFlag pFlag) {
        CustomDataParseImpl.FieldsAccountant accountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataParseImpl.StringAccumulator accum = new CustomDataParseImpl.StringAccumulator();

        if ((pFlag.toInt() & CustomDataParser.ParseFlag.ParseFlag_Contact.toInt()) != CustomDataParser.ParseFlag.ParseFlag_Contact.toInt())
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        // The vCard header must be written before any property line, and VCardEnd must close the
        // text before it is booked.
        CustomDataParser.ParseResult res = CustomDataParseImpl.VCardBegin(accum);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        while (pContent.Pointer < pEnd.Pointer) {
            CustomDataString pBegin = CustomDataParseImpl.FindSeparator(pContent, pEnd, ':');
            pBegin.increment();
            CustomDataString pStop = CustomDataParseImpl.FindSeparator(pBegin, pEnd, ';');
            if (pStop != pBegin) {
                // N and ADR copy the whole "KEY:value" range, with ',' turned into ';'.
                if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("N:"))) {

                    res = AppendCommaSeparated(accum, pContent, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("SOUND:"))) {

                    // A SOUND value is written as an FN line, with only the value after "SOUND:"
                    // copied.
                    res = CustomDataParseImpl.AppendFull(accum, CustomDataParseImpl.VObjBite, new CustomDataString("FN:"));
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                    res = AppendCommaSeparated(accum, pBegin, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("TEL:"))) {

                    // TEL becomes "TEL;CELL:" and TEL-AV becomes "TEL;VIDEO:", followed by the
                    // value only. "TEL:" does not match "TEL-AV:", because the fourth character
                    // differs.
                    res = CustomDataParseImpl.AppendFull(accum, CustomDataParseImpl.VObjBite, new CustomDataString("TEL;CELL:"));
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                    res = CustomDataParseImpl.AppendVObjField(accum, pBegin, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("TEL-AV:"))) {

                    res = CustomDataParseImpl.AppendFull(accum, CustomDataParseImpl.VObjBite, new CustomDataString("TEL;VIDEO:"));
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                    res = CustomDataParseImpl.AppendVObjField(accum, pBegin, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("EMAIL:"))) {

                    // EMAIL, NOTE, BDAY and NICKNAME pass the full "KEY:value" range, so the
                    // MECARD key is kept as the vCard property name.
                    res = CustomDataParseImpl.AppendVObjField(accum, pContent, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("NOTE:"))) {

                    res = CustomDataParseImpl.AppendVObjField(accum, pContent, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("BDAY:"))) {

                    res = CustomDataParseImpl.AppendVObjField(accum, pContent, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("ADR:"))) {

                    res = AppendCommaSeparated(accum, pContent, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("URL:"))) {

                    // URL is the only key written through the escaped variant.
                    res = CustomDataParseImpl.AppendVObjEscapedField(accum, pContent, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;

                } else if (CustomDataParseImpl.IsPrefixed(pContent, pBegin, new CustomDataString("NICKNAME:"))) {

                    res = CustomDataParseImpl.AppendVObjField(accum, pContent, pStop);
                    if (res != CustomDataParser.ParseResult.PResult_Success)
                        return res;
                }
            } // if stop
            pContent = pStop.add(1);
        } // while loop

        res = CustomDataParseImpl.VCardEnd(accum);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        // The complete vCard text is booked once, as one field.
        CustomDataParseImpl.BookField(accum.PStr, accountant);

        res = CustomDataParseImpl.CreateFields(pTag, accountant);
        if (res != CustomDataParser.ParseResult.PResult_Success)
            return res;

        pTag.contentType = CustomDataParser.ContentType.ContentType_Contact;
        CustomDataParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_VCard, accum.PStr, accountant);

        return res;
    }

    /**
     * pLength is the number of bytes of content to read, starting at pContent.
     */
    public static CustomDataParser.ParseResult ParseUri(CustomDataParser.BarcodeTypeInternal pType, CustomDataString pContent, int pLength, CustomDataParser.Tag pTag, CustomDataParser.ParseFlag pFlag) {

        CustomDataString pEnd = pContent.add(pLength);
        CustomDataString pColon = CustomDataParseImpl.FindChar(pContent, pEnd, ':');
        // Moves just past the first ':', so the scheme test below includes the colon. For
        // "tel:+911234567", pColon ends up on '+'.
        pColon = pColon.add(1);

        // The sub-parsers receive the text after the colon and the same end position.
        if (pColon.Pointer <= pEnd.Pointer) {
            if (CustomDataParseImpl.IsPrefixed(pContent, pColon, new CustomDataString("TEL:")) ||
                    CustomDataParseImpl.IsPrefixed(pContent, pColon, new CustomDataString("CALLTO:"))) {

                return ParseTelUri(pColon, pEnd, pTag, pFlag);

            } else if (CustomDataParseImpl.IsPrefixed(pContent, pColon, new CustomDataString("SMS:")) ||
                    CustomDataParseImpl.IsPrefixed(pContent, pColon, new CustomDataString("SMSTO:"))) {

                return ParseSmsUri(pColon, pEnd, pTag, pFlag);

            } else if (CustomDataParseImpl.IsPrefixed(pContent, pColon, new CustomDataString("MEBKM:"))) {

                return ParseMebkm(pColon, pEnd, pTag, pFlag);

            } else if (CustomDataParseImpl.IsPrefixed(pContent, pColon, new CustomDataString("MECARD:"))) {

                return ParseMecard(pColon, pEnd, pTag, pFlag);

            }
        }
        return CustomDataParser.ParseResult.PResult_Unrecognized;
    }
}
