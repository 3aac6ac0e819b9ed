/*
 * Decodes an NFC Forum text record payload into its language code and text. parse returns null for
 * any record that is not a well-known text record.
 */
package com.ralvenia.sdk.nfc;

import android.nfc.NdefRecord;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class TextRecord {

    private final String mLanguageCode;
    private final String mText;

    private TextRecord(String languageCode, String text) {
        mLanguageCode = languageCode;
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public static TextRecord parse(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN) return null;
        if (!Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) return null;

        // An unsupported encoding is rethrown as IllegalArgumentException, which buildTagViews in
        // the NFC activities handles as a malformed tag.
        try {
            // Status byte: bit 7 is the text encoding, bits 0-5 the language code length
            byte[] payload = record.getPayload();
            // Octal 0200 masks bit 7, and 0077 masks the low six bits.
            String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
            int languageCodeLength = payload[0] & 0077;
            String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
            // Example: the payload 0x02 'e' 'n' 'H' 'i' gives UTF-8 and language "en" from bytes
            // 1-2. The text "Hi" starts at offset 3 with length 5 - 2 - 1 = 2.
            String text = new String(payload, languageCodeLength + 1, payload.length
                    - languageCodeLength - 1, textEncoding);
            return new TextRecord(languageCode, text);
        } catch (UnsupportedEncodingException e) {
            // should never happen
            throw new IllegalArgumentException(e);
        }
    }
}
