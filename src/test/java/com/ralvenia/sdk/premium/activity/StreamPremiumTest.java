/*
 * Checks two scan screens built on the SDK's activity classes under Robolectric: a premium screen
 * that uses the default actions, and a screen that implements every tag callback itself. In each,
 * a code handed to onDecodeComplete starts nothing and reaches no callback while the screen's
 * decoder is a SecurityDecoder. The same tag passed straight to the screen's parser does reach its
 * handler. The first test reads the resulting dial intent from the activity shadow, and the second
 * reads the addresses the screen collected, after idling the main looper so posted work runs
 * first.
 */
package com.ralvenia.sdk.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.SecurityDecoder;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamPremiumTest {

    /**
     * Smallest concrete premium screen; the empty camera hook lets Robolectric set it up without
     * any camera work.
     */
    public static class Premium extends StreamCapptainPremium {
        @Override
        public void onCameraInitialized() {
        }
    }

    /** A scan screen with its own callbacks; it keeps the web addresses it is given. */
    public static class Own extends StreamCapptain {
        /**
         * Filled only by onWebTag, in arrival order; the second test compares its toString with a
         * one-element list.
         */
        final List<String> webs = new ArrayList<>();

        @Override public void onWebTag(String uri, Tag tag, Object param, int flags) { webs.add(uri); }
        /**
         * Every callback other than onWebTag is a no-op, so a tag of another type leaves webs
         * unchanged.
         */
        @Override public void onUICreated() { }
        @Override public boolean getSDKNoSensor() { return false; }
        @Override public void onInfo(String message, Object param) { }
        @Override public void onTextTag(String text, Tag tag, Object param, int flags) { }
        @Override public void onWifiTag(String ssid, String password, Tag tag, Object param, int flags) { }
        @Override public void onAndroidMarketTag(String uri, Tag tag, Object param, int flags) { }
        @Override public void onSmsTag(String number, String text, Tag tag, Object param, int flags) { }
        @Override public void onCallTag(String number, Tag tag, Object param, int flags) { }
        @Override public void onContactTag(String vcard, Tag tag, Object param, int flags) { }
        @Override public void onMmsTag(String uri, String body, Tag tag, Object param, int flags) { }
        @Override public void onUnknownTag(Tag tag, Object param) { }
        @Override public void onIncorrectTag(Tag tag, Object param) { }
        @Override public void on1DTag(String productId, Tag tag, Object param, int flags) { }
        @Override public void onIndirectWebTag(String id, Tag tag, Object param, int flags) { }
        @Override public void onIndirectContactTag(String id, Tag tag, Object param, int flags) { }
        @Override public void onIndirectWebTagRetrieved(Parser.IndirectRetriever r, Object param, int flags) { }
        @Override public void onIndirectRetrieverStarted(Parser.IndirectRetriever r, Object param) { }
        @Override public void onIndirectRetrieverFinished(Parser.IndirectRetriever r, Object param) { }
        @Override public void onUnknownIndirectTagCompleted(Parser.IndirectRetriever r, Object param) { }
        @Override public void onIndirectContactTagRetrieved(Parser.IndirectRetriever r, Object param, int flags) { }
    }

    @Test
    public void premiumScreenWithoutKeyIgnoresCodesAndBehindTheCheckStartsTheTagsAction() throws Exception {
        // setup() takes the activity through create, start and resume, so the decoder and parser
        // the screen builds exist before the asserts.
        Premium premium = Robolectric.buildActivity(Premium.class).setup().get();
        assertTrue(premium.getDecoder() instanceof SecurityDecoder);
        assertNull(premium.getParserCallback());
        Tag call = new StandardDecoder().parse("TEL:+33123456", Tag.BarcodeType.QRCODE);
        premium.onDecodeComplete(Decoder.DecodeResult.SUCCESSFUL, call);
        // Idling runs anything the decode posted, so the empty started-activity queue checked next
        // means no action was posted at all.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(premium).getNextStartedActivity());

        // Behind the check: the decoded tag goes through the screen's parser to the default actions.
        DefaultCallBackParser actions = new DefaultCallBackParser();
        // The premium activity is both the context and the fourth argument, which takes each
        // intent the actions produce, so the dial intent is started from it and shows up in its
        // shadow.
        actions.initialize(premium, premium.getParser(), null, premium);
        // A fresh tag from the same text, separate from the one given to onDecodeComplete.
        Tag tag = new StandardDecoder().parse("TEL:+33123456", Tag.BarcodeType.QRCODE);
        premium.getParser().parse(tag, actions, null, premium);
        // CALL is the content type that routes the tag to the dial action.
        assertEquals(Tag.ContentType.CALL, tag.getContentType());
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(premium).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The scheme comes out lower case: "TEL:+33123456" becomes "tel:+33123456".
        assertEquals("tel:+33123456", dial.getDataString());
    }

    @Test
    public void ownCallbackScreenWithoutKeyKeepsTheNoOpDecoderAndBehindTheCheckGetsItsCallbacks() throws Exception {
        Own own = Robolectric.buildActivity(Own.class).setup().get();
        // Replacing the decoder does not take: the check right after still finds a
        // SecurityDecoder.
        own.setDecoder(new StandardDecoder());
        assertTrue(own.getDecoder() instanceof SecurityDecoder);
        own.onDecodeComplete(Decoder.DecodeResult.SUCCESSFUL,
                new StandardDecoder().parse("http://www.example.com/own", Tag.BarcodeType.QRCODE));
        shadowOf(Looper.getMainLooper()).idle();
        // Still empty after idling, so the decoded web tag never reached onWebTag.
        assertTrue(own.webs.isEmpty());

        // Calling the parser directly, with the screen as both callback and context, bypasses
        // onDecodeComplete.
        own.getParser().parse(new StandardDecoder().parse("http://www.example.com/own", Tag.BarcodeType.QRCODE), own, null, own);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one address, the scanned one, unchanged.
        assertEquals("[http://www.example.com/own]", own.webs.toString());
    }
}
