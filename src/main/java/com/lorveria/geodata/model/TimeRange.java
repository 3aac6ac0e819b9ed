/*
 * Turns two millisecond timestamps into Calendars and answers the calendar questions
 * SPTVisit.matchesFilter asks: same day, duration, day-of-week overlap and hour-of-day windows. A
 * zero timestamp means absent; the constructor fills it from the other end, and of returns null
 * only when both are zero.
 */
package com.lorveria.geodata.model;

import java.util.Calendar;
import java.util.Locale;

class TimeRange
{
	private Calendar startTime;
	private Calendar endTime;

	private TimeRange(long start, long end)
	{
		this.startTime = null;
		this.endTime = null;

		// The locale changes the week's first day, but DAY_OF_WEEK still runs Sunday=1 to
		// Saturday=7, so isDayInRange(2, 6) covers Monday to Friday.
		Locale fr = new Locale("fr", "FR");

		if (start != 0)
		{
			this.startTime = Calendar.getInstance(fr);
			this.startTime.setTimeInMillis(start);
		}

		if (end != 0) {
			this.endTime = Calendar.getInstance(fr);
			this.endTime.setTimeInMillis(end);
		}

		// With one end missing, both fields point to the same Calendar, giving a zero-length
		// range: start=1000, end=0 yields duration 0 and isSameDay true.
		if (this.startTime == null)
			this.startTime = this.endTime;
		if (this.endTime == null)
			this.endTime = this.startTime;
	}

	/**
	 * Create a TimeRange instance between two time
	 * @param start a timestamp of the beginning of the range
	 * @param end a timestamp of the end of the range
	 * @return a TimeRange instance with the requested time range
	 */
	static TimeRange of(long start, long end)
	{
		TimeRange tmp = new TimeRange(start, end);
		if (tmp.startTime == null || tmp.endTime == null)
			return null;
		else
			return tmp;
	}

	private boolean isLongerThanWeek()
	{
		// 7*24*60*60*1000 is 604,800,000 ms, which fits in an int.
		return this.getDurationMillis() > (7 * 24 * 60 * 60 * 1000);
	}

	boolean isSameDay()
	{
		if (this.startTime == null || this.endTime == null)
			return false;

		// Day, month and year are compared in the default time zone, so 23:30 to 00:30 the next
		// day is not the same day.
		boolean sameDayOfMonth  = (   this.startTime.get(Calendar.DAY_OF_MONTH) == this.endTime.get(Calendar.DAY_OF_MONTH));
		boolean sameMonthOfYear = (   this.startTime.get(Calendar.MONTH)        == this.endTime.get(Calendar.MONTH));
		boolean sameYear        = (   this.startTime.get(Calendar.YEAR)         == this.endTime.get(Calendar.YEAR));

		return (sameDayOfMonth && sameMonthOfYear && sameYear);
	}

	long getDurationMillis()
	{
		if (this.startTime == null || this.endTime == null)
			return 0;

		return this.endTime.getTimeInMillis() - this.startTime.getTimeInMillis();
	}

	private boolean isTimeInRange(Calendar cal, Integer rangestart, Integer rangeend)
	{
		if (cal == null)
			return false;

		return this.isHourInRange(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), rangestart, rangeend);
	}

	/**
	 * Hours are clamped to 0..24. A plain range accepts start <= hour < end, plus the end hour at
	 * minute 0, so 9..17 accepts 17:00 but not 17:01. When start > end, e.g. 22..6, it is split
	 * into 22..24 and 0..6, so 23:15 and 06:00 match but 12:00 does not.
	 */
	private boolean isHourInRange(Integer value, Integer minutevalue, Integer start, Integer end)
	{
		Integer upperbound = 24;
		Integer lowerbound = 0;

		if (start  > upperbound) start   = upperbound;
		if (end    > upperbound) end     = upperbound;

		if (start  < lowerbound) start   = lowerbound;
		if (end    < lowerbound) end     = lowerbound;

		if (start <= end)
		{
			/* Simple Range */
			return (start <= value && (value < end || (value.equals(end) && minutevalue == 0)));
		}
		else {
			/* Range that spans two days */
			boolean matchRangeEnd   = this.isHourInRange(value, minutevalue, start, upperbound);
			boolean matchRangeStart = this.isHourInRange(value, minutevalue, lowerbound, end);
			return (matchRangeEnd || matchRangeStart);
		}
	}

	/**
	 * The start time is tested against the first window and the end time against the second; both
	 * must pass.
	 */
	boolean isInTimeWindow(Integer startingAfter, Integer startingBefore,
							  Integer endigAfter, Integer endingBefore)
	{
		boolean startMatch = this.isTimeInRange(startTime, startingAfter, startingBefore);
		boolean endMatch   = this.isTimeInRange(endTime,   endigAfter,    endingBefore);

		return (startMatch && endMatch);
	}

	/**
	 * Days are clamped to 1..7 and the test is an overlap between the visit's days and the range.
	 * With (2,6), Tuesday to Saturday matches, Saturday to Saturday does not, and Saturday to
	 * Sunday does not because it wraps and touches neither end.
	 */
	boolean isDayInRange(Integer start, Integer end)
	{
		Integer startDay = 1;
		Integer endDay   = 1;

		if (this.startTime != null)
			startDay = this.startTime.get(Calendar.DAY_OF_WEEK);

		if (this.endTime != null)
			endDay = this.endTime.get(Calendar.DAY_OF_WEEK);

		if (start > 7) start = 7;
		if (end   > 7) end   = 7;

		if (start < 1) start = 1;
		if (end   < 1) end   = 1;

		boolean match;
		boolean longerThanWeek;
		if (start <= end)
		{
			if (startDay <= endDay)
			{
				/* Starts before it ends, all good */
				if (start > endDay || startDay > end)
					match = false;
				else
					match = true;
			}
			else
			{
				/* Starts after it ends, spans from start to end of week, end next week till end end */
				if (start > endDay && startDay > end)
					match = false;
				else
					match = true;
			}
		}
		else
		{
			// A wrapping range such as 6..2 is split into 6..7 and 1..2.
			boolean matchStartDay = this.isDayInRange(start, 7);
			boolean matchEndDay   = this.isDayInRange(1, end);
			match = matchStartDay || matchEndDay;
		}

		longerThanWeek = this.isLongerThanWeek();
		// A visit longer than a week covers every weekday, so it matches whatever the range.
		return match || longerThanWeek;
	}

	/**
	 * Both ends must fall inside the same hour range, e.g. 9..18 rejects a visit from 8:30 to
	 * 10:00.
	 */
	boolean isWithinHours(Integer startHour, Integer endHour)
	{
		return (this.isTimeInRange(startTime, startHour, endHour) &&
				this.isTimeInRange(endTime,   startHour, endHour));
	}

}
