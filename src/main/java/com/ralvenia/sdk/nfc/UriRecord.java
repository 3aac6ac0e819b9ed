package com.ralvenia.sdk.nfc;

import android.net.Uri;
import android.nfc.NdefRecord;

import java.util.Arrays;

/**
 * URI record of an NdefMessage. Any record can be parsed: one that holds no URI gives a
 * UriRecord whose getUri() is null.
 */
public class UriRecord {

    private final Uri mUri;

    UriRecord(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Only a well-known URI record or an absolute URI record holds a URI. A smart poster is
     * left to SmartPoster.
     */
    public static UriRecord parse(NdefRecord record) {
        if ((record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_URI))
                || record.getTnf() == NdefRecord.TNF_ABSOLUTE_URI) {
            return new UriRecord(record.toUri());
        }
        return new UriRecord(null);
    }
}
