/*
 * Turns the records of one NDEF message into a single string by trying the URI, text and smart
 * poster forms on each record.
 */
package com.ralvenia.sdk.nfc;

import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

/**
 * Parser for the NdefMessages read on tags
 * 
 */
public class NdefMessageParser {

    // Utility class
    private NdefMessageParser() {
    }

    /** Parse an NdefMessage */
    public static String parse(NdefMessage msg) {
        return getRecords(msg.getRecords());
    }

    /**
     * Later recognised records overwrite earlier ones, so the last match wins: a text record
     * followed by a URI record returns the URI. Returns null for an empty array or when no record
     * matches.
     */
    public static String getRecords(NdefRecord[] records) {        
        String text = null;
    	for (NdefRecord record : records) {
            Uri uri = UriRecord.parse(record).getUri();
            if (uri != null) {
            	text = uri.toString();
            	continue;
            }
            TextRecord textRecord = TextRecord.parse(record);
            if (textRecord != null) {
            	text = textRecord.getText();
            	continue;
            }
            SmartPoster smartPoster;
            try {
            	smartPoster = SmartPoster.parse(record);
            } catch (IllegalArgumentException e) {
            	// other records, e.g. an Android application record, are skipped
            	continue;
            }
            Uri smartPosterUri = smartPoster.getUriRecord().getUri();
            
            // A smart poster with no URI keeps the text found so far.
            text = (smartPosterUri == null) ? text : smartPosterUri.toString();
        }
    	return text;
    }
}
