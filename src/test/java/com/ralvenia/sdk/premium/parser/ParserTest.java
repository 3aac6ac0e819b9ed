/*
 * Checks which typed callback Parser and CustomParser call for each tag, and with which flags.
 * recorder builds a dynamic proxy of a callback interface that logs each call to calls. parse runs
 * every tag through both parsers and idles the main looper. twice builds the expected log with
 * each call repeated, once per parser.
 */
package com.ralvenia.sdk.premium.parser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /** A callback that writes down each call: its name, its texts and its flags. */
    private <T> T recorder(Class<T> type) {
        // Each String or Integer argument is added after a colon, while tags and the null param
        // are left out: onUnknownTag shows its bare name, and an empty MMS body gives
        // "onMmsTag:0622::0".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            for (Object arg : args) {
                if (arg instanceof String || arg instanceof Integer) {
                    call.append(':').append(arg);
                }
            }
            calls.add(call.toString());
            return null;
        }));
    }

    private static Tag tag(String code, BarcodeType type) {
        return new StandardDecoder().parse(code, type);
    }

    /**
     * A tag with one field of the given type, for content the text decoder is not asked to
     * produce.
     */
    private static Tag tag(Tag.ContentType type, Tag.Field.FieldType field, String value) {
        Tag tag = new Tag(BarcodeType.QRCODE, type, value, "");
        // The value is both the tag's content and its only field.
        tag.getFields().add(new Tag.Field(field, value));
        return tag;
    }

    /** Each tag through both parsers, as the SDK's screens and the app's scan page use them. */
    private String parse(Tag... tags) {
        calls.clear();
        Parser parser = new Parser();
        CustomParser customParser = new CustomParser();
        // Parser then CustomParser for each tag, so the log comes in pairs.
        for (Tag tag : tags) {
            parser.parse(tag, recorder(Parser.ParserCallback.class), null, context);
            customParser.parse(tag, recorder(CustomParser.ParserCallback.class), null, context);
        }
        // Runs callbacks posted to the main looper before the log is joined.
        shadowOf(Looper.getMainLooper()).idle();
        return String.join("\n", calls);
    }

    private static String twice(String... calls) {
        StringBuilder b = new StringBuilder();
        for (String call : calls) {
            // twice("a", "b") gives "a\na\nb\nb", matching the pairs parse writes.
            b.append(b.length() > 0 ? "\n" : "").append(call).append('\n').append(call);
        }
        return b.toString();
    }

    @Test
    public void eachTagGoesToItsTypedCallback() {
        // All flags are 0 while a connection and telephony are present. An EMAIL tag with only a
        // text field ends in onUnknownTag, and a WIFI tag with an SSID field and no password ends
        // in onIncorrectTag.
        assertEquals(twice("onTextTag:hello:0", "onWifiTag:MyNet:secret:0",
                "onAndroidMarketTag:market://details?id=com.x:0", "onSmsTag:0611:Hi:0", "onMmsTag:0622::0",
                "onCallTag:+33123:0", "onWebTag:http://example.com:0", "onContactTag:BEGIN:VCARD\r\nN:Doe\r\nEND:VCARD:0",
                "on1DTag:3017620422003:0", "onIndirectWebTag:5411234567890123:0",
                "onIndirectContactTag:5241234567890123:0", "onUnknownTag", "onIncorrectTag"),
                parse(tag("hello", BarcodeType.QRCODE), tag("WIFI:Home:MyNet:secret", BarcodeType.QRCODE),
                        tag("market://details?id=com.x", BarcodeType.QRCODE), tag("SMSTO:0611:Hi", BarcodeType.QRCODE),
                        tag(Tag.ContentType.MMS, Tag.Field.FieldType.FieldType_MsgTo, "0622"),
                        tag("TEL:+33123", BarcodeType.QRCODE), tag("http://example.com", BarcodeType.QRCODE),
                        tag("BEGIN:VCARD\r\nN:Doe\r\nEND:VCARD", BarcodeType.QRCODE),
                        tag("3017620422003", BarcodeType.BARCODE_1D), tag("541234567890123", BarcodeType.QRCODE),
                        tag("521234567890123", BarcodeType.QRCODE),
                        tag(Tag.ContentType.EMAIL, Tag.Field.FieldType.FieldType_Text, "a@b.c"),
                        tag(Tag.ContentType.WIFI, Tag.Field.FieldType.FieldType_Wifi_SSID, "NoPassword")));
    }

    @Test
    public void withoutConnectionOrTelephonyTheCallbacksAreFlagged() {
        // No active network and no phone radio.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // Callbacks that need the network carry flag 2, and those that need telephony carry flag
        // 1.
        assertEquals(twice("onWebTag:http://example.com:2", "onCallTag:+33123:1", "onSmsTag:0611:Hi:1",
                "on1DTag:3017620422003:2", "onIndirectContactTag:5241234567890123:2"),
                parse(tag("http://example.com", BarcodeType.QRCODE), tag("TEL:+33123", BarcodeType.QRCODE),
                        tag("SMSTO:0611:Hi", BarcodeType.QRCODE), tag("3017620422003", BarcodeType.BARCODE_1D),
                        tag("521234567890123", BarcodeType.QRCODE)));
    }
}
