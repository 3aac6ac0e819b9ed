package com.ralvenia.sdk.nfc;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.util.Arrays;

/**
 * Smart poster record of an NdefMessage: its payload is an NdefMessage whose URI record is kept.
 */
public class SmartPoster {

    private final UriRecord mUriRecord;

    private SmartPoster(UriRecord uriRecord) {
        mUriRecord = uriRecord;
    }

    public UriRecord getUriRecord() {
        return mUriRecord;
    }

    /**
     * Throws IllegalArgumentException when the record is not a smart poster or holds no URI
     * record.
     */
    public static SmartPoster parse(NdefRecord record) {
        if (record.getTnf() != NdefRecord.TNF_WELL_KNOWN || !Arrays.equals(record.getType(), NdefRecord.RTD_SMART_POSTER)) {
            throw new IllegalArgumentException("Not a smart poster record");
        }
        // The first URI of the poster's message, or null when it holds none or is malformed.
        Uri uri = record.toUri();
        if (uri != null) {
            return new SmartPoster(new UriRecord(uri));
        }
        throw new IllegalArgumentException("Smart poster without URI record");
    }
}
