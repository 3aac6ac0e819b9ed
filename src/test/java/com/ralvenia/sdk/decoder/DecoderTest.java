/*
 * Checks the decoders' text parsing and image decoding. The standard decoder maps each kind of
 * code to a content type and named fields, while the app's CustomStandardDecoder parses some kinds
 * its own way. The key-less decoder from SdkManager returns nothing, and DecoderInstance reads a
 * QR code from an NV21 luma buffer or from a bitmap. fields renders a tag as one comparable
 * string, and check asserts content type, fields, barcode type and raw text together.
 */
package com.ralvenia.sdk.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvenia.sdk.Codes;
import com.ralvenia.sdk.SdkManager;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.decoder.Tag.ContentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

    /** "Type=value" of every field, '|'-joined, CR LF shown as '/'. */
    private static String fields(Tag tag) {
        StringBuilder b = new StringBuilder();
        for (Tag.Field f : tag.getFields()) {
            // substring(10) drops the first ten characters of each field-type name, leaving names
            // such as PhoneNumber or Uri.
            b.append(b.length() > 0 ? "|" : "").append(f.getFieldType().name().substring(10)).append('=')
                    .append(f.fieldData.replace("\r\n", "/"));
        }
        return b.toString();
    }

    private static void check(Decoder decoder, String code, BarcodeType type, ContentType content, String fields) {
        Tag tag = decoder.parse(code, type);
        // The code is the assertion message, so a failure names the input that broke.
        assertEquals(code, content, tag.getContentType());
        assertEquals(code, fields, fields(tag));
        assertEquals(code, type, tag.getBarcodeType());
        assertEquals(code, tag.getRawBarcode());
    }

    @Test
    public void decoderInstanceGivesTheTagOfALuminanceBufferAndOfABitmap() {
        DecoderInstance instance = new DecoderInstance();
        byte[] frame = Codes.qrFrame("tel:+33123456789", 320, 240);
        instance.decode(frame, 320, 240);
        assertEquals("PhoneNumber=+33123456789", fields(instance.getDecodedTag()));
        assertEquals(ContentType.CALL, instance.getDecodedTag().getContentType());

        frame = Codes.qrFrame("http://www.example.com/b", 320, 240);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // & 0xff turns the signed byte back into 0..255; white 255 is stored as -1 and
                // would otherwise give a negative colour.
                int luma = frame[y * 320 + x] & 0xff;
                bitmap.setPixel(x, y, Color.rgb(luma, luma, luma));
            }
        }
        instance.decode(bitmap);
        assertEquals("Uri=http://www.example.com/b", fields(instance.getDecodedTag()));
    }

    @Test
    public void withoutTheKeySdkManagerGivesTheNoOpDecoder() {
        Decoder decoder = SdkManager.getDecoder(RuntimeEnvironment.getApplication(), "not the key");
        assertTrue(decoder instanceof SecurityDecoder);
        assertFalse(decoder.decode(Codes.qrFrame("hello", 320, 240), 320, 240));
        assertNull(decoder.parse("http://example.com", BarcodeType.QRCODE));
    }

    @Test
    public void parseGivesTheTagOfEachContentType() {
        Decoder decoder = new StandardDecoder();
        check(decoder, "http://example.com/a", BarcodeType.QRCODE, ContentType.WEB, "Uri=http://example.com/a");
        check(decoder, "market://details?id=com.x", BarcodeType.DATAMATRIX, ContentType.ANDROIDMARKET,
                "Uri=market://details?id=com.x");
        check(decoder, "TEL:+33123", BarcodeType.NFC, ContentType.CALL, "PhoneNumber=+33123");
        check(decoder, "SMSTO:0611:See you", BarcodeType.QRCODE, ContentType.SMS, "MsgTo=0611|MsgBody=See you");
        check(decoder, "BEGIN:VCARD\r\nN:Doe;John\r\nEND:VCARD", BarcodeType.QRCODE, ContentType.CONTACT,
                "VCard=BEGIN:VCARD/N:Doe;John/END:VCARD");
        // The IndirectId the parser writes is one digit longer than the 15-digit code.
        check(decoder, "541234567890123", BarcodeType.QRCODE, ContentType.INDIRECTWEB, "IndirectId=5411234567890123");
        check(decoder, "521234567890123", BarcodeType.QRCODE, ContentType.INDIRECTCONTACT,
                "IndirectId=5241234567890123");
        check(decoder, "3017620422003", BarcodeType.BARCODE_1D, ContentType.PRODUCT, "ProductId=3017620422003");
        check(decoder, "hello", BarcodeType.QRCODE, ContentType.TEXT, "Text=hello");
        check(decoder, "WIFI:Home:MyNet:secret", BarcodeType.QRCODE, ContentType.WIFI, "Wifi_SSID=MyNet|Password=secret");
        // The first part after WIFI: becomes the title, the second the SSID and the third the
        // password.
        assertEquals("Home", decoder.parse("WIFI:Home:MyNet:secret", BarcodeType.QRCODE).title);
        // The Tag drops an "Untitled" title.
        assertEquals("", decoder.parse("WIFI:Untitled:MyNet:secret", BarcodeType.QRCODE).title);
        // A null barcode type gives no tag.
        assertNull(decoder.parse("x", null));
    }

    @Test
    public void theAppsDecoderParsesWithItsOwnParser() {
        Decoder decoder = new CustomStandardDecoder();
        // SMS codes come as one text field holding the whole code.
        check(decoder, "SMSTO:0611:See you", BarcodeType.QRCODE, ContentType.SMS, "Text=SMSTO:0611:See you");
        check(decoder, "541234567890123", BarcodeType.QRCODE, ContentType.INDIRECTWEB, "IndirectId=5411234567890123");
        // A leading CR LF is kept in the text field and shows as '/'.
        check(decoder, "\r\nhello", BarcodeType.QRCODE, ContentType.TEXT, "Text=/hello");
        // The empty pipe-separated values and the final T give no vCard line, each present value
        // becomes one property, and the card ends with CR LF.
        check(decoder, "02John|0611||j@d.com||1 rue|ACME|19840229|T", BarcodeType.QRCODE, ContentType.CONTACT,
                "VCard=BEGIN:VCARD/VERSION:2.1/FN:John/TEL;CELL:0611/EMAIL:j@d.com/ADR:1 rue/ORG:ACME/"
                        + "BDAY:19840229/END:VCARD/");
        check(decoder, "3017620422003", BarcodeType.BARCODE_1D, ContentType.PRODUCT, "ProductId=3017620422003");
    }
}
