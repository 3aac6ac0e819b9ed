/*
 * Recognizes vCard text that starts with "BEGIN", optional blanks, ':' and then "VCARD" or
 * "SIMPLE", and stores it as a single contact field on the tag. Leading whitespace before "BEGIN"
 * is dropped. For "SIMPLE", the text is rebuilt with "VCARD" in its place. The IsNewField helpers
 * and FindEndOfField find where a field ends by testing whether a position directly follows a line
 * break.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag;

public class CustomDataVCardParser {

    private static String VCARD_MARK = "VCARD";
    private static String VERSION_MARK = "VERSION:";
    private static String BEGIN_MARK = "BEGIN";
    private static String BEGIN_VCARD_MARK = "BEGIN:VCARD";
    private static String SIMPLE_MARK = "SIMPLE";
    private static String END_MARK = "END";

    CustomDataVCardParser() {
    }

    /**
     * Moves pContent backward and reads as many as three bytes before its starting position. A
     * '\n' directly before it marks a new field, unless that '\n' follows "\r" preceded by a
     * space. When true, pContent is left on the line break: on the '\r' for "\r\n", or on the '\n'
     * when there is no '\r'.
     */
    static boolean IsNewField(CustomDataString pContent, CustomDataString pEnd) {

        pContent.Pointer--;
        if (pContent.GetCurrent() != '\n')
            return false;

        pContent.Pointer--;
        if (pContent.GetCurrent() == '\r') {
            pContent.Pointer--;
            if (pContent.GetCurrent() == ' ')
                return false;
        }
        pContent.Pointer++;
        return true;
    }

    /**
     * Makes the same test as the overload above but without the final step forward. When true,
     * pContent is left one byte before the line break it found.
     */
    static boolean IsNewField(CustomDataString pContent) {

        pContent.Pointer--;
        if (pContent.GetCurrent() != '\n')
            return false;

        pContent.Pointer--;
        if (pContent.GetCurrent() == '\r') {
            pContent.Pointer--;
            if (pContent.GetCurrent() == ' ')
                return false;
        }
        return true;
    }

    /**
     * Tests each position after pBugDude up to pEnd. It returns the line break that ends the
     * current field, as left by IsNewField, or pEnd when no later field starts.
     */
    static CustomDataString FindEndOfField(CustomDataString pBugDude, CustomDataString pEnd) {

        CustomDataString ptr = new CustomDataString(pBugDude.Data, (pBugDude.Pointer+1));
        for (; ptr.Pointer < pEnd.Pointer; ptr.Pointer++) {
            CustomDataString pStart = new CustomDataString(ptr.Data, ptr.Pointer);
            if (IsNewField(pStart, pEnd))
                return pStart;
        } // while loop
        return pEnd;
    }

    // Accepts "BEGIN:VCARD" as is and rewrites "BEGIN:SIMPLE" into "BEGIN:VCARD"
    public static CustomDataParser.ParseResult ParseVCard(CustomDataParser.BarcodeTypeInternal pType, CustomDataString pContent, int pLength, CustomDataParser.Tag pTag, CustomDataParser.ParseFlag pFlag) {

        int beginLength = BEGIN_MARK.length();
        int vcardLength = VCARD_MARK.length();
        int simpleLength = SIMPLE_MARK.length();

        CustomDataParseImpl.FieldsAccountant accountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataParseImpl.StringAccumulator accum = new CustomDataParseImpl.StringAccumulator();
        CustomDataString pEnd = new CustomDataString(pContent.Data, pContent.Pointer + pLength);
        CustomDataParser.ParseResult res = CustomDataParser.ParseResult.PResult_Success;
        CustomDataString[] pTarget = new CustomDataString[1];

        // Any single bit of ParseFlag_Contact is enough here.
        if ((pFlag.toInt() & CustomDataParser.ParseFlag.ParseFlag_Contact.toInt()) == 0)
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        // Moves a copy of the caller's pContent past leading whitespace. Running out of input makes it
        // unrecognized.
        pContent = pContent.add(0);
        while (pContent.GetCurrent() == ' ' || pContent.GetCurrent() == '\t' || pContent.GetCurrent() == '\r' || pContent.GetCurrent() == '\n')
            if (++pContent.Pointer >= pEnd.Pointer)
                return CustomDataParser.ParseResult.PResult_Unrecognized;

        if (CustomDataParseImpl.IsPrefixed(pContent, pEnd, new CustomDataString(BEGIN_MARK)) == false)
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        // Moves past "BEGIN". Blanks are then allowed on both sides of the ':'.
        CustomDataString pBegin = pContent.add(beginLength);

        while (pBegin.GetCurrent() == ' ' || pBegin.GetCurrent() == '\t')
            if (++pBegin.Pointer >= pEnd.Pointer)
                return CustomDataParser.ParseResult.PResult_Unrecognized;

        if (pBegin.GetCurrent() != ':')
            return CustomDataParser.ParseResult.PResult_Unrecognized;
        if (++pBegin.Pointer >= pEnd.Pointer)
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        while (pBegin.GetCurrent() == ' ' || pBegin.GetCurrent() == '\t')
            if (++pBegin.Pointer >= pEnd.Pointer)
                return CustomDataParser.ParseResult.PResult_Unrecognized;

        if (CustomDataParseImpl.IsPrefixed(pBegin, pEnd, new CustomDataString(SIMPLE_MARK))) {
            // BEGIN SIMPLE vCard

            int myLength = (pEnd.Pointer - pContent.Pointer) - simpleLength + vcardLength;
            CustomDataParseImpl.MakeBuffer(accum, 0, myLength, pTarget);

            // payload up to "SIMPLE"
            pTarget[0] = CustomDataParseImpl.CopyPart(pContent, pBegin, pTarget[0]);

            // "VCARD"
            pTarget[0] = CustomDataParseImpl.CopyFull(new CustomDataString(VCARD_MARK), pTarget[0]);

            // rest of the payload after "SIMPLE"
            pTarget[0] = CustomDataParseImpl.CopyPart(new CustomDataString(pBegin.Data, (pBegin.Pointer + simpleLength)), pEnd, pTarget[0]);

            CustomDataParseImpl.UseBuffer(accum, myLength);

        } else if (CustomDataParseImpl.IsPrefixed(pBegin, pEnd, new CustomDataString(VCARD_MARK))) {
            // BEGIN VCARD

            int myLength = pEnd.Pointer - pContent.Pointer;
            CustomDataParseImpl.MakeBuffer( accum, 0, myLength , pTarget);

            CustomDataParseImpl.CopyPart(pContent, pEnd, pTarget[0]);
            CustomDataParseImpl.UseBuffer(accum, myLength);

        } else
            return CustomDataParser.ParseResult.PResult_Unrecognized;

        // The text built in the accumulator is booked and then appended as the tag's only field.
        CustomDataParseImpl.BookField(accum.PStr, accountant);
        CustomDataParseImpl.CreateFields(pTag, accountant);
        pTag.contentType = CustomDataParser.ContentType.ContentType_Contact;
        CustomDataParseImpl.AppendField(pTag, Tag.Field.FieldType.FieldType_VCard, accum.PStr, accountant);

        return res;
    }
}
