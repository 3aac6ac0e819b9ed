/*
 * Checks an NFC screen in two stages. First, reading an SMS URI tag only records it, starting
 * nothing and leaving the screen open. Then passing that tag through the screen's parser to
 * DefaultCallBackParser starts an SMS activity and finishes the screen. Screen keeps the read tag
 * and leaves its other callbacks empty.
 */
package com.ralvenia.sdk.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreenNfcTest {

    public static class Screen extends AbstractScreenNFC {
        Tag read;

        void useStandardDecoder() {
            // Called on the controller's activity before setup, so the standard decoder is in
            // place when the tag is read.
            mDecoder = new StandardDecoder();
        }

        @Override
        public void onDecodingComplete(Tag tag) {
            read = tag;
            // The base class's handling still runs after the tag is kept.
            super.onDecodingComplete(tag);
        }

        @Override public void onMalformedTag() { }
        @Override public void onInfo(String message, Object param) { }
        @Override public void onIncorrectTag(Tag tag, Object param) { }
    }

    @Test
    public void withoutKeyTheScreenOnlyReadsAndBehindTheCheckTheTagsActionStarts() {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
        intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] {new NdefMessage(NdefRecord.createUri("sms:0611?body=Hello"))});
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class, intent);
        controller.get().useStandardDecoder();
        Screen screen = controller.setup().get();
        screen.launchDecodingParsing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Tag.ContentType.SMS, screen.read.getContentType());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // Behind the check: the tag goes through the screen's parser to the default actions.
        DefaultCallBackParser actions = new DefaultCallBackParser();
        actions.initialize(screen, screen.getParser(), null, screen);
        screen.getParser().parse(screen.read, actions, null, screen);
        shadowOf(Looper.getMainLooper()).idle();
        // The URI's body query becomes the sms_body extra, and the data keeps only sms:0611.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("sms:0611", sms.getDataString());
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        assertTrue(screen.isFinishing());
    }
}
