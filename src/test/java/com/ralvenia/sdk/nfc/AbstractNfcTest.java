/*
 * Feeds NDEF messages to an NFC reading screen through its launch intent and checks what reaches
 * the Reader subclass. URI, text and smart poster records become tags, while a key-less decoder
 * completes without a tag. A tag with no usable record is reported as malformed and closes the
 * screen. Reader keeps the last tag and whether completion or the malformed callback happened.
 */
package com.ralvenia.sdk.nfc;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AbstractNfcTest {

    public static class Reader extends AbstractNfc {
        Tag tag;
        boolean completed;
        boolean malformed;

        @Override
        public void onDecodingComplete(Tag tag) {
            this.tag = tag;
            completed = true;
        }

        @Override
        public void onMalformedTag() {
            malformed = true;
        }
    }

    /** Reads the tag of the intent; behind the check the standard decoder parses it. */
    private static Reader read(boolean behindTheCheck, NdefRecord... records) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        // With no records the intent carries no NDEF extra at all, which is the case the malformed
        // test uses.
        if (records.length > 0) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(records)});
        }
        ActivityController<Reader> controller = Robolectric.buildActivity(Reader.class, intent);
        if (behindTheCheck) {
            // controller.get() returns the activity before setup runs its lifecycle, so the
            // standard decoder is placed before onCreate; left alone, the screen uses the no-op
            // decoder of the key-less case.
            controller.get().mDecoder = new StandardDecoder();
        }
        Reader reader = controller.setup().get();
        reader.launchDecodingParsing();
        // One second of main-looper time is run so callbacks posted there have fired before the
        // fields are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return reader;
    }

    @Test
    public void uriTextAndSmartPosterRecordsBecomeTags() {
        Tag tag = read(true, NdefRecord.createUri("http://www.example.com/nfc")).tag;
        assertEquals(Tag.ContentType.WEB, tag.getContentType());
        assertEquals(Tag.BarcodeType.NFC, tag.getBarcodeType());
        assertEquals("http://www.example.com/nfc", tag.getFields().get(0).fieldData);

        tag = read(true, NdefRecord.createTextRecord("en", "hello")).tag;
        assertEquals(Tag.ContentType.TEXT, tag.getContentType());
        assertEquals("hello", tag.getFields().get(0).fieldData);

        // A smart poster wraps a nested message, here a text title and a tel URI; the tag takes
        // the phone number +33123456 without the tel: prefix.
        NdefRecord poster = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_SMART_POSTER, new byte[0],
                new NdefMessage(NdefRecord.createTextRecord("en", "Call us"), NdefRecord.createUri("tel:+33123456"))
                        .toByteArray());
        tag = read(true, poster).tag;
        assertEquals(Tag.ContentType.CALL, tag.getContentType());
        assertEquals("+33123456", tag.getFields().get(0).fieldData);

        // Without the key the no-op decoder gives no tag.
        Reader reader = read(false, NdefRecord.createUri("http://www.example.com/nfc"));
        assertTrue(reader.completed);
        assertNull(reader.tag);
    }

    @Test
    public void aUriFollowedByAnApplicationRecordIsAWebTag() {
        // An application record after the URI does not change the content type.
        Tag tag = read(true, NdefRecord.createUri("http://www.example.com/nfc"),
                NdefRecord.createApplicationRecord("com.example.app")).tag;
        assertEquals(Tag.ContentType.WEB, tag.getContentType());
        assertEquals("http://www.example.com/nfc", tag.getFields().get(0).fieldData);
    }

    @Test
    public void aTagWithoutTextIsMalformedAndTheScreenCloses() {
        Reader reader = read(true);
        assertTrue(reader.malformed);
        assertFalse(reader.completed);
        assertTrue(reader.isFinishing());

        // A MIME record of an unknown type is reported as malformed too.
        reader = read(true, NdefRecord.createMime("text/x-unknown", new byte[] {1, 2}));
        assertTrue(reader.malformed);
    }
}
