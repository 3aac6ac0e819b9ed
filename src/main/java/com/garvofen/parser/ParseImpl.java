/*
 * Shared low-level helpers for the format parsers. Byte ranges are passed as start and end cursors
 * over one array, where a backslash escapes the next byte. StringAccumulator with MakeBuffer and
 * UseBuffer is a growable output buffer: reserve, write through the returned cursor, then record
 * the count; the vCard and vCalendar writers build on it. FieldsAccountant drives a
 * count-then-fill pass: BookField each value, CreateFields once, then AppendField the same values
 * in order.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class ParseImpl {
    /**
     * PStr holds the bytes, StrSize is its capacity and UsedSize the count already written.
     */
    public static class StringAccumulator {

        public DataString PStr;
        public int StrSize;
        public int UsedSize;
    }

    /**
     * Default growth step for the vObject writers.
     */
    public static int VObjBite = 512;

    // DataString Decimals Methods
    public static Parser.ParseResult UintFromStr(DataString pStr, DataString pEnd, int[] rval) {
        // An empty range gives 0 with Success, and any non-digit resets to 0 and returns
        // Unrecognized. For "42" the value goes 4, then 4*10+2=42; values past int range wrap. The
        // caller's pStr is not moved.
        rval[0] = 0;
        while (pStr.Pointer < pEnd.Pointer) {
            if (!IsDigit(pStr.GetCurrent())) {
                rval[0] = 0;
                return Parser.ParseResult.PResult_Unrecognized;
            }

            rval[0] *= 10;
            rval[0] += pStr.GetCurrent() - (byte) '0';
            pStr = pStr.add(1);
        }

        return Parser.ParseResult.PResult_Success;
    }

    /**
     * Returns a new cursor at the first c, or end itself when there is none; str is not moved.
     */
    static DataString FindChar(DataString str, DataString end, char c) {
        while (str.Pointer < end.Pointer) {
            if (str.GetCurrent() == (byte) c)
                return str;
            str = str.add(1);
        }
        return end;
    }

    // A separator counts only when preceded by an even number of backslashes
    static DataString FindSeparator(DataString str, DataString end, char c) {
        while (true) {
            DataString p = FindChar(str, end, c);
            if (end.Pointer == p.Pointer)
                return end;

            DataString ent = p.sub(1);

            while (ent.Pointer >= str.Pointer && ent.GetCurrent() == (byte) '\\')
                ent.decrement();

            // p.sub(ent) is the backslash run plus one. For a\;b it gives 2, so that ';' is
            // skipped and the search resumes after it; for a\\;b it gives 3 and p is returned.
            if ((p.sub(ent) & 1) == 1)
                return p;

            str = p.add(1);
        }
    }

    /**
     * Returns a cursor past the last byte written and leaves dst's own cursor in place; dst needs
     * room for the whole range.
     */
    static DataString CopyPart(DataString str, DataString end, DataString dst) {
        DataString pp = dst.add(0);

        int pstart = dst.Pointer;
        while (str.Pointer < end.Pointer) {
            pp.SetCurrent(str.GetCurrent());
            pp = pp.add(1);

            str = str.add(1);
        }

        dst.Data = pp.Data;
        dst.Pointer = pstart;

        return pp;
    }

    /**
     * Unlike CopyPart, advances both cursors in place until from reaches its array end.
     */
    static DataString CopyFull(DataString from, DataString to) {
        while (from.IsNotNull()) {
            to.SetCurrent(from.GetCurrent());

            from.increment();
            to.increment();
        }

        return to;
    }

    /**
     * The new buffer holds exactly str minus dstr bytes, with no trailing zero, at cursor 0.
     */
    static Parser.ParseResult CreateCopy(DataString dstr, DataString str, DataString[] rval) {
        DataString den = str;

        int len = den.sub(dstr);

        rval[0] = new DataString(len);

        CopyPart(dstr, den, rval[0]);

        return Parser.ParseResult.PResult_Success;
    }

    // Parsing ------------------------------
    static boolean IsPrefixed(DataString dstr, DataString pEnd, DataString match) {
        // Compares ASCII letters case-insensitively. match is advanced in place, so pass a fresh
        // cursor. Returns true only if all of match was consumed, so an empty match gives true.
        if (match == null)
            return false;

        while (dstr.Pointer < pEnd.Pointer && match.IsNotNull()) {
            if (ToUpperCase(dstr.GetCurrent()) != ToUpperCase(match.GetCurrent()))
                return false;

            dstr = dstr.add(1);
            match.increment();
        }

        return !match.IsNotNull();
    }

    /**
     * Upper bound for the unescaped size, since escapes only shrink output; an empty range or a
     * lone backslash gives 0.
     */
    static int RoughtUnescapedLength(DataString pstart, DataString pend) {
        if (pstart.Pointer >= pend.Pointer)
            return 0;

        if (pstart.GetCurrent() == '\\' && pend.sub(pstart) == 1)
            return 0;

        return pend.sub(pstart);
    }

    /**
     * a\;b yields a;b, and a trailing lone backslash is dropped; returns a cursor past the last
     * byte written.
     */
    static DataString Unescape(DataString pstr, DataString pend, DataString dst) {
        DataString pp = dst.add(0);

        int pstart = dst.Pointer;

        while (pstr.Pointer < pend.Pointer) {
            if (pstr.GetCurrent() == '\\') {
                pstr = pstr.add(1);

                if (pstr.Pointer == pend.Pointer)
                    break;
            }

            pp.SetCurrent(pstr.GetCurrent());
            pp = pp.add(1);

            pstr = pstr.add(1);
        }

        dst.Data = pp.Data;
        dst.Pointer = pstart;
        return pp;
    }

    /**
     * On zero length, hr[0] stays as the caller set it. Because escapes shrink output, the
     * buffer's tail may stay zero, which toString and RemoveZero ignore.
     */
    static Parser.ParseResult CreateUnescaped(DataString pstr, DataString pend, DataString[] hr) {
        int len = RoughtUnescapedLength(pstr, pend);

        if (len == 0)
            return Parser.ParseResult.PResult_Success;

        hr[0] = new DataString(len);
        Unescape(pstr, pend, hr[0]);

        return Parser.ParseResult.PResult_Success;
    }

    // values append

    static Parser.ParseResult MakeBuffer(StringAccumulator buf, int addition, int size, DataString[] hr) {
        // Reserves size plus one spare byte, growing to the larger of that need and StrSize plus
        // addition. For UsedSize 90, StrSize 100, size 20 and addition 512 the need is 111, so
        // capacity becomes 612. Growth moves PStr to a new array, so write and call UseBuffer
        // before reserving again.
        int newlen = 0;
        if (size == 0) {
            hr[0] = null;
            return Parser.ParseResult.PResult_Success;
        }

        newlen = buf.UsedSize + size + 1;
        if (buf.StrSize < newlen) {
            int newlen2 = buf.StrSize + addition;

            if (newlen2 > newlen)
                newlen = newlen2;

            buf.PStr = DataString.Realloc(buf.PStr, newlen);
            buf.StrSize = newlen;
        }

        hr[0] = buf.PStr.add(buf.UsedSize);

        return Parser.ParseResult.PResult_Success;
    }

    static void UseBuffer(StringAccumulator buf, int was_used) {
        if (was_used != 0)
            buf.UsedSize += was_used;
    }

    /**
     * Reserves a full bite per chunk and advances dstr in place; an exhausted dstr appends
     * nothing.
     */
    static public Parser.ParseResult AppendFull(StringAccumulator acc, int bite, DataString dstr) {
        Parser.ParseResult pres = null;

        while (dstr.IsNotNull()) {
            DataString pend = dstr.add(bite);
            DataString ebuf[] = new DataString[1];
            pres = MakeBuffer(acc, 0, bite, ebuf);

            if (Parser.ParseResult.PResult_Success != pres)
                return pres;

            DataString pp = ebuf[0].add(0);
            while (dstr.IsNotNull() && dstr.Pointer < pend.Pointer) {
                pp.SetCurrent(dstr.GetCurrent());
                pp.Pointer++;
                dstr.Pointer++;
            }

            UseBuffer(acc, pp.Pointer - ebuf[0].Pointer);
        }

        return Parser.ParseResult.PResult_Success;
    }

    static Parser.ParseResult VCardBegin(StringAccumulator acc) {
        return AppendFull(acc, VObjBite, new DataString("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
    }

    static Parser.ParseResult VCardEnd(StringAccumulator acc) {
        Parser.ParseResult pres = AppendFull(acc, 11, new DataString("END:VCARD\r\n"));

        if (Parser.ParseResult.PResult_Success != pres) {

        }

        return pres;
    }

    static Parser.ParseResult VCalEventBegin(StringAccumulator acc) {
        return AppendFull(acc, VObjBite, new DataString("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\n"));
    }

    static Parser.ParseResult VCalEventEnd(StringAccumulator acc) {
        Parser.ParseResult pres = Parser.ParseResult.PResult_Success;
        // The 27-byte text fits one chunk; a failure is reported as Unrecognized.
        if (AppendFull(acc, 27, new DataString("END:VEVENT\r\nEND:VCALENDAR\r\n"))
                != Parser.ParseResult.PResult_Success) {

            return Parser.ParseResult.PResult_Unrecognized;
        }

        return pres;
    }

    static Parser.ParseResult AppendVObjField(StringAccumulator acc, DataString pstr, DataString pend) {
        Parser.ParseResult pres = null;
        DataString[] ebuf = new DataString[1];
        pres = MakeBuffer(acc, VObjBite, pend.sub(pstr) + 2, ebuf);

        if (Parser.ParseResult.PResult_Success != pres) {
            return pres;
        }

        DataString pp = CopyPart(pstr, pend, ebuf[0]);
        pp.SetCurrent((byte) '\r');
        pp = pp.add(1);
        pp.SetCurrent((byte) '\n');
        pp = pp.add(1);

        UseBuffer(acc, pp.sub(ebuf[0]));

        return Parser.ParseResult.PResult_Success;
    }

    static Parser.ParseResult AppendVObjEscapedField(StringAccumulator acc, DataString pstr, DataString pend) {
        Parser.ParseResult pres = null;
        DataString[] ebuf = new DataString[1];

        // The reservation may exceed what Unescape writes; UseBuffer records the real count.
        pres = MakeBuffer(acc, VObjBite, RoughtUnescapedLength(pstr, pend) + 2, ebuf);

        if (Parser.ParseResult.PResult_Success != pres) {
            return pres;
        }

        DataString pp = Unescape(pstr, pend, ebuf[0]);
        pp.SetCurrent((byte) '\r');
        pp = pp.add(1);
        pp.SetCurrent((byte) '\n');
        pp = pp.add(1);

        UseBuffer(acc, pp.sub(ebuf[0]));

        return Parser.ParseResult.PResult_Success;
    }

    public static class FieldsAccountant {

        public int FieldsCount;
        public int FieldIndex;
    }

    /**
     * Nulls are not counted, as AppendField skips them; both must see the same non-null values.
     */
    static void BookField(DataString str, FieldsAccountant fac) {
        if (str != null) {
            fac.FieldsCount++;

        }
    }

    static Parser.ParseResult CreateFields(Parser.Tag tag, FieldsAccountant fac) {
        if (fac.FieldsCount == 0)
            return Parser.ParseResult.PResult_Success;

        tag.pContentFields = new Parser.ContentField[fac.FieldsCount];

        for (int i = 0; i < fac.FieldsCount; i++)
            tag.pContentFields[i] = new Parser.ContentField();

        return Parser.ParseResult.PResult_Success;
    }

    /**
     * Stores the whole Data array and ignores str's cursor, so str should start at index 0.
     */
    static void AppendField(Parser.Tag tag, Tag.Field.FieldType fieldType, DataString str, FieldsAccountant fac) {
        if (str != null) {
            tag.pContentFields[fac.FieldIndex].fieldType = fieldType;
            tag.pContentFields[fac.FieldIndex].pFieldStr = RemoveZero(str.Data);
            fac.FieldIndex++;
            tag.fieldsCount++;
        }
    }

    /**
     * {65,66,0,0} gives {65,66}, all zeros give length 0, interior zeros stay, and an empty array
     * is returned as is.
     */
    public static byte[] RemoveZero(byte res[]) {
        if (res == null)
            return null;

        if (res.length < 1)
            return res;

        int x = 0;

        x = res.length;

        while (true) {
            if (x < 1)
                break;

            if (res[x - 1] != 0)
            {
                break;
            }
            x--;
        }

        byte[] reser = new byte[x];
        int i = 0;
        for (i = 0; i < x; i++)
            reser[i] = res[i];

        return reser;
    }

    static void AppendTitle(Parser.Tag tag, DataString str) {
        if (str != null)
            tag.pTitle = RemoveZero(str.Data);
    }

    static boolean IsDigit(byte d) {
        return (byte) '0' <= d && d <= (byte) '9';
    }

    /**
     * ASCII only: q (113) becomes 65 + 16 = 81, Q.
     */
    static byte ToUpperCase(byte c) {
        return ((byte) 'a' <= c && c <= (byte) 'z') ? (byte) ((byte) 'A' + (c - (byte) 'a')) : c;
    }

}
