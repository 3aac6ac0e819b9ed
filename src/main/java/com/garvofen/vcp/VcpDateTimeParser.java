/*
 * Parses ISO 8601-style date-time text into a VcpParser.VcpDateTime and shifts it to UTC when a
 * UTC offset is given. VcpParseDateTime sets every field to -1 and calls FillDateTime.
 * FillDateTime reads the date in basic (YYYYMMDD) or extended (YYYY-MM-DD) form. If a 'T' follows
 * the date, it passes the text after it to FillTime and then ParseTimeZone. Fields are located
 * through fixed begin/end offset tables chosen per style, and parts that are absent or out of
 * range are left at -1 by CheckDateTimeRanges and SetInvalid. An offset is applied by stepping
 * minutes and hours through the increment and decrement helpers, which carry into days, months and
 * years.
 */
package com.garvofen.vcp;

class VcpDateTimeParser {
  // Date related definitions.
  //

  private static class DateElements {
    /**
     * Indexes into the date begin/end tables: 0 is the year, 1 the month, 2 the day.
     */
    public static final int DateYear = 0;
    public static final int DateMonth = 1;
    public static final int DateDay = 2;
  }

  private static class YearInterval {
    /**
     * Years are limited to 0..9999; IncrementDay and DecrementDay turn a year that leaves this
     * range into -1.
     */
    public static final int YearMin = 0;
    public static final int YearMax = 9999;
  }
  private static class MonthInterval {
    public static final int MonthMin = 1;
    public static final int MonthMax = 12;
  }
  private static class DayInterval {
    public static final int DayMin = 1;
    public static final int DayMax = 31;
  }

 /**
  * Basic layout YYYYMMDD: the year is at [0,4), the month at [4,6) and the day at [6,8); end
  * offsets are exclusive.
  */
 private static final int[] _dateElementsBegin =
  {
    0, 4, 6
  };
 private static final int[] _dateElementsEnd =
  {
    4, 6, 8
  };
 /**
  * Extended layout YYYY-MM-DD: the same fields are shifted past the two hyphens, so the day ends
  * at 10.
  */
 private static final int[] _extDateElementsBegin =
  {
    0, 5, 8
  };
 private static final int[] _extDateElementsEnd =
  {
    4, 7, 10
  };

  /**
   * A leap year is divisible by 4 (its low two bits are zero) and either divisible by 400 or not
   * divisible by 100: 2000 and 2024 are leap years, 1900 is not.
   */
  private static boolean IsLeapYear(int year) {
    return 0 == (year & 3) && (0 == year % 400 || 0 != year % 100);
  }

  private static final class TimeElements {
   public static final int TimeHour = 0;
   public static final int TimeMin = 1;
   public static final int TimeSec = 2;
  };

  // Time related definitions.
  //
  private static class HourInterval {
    public static final int HourMin = 0;
    public static final int HourMax = 23;
  }
  private static class MinuteInterval {
    public static final int MinuteMin = 0;
    public static final int MinuteMax = 59;
    /**
     * Used to carry minutes into or out of an hour in LocalToUtc.
     */
    public static final int MinuteCount = 60;
  }
  private static class SecondInterval {
    public static final int SecondMin = 0;
    public static final int SecondMax = 59;
  }

  /**
   * Basic time layout hhmmss, with offsets counted from the start of the time text just after 'T'.
   */
  private static final int[] _timeElementsBegin =
  {
    0, 2, 4
  };
  private static final int[] _timeElementsEnd =
  {
    2, 4, 6
  };
  /**
   * Extended time layout hh:mm:ss: the minutes are at [3,5) and the seconds at [6,8).
   */
  private static final int[] _extTimeElementsBegin =
  {
    0, 3, 6
  };
  private static final int[] _extTimeElementsEnd =
  {
    2, 5, 8
  };

  /**
   * The 'T' separator sits right after the day: at index 8 for YYYYMMDD and at 10 for YYYY-MM-DD.
   */
  private static int GetTimeDesignatorPos(boolean extStyle)
  {
    return extStyle
             ? _extDateElementsEnd[DateElements.DateDay]
             : _dateElementsEnd[DateElements.DateDay];
  }

  /**
   * The time text starts one past the 'T', at index 9 or 11.
   */
  private static int GetTimePos(boolean extStyle)
  { return GetTimeDesignatorPos(extStyle) + 1; }

  private static boolean HasTime(boolean extStyle, StringContainer strContainer)
  {
    return 'T' == VcpStringUtils.ChAt(strContainer, GetTimeDesignatorPos(extStyle));
  }

  private static boolean DateHasExtStyle(StringContainer strContainer)
  {
    // Extended style is detected only by a hyphen at index 4, right after the four-digit year.
    return '-' == VcpStringUtils.ChAt(strContainer, _dateElementsEnd[DateElements.DateYear]);
  }

  private static boolean TimeHasExtStyle(StringContainer strContainer)
  {
    // Looks at index 2 of the time text, right after the hour; a colon there selects the extended
    // tables.
    return ':' == VcpStringUtils.ChAt(strContainer, _timeElementsEnd[TimeElements.TimeHour]);
  }

  /**
   * Minutes are present when the minute's first character is a digit and the character before it
   * is a colon (extended, index 2) or a digit (basic, index 1, the last hour digit).
   */
  private static boolean TimeHasMinutes(boolean extStyle,
                                        int[] timeElementsBegin,
                                        StringContainer strContainer)
  {
    byte char1 = VcpStringUtils.ChAt(strContainer, timeElementsBegin[TimeElements.TimeMin]);
    byte char2 = VcpStringUtils.ChAt(strContainer, timeElementsBegin[TimeElements.TimeMin] - 1);
    return extStyle && VcpStringUtils.IsNumber(char1) && ':' == char2 ||
      !extStyle && VcpStringUtils.IsNumber(char1) && VcpStringUtils.IsNumber(char2);
  }

  /**
   * Seconds require minutes first. The extended form then needs a colon at index 5; the basic form
   * needs digits at indexes 3 and 4.
   */
  private static boolean TimeHasSeconds(boolean extStyle,
                                        int[] timeElementsBegin,
                                        StringContainer strContainer)
  {
    boolean result = TimeHasMinutes(extStyle, timeElementsBegin, strContainer);
    if (result) {
      byte char1 = VcpStringUtils.ChAt(strContainer, timeElementsBegin[TimeElements.TimeSec] - 1);
      byte char2 = VcpStringUtils.ChAt(strContainer, timeElementsBegin[TimeElements.TimeSec]);
      result = extStyle && char1==':' ||
        !extStyle && VcpStringUtils.IsNumber(char2) && VcpStringUtils.IsNumber(char1);
    }
    return result;
  }

  /**
   * Returns where the UTC offset would start in the time text, which is the end of the last time
   * field present. For example, basic "1230+0100" has minutes but no seconds because index 4 is
   * '+', giving 4; extended "12:30:15Z" gives 8.
   */
  private static int GetTimeZonePos(boolean extStyle, StringContainer strContainer)
  {
    int[] timeElementsBegin =
      extStyle
        ? _extTimeElementsBegin
        : _timeElementsBegin;
    int[] timeElementsEnd =
      extStyle ? _extTimeElementsEnd : _timeElementsEnd;
    int result = timeElementsEnd[TimeElements.TimeHour];
    if (TimeHasSeconds(extStyle, timeElementsBegin, strContainer)) {
      result = timeElementsEnd[TimeElements.TimeSec];
    }
    else if (TimeHasMinutes(extStyle, timeElementsBegin, strContainer)) {
      result = timeElementsEnd[TimeElements.TimeMin];
    }
    return result;
  }

  /**
   * Parses the year, month and day through one-element arrays used as out-parameters, each seeded
   * with the current field value. All three parses run and are combined with a non-short-circuit
   * &. CheckDateTimeRanges then clears out-of-range parts, so the method returns false if any
   * parse failed or the year is out of range. A bad month or day alone still returns true, with
   * those fields at -1.
   */
  private static boolean FillDate(boolean dateHasExtStyle,
                                  StringContainer strContainer,
                                  VcpParser.VcpDateTime dateTime)
  {
    int[] _dateElementsBegin =
      dateHasExtStyle
        ? VcpDateTimeParser._extDateElementsBegin
        : VcpDateTimeParser._dateElementsBegin;

    int[] _dateElementsEnd =
      dateHasExtStyle
        ? VcpDateTimeParser._extDateElementsEnd
        : VcpDateTimeParser._dateElementsEnd;
    int[] year = new int[1];
    year[0] = dateTime.Year;
    boolean result = VcpStringUtils.DecStrToInt(strContainer,
                                  false,
                                  _dateElementsBegin[DateElements.DateYear],
                                  _dateElementsEnd[DateElements.DateYear],
                                  year);
    int[] month = new int[1];
    month[0] = dateTime.Month;
    result = VcpStringUtils.DecStrToInt(strContainer,
                                  false,
                                  _dateElementsBegin[DateElements.DateMonth],
                                  _dateElementsEnd[DateElements.DateMonth],
                                  month) & result;
    int[] day = new int[1];
    day[0] = dateTime.Day;
    result = VcpStringUtils.DecStrToInt(strContainer,
                                  false,
                                  _dateElementsBegin[DateElements.DateDay],
                                  _dateElementsEnd[DateElements.DateDay],
                                  day) & result;
    dateTime.Year = year[0];
    dateTime.Month = month[0];
    dateTime.Day = day[0];
    result =
      result & VcpDateTimeParser.CheckDateTimeRanges(dateTime);
    return result;
  }

  /**
   * Parses the hour, then the minutes and seconds only when their separators are found; a missing
   * part keeps its prior value, which VcpParseDateTime set to -1. The style is detected on this
   * time text itself, independently of the date's style.
   */
  private static void FillTime(StringContainer strContainer,
                               VcpParser.VcpDateTime dateTime)
  {
    boolean timeHasExtStyle = VcpDateTimeParser.TimeHasExtStyle(strContainer);
    int[] timeElementsBegin =
      timeHasExtStyle
        ? VcpDateTimeParser._extTimeElementsBegin
        : VcpDateTimeParser._timeElementsBegin;
    int[] timeElementsEnd =
      timeHasExtStyle
        ? VcpDateTimeParser._extTimeElementsEnd
        : VcpDateTimeParser._timeElementsEnd;
    boolean result = true;
    int[] hours = new int[1];
    hours[0] = dateTime.Hour;
    result = VcpStringUtils.DecStrToInt(strContainer,
                                  false,
                                  timeElementsBegin[TimeElements.TimeHour],
                                  timeElementsEnd[TimeElements.TimeHour],
                                  hours);
    dateTime.Hour = hours[0];
    // Hour 24 is read as the end of the day: with a valid day it becomes hour 0 of the next day,
    // so 20231231T2400 becomes 2024-01-01 00:00. Without a valid day the hour stays 24, and the
    // day check in FillDateTime's CheckDateTimeRanges call clears it.
    if (result && dateTime.Hour==HourInterval.HourMax+1 && dateTime.Day != -1) {
      dateTime.Hour = 0;
      IncrementDay(dateTime);
    }
    int[] minutes = new int[1];
    minutes[0] = dateTime.Minute;
    // The chain short-circuits, so minutes are read only if they are present; a failed check
    // leaves Minute unchanged and makes result false, which also skips the seconds.
    result =
      VcpDateTimeParser.TimeHasMinutes(timeHasExtStyle, timeElementsBegin,
                                    strContainer) &&
      VcpStringUtils.DecStrToInt(strContainer,
                                  false,
                                  timeElementsBegin[TimeElements.TimeMin],
                                  timeElementsEnd[TimeElements.TimeMin],
                                  minutes) &&
      result;
    dateTime.Minute = minutes[0];
    if (result &&
      VcpDateTimeParser.TimeHasSeconds(timeHasExtStyle, timeElementsBegin, strContainer))
    {
      int[] seconds = new int[1];
      seconds[0] = dateTime.Second;
      // The return value is not used; out-of-range seconds are cleared by the CheckDateTimeRanges
      // call in FillDateTime.
      VcpStringUtils.DecStrToInt(strContainer,
                                  false,
                                  timeElementsBegin[TimeElements.TimeSec],
                                  timeElementsEnd[TimeElements.TimeSec],
                                  seconds);
      dateTime.Second = seconds[0];
    }
  }

  /**
   * Time is parsed only when the date parsed with a valid year and a 'T' sits right after the day.
   * The time text gets its own container, built from the string's bytes with its index set to the
   * time start, so the time and offset tables can count from 0. The zone is applied only if the
   * range check after FillTime keeps the year and the hour, so no offset shift acts on a time that
   * was cleared.
   */
  private static void FillDateTime(StringContainer strContainer, VcpParser.VcpDateTime dateTime)
  {
    boolean dateHasExtStyle = VcpDateTimeParser.DateHasExtStyle(strContainer);
    boolean result = FillDate(dateHasExtStyle, strContainer, dateTime);
    if (result && HasTime(dateHasExtStyle, strContainer)) {
      int timePos = GetTimePos(dateHasExtStyle);
      // A 'T' with nothing after it leaves all time fields at -1.
      if (timePos < strContainer.Size) {
        StringContainer timeStrContainer = new StringContainer();
        timeStrContainer.StrPtr = new Databyte(strContainer.StrPtr.getStringBytes());
        timeStrContainer.StrPtr.setIndex(timePos);
        timeStrContainer.Size =
          VcpStringUtils.StrSize(timeStrContainer.StrPtr);
        FillTime(timeStrContainer, dateTime);
        // This check also clears the hour, minute and second if any time field is out of range;
        // for example, 25:00 leaves Hour at -1 and skips the zone.
        if (VcpDateTimeParser.CheckDateTimeRanges(dateTime) && dateTime.Hour != -1) {
          VcpDateTimeParser.ParseTimeZone(timeStrContainer, dateTime);
        }
      }
    }
  }

  /**
   * The month must be 1..12 because it indexes the table directly; February gives 29 in leap
   * years.
   */
  private static int GetDaysInMonthNbr(int month, int year)
  {
    int[] _months =
    {
      31, 28, 31, 30,
      31, 30, 31, 31,
      30, 31, 30, 31
    };
    return IsLeapYear(year) && 2==month ? 29 : _months[month - 1];
  }

  /**
   * Advances one day, rolling over to the 1st of the next month and to January of the next year;
   * 2024-02-29 becomes 2024-03-01. A year past 9999 becomes -1, which makes VcpParseDateTime
   * report failure.
   */
  private static void IncrementDay(VcpParser.VcpDateTime dateTime)
  {
    int monthCount = GetDaysInMonthNbr(dateTime.Month, dateTime.Year);
    dateTime.Day++;
    if (monthCount < dateTime.Day) {
      dateTime.Day = 1;
      dateTime.Month++;
      if (MonthInterval.MonthMax < dateTime.Month) {
        dateTime.Month = 1;
        dateTime.Year++;
        if (YearInterval.YearMax < dateTime.Year)
          dateTime.Year = -1;
      }
    }
  }

  private static void IncrementHour(VcpParser.VcpDateTime dateTime)
  {
    dateTime.Hour++;
    if (HourInterval.HourMax < dateTime.Hour) {
      dateTime.Hour = 0;
      IncrementDay(dateTime);
    }
  }

  /**
   * Steps back one day; below the 1st it moves to the previous month and sets the day to that
   * month's length, so 2024-03-01 becomes 2024-02-29. The month and year wrap before the length
   * lookup, so January 1 becomes December 31 of the prior year.
   */
  private static void DecrementDay(VcpParser.VcpDateTime dateTime)
  {
    dateTime.Day--;
    if (dateTime.Day < DayInterval.DayMin) {
      dateTime.Month--;
      if (dateTime.Month < MonthInterval.MonthMin) {
        dateTime.Month = 12;
        dateTime.Year--;
        if (dateTime.Year < YearInterval.YearMin)
          dateTime.Year = -1;
      }
      dateTime.Day = GetDaysInMonthNbr(dateTime.Month, dateTime.Year);
    }
  }

  private static void DecrementHour(VcpParser.VcpDateTime dateTime)
  {
    dateTime.Hour--;
    if (dateTime.Hour < HourInterval.HourMin) {
      dateTime.Hour = HourInterval.HourMax;
      DecrementDay(dateTime);
    }
  }

  private static int Abs(int value)
  {
    return value < 0 ? -value : value;
  }

  /**
   * Converts local time to UTC by applying minutes first, with the sign of the hour count, then
   * whole hours one step at a time so every carry goes through the day, month and year helpers.
   * For example, 12:45 with (-1, 30) gives 12:15 and then 11:15. A missing minute counts as 0;
   * minutes outside 0..59 are skipped while the hours are still applied.
   */
  private static void LocalToUtc(int locOffsetHours, int locOffsetMinutes,
                                 VcpParser.VcpDateTime dateTime)
  {
    boolean hasValidOffset =
      Abs(locOffsetHours) <= HourInterval.HourMax &&
      0 <= locOffsetMinutes &&
      locOffsetMinutes <= MinuteInterval.MinuteMax;
    if (hasValidOffset) {
      if (-1 == dateTime.Minute)
        dateTime.Minute = 0;
      // With a negative hour count the minutes are subtracted, so (-5, 30) moves back 5:30 in
      // total. One carry step is enough because the sum stays within -59..118.
      dateTime.Minute += locOffsetHours < 0 ? -locOffsetMinutes : locOffsetMinutes;
      if (dateTime.Minute > MinuteInterval.MinuteMax) {
        dateTime.Minute -= MinuteInterval.MinuteCount;
        IncrementHour(dateTime);
      }
      else if (dateTime.Minute < MinuteInterval.MinuteMin) {
        dateTime.Minute += MinuteInterval.MinuteCount;
        DecrementHour(dateTime);
      }
    }
    // The else binds to the inner if, so zero and negative counts both take the decrementing loop,
    // which runs no steps for zero.
    if (Abs(locOffsetHours) <= HourInterval.HourMax)
      if (0 < locOffsetHours)
        for (int i = 0; i < locOffsetHours; i++)
          IncrementHour(dateTime);
      else
        for (int i = 0; i > locOffsetHours; i--)
          DecrementHour(dateTime);
  }

  /**
   * Basic offset +hhmm: the hour field spans the sign and two digits at [0,3), and the minutes are
   * at [3,5).
   */
  private static final int[] _utcOffsetElementsBegin =
  {
    0, 3
  };
  private static final int[] _utcOffsetElementsEnd =
  {
    3, 5
  };
  /**
   * Extended offset +hh:mm: the minutes are at [4,6), past the colon.
   */
  private static final int[] _extUtcOffsetElementsBegin =
  {
    0, 4
  };
  private static final int[] _extUtcOffsetElementsEnd =
  {
    3, 6
  };

  private static class UtcOffset {
    public static final int UtcOffsetHour = 0;
    public static final int UtcOffsetMinute = 1;
  }
  /**
   * A colon, if there is one, sits right after the signed hour, three characters past the offset
   * start.
   */
  private static boolean UtcOffsetHasExtStyle(int timeZonePos, StringContainer strContainer)
  {
    return ':' == VcpStringUtils.ChAt(
        strContainer,
        timeZonePos + _extUtcOffsetElementsEnd[UtcOffset.UtcOffsetHour]);
  }

  /**
   * Finds the offset after the last time field and does nothing if it is 'Z'. Otherwise it negates
   * the parsed hour for LocalToUtc, so +02:00 moves the time back two hours. Nothing happens when
   * no text follows the time or when the hour fails to parse.
   */
  private static void ParseTimeZone(StringContainer timeStrContainer, VcpParser.VcpDateTime dateTime)
  {
    int timeZonePos = GetTimeZonePos(TimeHasExtStyle(timeStrContainer), timeStrContainer);
    boolean extStyle = UtcOffsetHasExtStyle(timeZonePos, timeStrContainer);
    int[] _utcOffsetElementsBegin =
      extStyle
        ? VcpDateTimeParser._extUtcOffsetElementsBegin
        : VcpDateTimeParser._utcOffsetElementsBegin;
    int[] _utcOffsetElementsEnd =
      extStyle
        ? VcpDateTimeParser._extUtcOffsetElementsEnd
        : VcpDateTimeParser._utcOffsetElementsEnd;
    if (timeZonePos < timeStrContainer.Size) {
      StringContainer utcOffsetStr = new StringContainer();
      utcOffsetStr.StrPtr = timeStrContainer.StrPtr.add(timeZonePos);
      utcOffsetStr.Size = VcpStringUtils.StrSize(utcOffsetStr.StrPtr);
      if ('Z' != VcpStringUtils.ChAt(utcOffsetStr, _utcOffsetElementsBegin[UtcOffset.UtcOffsetHour])) {
        int[] offsetHour = new int[1];
        offsetHour[0] = -1;
        int[] offsetMin = new int[1];
        offsetMin[0] = -1;
        if (VcpStringUtils.DecStrToInt(utcOffsetStr,
                              true,
                              _utcOffsetElementsBegin[UtcOffset.UtcOffsetHour],
                              _utcOffsetElementsEnd[UtcOffset.UtcOffsetHour],
                              offsetHour))
        {
          // The return value is ignored; if offsetMin stays -1, LocalToUtc skips the minutes and
          // applies only the hours.
          VcpStringUtils.DecStrToInt(utcOffsetStr,
                                false,
                                _utcOffsetElementsBegin[UtcOffset.UtcOffsetMinute],
                                _utcOffsetElementsEnd[UtcOffset.UtcOffsetMinute],
                                offsetMin);
          // A zero hour carries no sign, so the '+' is tested directly. For +00:30 the time goes
          // back 1 hour and then forward 30 minutes, a net -30. A "-00:30" offset takes the plain
          // path, LocalToUtc(0, 30), which adds 30 minutes.
          boolean plusZeroHours = 0 == offsetHour[0] &&
            '+' == VcpStringUtils.ChAt(utcOffsetStr, _utcOffsetElementsBegin[UtcOffset.UtcOffsetHour]);
          if (plusZeroHours && 0 < offsetMin[0] && offsetMin[0] <= MinuteInterval.MinuteMax) {
            // A positive offset below one hour: back one hour, then forward the remainder.
            LocalToUtc(-1, 0, dateTime);
            LocalToUtc(0, MinuteInterval.MinuteCount - offsetMin[0], dateTime);
          }
          else {
            LocalToUtc(-offsetHour[0], offsetMin[0], dateTime);
          }
        }
      }
    }
  }

  /**
   * The ordinals follow the field order from year to second; SetInvalid depends on this order.
   */
  enum DateTimeUnionElements
  {
    UnionElementsYear,
    UnionElementsMonth,
    UnionElementsDay,
    UnionElementsHour,
    UnionElementsMinute,
    UnionElementsSecond;

    public int toInt() { return ordinal(); }
  }

  /**
   * Holds the VcpDateTime passed to CheckDateTimeRanges, so fields cleared through it change the
   * caller's object.
   */
  static class DateTimeUnion {
    public VcpParser.VcpDateTime DateTimeElements;
  }

  /**
   * Sets the given element and every later one to -1; for example, UnionElementsHour clears the
   * hour, minute and second but keeps the date.
   */
  private static void SetInvalid(VcpParser.VcpDateTime dateTime,
                                 DateTimeUnionElements elementId)
  {
    int intValue = elementId.toInt();

    if (intValue <= DateTimeUnionElements.UnionElementsYear.toInt())
      dateTime.Year = -1;
    if (intValue <= DateTimeUnionElements.UnionElementsMonth.toInt())
      dateTime.Month = -1;
    if (intValue <= DateTimeUnionElements.UnionElementsDay.toInt())
      dateTime.Day = -1;
    if (intValue <= DateTimeUnionElements.UnionElementsHour.toInt())
      dateTime.Hour = -1;
    if (intValue <= DateTimeUnionElements.UnionElementsMinute.toInt())
      dateTime.Minute = -1;
    if (intValue <= DateTimeUnionElements.UnionElementsSecond.toInt())
      dateTime.Second = -1;
  }

  // Invalidates the first out-of-range element and everything after it;
  // only an invalid year makes the result false.
  public static boolean CheckDateTimeRanges(VcpParser.VcpDateTime elements) {
    DateTimeUnion dateTime = new DateTimeUnion();
    dateTime.DateTimeElements = elements;
    boolean result = true;
    if (!(YearInterval.YearMin <= dateTime.DateTimeElements.Year &&
           YearInterval.YearMax >= dateTime.DateTimeElements.Year))
    {
      SetInvalid(dateTime.DateTimeElements, DateTimeUnionElements.UnionElementsYear);
      result = false;
    }
    else if (!(MonthInterval.MonthMin <= dateTime.DateTimeElements.Month &&
             MonthInterval.MonthMax >= dateTime.DateTimeElements.Month))
    {
      SetInvalid(dateTime.DateTimeElements, DateTimeUnionElements.UnionElementsMonth);
    }
    else if (!(DayInterval.DayMin <= dateTime.DateTimeElements.Day &&
             GetDaysInMonthNbr(dateTime.DateTimeElements.Month,
                               dateTime.DateTimeElements.Year) >= dateTime.DateTimeElements.Day))
    {
      // The day is compared with the month's real length: 20230229 clears the day, hour, minute
      // and second but still returns true because the year is valid.
      SetInvalid(dateTime.DateTimeElements, DateTimeUnionElements.UnionElementsDay);
    }
    else if (!(HourInterval.HourMin <= dateTime.DateTimeElements.Hour &&
             HourInterval.HourMax >= dateTime.DateTimeElements.Hour))
    {
      // Time fields that are absent are -1, so they fail here; clearing them again changes
      // nothing.
      SetInvalid(dateTime.DateTimeElements, DateTimeUnionElements.UnionElementsHour);
    }
    else if (!(MinuteInterval.MinuteMin <= dateTime.DateTimeElements.Minute &&
             MinuteInterval.MinuteMax >= dateTime.DateTimeElements.Minute))
    {
      SetInvalid(dateTime.DateTimeElements, DateTimeUnionElements.UnionElementsMinute);
    }
    else if (!(SecondInterval.SecondMin <= dateTime.DateTimeElements.Second &&
             SecondInterval.SecondMax >= dateTime.DateTimeElements.Second))
    {
      SetInvalid(dateTime.DateTimeElements, DateTimeUnionElements.UnionElementsSecond);
    }

    return result;
  }

  /**
   * Returns VcpResultInvArg if either argument is null. Otherwise every field starts at -1, so
   * parts missing from the text read as -1. Success means only that the year survived parsing and
   * range checks; the month, day and time may still be -1.
   */
  public static VcpParser.VcpResult VcpParseDateTime(Databyte strRep, VcpParser.VcpDateTime dateTime)
  {
    StringContainer dateTimeStr = new StringContainer();
    VcpParser.VcpResult result;
    if (dateTime != null && strRep != null) {
      dateTimeStr.StrPtr = strRep;
      dateTimeStr.Size = VcpStringUtils.StrSize(dateTimeStr.StrPtr);
      dateTime.Year = -1;
      dateTime.Month = -1;
      dateTime.Day = -1;
      dateTime.Hour = -1;
      dateTime.Minute = -1;
      dateTime.Second = -1;
      FillDateTime(dateTimeStr, dateTime);
      result = dateTime.Year != -1 ? VcpParser.VcpResult.VcpResultSuccess : VcpParser.VcpResult.VcpResultFailed;
    }
    else {
      result = VcpParser.VcpResult.VcpResultInvArg;
    }

    return result;
  }
}
