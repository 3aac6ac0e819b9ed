/*
 * Parses vCard text into VcpVCard property chains, inspects every property, and writes cards back
 * out to check the round trip. parse and write require VcpResultSuccess. dump walks the list from
 * FirstProperty through NextProp and prints each property by its value type, reading the parts
 * through a given parser. Writing and reparsing must give the same dump, except for date-times,
 * which are written in UTC.
 */
package com.garvofen.vcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvofen.vcp.VcpParser.VcpProperty;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpQualifierFlag;
import com.garvofen.vcp.VcpParser.VcpResult;
import com.garvofen.vcp.VcpParser.VcpVCard;
import com.garvofen.vcp.VcpParser.VcpVCardVersion;

import java.util.Arrays;

import org.junit.Test;

public class VcpParserTest {

    private static VcpVCard parse(VcpParser parser, String text) {
        VcpVCard card = new VcpVCard();
        assertEquals(VcpResult.VcpResultSuccess, parser.VcpParseVCard(text.getBytes(), card));
        return card;
    }

    private static String write(VcpVCard card, VcpVCardVersion version) {
        // A one-slot holder that the assembler fills with the written text.
        Databyte[] out = new Databyte[1];
        assertEquals(VcpResult.VcpResultSuccess, new VcpParser().VcpAssemblyVCard(card, version, out));
        return out[0].toString();
    }

    /** One line a property: type, qualifier bits, charset, language, then its value parts. */
    private static String dump(VcpParser p, VcpVCard card) {
        StringBuilder b = new StringBuilder();
        for (VcpProperty q = card.FirstProperty; q != null; q = q.NextProp) {
            // Dropping the first fifteen characters of the enum name leaves names such as Tel, and
            // the qualifier bits print as one integer.
            b.append(q.PropType.name().substring(15)).append('/').append(q.QualifiersMask.toInt());
            b.append(p.VcpGetCharset(q) == null ? "" : "/" + p.VcpGetCharset(q));
            b.append(p.VcpGetLanguage(q) == null ? "" : "/" + p.VcpGetLanguage(q)).append(':');
            switch (q.ValueType) {
                case VcpValueTypeSingleText: b.append(p.VcpGetSingleText(q)); break;
                case VcpValueTypeUrl: b.append("url ").append(p.VcpGetUrl(q)); break;
                case VcpValueTypeBinary:
                    VcpParser.VcpBinary bin = p.VcpGetBinary(q);
                    // Only the first DataSize bytes of the buffer belong to the value.
                    b.append(Arrays.toString(Arrays.copyOf(bin.Data.getBytes(), bin.DataSize))); break;
                // Compound parts print in square brackets, and multiple-text parts print their
                // first entry in braces. The part count comes from the property type, so absent
                // parts print as null.
                case VcpValueTypeCompoundText:
                    for (int i = 0; i < p.VcpGetCompoundPartsCount(q.PropType); i++)
                        b.append('[').append(p.VcpGetCompoundText(q, i)).append(']');
                    break;
                default:
                    for (int i = 0; i < p.VcpGetCompoundPartsCount(q.PropType); i++)
                        b.append('{').append(p.VcpGetMultipleText(q, i, 0)).append('}');
            }
            b.append('\n');
        }
        // Line breaks inside values print as '/', which keeps each property on one line.
        return b.toString().replace("\r\n", "/");
    }

    @Test
    public void parsesAndWritesVCard21() {
        VcpParser p = new VcpParser();
        // The 2.1 input exercises folded lines, a quoted-printable soft break, a grouped and a
        // duplicate property, a folded base64 photo followed by a blank line, and charset and
        // language parameters.
        VcpVCard card = parse(p, "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John;Q.;Jr.;Dr.\r\nFN:John Doe\r\nN:Other;X\r\n"
                + "TEL;WORK;VOICE:+1 555 0100\r\nTEL;CELL:+1 555 0199\r\nEMAIL;INTERNET;PREF:john@example.com\r\n"
                + "ADR;HOME;CHARSET=ISO-8859-1:;;1 Main St;Springfield;IL;62701;USA\r\nORG:ACME;Labs\r\n"
                + "NOTE;ENCODING=QUOTED-PRINTABLE:Line one=0D=0ALine=\r\n two\r\nTITLE:Chief\r\n  executive\r\n"
                + "item1.URL:http://example.com\r\nPHOTO;ENCODING=BASE64;TYPE=JPEG:AQID\r\n BAU=\r\n\r\n"
                + "LABEL;LANGUAGE=fr:Paris\r\nEND:VCARD\r\n");
        // Only the first N survives and the item1. group prefix is gone. Folded lines are joined,
        // quoted-printable CR LF shows as '/', empty ADR parts are null, and ORG prints four parts
        // though two were given.
        String expected = "N/0:{Doe}{John}{Q.}{Jr.}{Dr.}\nFn/0:John Doe\nTel/10:+1 555 0100\nTel/64:+1 555 0199\n"
                + "Email/8193:john@example.com\nAdr/4/ISO-8859-1:[null][null][1 Main St][Springfield][IL][62701][USA]\n"
                + "Org/0:[ACME][Labs][null][null]\nNote/0:Line one/Line two\nTitle/0:Chief executive\n"
                + "Url/0:http://example.com\nPhoto/2097152:[1, 2, 3, 4, 5]\nLabel/0/fr:Paris\n";
        assertEquals(expected, dump(p, card));
        // Searching by the cell qualifier picks the second TEL, not the first.
        assertEquals("+1 555 0199", p.VcpGetSingleText(p.VcpFindProperty(card, VcpPropertyType.VcpPropertyTypeTel,
                VcpQualifierFlag.VcpQualifierFlagCell)));

        // The writer encodes the note as quoted-printable on one line again and writes the photo
        // unfolded. Parsing its output with a fresh parser must give the identical dump.
        String text = write(card, VcpVCardVersion.VcpVCardVersion21);
        assertTrue(text, text.contains("\r\nNOTE;ENCODING=QUOTED-PRINTABLE:Line one=0D=0ALine two\r\n"));
        assertTrue(text, text.contains("\r\nPHOTO;ENCODING=BASE64;TYPE=JPEG:AQIDBAU=\r\n"));
        assertEquals(expected, dump(p, parse(new VcpParser(), text)));
    }

    @Test
    public void parsesAndWritesVCard30() {
        VcpParser p = new VcpParser();
        // The 3.0 input uses backslash escapes, TYPE given both as a comma list and repeated, a
        // folded address, a URI photo, a b-encoded logo and a birthday with a UTC offset.
        VcpVCard card = parse(p, "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Roe;Jane;;;\r\nFN:Jane Roe\r\n"
                + "TEL;TYPE=work,voice:+1 555 0101\r\nTEL;TYPE=CELL;TYPE=PREF:+1 555 0102\r\n"
                + "NOTE:First\\nSecond\\, third\\; fourth\r\nORG:Big\\, Co;Unit\r\n"
                + "ADR;TYPE=work:;;2 Side St\r\n  Apt 4;Metropolis;;10001;\r\nPHOTO;VALUE=uri:http://example.com/p.jpg\r\n"
                + "LOGO;ENCODING=b;TYPE=PNG:AQID\r\nBDAY:1984-02-29T10:00:00+0100\r\nEND:VCARD\r\n");
        // Escapes are removed from values, the folded address part keeps one space between its
        // halves, and N with empty parts prints nulls.
        String expected = "N/0:{Roe}{Jane}{null}{null}{null}\nFn/0:Jane Roe\nTel/10:+1 555 0101\nTel/65:+1 555 0102\n"
                + "Note/0:First/Second, third; fourth\nOrg/0:[Big, Co][Unit][null][null]\n"
                + "Adr/2:[null][null][2 Side St Apt 4][Metropolis][null][10001][null]\n"
                + "Photo/0:url http://example.com/p.jpg\nLogo/4194304:[1, 2, 3]\nBday/0:1984-02-29T10:00:00+0100\n";
        assertEquals(expected, dump(p, card));

        // On writing, escapes are put back and parameter values are upper-cased. The reparsed
        // birthday is in UTC: 10:00 at +0100 becomes 09:00Z, the only change in the dump.
        String text = write(card, VcpVCardVersion.VcpVCardVersion30);
        assertTrue(text, text.contains("\r\nNOTE:First\\nSecond\\, third\\; fourth\r\nORG:Big\\, Co;Unit\r\n"));
        assertTrue(text, text.contains("\r\nPHOTO;VALUE=URI:http://example.com/p.jpg\r\nLOGO;ENCODING=B;TYPE=PNG:AQID\r\n"));
        assertEquals(expected.replace("10:00:00+0100", "09:00:00Z"), dump(p, parse(new VcpParser(), text)));
    }

    @Test
    public void birthdaysAreWrittenInUtc() {
        // Each case gives an input birthday, the expected 3.0 line in UTC and the 2.1 line holding
        // only the UTC date. The offset can move the date across a month or year end: 00:30 at
        // +01:00 on 1 March 2000 is 23:30 on 29 February, a leap day.
        String[][] cases = {
                {"2000-03-01T00:30+01:00", "BDAY:2000-02-29T23:30:00Z", "BDAY:2000-02-29"},
                {"1984-02-29T22:00:00-0500", "BDAY:1984-03-01T03:00:00Z", "BDAY:1984-03-01"},
                {"2000-01-01T00:10+00:30", "BDAY:1999-12-31T23:40:00Z", "BDAY:1999-12-31"},
        };
        for (String[] c : cases) {
            VcpVCard card = parse(new VcpParser(), "BEGIN:VCARD\r\nVERSION:3.0\r\nBDAY:" + c[0] + "\r\nEND:VCARD\r\n");
            // The third output line is the BDAY, after BEGIN and VERSION.
            assertEquals(c[1], write(card, VcpVCardVersion.VcpVCardVersion30).split("\r\n")[2]);
            assertEquals(c[2], write(card, VcpVCardVersion.VcpVCardVersion21).split("\r\n")[2]);
        }
        // A date-time set field by field, with the other fields left at their defaults, is written
        // as given with a Z suffix.
        VcpParser.VcpDateTime leapDay = new VcpParser.VcpDateTime();
        leapDay.Year = 2000; leapDay.Month = 2; leapDay.Day = 29; leapDay.Hour = 23; leapDay.Minute = 30;
        Databyte[] out = new Databyte[1];
        assertEquals(VcpResult.VcpResultSuccess, new VcpVCardWriter().VcpAssemblyDateTime(leapDay, out));
        assertEquals("2000-02-29T23:30:00Z", out[0].toString());
    }

    @Test
    public void editsCardsAndReusesOneParser() {
        VcpParser p = new VcpParser();
        // One parser reads two cards in turn; the first card must stay intact after the second
        // parse, and neither card needs a VERSION line.
        VcpVCard first = parse(p, "BEGIN:VCARD\r\nN:Doe\r\nTEL:1\r\nEND:VCARD\r\n");
        VcpVCard second = parse(p, "BEGIN:VCARD\r\nN:Roe\r\nTEL:2\r\nEND:VCARD\r\n");
        assertEquals("N/0:{Doe}{null}{null}{null}{null}\nTel/0:1\n", dump(p, first));
        assertEquals("N/0:{Roe}{null}{null}{null}{null}\nTel/0:2\n", dump(p, second));

        // The default name for a card without one, as ContactCreator.appendNameToVcardFN and SdkUtils do it.
        VcpProperty[] fn = new VcpProperty[1];
        // FN is created, given its text and appended. The card is then written and parsed back
        // into the same object, and the new name must survive.
        assertEquals(VcpResult.VcpResultSuccess, p.VcpCreateProperty(VcpPropertyType.VcpPropertyTypeFn, fn));
        assertEquals(VcpResult.VcpResultSuccess, p.VcpSetSingleText("Default Name", fn[0]));
        assertEquals(VcpResult.VcpResultSuccess, p.VcpAppendProperty(fn[0], first));
        p.VcpParseVCard(write(first, VcpVCardVersion.VcpVCardVersion21).getBytes(), first);
        assertEquals("Default Name", p.VcpGetSingleText(p.VcpFindProperty(first, VcpPropertyType.VcpPropertyTypeFn, 0)));

        // A second FN is refused, N takes no single text, and a card needs its BEGIN line.
        assertEquals(VcpResult.VcpResultFailed, p.VcpAppendProperty(fn[0], first));
        assertEquals(VcpResult.VcpResultInvArg, p.VcpSetSingleText("x", first.FirstProperty));
        // Text without a BEGIN line fails, a null card is an invalid argument, and a card that
        // never had an FN gives null from the search.
        assertEquals(VcpResult.VcpResultFailed, p.VcpParseVCard("N:Doe\r\n".getBytes(), new VcpVCard()));
        assertEquals(VcpResult.VcpResultInvArg, p.VcpParseVCard("N:Doe\r\n".getBytes(), null));
        assertNull(p.VcpFindProperty(second, VcpPropertyType.VcpPropertyTypeFn, 0));
    }
}
