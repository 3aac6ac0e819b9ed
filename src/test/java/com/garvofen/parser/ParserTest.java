/*
 * Feeds decoded barcode text to Parser and checks the content type, the typed fields and the title
 * it yields. Each parse builds a fresh Parser, sets a flag mask, parses into a new Tag and
 * requires PResult_Success. fields() then flattens the tag into one comparable string. The mask
 * decides which content types may be recognised: calendar input falls back to text under the
 * decoder mask, and a mask without the needed flag gives PResult_Unrecognized.
 */
package com.garvofen.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvofen.parser.Parser.BarcodeTypeInternal;
import com.garvofen.parser.Parser.ContentType;
import com.garvofen.parser.Parser.ParseFlag;
import com.garvofen.parser.Parser.ParseResult;

import org.junit.Test;

public class ParserTest {

    /** The mask StandardDecoder sets. */
    private static final ParseFlag DECODER_MASK = new ParseFlag(ParseFlag.ParseFlag_Text.toInt()
            | ParseFlag.ParseFlag_Web.toInt() | ParseFlag.ParseFlag_Contact.toInt()
            | ParseFlag.ParseFlag_Sms.toInt() | ParseFlag.ParseFlag_Mms.toInt()
            | ParseFlag.ParseFlag_Call.toInt() | ParseFlag.ParseFlag_IndirectWeb.toInt()
            | ParseFlag.ParseFlag_IndirectContact.toInt() | ParseFlag.ParseFlag_Product.toInt()
            | ParseFlag.ParseFlag_AndroidMarket.toInt() | ParseFlag.ParseFlag_Wifi.toInt());

    /**
     * check() always parses as QR; 1D codes go through the explicit overload, and there digit
     * strings become products.
     */
    private static final BarcodeTypeInternal QR = BarcodeTypeInternal.BarcodeTypeQr;

    /**
     * The code itself is the assertion message, so a failing case names its input.
     */
    private static Parser.Tag parse(ParseFlag mask, BarcodeTypeInternal type, String code) {
        Parser parser = new Parser();
        parser.SetParserMask(mask);
        Parser.Tag tag = new Parser.Tag();
        assertEquals(code, ParseResult.PResult_Success, parser.Parse(type, code, tag));
        return tag;
    }

    private static Parser.Tag parse(String code) {
        return parse(DECODER_MASK, QR, code);
    }

    /** "Type=value" of every field, '|'-joined, CR LF shown as '/'. */
    private static String fields(Parser.Tag tag) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tag.fieldsCount; i++) {
            Parser.ContentField f = tag.pContentFields[i];
            // Dropping the first ten characters of the enum name leaves the short names the
            // expected strings use, such as Uri or MsgBody.
            b.append(i > 0 ? "|" : "").append(f.fieldType.name().substring(10)).append('=')
                    .append(new String(f.pFieldStr).replace("\r\n", "/"));
        }
        return b.toString();
    }

    /**
     * A tag without a title must compare equal to a null expected title.
     */
    private static void check(String code, ContentType type, String fields, String title) {
        Parser.Tag tag = parse(code);
        assertEquals(code, type, tag.contentType);
        assertEquals(code, fields, fields(tag));
        assertEquals(code, title, tag.pTitle == null ? null : new String(tag.pTitle));
    }

    @Test
    public void parseTurnsDecodedTextIntoTypedContent() {
        check("http://example.com/a?b=1", ContentType.ContentType_Web, "Uri=http://example.com/a?b=1", null);
        check("market://details?id=com.x", ContentType.ContentType_AndroidMarket,
                "Uri=market://details?id=com.x", null);
        check("TEL:+33123456", ContentType.ContentType_Call, "PhoneNumber=+33123456", null);
        // SMSTO splits at the second colon into recipient and body.
        check("SMSTO:0611:See you", ContentType.ContentType_Sms, "MsgTo=0611|MsgBody=See you", null);
        // Leading spaces are dropped from plain text.
        check("  hello world", ContentType.ContentType_Text, "Text=hello world", null);
        // Under the 1D type a digit string is a product id, not a premium id.
        Parser.Tag tag = parse(DECODER_MASK, BarcodeTypeInternal.BarcodeType1D, "3017620422003");
        assertEquals(ContentType.ContentType_Product, tag.contentType);
        assertEquals("ProductId=3017620422003", fields(tag));
    }

    @Test
    public void parseSchemesWithFieldsAndTitles() {
        // A bare www host is taken as a web address.
        check("www.example.com", ContentType.ContentType_Web, "Uri=www.example.com", null);
        check("sms:0611?body=Hi there", ContentType.ContentType_Sms, "MsgTo=0611|MsgBody=Hi there", null);
        // A body parameter makes an sms: URI a message; with subject instead, the whole code is
        // kept as text.
        check("sms:0611?subject=x", ContentType.ContentType_Text, "Text=sms:0611?subject=x", null);
        // Backslash escapes inside MEBKM values are removed, and TITLE becomes the tag title
        // rather than a field.
        check("MEBKM:TITLE:My site;URL:http\\://example.com;;", ContentType.ContentType_Web,
                "Uri=http://example.com", "My site");
        // The first WIFI part becomes the title, and the next two become the network name and
        // password.
        check("WIFI:Home:MyNet:secret", ContentType.ContentType_Wifi, "Wifi_SSID=MyNet|Password=secret", "Home");
    }

    @Test
    public void parseContactForms() {
        // A vCard is passed on whole, line breaks included.
        check("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John\r\nEND:VCARD", ContentType.ContentType_Contact,
                "VCard=BEGIN:VCARD/VERSION:3.0/N:Doe;John/END:VCARD", null);
        // Leading line breaks and spaces are skipped, and a BEGIN line naming SIMPLE is rewritten
        // to VCARD while the spacing around the colon stays.
        check("\r\n BEGIN : SIMPLE\r\nN:Doe\r\n", ContentType.ContentType_Contact,
                "VCard=BEGIN : VCARD/N:Doe/", null);
        // A MECARD is converted to a version 2.1 vCard. The comma in N becomes a semicolon, TEL
        // and TEL-AV become cell and video numbers, the X field is dropped and the URL loses its
        // escape.
        check("MECARD:N:Doe,John;TEL:0611;TEL-AV:0622;EMAIL:j@d.com;X:y;URL:http\\://d.com;;",
                ContentType.ContentType_Contact, "VCard=BEGIN:VCARD/VERSION:2.1/N:Doe;John/TEL;CELL:0611/"
                        + "TEL;VIDEO:0622/EMAIL:j@d.com/URL:http://d.com/END:VCARD/", null);
        // A code that starts with a line break and is no vCard is text.
        check("\r\nhello", ContentType.ContentType_Text, "Text=/hello", null);
    }

    @Test
    public void parsePremiumIds() {
        // Premium ids are widened to 16 digits. A six-digit id is expected as 541, zeros, then the
        // id. A 15-digit id gets one digit inserted after its two-digit kind, 1 after 54 and 4
        // after 52. A 16-digit id is kept as it is.
        check("123456", ContentType.ContentType_IndirectWeb, "IndirectId=5410000000123456", null);
        check("541234567890123", ContentType.ContentType_IndirectWeb, "IndirectId=5411234567890123", null);
        check("521234567890123", ContentType.ContentType_IndirectContact, "IndirectId=5241234567890123", null);
        check("5212345678901234", ContentType.ContentType_IndirectContact, "IndirectId=5212345678901234", null);
        // Calendar ids are left to the text parser by the decoder mask, unknown kinds always.
        check("571234567890123", ContentType.ContentType_Text, "Text=571234567890123", null);
        check("991234567890123", ContentType.ContentType_Text, "Text=991234567890123", null);
        // With the full mask, a 58-prefixed id is recognised as a calendar id.
        assertEquals(ContentType.ContentType_IndirectCalendar,
                parse(ParseFlag.ParseMask_All, QR, "581234567890123").contentType);
        // A 1D code is a product, never a premium id.
        assertEquals("ProductId=123456", fields(parse(DECODER_MASK, BarcodeTypeInternal.BarcodeType1D, "123456")));
    }

    @Test
    public void parseBasicPayloads() {
        // Payload parts are split at '|', and the last part becomes the title rather than a field.
        check("01+33123|Call me", ContentType.ContentType_Call, "PhoneNumber=+33123", "Call me");
        check("042example.com/a\\|b|Ex", ContentType.ContentType_Web, "Uri=http://www.example.com/a|b", "Ex");
        check("030611|Hi|T", ContentType.ContentType_Sms, "MsgTo=0611|MsgBody=Hi", "T");
        // Empty contact parts produce no vCard line, and 19840229 passes as a valid leap-day
        // birthday.
        check("02John|0611||j@d.com||1 rue|ACME|19840229|T", ContentType.ContentType_Contact,
                "VCard=BEGIN:VCARD/VERSION:2.1/FN:John/TEL;CELL:0611/EMAIL:j@d.com/ADR:1 rue/ORG:ACME/"
                        + "BDAY:19840229/END:VCARD/", "T");
        // An impossible birthday is left out.
        check("02John||||||ACME|19840230|T", ContentType.ContentType_Contact,
                "VCard=BEGIN:VCARD/VERSION:2.1/FN:John/ORG:ACME/END:VCARD/", "T");
        // Calendar payloads are text under the decoder mask; with Calendar on they carry their dates.
        check("07Meet|2403151430|||", ContentType.ContentType_Text, "Text=07Meet|2403151430|||", null);
        // Calendar times are ten digits: a two-digit year, then month, day, hour and minute, so
        // 2403151430 is expected as 20240315T143000Z.
        Parser.Tag tag = parse(ParseFlag.ParseMask_All, QR, "07Meet|2403151430|2403151530|Room|a@b|T");
        assertEquals(ContentType.ContentType_Calendar, tag.contentType);
        assertEquals("VCalEvent=BEGIN:VCALENDAR/VERSION:1.0/BEGIN:VEVENT/SUMMARY:Meet/DTSTART:20240315T143000Z/"
                + "DTEND:20240315T153000Z/LOCATION:Room/ATTENDEE:a@b/END:VEVENT/END:VCALENDAR/", fields(tag));
        // This form takes a summary, a description and a six-digit date, written as an all-day
        // date: 240229 becomes 20240229.
        assertEquals("VCalEvent=BEGIN:VCALENDAR/VERSION:1.0/BEGIN:VEVENT/SUMMARY:Sum/DESCRIPTION:Desc/"
                + "DTSTART:20240229/END:VEVENT/END:VCALENDAR/",
                fields(parse(ParseFlag.ParseMask_All, QR, "08Sum|Desc|240229|T")));
    }

    @Test
    public void parseRejectsWhatTheMaskOrInputRules() {
        // Argument checks come before any mask: a null tag, or a code of only blanks, is an
        // invalid argument.
        Parser parser = new Parser();
        Parser.Tag tag = new Parser.Tag();
        assertEquals(ParseResult.PResult_InvalidArg, parser.Parse(QR, "x", null));
        assertEquals(ParseResult.PResult_InvalidArg, parser.Parse(QR, " \t ", tag));
        // With no flags set, nothing is recognised, not even plain text.
        parser.SetParserMask(ParseFlag.ParseFlag_None);
        assertEquals(ParseResult.PResult_Unrecognized, parser.Parse(QR, "http://example.com", tag));
        // The web flag alone does not cover market links, and an unrecognised code leaves the
        // tag's content type unset.
        parser.SetParserMask(ParseFlag.ParseFlag_Web);
        assertEquals(ParseResult.PResult_Unrecognized, parser.Parse(QR, "market://details?id=x", tag));
        assertNull(tag.contentType);
    }
}
