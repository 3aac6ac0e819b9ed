/*
 * Reads calendar-event text with ZXing's VEventResultParser and turns it into an intent for
 * inserting a calendar event. parse and prepareIntent each run the parser on their own, wrapping
 * the text in a Result with no raw bytes, result points or format, and the singleton holds no
 * state between calls.
 */
package com.garvofen.flashcode.utils;

import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.google.zxing.Result;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.VEventResultParser;

public class EventUtils {

	private static EventUtils instance;
	
	public static EventUtils getInstance(){
		if (instance == null){
			instance = new EventUtils();
		}
		return instance;
	}
	
	/**
	 * Returns the parser's result, or null when the text is not read as an event.
	 */
	public static CalendarParsedResult parse(String msg) {
		Result r = new Result(msg, null, null, null);
		VEventResultParser parser = new VEventResultParser();
		CalendarParsedResult result = (CalendarParsedResult) parser.parse(r);
	
		return result;
	}
	
	public static Intent prepareIntent(String msg) {
		Intent intent = null;

		Result r = new Result(msg, null, null, null);
		VEventResultParser parser = new VEventResultParser();
		CalendarParsedResult result = (CalendarParsedResult) parser.parse(r);

		intent = new Intent(Intent.ACTION_INSERT);
		// A null result means the text was not read as an event, and the method then returns null.
		if (result != null) {
			
			intent.setData(Events.CONTENT_URI);
			if (result.getStart() != null) {
				// The begin and end times go in as milliseconds since the epoch, taken from the
				// result's dates.
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, result.getStart().getTime());
			}
			if (result.getEnd() != null) {
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, result.getEnd().getTime());
			}
			if (result.getSummary() != null) {
				intent.putExtra(Events.TITLE, result.getSummary());
			}
			if (result.getDescription() != null) {
				intent.putExtra(Events.DESCRIPTION, result.getDescription());
			}
			if (result.getLocation() != null) {
				intent.putExtra(Events.EVENT_LOCATION, result.getLocation());
			}
			if (result.getAttendees() != null) {
				// The attendees are passed as the array of email recipients.
				intent.putExtra(Intent.EXTRA_EMAIL, result.getAttendees());
			}
			
			return intent;	
		}
	
		return null;
	}

}
