package com.ralvenia.sdk.nfc;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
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
        try {
            for (NdefRecord subRecord : new NdefMessage(record.getPayload()).getRecords()) {
                UriRecord uriRecord = UriRecord.parse(subRecord);
                if (uriRecord.getUri() != null) {
                    return new SmartPoster(uriRecord);
                }
            }
        } catch (FormatException e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("Smart poster without URI record");
    }
}
