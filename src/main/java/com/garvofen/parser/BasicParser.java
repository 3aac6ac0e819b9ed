/*
 * Decodes a compact barcode payload, a two-digit type code followed by '|'-separated fields, into
 * a typed Tag. ParseBasic reads the code, finds the first separator and, if the matching ParseFlag
 * bit is set, passes three cursors to one type-specific parser: field start, field end and payload
 * end. The call, message, web and Java-app parsers walk the fields left to right with NextFieldBeg
 * and FindSeparator, unescape each one and book it on a FieldsAccountant. They then call
 * CreateFields and append the booked fields and the title to the tag. Contact, calendar and note
 * payloads are rebuilt as vCard or vCalendar text in a StringAccumulator, with date fields checked
 * by the date helpers and rewritten through CopyUint.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

import java.util.Calendar;
import java.util.GregorianCalendar;

class BasicParser
{
	/**
	 * Digit counts of each date and time component in the payload and in the generated text. The
	 * lengths below are all sums of these, so changing one changes every accepted input length.
	 */
	private static class DateFullLength
	{
		public static int YearLength = 4;
		public static int MonthLength = 2;
		public static int DayLength = 2;
		public static int HourLength = 2;
		public static int MinuteLength = 2;
		public static int DecadeLength = 2;
		public static int CenturyLength = 2;
	}

	/**
	 * A full date is YYYYMMDD: 4 + 2 + 2 = 8 characters, the only length ParseFullDate accepts.
	 */
	private static class DateFullLengthAll
	{
		public static int InputLength = DateFullLength.YearLength + DateFullLength.MonthLength + DateFullLength.DayLength;
	}

	/**
	 * Sizes of the generated vObject values: a date is 8 bytes, a time HHMMSS is 6 bytes.
	 */
	private static class DateStrLng
	{
		public static final int SecondLength = 2;

		public static final int DateStrLength = DateFullLength.YearLength + DateFullLength.MonthLength + DateFullLength.DayLength;
		public static final int TimeStrLength = DateFullLength.HourLength + DateFullLength.MinuteLength + SecondLength;
		/**
		 * 8 date digits, 'T', 6 time digits and 'Z' give 16 bytes, exactly what CopyDateTime
		 * writes, for example "20230415T183000Z".
		 */
		public static final int DateTimeStrLength = DateStrLength + 1 + TimeStrLength + 1;
	}

	/**
	 * A short date is YYMMDD: 2 + 2 + 2 = 6 characters, the only length ParseShortDate accepts.
	 */
	private static class DateShortLengthAll
	{
		public static int InputLength = DateFullLength.DecadeLength + DateFullLength.MonthLength + DateFullLength.DayLength;
	}

	/**
	 * Input lengths for ParseDateTime: MMDD is 4, YYMMDD is 6 and HHMM is 4.
	 */
	private static class DateTimeLengthAll
	{
		public static int CutDateLength = DateFullLength.MonthLength + DateFullLength.DayLength;
		public static int ShortDateLength = DateFullLength.DecadeLength + CutDateLength;
		public static int TimeLength = DateFullLength.HourLength + DateFullLength.MinuteLength;

		/**
		 * MMDDHHMM, 8 characters, the form without a year.
		 */
		public static int InputCutLength = CutDateLength + TimeLength;
		/**
		 * YYMMDDHHMM, 10 characters, the form with a two-digit year.
		 */
		public static int InputLength = ShortDateLength + TimeLength;
	}

	/**
	 * Number of contact fields read before the title; it equals the ordinal of
	 * PropertyContact.PropertiesCount.
	 */
	private static int PropertiesContactCount = 8;
	/**
	 * vCard property prefixes indexed by PropertyContact ordinal, so this order must match the
	 * enum. Both EMAIL slots write the same prefix.
	 */
	private static String[] pTypesContact =
		{
			"FN:",
			"TEL;CELL:",
			"TEL:",
			"EMAIL:",
			"EMAIL:",
			"ADR:",
			"ORG:",
			"BDAY:"
		};

	/**
	 * Field positions within a contact payload; toInt returns the ordinal, which indexes
	 * pTypesContact.
	 */
	enum PropertyContact
	{
		Property_FN,
		Property_TELCELL,
		Property_TEL,
		Property_EMAIL1,
		Property_EMAIL2,
		Property_ADR,
		Property_ORG,
		Property_BDAY,
		PropertiesCount;

		public int toInt()
		{
			return ordinal();
		}
	}

	/**
	 * vCalendar prefixes indexed by PropertyCalendar ordinal, in payload field order.
	 */
	private static String[] PTypesCalendar =
		{
			"SUMMARY:",
			"DTSTART:",
			"DTEND:",
			"LOCATION:",
			"ATTENDEE:"
		};

	/**
	 * Field positions of a calendar payload; PropertiesCount (5) bounds the field loop in
	 * ParseCalendar.
	 */
	enum PropertyCalendar
	{ Property_SUMMARY,
		Property_DTSTART,
		Property_DTEND,
		Property_LOCATION,
		Property_ATTENDEE,
		PropertiesCount;

		public int toInt()
		{
			return ordinal();
		}
	}

	/**
	 * Prefixes for note fields, indexed by PropertyNote ordinal; DTSTART comes last here, unlike
	 * the calendar layout.
	 */
	private static String[] PTypesNote =
		{
			"SUMMARY:",
			"DESCRIPTION:",
			"DTSTART:",
		};

	/**
	 * Field positions of a note payload; PropertiesCount (3) bounds the loop in ParseNote.
	 */
	enum PropertyNote
	{ Property_SUMMARY,
		Property_DESCRIPTION,
		Property_DTSTART,
		PropertiesCount;

		public int toInt()
		{
			return ordinal();
		}
	}

	/**
	 * Moves a separator cursor one byte forward so it marks the start of the next field. It
	 * changes the passed object in place and returns it, or returns endBite itself once the end is
	 * reached.
	 */
	static DataString NextFieldBeg(DataString bite, DataString endBite)
	{
		bite.Pointer++;
		// Returning the endBite object, not a copy, lets callers detect the end by reference
		// comparison. For "ab|" the separator sits one byte before the end, so after the increment
		// the pointers are equal and endBite is returned.
		if (bite.Pointer >= endBite.Pointer)
			return endBite;
		return bite;
	}

	/**
	 * Hour and minute filled by ParseDateTime and written by CopyDateTime.
	 */
	public static class Time
	{
		public int Hour;
		public int Minute;
	}

	/**
	 * Checks a parsed date against Gregorian month lengths. February allows 29 days only in leap
	 * years: 2000-02-29 passes because 2000 % 400 == 0, and 2100-02-29 fails because 2100 % 100 ==
	 * 0 and 2100 % 400 != 0.
	 */
	static Parser.ParseResult CheckDate(DateParser parser)
	{
		Parser.ParseResult result = Parser.ParseResult.PResult_Success;
		// Any month outside 1..12 or a zero day is rejected before the month switch, so the
		// default branch only sees 31-day months.
		if ((parser.Month < 1) | (parser.Month > 12) | (parser.Day < 1))
			return Parser.ParseResult.PResult_Unrecognized;

		switch (parser.Month)
		{
			case 2:
				if (parser.Year % 4 == 0 && (parser.Year % 400 == 0 || parser.Year % 100 != 0))
				{
					if (parser.Day > 29)
						return Parser.ParseResult.PResult_Unrecognized;
				}
				else
				{
					if (parser.Day > 28)
						return Parser.ParseResult.PResult_Unrecognized;
				}
				break;

			case 4:
			case 6:
			case 9:
			case 11:
				if (parser.Day > 30)
					return Parser.ParseResult.PResult_Unrecognized;
				break;

			default:
				if (parser.Day > 31)
					return Parser.ParseResult.PResult_Unrecognized;
				break;
		}
		return result;
	}

	/**
	 * Accepts hours up to 23 and minutes up to 59; there is no lower bound check here, and no
	 * seconds field exists.
	 */
	static Parser.ParseResult CheckTime(Time time)
	{
		if (time.Hour > 23 | time.Minute > 59)
			return Parser.ParseResult.PResult_Unrecognized;
		else
			return Parser.ParseResult.PResult_Success;
	}

	/**
	 * Date fields filled by the Parse*Date methods and read by CheckDate and CopyDate. On a failed
	 * parse, the fields read so far stay set.
	 */
	public static class DateParser
	{
		public int Year;
		public int Month;
		public int Day;
	}

	/**
	 * Parses YYYYMMDD, for example "19840229" gives 1984, 2 and 29, which passes CheckDate since
	 * 1984 is a leap year. The status of the first failing step is returned.
	 */
	static Parser.ParseResult ParseFullDate(DataString startPtr, DataString endPtr, DateParser parser)
	{
		int[] year = new int[1];
		int[] month = new int[1];
		int[] day = new int[1];
		Parser.ParseResult result;

		// endPtr.sub(startPtr) is the field length; anything other than 8 is rejected before any
		// digit is read.
		if (endPtr.sub(startPtr) != DateFullLengthAll.InputLength)
			return Parser.ParseResult.PResult_Unrecognized;

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.YearLength), year);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Year = year[0];
		startPtr = startPtr.add(DateFullLength.YearLength);

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.MonthLength), month);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Month = month[0];
		startPtr = startPtr.add(DateFullLength.MonthLength);

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.DayLength), day);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Day = day[0];

		result = CheckDate(parser);
		if (result == Parser.ParseResult.PResult_Unrecognized)
		{
		}
		return result;
	}

	/**
	 * Parses YYMMDD into a year of the 2000s: "230415" gives 2023-04-15.
	 */
	static Parser.ParseResult ParseShortDate(DataString startPtr, DataString endPtr, DateParser parser)
	{
		int[] year = new int[1];
		int[] month = new int[1];
		int[] day = new int[1];
		Parser.ParseResult result = Parser.ParseResult.PResult_Success;

		if (endPtr.sub(startPtr) != DateShortLengthAll.InputLength)
			return Parser.ParseResult.PResult_Unrecognized;

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.DecadeLength), year);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Year = year[0];
		// Two-digit years are always placed in 2000..2099; no century window applies.
		parser.Year += 2000;
		startPtr = startPtr.add(DateFullLength.DecadeLength);

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.MonthLength), month);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Month = month[0];
		startPtr = startPtr.add(DateFullLength.MonthLength);

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.DayLength), day);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Day = day[0];

		result = CheckDate(parser);
		if (result != Parser.ParseResult.PResult_Success)
		{
		}

		return result;
	}

	/**
	 * Parses YYMMDDHHMM or MMDDHHMM into a date and a time. "2304151830" gives 2023-04-15 18:30;
	 * "04151830" gives the same in the current calendar year.
	 */
	static Parser.ParseResult ParseDateTime(DataString startPtr, DataString endPtr, DateParser parser, Time time)
	{
		int[] year = new int[1];
		int[] month = new int[1];
		int[] day = new int[1];
		int[] hour = new int[1];
		int[] minute = new int[1];
		Parser.ParseResult result;
		int inputLength = endPtr.sub(startPtr);

		// The length alone chooses the form: 10 means a two-digit year is present, 8 means it is
		// absent, and any other length is rejected.
		if (inputLength != DateTimeLengthAll.InputLength && inputLength != DateTimeLengthAll.InputCutLength)
			return Parser.ParseResult.PResult_Unrecognized;

		// Without the two year digits the current year is assumed
		if (inputLength == DateTimeLengthAll.InputCutLength)
		{
			// Read from the system clock at parse time, so the same payload can yield different
			// years.
			parser.Year = new GregorianCalendar().get(Calendar.YEAR);
		}
		else
		{
			result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.DecadeLength), year);
			if (result != Parser.ParseResult.PResult_Success)
				return result;
			parser.Year = year[0];
			parser.Year += 2000;
			startPtr = startPtr.add(DateFullLength.DecadeLength);
		}

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.MonthLength), month);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Month = month[0];
		startPtr = startPtr.add(DateFullLength.MonthLength);

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.DayLength), day);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		parser.Day = day[0];
		startPtr = startPtr.add(DateFullLength.DayLength);

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.HourLength), hour);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		time.Hour = hour[0];
		startPtr = startPtr.add(DateFullLength.HourLength);

		result = ParseImpl.UintFromStr(startPtr, startPtr.add(DateFullLength.MinuteLength), minute);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		time.Minute = minute[0];

		result = CheckDate(parser);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		result = CheckTime(time);
		if (result != Parser.ParseResult.PResult_Success)
		{
		}

		return result;
	}

	/**
	 * Writes num as exactly digLength zero-padded ASCII digits at the cursor and returns the same
	 * cursor placed just after them. Digits above digLength are dropped: 12345 with length 4
	 * writes "2345".
	 */
	static DataString CopyUint(int num, int digLength, DataString buffer)
	{
		// Digits are written from the last one backwards
		buffer.Pointer += digLength;
		for (int mult = 0; mult < digLength; mult++)
		{
			// Each pass peels off the lowest digit. For 7 with length 2 it writes '7' at offset 1,
			// then '0' at offset 0, giving "07".
			int temp = num / 10;
			buffer.Pointer--;

			buffer.SetCurrent((byte)(num - (temp * 10) + '0'));
			num = temp;
		}
		// After the backward writes the pointer sits at the start of the digits, so it is moved
		// forward again to leave it after them.
		buffer.Pointer += digLength;
		return buffer;
	}

	/**
	 * Writes YYYYMMDD, 8 bytes. CopyUint returns its buffer argument, so all three locals are the
	 * same cursor, moved forward at each step.
	 */
	static DataString CopyDate(DateParser parser, DataString pCurrent)
	{
		DataString pCurrent1;
		DataString pCurrent2;
		DataString pCurrent3;

		pCurrent1 = CopyUint(parser.Year, DateFullLength.YearLength, pCurrent);
		pCurrent2 = CopyUint(parser.Month, DateFullLength.MonthLength, pCurrent1);
		pCurrent3 = CopyUint(parser.Day, DateFullLength.DayLength, pCurrent2);
		return pCurrent3;
	}

	/**
	 * Writes date, 'T', HHMM, a fixed "00" for seconds and 'Z': 16 bytes, matching
	 * DateTimeStrLength.
	 */
	static DataString CopyDateTime(DateParser parser, Time time, DataString data)
	{
		DataString pCurrent = CopyDate(parser, data);
		pCurrent.SetCurrent((byte)'T');
		pCurrent.Pointer++;
		DataString pCurrent1 = CopyUint(time.Hour, DateFullLength.HourLength, pCurrent);
		DataString pCurrent2 = CopyUint(time.Minute, DateFullLength.MinuteLength, pCurrent1);
		// The payload carries no seconds, so they are always written as zero.
		pCurrent2.SetCurrent((byte)'0');
		pCurrent2.Pointer++;
		pCurrent2.SetCurrent((byte)'0');
		pCurrent2.Pointer++;
		pCurrent2.SetCurrent((byte)'Z');
		pCurrent2.Pointer++;
		return pCurrent2;
	}

	/**
	 * Appends an 8-digit date and CRLF to the accumulator. Room for 10 bytes is reserved, and only
	 * the bytes actually written are committed.
	 */
	static Parser.ParseResult AppendVObjDate(ParseImpl.StringAccumulator acc, DateParser parser)
	{
		DataString[] buffer = new DataString[1];
		// DateStrLength + 2 reserves the date plus the CR and LF written below.
		Parser.ParseResult result = ParseImpl.MakeBuffer(acc, ParseImpl.VObjBite, DateStrLng.DateStrLength + 2, buffer);
		if (Parser.ParseResult.PResult_Success != result)
			return result;

		DataString end = CopyDate(parser, buffer[0].add(0));
		end.SetCurrent((byte)('\r'));
		end.Pointer++;

		end.SetCurrent((byte)('\n'));
		end.Pointer++;
		// The distance from the buffer start to the advanced cursor is the byte count written, 8 +
		// 2 = 10 for a date.
		ParseImpl.UseBuffer(acc, end.Pointer - buffer[0].Pointer);

		return Parser.ParseResult.PResult_Success;
	}

	/**
	 * Same as AppendVObjDate but for a date-time: 16 bytes plus CRLF, 18 reserved and committed.
	 */
	static Parser.ParseResult AppendVObjDateTime(ParseImpl.StringAccumulator acc, DateParser parser, Time time)
	{

		DataString[] buffer = new DataString[1];
		Parser.ParseResult result = ParseImpl.MakeBuffer(acc, ParseImpl.VObjBite, DateStrLng.DateTimeStrLength + 2, buffer);

		if (Parser.ParseResult.PResult_Success != result)
			return result;
		DataString pCurrent = CopyDateTime(parser, time, buffer[0].add(0));
		pCurrent.SetCurrent((byte)('\r'));
		pCurrent.Pointer++;
		pCurrent.SetCurrent((byte)('\n'));
		pCurrent.Pointer++;
		ParseImpl.UseBuffer(acc, pCurrent.Pointer - buffer[0].Pointer);
		return Parser.ParseResult.PResult_Success;
	}

	/**
	 * Handles the phone|title layout shared by telephone and video calls. The content type is the
	 * only difference between them.
	 */
	static Parser.ParseResult ParseCall(Parser.ContentType cntType, DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		DataString[] phone = new DataString[1];
		DataString[] text = new DataString[1];
		Parser.ParseResult result;

		result = ParseImpl.CreateUnescaped(bite, bite1, phone);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		ParseImpl.BookField(phone[0], accountant);

		// bite1 still marks the first separator; stepping past it and searching again selects the
		// title field.
		bite = NextFieldBeg(bite1, bite2);
		bite1 = ParseImpl.FindSeparator(bite, bite2, '|');

		result = ParseImpl.CreateUnescaped(bite, bite1, text);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		// Every field appended below is booked first, and CreateFields runs between booking and
		// appending; the title is not booked.
		result = ParseImpl.CreateFields(tag, accountant);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		tag.contentType = cntType;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_PhoneNumber, phone[0], accountant);
		ParseImpl.AppendTitle(tag, text[0]);
		return result;
	}

	static Parser.ParseResult ParseTel(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		return ParseCall(Parser.ContentType.ContentType_Call, bite, bite1, bite2, tag);
	}

	static Parser.ParseResult ParseVisio(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		return ParseCall(Parser.ContentType.ContentType_Visio, bite, bite1, bite2, tag);
	}

	/**
	 * Layout is to|subject|body|title, or to|body|title for SMS. Each field is unescaped and
	 * booked before CreateFields, and the first failing step's status is returned.
	 */
	static Parser.ParseResult ParseMsg(Parser.ContentType cntType, DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		DataString[] msgTo = new DataString[1];
		DataString[] msgSubject = new DataString[1];
		DataString[] msgBody = new DataString[1];
		DataString[] text = new DataString[1];
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		Parser.ParseResult result;

		result = ParseImpl.CreateUnescaped(bite, bite1, msgTo);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		ParseImpl.BookField(msgTo[0], accountant);

		// SMS payloads have no subject field, so for them the next field read is the body.
		if (cntType != Parser.ContentType.ContentType_Sms)
		{
			bite = NextFieldBeg(bite1, bite2);
			bite1 = ParseImpl.FindSeparator(bite, bite2, '|');

			result = ParseImpl.CreateUnescaped(bite, bite1, msgSubject);
			if (result != Parser.ParseResult.PResult_Success)
				return result;
			ParseImpl.BookField(msgSubject[0], accountant);
		}

		bite = NextFieldBeg(bite1, bite2);
		bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		result = ParseImpl.CreateUnescaped(bite, bite1, msgBody);

		if (result != Parser.ParseResult.PResult_Success)
			return result;
		ParseImpl.BookField(msgBody[0], accountant);

		bite = NextFieldBeg(bite1, bite2);
		bite1 = ParseImpl.FindSeparator(bite, bite2, '|');

		result = ParseImpl.CreateUnescaped(bite, bite1, text);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		result = ParseImpl.CreateFields(tag, accountant);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		tag.contentType = cntType;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_MsgTo, msgTo[0], accountant);
		// For SMS, msgSubject[0] is never assigned and stays null when passed here.
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_MsgSubject, msgSubject[0], accountant);
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_MsgBody, msgBody[0], accountant);
		ParseImpl.AppendTitle(tag, text[0]);
		return result;
	}

	static Parser.ParseResult ParseSms(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		return ParseMsg(Parser.ContentType.ContentType_Sms, bite, bite1, bite2, tag);
	}

	static Parser.ParseResult ParseMms(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		return ParseMsg(Parser.ContentType.ContentType_Mms, bite, bite1, bite2, tag);
	}

	static Parser.ParseResult ParseEmail(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		return ParseMsg(Parser.ContentType.ContentType_Email, bite, bite1, bite2, tag);
	}

	/**
	 * Rebuilds up to eight '|'-separated contact fields as a vCard in an accumulator. The result
	 * becomes the single VCard field, and the ninth field becomes the title.
	 */
	static Parser.ParseResult ParseContact(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		DataString[] text = new DataString[1];
		Parser.ParseResult result;
		ParseImpl.StringAccumulator acc = new ParseImpl.StringAccumulator();

		result = ParseImpl.VCardBegin(acc);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		// Field i maps to pTypesContact[i] and PropertyContact ordinal i, so payload order is FN,
		// cell, phone, email, email, address, organisation, birthday.
		for (int i = 0; i < PropertiesContactCount; i++)
		{
			// A field is skipped, with no property line, when its start and end are the same
			// cursor object.
			if (bite != bite1)
			{
				if (i == PropertyContact.Property_BDAY.toInt())
				{
					DateParser parser = new DateParser();
					// A birthday must be a valid YYYYMMDD; otherwise the BDAY line is dropped
					// without failing the whole contact.
					if (Parser.ParseResult.PResult_Success == ParseFullDate(bite, bite1, parser))
					{
						result = ParseImpl.AppendFull(acc, ParseImpl.VObjBite, new DataString(pTypesContact[i]));
						if (result != Parser.ParseResult.PResult_Success)
							return result;

						result = AppendVObjDate(acc, parser);
						if (result != Parser.ParseResult.PResult_Success)
							return result;
					}
				}
				else
				{
					result = ParseImpl.AppendFull(acc, ParseImpl.VObjBite, new DataString(pTypesContact[i]));

					if (result != Parser.ParseResult.PResult_Success)
						return result;

					result = ParseImpl.AppendVObjEscapedField(acc, bite, bite1);

					if (result != Parser.ParseResult.PResult_Success)
						return result;
				}
			}

			// Advances to the next field even when this one was skipped, so positions stay aligned
			// with the enum.
			bite = NextFieldBeg(bite1, bite2);
			bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		}

		result = ParseImpl.VCardEnd(acc);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		ParseImpl.BookField(acc.PStr, accountant);
		// The statuses of the title unescape and CreateFields are not checked here; the returned
		// result is the VCardEnd status.
		ParseImpl.CreateUnescaped(bite, bite1, text);
		ParseImpl.CreateFields(tag, accountant);

		tag.contentType = Parser.ContentType.ContentType_Contact;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_VCard, acc.PStr, accountant);
		ParseImpl.AppendTitle(tag, text[0]);
		return result;
	}

	/**
	 * Rebuilds summary, start, end, location and attendee fields as a vCalendar event. The event
	 * text and the following title field go into the tag.
	 */
	static Parser.ParseResult ParseCalendar(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		DataString[] text = new DataString[1];
		Parser.ParseResult result;
		ParseImpl.StringAccumulator acc = new ParseImpl.StringAccumulator();

		result = ParseImpl.VCalEventBegin(acc);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		for (int i = 0; i < PropertyCalendar.PropertiesCount.toInt(); i++)
		{
			if (bite != bite1)
			{

				// Start and end use YYMMDDHHMM or MMDDHHMM and are rewritten as
				// "YYYYMMDDTHHMM00Z"; an invalid value drops only that property line.
				if (i == PropertyCalendar.Property_DTSTART.toInt() ||
					i == PropertyCalendar.Property_DTEND.toInt())
				{
					DateParser parser = new DateParser();
					Time time = new Time();
					if (Parser.ParseResult.PResult_Success == ParseDateTime(bite, bite1, parser, time))
					{
						result = ParseImpl.AppendFull(acc, ParseImpl.VObjBite, new DataString(PTypesCalendar[i]));
						if (result != Parser.ParseResult.PResult_Success)
							return result;

						result = AppendVObjDateTime(acc, parser, time);
						if (result != Parser.ParseResult.PResult_Success)
							return result;
					}
				}
				else
				{
					result = ParseImpl.AppendFull(acc, ParseImpl.VObjBite, new DataString(PTypesCalendar[i]));
					if (result != Parser.ParseResult.PResult_Success)
						return result;

					result = ParseImpl.AppendVObjEscapedField(acc, bite, bite1);
					if (result != Parser.ParseResult.PResult_Success)
						return result;
				}
			}

			bite = NextFieldBeg(bite1, bite2);
			bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		}

		result = ParseImpl.VCalEventEnd(acc);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		ParseImpl.BookField(acc.PStr, accountant);

		result = ParseImpl.CreateUnescaped(bite, bite1, text);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		result = ParseImpl.CreateFields(tag, accountant);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		tag.contentType = Parser.ContentType.ContentType_Calendar;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_VCalEvent, acc.PStr, accountant);
		ParseImpl.AppendTitle(tag, text[0]);
		return result;
	}

	/**
	 * Rebuilds summary, description and a start date as a vCalendar event. The tag gets the same
	 * content and field types as a calendar entry.
	 */
	static Parser.ParseResult ParseNote(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		DataString[] text = new DataString[1];
		Parser.ParseResult result;
		ParseImpl.StringAccumulator acc = new ParseImpl.StringAccumulator();

		// Notes are wrapped in the same event envelope as calendar entries.
		result = ParseImpl.VCalEventBegin(acc);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		for (int i = 0; i < PropertyNote.PropertiesCount.toInt(); i++)
		{
			if (bite != bite1)
			{
				if (i == PropertyNote.Property_DTSTART.toInt())
				{
					DateParser parser = new DateParser();

					// The note start is YYMMDD and is written as an 8-digit date with no time
					// part, for example "DTSTART:20230415".
					if (Parser.ParseResult.PResult_Success == ParseShortDate(bite, bite1, parser))
					{
						result = ParseImpl.AppendFull(acc, ParseImpl.VObjBite, new DataString(PTypesNote[i]));
						if (result != Parser.ParseResult.PResult_Success)
							return result;

						result = AppendVObjDate(acc, parser);
						if (result != Parser.ParseResult.PResult_Success)
							return result;
					}
				}
				else
				{
					result = ParseImpl.AppendFull(acc, ParseImpl.VObjBite, new DataString(PTypesNote[i]));

					if (result != Parser.ParseResult.PResult_Success)
						return result;

					result = ParseImpl.AppendVObjEscapedField(acc, bite, bite1);

					if (result != Parser.ParseResult.PResult_Success)
						return result;
				}
			}

			bite = NextFieldBeg(bite1, bite2);
			bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		}

		result = ParseImpl.VCalEventEnd(acc);
		if (result != Parser.ParseResult.PResult_Success)
			return result;
		ParseImpl.BookField(acc.PStr, accountant);

		result = ParseImpl.CreateUnescaped(bite, bite1, text);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		result = ParseImpl.CreateFields(tag, accountant);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		// Notes are reported as calendar content; the tag itself does not tell them apart.
		tag.contentType = Parser.ContentType.ContentType_Calendar;
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_VCalEvent, acc.PStr, accountant);
		ParseImpl.AppendTitle(tag, text[0]);
		return result;
	}

	/**
	 * Builds a URI from the first field, then reads the title. A field starting with a digit has
	 * that digit replaced by a protocol prefix; any other field is used as unescaped text.
	 */
	static Parser.ParseResult ParseWeb(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		DataString[] url = new DataString[1];
		DataString[] text = new DataString[1];
		Parser.ParseResult result;

		// Only the first byte decides the branch, so an address that itself starts with a digit
		// must carry a prefix digit before it.
		if (!ParseImpl.IsDigit(bite.GetCurrent()))
		{
			result = ParseImpl.CreateUnescaped(bite, bite1, url);
			if (result != Parser.ParseResult.PResult_Success)
				return result;
		}
		else
		{
			// A leading digit selects the protocol prefix put before the rest of the address
			String[] prot = new String[]
				{
					"http://",
					"http://www.",
					"https://",
					"https://www.",
					"rtsp://"
				};
			int protNum = bite.GetCurrent() - '1';

			bite.Pointer++;

			int length = ParseImpl.RoughtUnescapedLength(bite, bite1);
			// '0' gives -1 and '6'..'9' give 5..8; all of these are rejected. The cursor was
			// already moved past the digit.
			if (protNum < 0 || protNum >= prot.length)
				return Parser.ParseResult.PResult_Unrecognized;
			String protPrefix = prot[protNum];
			// Sized to the prefix plus the rough unescaped length of the remainder, and filled in
			// two parts below.
			url[0] = new DataString(protPrefix.length() + length);

			DataString buffer = url[0];
			DataString fullProtBite = new DataString(protPrefix);
			// The prefix is copied first, and the returned tail cursor is where the unescaped
			// remainder is written.
			DataString tailPtr = ParseImpl.CopyFull(fullProtBite, buffer);
			ParseImpl.Unescape(bite, bite1, tailPtr);
		}

		ParseImpl.BookField(url[0], accountant);

		bite = NextFieldBeg(bite1, bite2);
		bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		result = ParseImpl.CreateUnescaped(bite, bite1, text);

		if (result != Parser.ParseResult.PResult_Success)
			return result;

		result = ParseImpl.CreateFields(tag, accountant);
		if (result != Parser.ParseResult.PResult_Success)
			return result;

		tag.contentType = Parser.ContentType.ContentType_Web;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_Uri, url[0], accountant);
		ParseImpl.AppendTitle(tag, text[0]);

		return result;
	}

	/**
	 * Layout is url|appName|params|title; the three values become JA fields in that order, and the
	 * fourth field becomes the title.
	 */
	static Parser.ParseResult ParseJavaApp(DataString bite, DataString bite1, DataString bite2, Parser.Tag tag)
	{
		ParseImpl.FieldsAccountant accountant = new ParseImpl.FieldsAccountant();
		DataString[] url = new DataString[1];
		DataString[] appName = new DataString[1];
		DataString[] params = new DataString[1];
		DataString[] text = new DataString[1];
		Parser.ParseResult result;

		ParseImpl.CreateUnescaped(bite, bite1, url);
		ParseImpl.BookField(url[0], accountant);

		bite = NextFieldBeg(bite1, bite2);
		bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		ParseImpl.CreateUnescaped(bite, bite1, appName);
		ParseImpl.BookField(appName[0], accountant);

		bite = NextFieldBeg(bite1, bite2);
		bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		result = ParseImpl.CreateUnescaped(bite, bite1, params);

		ParseImpl.BookField(params[0], accountant);

		bite = NextFieldBeg(bite1, bite2);
		bite1 = ParseImpl.FindSeparator(bite, bite2, '|');
		ParseImpl.CreateUnescaped(bite, bite1, text);
		ParseImpl.CreateFields(tag, accountant);

		tag.contentType = Parser.ContentType.ContentType_JavaApp;

		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_JAUrl, url[0], accountant);
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_JAAppName, appName[0], accountant);
		ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_JAParams, params[0], accountant);
		ParseImpl.AppendTitle(tag, text[0]);

		// The returned status comes only from unescaping the params field; the other calls'
		// statuses are not consulted.
		return result;
	}

	/**
	 * Two-digit type codes that lead the payload; toInt returns the code, not the ordinal, and
	 * BasicType_Unknown carries -1.
	 */
	public static enum BasicType
	{
		BasicType_Tel(1),
		BasicType_Contact(2),
		BasicType_SMS(3),
		BasicType_Web(4),
		BasicType_MMS(5),
		BasicType_Email(6),
		BasicType_Calendar(7),
		BasicType_Note(8),
		BasicType_JavaApp(9),
		BasicType_Visio(10),
		BasicType_Unknown(-1);

		private int _value;

		private BasicType(int Value)
		{
			this._value = Value;
		}

		public int toInt()
		{
			return this._value;
		}

		/**
		 * Maps a parsed code back to its type, for example 7 gives BasicType_Calendar; 0, 11 or
		 * any other unlisted value gives BasicType_Unknown.
		 */
		public static BasicType fromInt(int argument)
		{
			switch (argument)
			{
				case 1:
					return BasicType_Tel;

				case 2:
					return BasicType_Contact;

				case 3:
					return BasicType_SMS;

				case 4:
					return BasicType_Web;

				case 5:
					return BasicType_MMS;

				case 6:
					return BasicType_Email;

				case 7:
					return BasicType_Calendar;

				case 8:
					return BasicType_Note;

				case 9:
					return BasicType_JavaApp;

				case 10:
					return BasicType_Visio;

				default:
					return BasicType_Unknown;

			}
		}
	}

	/**
	 * Entry point: bite marks the payload start and dataSize its length in bytes, so
	 * "0112345|Office" is type 1 with phone "12345" and title "Office". The matching ParseFlag bit
	 * must be set, or the result is PResult_Unrecognized.
	 */
	public static Parser.ParseResult ParseBasic(Parser.BarcodeTypeInternal barcodeType, DataString bite, int dataSize, Parser.Tag tag, Parser.ParseFlag flags)
	{
		// End cursor shared by every field search; it points dataSize bytes past the start within
		// the same byte array.
		DataString bite2 = new DataString(bite.Data, bite.Pointer + dataSize);
		int[] parsedValue = new int[1];

		// Four bytes is the least that fits a two-digit code, a one-byte field and a separator.
		if (dataSize < 4)
			return Parser.ParseResult.PResult_Unrecognized;

		// Only the Unrecognized status stops here; any other non-success status still goes on to
		// the type lookup.
		if (ParseImpl.UintFromStr(bite, bite.add(2), parsedValue) == Parser.ParseResult.PResult_Unrecognized)
			return Parser.ParseResult.PResult_Unrecognized;

		BasicType basicType = BasicType.fromInt(parsedValue[0]);

		DataString bite0;
		bite0 = bite.add(2);
		DataString bite1 = ParseImpl.FindSeparator(bite0, bite2, '|');

		// These are reference comparisons: the payload is rejected if the first separator search
		// returns the end cursor itself or the start cursor itself, that is, an empty first field.
		if ((bite1 == bite2) | (bite1 == bite0))
			return Parser.ParseResult.PResult_Unrecognized;

		switch (basicType)
		{
			case BasicType_Tel:
			{
				// Each type requires its own flag bit; masking and comparing lets other flags be
				// set alongside it.
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Call.toInt()) != Parser.ParseFlag.ParseFlag_Call.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseTel(bite0, bite1, bite2, tag);
			}
			case BasicType_Contact:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Contact.toInt()) != Parser.ParseFlag.ParseFlag_Contact.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseContact(bite0, bite1, bite2, tag);
			}
			case BasicType_SMS:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Sms.toInt()) != Parser.ParseFlag.ParseFlag_Sms.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseSms(bite0, bite1, bite2, tag);
			}
			case BasicType_MMS:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Mms.toInt()) != Parser.ParseFlag.ParseFlag_Mms.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseMms(bite0, bite1, bite2, tag);
			}
			case BasicType_Email:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Email.toInt()) != Parser.ParseFlag.ParseFlag_Email.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseEmail(bite0, bite1, bite2, tag);
			}
			case BasicType_Web:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Web.toInt()) != Parser.ParseFlag.ParseFlag_Web.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseWeb(bite0, bite1, bite2, tag);
			}
			case BasicType_Calendar:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Calendar.toInt()) != Parser.ParseFlag.ParseFlag_Calendar.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseCalendar(bite0, bite1, bite2, tag);
			}
			case BasicType_Note:
			{
				// Notes are enabled by the calendar flag, since no separate note flag is checked.
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Calendar.toInt()) != Parser.ParseFlag.ParseFlag_Calendar.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseNote(bite0, bite1, bite2, tag);
			}
			case BasicType_JavaApp:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_JavaApp.toInt()) != Parser.ParseFlag.ParseFlag_JavaApp.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseJavaApp(bite0, bite1, bite2, tag);
			}
			case BasicType_Visio:
			{
				if ((flags.toInt() & Parser.ParseFlag.ParseFlag_Visio.toInt()) != Parser.ParseFlag.ParseFlag_Visio.toInt())
					return Parser.ParseResult.PResult_Unrecognized;
				return ParseVisio(bite0, bite1, bite2, tag);
			}
			default:
			{
				return Parser.ParseResult.PResult_Unrecognized;

			}
		}

	}

}
