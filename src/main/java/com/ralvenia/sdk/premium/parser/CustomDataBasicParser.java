/*
 * Decodes a compact pipe-separated payload, whose first two characters are a decimal type code,
 * into a Tag, choosing one content kind per code and filling the Tag's fields and title.
 * ParseBasic reads the code, checks that the matching ParseFlag bit is set, and passes the start
 * cursor, the first '|' separator and the end cursor to one type-specific parser. Each parser
 * walks its fields in a fixed order with NextFieldBeg and FindSeparator, and books each field
 * value except the title with a FieldsAccountant. It then calls CreateFields and appends the
 * fields and the title, which comes from the field after the last one. Contact, calendar and note
 * payloads are first rebuilt into vCard or calendar-event text in a StringAccumulator, with dates
 * checked and rewritten by the date helpers.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag.Field;
import com.ralvenia.sdk.premium.parser.CustomDataParser.BarcodeTypeInternal;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ContentType;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ParseFlag;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ParseResult;
import com.ralvenia.sdk.premium.parser.CustomDataParser.Tag;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CustomDataBasicParser {
	/**
	 * Equals the ordinal of PropertyContact.PropertiesCount, which is 8. This must match the
	 * length of pTypesContact, because the contact loop indexes that array by ordinal.
	 */
	private static int PropertiesContactCount = CustomDataBasicParser.PropertyContact.PropertiesCount.toInt();
	/**
	 * vCard property prefixes indexed by PropertyContact ordinal. The two EMAIL entries serve the
	 * EMAIL1 and EMAIL2 positions, so a contact can carry two addresses under the same tag.
	 * Reordering either this array or the enum changes which input field becomes which property.
	 */
	private static String[] pTypesContact = {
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
	 * Event property prefixes indexed by PropertyCalendar ordinal; its five entries must stay in
	 * the enum's order.
	 */
	private static String[] PTypesCalendar = {
		"SUMMARY:",
		"DTSTART:",
		"DTEND:",
		"LOCATION:",
		"ATTENDEE:"
	};
	/**
	 * Note property prefixes indexed by PropertyNote ordinal. Notes reuse event property names,
	 * and DTSTART here carries a date only.
	 */
	private static String[] PTypesNote = {
		"SUMMARY:",
		"DESCRIPTION:",
		"DTSTART:"
	};

	/**
	 * Package-private and stateless; callers use the static methods.
	 */
	CustomDataBasicParser() {}

	/**
	 * Two-digit decimal type codes that lead every payload, as read by ParseBasic.
	 */
	public static enum BasicType {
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
		
		private BasicType(int Value) {
			this._value = Value;
		}
		
		public int toInt() {
			return _value;
		}
		
		/**
		 * Maps a decoded code back to its constant. 0, 11 and any other value outside 1 to 10
		 * yield BasicType_Unknown, which ParseBasic rejects.
		 */
		public static BasicType fromInt(int value) {
			switch(value) {
				case 1:  return BasicType_Tel;
				case 2:  return BasicType_Contact;
				case 3:  return BasicType_SMS;
				case 4:  return BasicType_Web;
				case 5:  return BasicType_MMS;
				case 6:  return BasicType_Email;
				case 7:  return BasicType_Calendar;
				case 8:  return BasicType_Note;
				case 9:  return BasicType_JavaApp;
				case 10: return BasicType_Visio;
				default: return BasicType_Unknown;
			}
		}
	}
	
	/**
	 * Digit counts of each numeric date and time component in the input and output text.
	 */
	private static class DateFullLength {
		public static int YearLength = 4;
		public static int CenturyLength = 2;
		public static int DecadeLength = 2;
		public static int MonthLength = 2;
		public static int DayLength = 2;
		public static int HourLength = 2;
		public static int MinuteLength = 2;
	}

	private static class DateFullLengthAll {
		/**
		 * Eight characters, the yyyymmdd form accepted by ParseFullDate.
		 */
		public static int InputLength = DateFullLength.YearLength + DateFullLength.MonthLength + DateFullLength.DayLength;
	}

	private static class DateShortLengthAll {
		/**
		 * Six characters, the yymmdd form accepted by ParseShortDate.
		 */
		public static int InputLength = DateFullLength.DecadeLength + DateFullLength.MonthLength + DateFullLength.DayLength;
	}

	/**
	 * Lengths for ParseDateTime. InputLength is 6+4 = 10 for yymmddhhmi, and InputCutLength is
	 * 4+2+2 = 8 for mmddhhmi without the year.
	 */
	private static class DateTimeLengthAll {
		public static int CutDateLength = DateFullLength.MonthLength + DateFullLength.DayLength;
		public static int InputCutLength = CutDateLength + DateFullLength.HourLength + DateFullLength.MinuteLength;
		public static int ShortDateLength = DateFullLength.DecadeLength + CutDateLength;
		public static int TimeLength = DateFullLength.HourLength + DateFullLength.MinuteLength;
		public static int InputLength = ShortDateLength + TimeLength;
	}

	/**
	 * Output lengths. DateStrLength is 8 for yyyymmdd and TimeStrLength is 6 for hhmmss.
	 * DateTimeStrLength is 8+1+6+1 = 16, which covers the 'T' and 'Z' that CopyDateTime writes.
	 */
	private static class DateStrLng {
		public static final int DateStrLength = DateFullLength.YearLength + DateFullLength.MonthLength + DateFullLength.DayLength;
		public static final int SecondLength = 2;
		public static final int TimeStrLength = DateFullLength.HourLength + DateFullLength.MinuteLength + SecondLength;
		public static final int DateTimeStrLength = DateStrLength + 1 + TimeStrLength + 1;
	}
	
	/**
	 * Steps past the separator by incrementing the Pointer of the object passed in, so the
	 * caller's separator object itself becomes the next field's start. Once that Pointer reaches
	 * or passes the end cursor, the end object is returned instead, so the start never runs beyond
	 * the end.
	 */
	static CustomDataString NextFieldBeg(CustomDataString pTmpStart, CustomDataString pTmpEnd) {
		pTmpStart.Pointer++;
	    if (pTmpStart.Pointer >= pTmpEnd.Pointer) return pTmpEnd;
	    else return pTmpStart;
	}
	
	/**
	 * Checks the month range and the day against that month's length, using the Gregorian leap
	 * rule for February. 2000 is divisible by 400 and allows day 29; 1900 is divisible by 100 but
	 * not 400, so day 29 fails. Out-of-range days and months outside 1 to 12 give
	 * PResult_Unrecognized; Year itself is not range-checked.
	 */
	static ParseResult CheckDate(DateParser Date) {
		ParseResult res = ParseResult.PResult_Success;
		if ((Date.Month<1) || (Date.Month>12) || (Date.Day < 1)) {
			return ParseResult.PResult_Unrecognized;
		}
		switch (Date.Month) {
			case 2:
				if ((Date.Year%4==0) && ((Date.Year%400==0) || (Date.Year%100!=0))) {
					if (Date.Day>29) {
						res = ParseResult.PResult_Unrecognized;
					}
				} else if (Date.Day>28) {
					res = ParseResult.PResult_Unrecognized;
				}
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				if (Date.Day>30) {
					res = ParseResult.PResult_Unrecognized;
				}
				break;
			default:
				if (Date.Day>31) {
					res = ParseResult.PResult_Unrecognized;
				}
		}
		return res;
	}
	
	/**
	 * Only upper bounds are tested, so hour 24 or minute 60 fail while 23:59 passes.
	 */
	static ParseResult CheckTime(Time time) {
		
		return ((time.Hour > 23) || (time.Minute > 59)) ?			
		ParseResult.PResult_Unrecognized : ParseResult.PResult_Success;
	}
	
	/**
	 * Requires exactly eight characters between the cursors, then reads year, month and day with
	 * UintFromStr, so "19870315" yields 1987, 3, 15. The first failing component's result is
	 * returned, leaving Res partly filled. CheckDate runs last, on the complete date.
	 */
	static ParseResult ParseFullDate (CustomDataString pTmpStart, CustomDataString pTmpEnd, DateParser Res) {
		ParseResult res;
		// One-element arrays act as out-parameters for UintFromStr.
		int n_sub[] = new int[1];
		int m_sub[] = new int[1];
		int d_sub[] = new int[1];

		if (pTmpEnd.sub(pTmpStart) != DateFullLengthAll.InputLength)
			//yyyymmdd
			return ParseResult.PResult_Unrecognized;
	    res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.YearLength), n_sub);
	    if (res != ParseResult.PResult_Success) {
			return res;
		}
		Res.Year = n_sub[0];
		pTmpStart = pTmpStart.add(DateFullLength.YearLength);

		res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.MonthLength), m_sub);
		if (res != ParseResult.PResult_Success) {
			return res;
		}
		Res.Month = m_sub[0];
		pTmpStart = pTmpStart.add(DateFullLength.MonthLength);

		res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.DayLength), d_sub);
		if (res != ParseResult.PResult_Success) {
			return res;
		}
		Res.Day = d_sub[0];
		res = CheckDate(Res);
		return res;
	}
	
	static ParseResult ParseShortDate(CustomDataString pTmpStart, CustomDataString pTmpEnd, DateParser Res) {
		ParseResult res = ParseResult.PResult_Success;
		int n_sub[] = new int[1];
		int m_sub[] = new int[1];
		int d_sub[] = new int[1];
		
		if (pTmpEnd.sub(pTmpStart) != DateShortLengthAll.InputLength) {
			//yymmdd
			return ParseResult.PResult_Unrecognized;
		}
		res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.DecadeLength), n_sub);
		if (res != ParseResult.PResult_Success) {
			return res;
		}
		Res.Year = n_sub[0];
		// Two-digit years are always taken as 2000 to 2099, so "991231" becomes 2099-12-31.
		Res.Year += 2000;
		pTmpStart = pTmpStart.add(DateFullLength.DecadeLength);
		if (
				(
					res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.MonthLength), m_sub)
				) != ParseResult.PResult_Success) {
			return res;
		}
		Res.Month = m_sub[0];
		pTmpStart = pTmpStart.add(DateFullLength.MonthLength);
		if (
				(
					res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.DayLength), d_sub)
				) != ParseResult.PResult_Success){
			return res;
		}
		Res.Day = d_sub[0];
		if ((res = CheckDate(Res)) != ParseResult.PResult_Success) {
				return res;
		}
		return res;
	}
	
	/**
	 * Accepts ten characters as yymmddhhmi or eight as mmddhhmi; the shorter form takes the
	 * current calendar year. For example, "2403151030" gives 2024-03-15 10:30. Components are
	 * written into Res and TimeRes as they are read, so both may hold partial values when a later
	 * step fails.
	 */
	static ParseResult ParseDateTime(CustomDataString pTmpStart, CustomDataString pTmpEnd, DateParser Res, Time TimeRes) {
		ParseResult res = ParseResult.PResult_Success;
		int n_sub[] = new int[1];
		int m_sub[] = new int[1];
		int d_sub[] = new int[1];
		int h_sub[] = new int[1];
		int mi_sub[] = new int[1];
		boolean FCut;
		
		int len = pTmpEnd.sub(pTmpStart);
		if ((len != DateTimeLengthAll.InputLength) &&
			(len != DateTimeLengthAll.InputCutLength)) {
			//yymmddhhmi or mmddhhmi
			return ParseResult.PResult_Unrecognized;
		}
		FCut = len==DateTimeLengthAll.InputCutLength;
		if (FCut) {
			// GregorianCalendar() uses the default time zone and locale, so the inferred year
			// follows the system clock at parse time.
			Calendar cal = new GregorianCalendar();
			Res.Year=cal.get(Calendar.YEAR);
		} else {
			// yymmddhhmi
			res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.DecadeLength), n_sub);
			if (res != ParseResult.PResult_Success) {
				return res;
			}
			Res.Year = n_sub[0];
			Res.Year += 2000;
			pTmpStart = pTmpStart.add(DateFullLength.DecadeLength);
		}
		res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.MonthLength), m_sub);
		if (res != ParseResult.PResult_Success) {
			return res;
		}
		Res.Month = m_sub[0];
		pTmpStart = pTmpStart.add(DateFullLength.MonthLength);
		
		res=CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.DayLength), d_sub);
		if (res != ParseResult.PResult_Success) {
			return res;
		}
		Res.Day = d_sub[0];
		pTmpStart = pTmpStart.add(DateFullLength.DayLength);
		
		res=CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.HourLength), h_sub);
		if (res != ParseResult.PResult_Success) {
			return res;
		}
		TimeRes.Hour = h_sub[0];
		pTmpStart = pTmpStart.add(DateFullLength.HourLength);
		
		res = CustomDataParseImpl.UintFromStr(pTmpStart, pTmpStart.add(DateFullLength.MinuteLength), mi_sub);
		if (res != ParseResult.PResult_Success) {
			return res;
		}
		TimeRes.Minute = mi_sub[0];
		if ((res = CheckDate(Res)) != ParseResult.PResult_Success) {
			return res;
		}
		if ((res = CheckTime(TimeRes)) != ParseResult.PResult_Success) {
			return res;
		}
		res = ParseResult.PResult_Success;
	    return res;
	}
	
	/**
	 * Writes the low Len decimal digits of FromN right to left, padding with zeros: 7 with Len 2
	 * gives "07", and 2024 with Len 2 keeps only "24". The Pointer first jumps Len ahead, steps
	 * back once per digit, then jumps Len ahead again, leaving Dest just past the written digits.
	 * Dest itself is modified and returned.
	 */
	static CustomDataString CopyUint(int FromN, int Len, CustomDataString Dest) {
		int div;
		Dest.Pointer += Len;
		for (int i = 0; i < Len; ++i) {
			div = FromN / 10;
			Dest.Pointer--;
			// FromN - div * 10 is the remainder mod 10, and 48 is the character code of '0'.
			Dest.SetCurrent((byte) (FromN - div * 10 + 48));
			FromN = div;
		}
		Dest.Pointer += Len;
		return Dest;
	}
	
	/**
	 * Writes the date as eight digits yyyymmdd, so 2024-03-05 becomes "20240305".
	 */
	static CustomDataString CopyDate(DateParser Date, CustomDataString Dest) {
		CustomDataString Res = Dest;
		Res = CopyUint(Date.Year, DateFullLength.YearLength, Res);
		Res = CopyUint(Date.Month, DateFullLength.MonthLength, Res);
		Res = CopyUint(Date.Day, DateFullLength.DayLength, Res);
		return Res;
	}
	
	/**
	 * Produces the 16-character form yyyymmddThhmm00Z. Seconds are always "00", and the hour and
	 * minute are written unchanged before the 'Z', with no time zone conversion.
	 */
	static CustomDataString CopyDateTime(DateParser Date, Time time, CustomDataString Dest) {
	    CustomDataString Res = Dest;
	    Res=CopyDate(Date,Res);
	    Res.SetCurrent((byte) 'T');
	    Res.Pointer++;
	    Res=CopyUint(time.Hour,DateFullLength.HourLength,Res);
	    Res=CopyUint(time.Minute,DateFullLength.MinuteLength,Res);
	    Res.SetCurrent((byte) '0');
	    Res.Pointer++;
	    Res.SetCurrent((byte) '0');
	    Res.Pointer++;
	    Res.SetCurrent((byte) 'Z');
	    Res.Pointer++;
	    return Res;
	}

	/**
	 * Reserves DateStrLength+2 = 10 bytes via MakeBuffer: eight date digits plus CR and LF. It
	 * then commits what was written with UseBuffer. A MakeBuffer failure is returned before
	 * anything is written.
	 */
	static ParseResult AppendVObjDate(CustomDataParseImpl.StringAccumulator pStr, DateParser Date) {
		ParseResult res = ParseResult.PResult_Success;
		CustomDataString[] pBuffer = new CustomDataString[1];
	    res=CustomDataParseImpl.MakeBuffer(pStr,CustomDataParseImpl.VObjBite,DateStrLng.DateStrLength+2,pBuffer);
	    if (ParseResult.PResult_Success != res) return res;
	    // The cursor taken with add(0) is the one CopyDate advances; its Pointer minus
	    // pBuffer[0].Pointer is the byte count handed to UseBuffer.
	    CustomDataString pTmp = pBuffer[0].add(0);
	    pTmp = CopyDate(Date,pTmp);
	    // CR LF (13, 10) ends the property line.
	    pTmp.SetCurrent((byte) 13);
	    pTmp.Pointer++;
	    pTmp.SetCurrent((byte) 10);
	    pTmp.Pointer++;		
	    CustomDataParseImpl.UseBuffer(pStr,pTmp.Pointer-pBuffer[0].Pointer);
		return ParseResult.PResult_Success;
	}
	
	static ParseResult AppendVObjDateTime(CustomDataParseImpl.StringAccumulator pStr, DateParser Date, Time time) {
		ParseResult res = ParseResult.PResult_Success;
		CustomDataString[] pBuffer = new CustomDataString[1];
	    // Eighteen bytes: the 16-character date-time plus CR LF.
	    res=CustomDataParseImpl.MakeBuffer(pStr,CustomDataParseImpl.VObjBite,DateStrLng.DateTimeStrLength+2,pBuffer);
	    if (ParseResult.PResult_Success != res) return res;
	    CustomDataString pTmp = pBuffer[0].add(0);
	    pTmp = CopyDateTime(Date,time,pTmp);
	    pTmp.SetCurrent((byte) 13);
	    pTmp.Pointer++;
	    pTmp.SetCurrent((byte) 10);
	    pTmp.Pointer++;
	    CustomDataParseImpl.UseBuffer(pStr,pTmp.Pointer-pBuffer[0].Pointer);
		return ParseResult.PResult_Success;
	}
	
	/**
	 * Reads a phone number from the first field and a description from the second. The description
	 * becomes the title and is not booked. All BookField calls come before CreateFields and all
	 * AppendField calls after it, the same order every parser here keeps.
	 */
	static ParseResult ParseCall(ContentType CType, CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		CustomDataParseImpl.FieldsAccountant Accountant = new CustomDataParseImpl.FieldsAccountant();
		ParseResult result;
		CustomDataString Unescaped[] = new CustomDataString[1];
		CustomDataString Descr[] = new CustomDataString[1];
	    result=CustomDataParseImpl.CreateUnescaped(pTmpStart,pTmpSeparator,Unescaped);
	    if (result != ParseResult.PResult_Success) return result;
	    CustomDataParseImpl.BookField(Unescaped[0],Accountant);
	    // The separator object is advanced in place to become the description's start.
	    pTmpStart=pTmpSeparator;
	    pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
	    CustomDataString tmp=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
	    result=CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp,Descr);
	    if (result != ParseResult.PResult_Success) return result;
	    result=CustomDataParseImpl.CreateFields(res,Accountant);
	    if (result != ParseResult.PResult_Success) return result;
	    res.contentType=CType;
	    CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_PhoneNumber,Unescaped[0],Accountant);
	    CustomDataParseImpl.AppendTitle(res,Descr[0]);
		return result;
	}
	
	/**
	 * Tel and Visio payloads share one layout, number|description, and differ only in the content
	 * type set on the Tag.
	 */
	static ParseResult ParseTel(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		return ParseCall(ContentType.ContentType_Call, pTmpStart, pTmpSeparator, pTmpEnd, res);
	}
	
	static ParseResult ParseVisio(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		return ParseCall(ContentType.ContentType_Visio, pTmpStart, pTmpSeparator, pTmpEnd, res);
	}
	
	/**
	 * The layout is To|Subject|Body|Title for email and MMS, and To|Body|Title for SMS, where no
	 * subject is read or booked. To, Subject and Body are each unescaped and booked; the title
	 * field is only unescaped. Any unescape or CreateFields failure is returned at once.
	 */
	static ParseResult ParseMsg(ContentType CType, CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		ParseResult result;
		CustomDataString To[] = new CustomDataString[1];
		CustomDataString Subject[] = new CustomDataString[1];
		CustomDataString Body[] = new CustomDataString[1];
		CustomDataString Title[] = new CustomDataString[1];

		CustomDataParseImpl.FieldsAccountant Accountant = new CustomDataParseImpl.FieldsAccountant();
		result=CustomDataParseImpl.CreateUnescaped(pTmpStart,pTmpSeparator,To);
		if (result != ParseResult.PResult_Success) return result;
	    CustomDataParseImpl.BookField(To[0],Accountant);
		CustomDataString tmp;
		if (CType != ContentType.ContentType_Sms) {
			pTmpStart=pTmpSeparator;
			pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
			tmp=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
			result=CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp,Subject);
			if (result != ParseResult.PResult_Success) return result;
			CustomDataParseImpl.BookField(Subject[0],Accountant);
			// Moving the separator here makes the body search start after the subject.
			pTmpSeparator=tmp;
		}
		pTmpStart=pTmpSeparator;
		pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
		CustomDataString tmp1;
		tmp1=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		result=CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp1,Body);
		if (result != ParseResult.PResult_Success) return result;
		CustomDataParseImpl.BookField(Body[0],Accountant);
		pTmpStart=tmp1;
		pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
		CustomDataString tmp2;
		tmp2=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		result=CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp2,Title);
		if (result != ParseResult.PResult_Success) return result;
		result=CustomDataParseImpl.CreateFields(res,Accountant);
		if (result != ParseResult.PResult_Success) return result;
	    res.contentType=CType;
	    CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_MsgTo,To[0],Accountant);
	    CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_MsgSubject,Subject[0],Accountant);
	    CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_MsgBody,Body[0],Accountant);
	    CustomDataParseImpl.AppendTitle(res,Title[0]);
		return result;
	}
	
	static ParseResult ParseSms(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		return ParseMsg(ContentType.ContentType_Sms, pTmpStart, pTmpSeparator, pTmpEnd, res);
	}
	
	static ParseResult ParseMms(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		return ParseMsg(ContentType.ContentType_Mms, pTmpStart, pTmpSeparator, pTmpEnd, res);
	}
	
	static ParseResult ParseEmail(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		return ParseMsg(ContentType.ContentType_Email, pTmpStart, pTmpSeparator, pTmpEnd, res);
	}
	
	/**
	 * Builds a vCard from up to eight fields in the order FN, mobile TEL, TEL, two EMAILs, ADR,
	 * ORG and BDAY, followed by the title field. Each non-empty field is written as its prefix
	 * plus the escaped value. BDAY must parse as yyyymmdd, or the property is left out without
	 * failing the contact. The whole vCard text is booked and appended as a single VCard field.
	 */
	static ParseResult ParseContact(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		ParseResult result;
		CustomDataParseImpl.FieldsAccountant Accountant = new CustomDataParseImpl.FieldsAccountant();
		CustomDataString Title[] = new CustomDataString[1];
		CustomDataParseImpl.StringAccumulator outStr = new CustomDataParseImpl.StringAccumulator();

		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.VCardBegin(outStr))) return result;
		for (int i=0;i<PropertiesContactCount;i++) {
			// Fields whose start and separator are the same object are skipped. The cursor still
			// advances on each pass, so every index stays tied to its fixed position.
			if (pTmpStart != pTmpSeparator) {
				if (i != PropertyContact.Property_BDAY.toInt()) {
					if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendFull(outStr,CustomDataParseImpl.VObjBite,new CustomDataString(pTypesContact[i]))))
						return result;
		            if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendVObjEscapedField(outStr,pTmpStart,pTmpSeparator)))
		                return result;
				}
				else {
					DateParser TDate = new DateParser();
					// A failed BDAY only leaves result non-success until VCardEnd overwrites it.
					result=ParseFullDate(pTmpStart, pTmpSeparator, TDate);
					if (result == ParseResult.PResult_Success) {
						if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendFull(outStr,CustomDataParseImpl.VObjBite,new CustomDataString(pTypesContact[i]))))
							return result;
						if (ParseResult.PResult_Success!=(result=AppendVObjDate(outStr,TDate))) return result;
					}
				}
			}
			pTmpStart=pTmpSeparator;
			pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
	        pTmpSeparator=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		}
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.VCardEnd(outStr))) return result;
	    CustomDataParseImpl.BookField(outStr.PStr,Accountant);
		// The field after the eight properties is the title. The results of this call and of
		// CreateFields are not checked, and the value returned is the one from VCardEnd.
		CustomDataParseImpl.CreateUnescaped(pTmpStart,pTmpSeparator,Title);
		CustomDataParseImpl.CreateFields(res,Accountant);
		res.contentType=ContentType.ContentType_Contact;
	    CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_VCard,outStr.PStr,Accountant);
	    CustomDataParseImpl.AppendTitle(res,Title[0]);
		return result;
	}

	/**
	 * Builds a calendar event from the SUMMARY, DTSTART, DTEND, LOCATION and ATTENDEE fields in
	 * that order, then the title. DTSTART and DTEND must parse as yymmddhhmi or mmddhhmi and are
	 * rewritten as yyyymmddThhmm00Z, so "2403151030" becomes DTSTART:20240315T103000Z. An
	 * unparsable date is left out rather than failing the event.
	 */
	static ParseResult ParseCalendar(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		ParseResult result;
		CustomDataParseImpl.FieldsAccountant Accountant = new CustomDataParseImpl.FieldsAccountant();
		CustomDataString Title[] = new CustomDataString[1];

		CustomDataParseImpl.StringAccumulator outStr = new CustomDataParseImpl.StringAccumulator();
		
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.VCalEventBegin(outStr))) return result;
		for (int i = 0; i < PropertyCalendar.PropertiesCount.toInt(); i++) {
			if (pTmpStart != pTmpSeparator) {
				if ((i == PropertyCalendar.Property_DTSTART.toInt()) || (i == PropertyCalendar.Property_DTEND.toInt())) {
					DateParser TDate=new DateParser();
					Time TimeRes = new Time();
					if (ParseResult.PResult_Success==(result=ParseDateTime(pTmpStart, pTmpSeparator, TDate, TimeRes))) {
						if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendFull(outStr,CustomDataParseImpl.VObjBite,new CustomDataString(PTypesCalendar[i]))))
							return result;
						if (ParseResult.PResult_Success!=(result=AppendVObjDateTime(outStr,TDate,TimeRes))) return result;
					}
				}
				else {
					if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendFull(outStr,CustomDataParseImpl.VObjBite,new CustomDataString(PTypesCalendar[i]))))
		                return result;
					if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendVObjEscapedField(outStr,pTmpStart,pTmpSeparator)))
		                return result;
				}
			}
			pTmpStart=pTmpSeparator;
			pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
	        pTmpSeparator=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		}
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.VCalEventEnd(outStr))) return result;
	    CustomDataParseImpl.BookField(outStr.PStr,Accountant);
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.CreateUnescaped(pTmpStart,pTmpSeparator,Title))) return result;
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.CreateFields(res,Accountant))) return result;
		res.contentType=ContentType.ContentType_Calendar;
	    CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_VCalEvent,outStr.PStr,Accountant);
	    CustomDataParseImpl.AppendTitle(res,Title[0]);
		return result;
	}
	
	/**
	 * Works like ParseCalendar, but with SUMMARY, DESCRIPTION and a date-only DTSTART in yymmdd,
	 * rewritten as yyyymmdd; "240315" gives DTSTART:20240315. The result is wrapped with the same
	 * event begin and end markers and reported as ContentType_Calendar with a VCalEvent field.
	 */
	static ParseResult ParseNote(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		ParseResult result;
		CustomDataParseImpl.FieldsAccountant Accountant = new CustomDataParseImpl.FieldsAccountant();
		CustomDataString Title[] = new CustomDataString[1];

		CustomDataParseImpl.StringAccumulator outStr = new CustomDataParseImpl.StringAccumulator();
		
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.VCalEventBegin(outStr))) return result;
		for (int i=0; i<PropertyNote.PropertiesCount.toInt(); i++) {
			if (pTmpStart != pTmpSeparator) {
				if ((i == PropertyNote.Property_DTSTART.toInt())) {
					DateParser TDate=new DateParser();
					if (ParseResult.PResult_Success==(result=ParseShortDate(pTmpStart,pTmpSeparator,TDate))) {
						if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendFull(outStr,CustomDataParseImpl.VObjBite,new CustomDataString(PTypesNote[i]))))
							return result;
						if (ParseResult.PResult_Success!=(result=AppendVObjDate(outStr,TDate))) return result;
					}
				}
				else {
					if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendFull(outStr,CustomDataParseImpl.VObjBite,new CustomDataString(PTypesNote[i]))))
		                return result;
					if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.AppendVObjEscapedField(outStr,pTmpStart,pTmpSeparator)))
		                return result;
				}
			}
			pTmpStart=pTmpSeparator;
			pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
	        pTmpSeparator=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		}
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.VCalEventEnd(outStr))) return result;
        CustomDataParseImpl.BookField(outStr.PStr,Accountant);
        if (ParseResult.PResult_Success != (result=CustomDataParseImpl.CreateUnescaped(pTmpStart,pTmpSeparator,Title))) return result;
		if (ParseResult.PResult_Success != (result=CustomDataParseImpl.CreateFields(res,Accountant))) return result;
		res.contentType=ContentType.ContentType_Calendar;
        CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_VCalEvent,outStr.PStr,Accountant);
        CustomDataParseImpl.AppendTitle(res,Title[0]);
		return result;
	}
	
	static ParseResult ParseWeb(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		ParseResult result = ParseResult.PResult_Success;
		CustomDataString URL[] = new CustomDataString[1];
		CustomDataString Title[] = new CustomDataString[1];

		CustomDataParseImpl.FieldsAccountant Accountant = new CustomDataParseImpl.FieldsAccountant();
		if (!(CustomDataParseImpl.IsDigit(pTmpStart.GetCurrent()))) {
			if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.CreateUnescaped(pTmpStart,pTmpSeparator,URL)))
				return result; //Read URL
		}
		else { //Special URL encoding
			String[] PrefixesURL = {
					"http://",
					"http://www.",
					"https://",
					"https://www.",
					"rtsp://"
			};
			int n=pTmpStart.GetCurrent()-(byte) '0' - 1;
			// The digit is consumed before the range check, by moving the start cursor in place.
			pTmpStart.Pointer++;
			int len=CustomDataParseImpl.RoughtUnescapedLength(pTmpStart,pTmpSeparator);
			if ((n<0) || (!(n<5)))
				return ParseResult.PResult_Unrecognized;
			// Sized as the rough unescaped length plus the prefix length. CopyFull writes the
			// prefix, and Unescape appends the remainder after it.
			URL[0] = new CustomDataString(len+PrefixesURL[n].length());
			CustomDataString Res = URL[0];
			Res = CustomDataParseImpl.CopyFull(new CustomDataString(PrefixesURL[n]), Res);
			CustomDataParseImpl.Unescape(pTmpStart,pTmpSeparator,Res);
		}
		CustomDataParseImpl.BookField(URL[0],Accountant);
		pTmpStart=pTmpSeparator;
		pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
		CustomDataString tmp=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp,Title)))
			return result;
		if (ParseResult.PResult_Success!=(result=CustomDataParseImpl.CreateFields(res,Accountant)))
			return result;
		res.contentType = ContentType.ContentType_Web;
		CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_Uri,URL[0],Accountant);
		CustomDataParseImpl.AppendTitle(res,Title[0]);
		return result;
	}
	
	/**
	 * Reads URL|AppName|Params|Title, booking the first three and appending them as JA fields.
	 * Only the Params unescape result is kept; the other unescape and CreateFields results are not
	 * checked, so the returned value reflects Params alone.
	 */
	static ParseResult ParseJavaApp(CustomDataString pTmpStart, CustomDataString pTmpSeparator, CustomDataString pTmpEnd, Tag res) {
		ParseResult result=ParseResult.PResult_Success;
		CustomDataString URL[] = new CustomDataString[1];
		CustomDataString AppName[] = new CustomDataString[1];
		CustomDataString Params[] = new CustomDataString[1];
		CustomDataString Title[] = new CustomDataString[1];

		CustomDataParseImpl.FieldsAccountant Accountant = new CustomDataParseImpl.FieldsAccountant();
		CustomDataParseImpl.CreateUnescaped(pTmpStart,pTmpSeparator,URL);
		CustomDataParseImpl.BookField(URL[0],Accountant);
		pTmpStart=pTmpSeparator;
		pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
		CustomDataString tmp=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp,AppName);
		CustomDataParseImpl.BookField(AppName[0],Accountant);
		pTmpStart=tmp;
		pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
		CustomDataString tmp1=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		result=CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp1,Params);
		CustomDataParseImpl.BookField(Params[0],Accountant);
		pTmpStart=tmp1;
		pTmpStart=NextFieldBeg(pTmpStart,pTmpEnd);
		CustomDataString tmp2=CustomDataParseImpl.FindSeparator(pTmpStart,pTmpEnd,'|');
		CustomDataParseImpl.CreateUnescaped(pTmpStart,tmp2,Title);
		CustomDataParseImpl.CreateFields(res,Accountant);
		res.contentType = ContentType.ContentType_JavaApp;
		CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_JAUrl,URL[0],Accountant);
		CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_JAAppName,AppName[0],Accountant);
		CustomDataParseImpl.AppendField(res,Field.FieldType.FieldType_JAParams,Params[0],Accountant);
		CustomDataParseImpl.AppendTitle(res,Title[0]);
		return result;
	}

	/**
	 * Len counts bytes from Sours.Pointer, and at least four are needed: two type digits, one
	 * field character and one '|'. For "0112345|Desk", the code 01 selects Tel, the first field
	 * runs from offset 2 to the '|', and the rest goes to ParseTel. Each type is parsed only when
	 * its ParseFlag bit is set in PFlags; otherwise the result is PResult_Unrecognized.
	 */
	public static ParseResult ParseBasic(BarcodeTypeInternal BrcType, CustomDataString Sours, int Len, Tag dest, ParseFlag PFlags) {
		ParseResult result;
		// An end cursor Len bytes past the start over the same data; all field searches stop at
		// it.
		CustomDataString pend = new CustomDataString(Sours.Data, Sours.Pointer+Len);

		if (Len < 2+1+1)
			return ParseResult.PResult_Unrecognized;
		int GotType;
		int tmp[] = new int[1];
			// Only PResult_Unrecognized is rejected here; a code outside 1 to 10 still ends in the
			// default branch below.
			if ((result=CustomDataParseImpl.UintFromStr(Sours, Sours.add(2), tmp))==ParseResult.PResult_Unrecognized) {
				return ParseResult.PResult_Unrecognized;
			}
			GotType = tmp[0];
			
		BasicType Type = BasicType.fromInt(GotType);
		CustomDataString pTmpStart = Sours.add(2);
		CustomDataString pTmpSeparator = CustomDataParseImpl.FindSeparator(pTmpStart, pend,'|');

		// A payload without any '|', or whose first field is empty, is rejected before dispatch.
		if ((pTmpSeparator == pend) || (pTmpSeparator == pTmpStart)) {
			return ParseResult.PResult_Unrecognized;
		}
		CustomDataString pTmpEnd = pend;
		switch (Type) {
			case BasicType_Tel:
				// Every bit of the flag must be set in PFlags; a partial overlap does not count.
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Call.toInt()) != ParseFlag.ParseFlag_Call.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseTel(pTmpStart, pTmpSeparator, pTmpEnd, dest);
			case BasicType_Contact:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Contact.toInt()) != ParseFlag.ParseFlag_Contact.toInt())
					return ParseResult.PResult_Unrecognized;
					return ParseContact(pTmpStart,pTmpSeparator,pTmpEnd,dest);
			case BasicType_SMS:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Sms.toInt()) != ParseFlag.ParseFlag_Sms.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseSms(pTmpStart, pTmpSeparator, pTmpEnd, dest);
			case BasicType_Web:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Web.toInt()) != ParseFlag.ParseFlag_Web.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseWeb(pTmpStart, pTmpSeparator, pTmpEnd, dest);
			case BasicType_MMS:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Mms.toInt()) != ParseFlag.ParseFlag_Mms.toInt())
					return ParseResult.PResult_Unrecognized;
				result = ParseMms(pTmpStart, pTmpSeparator, pTmpEnd, dest);
				return result;
			case BasicType_Email:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Email.toInt()) != ParseFlag.ParseFlag_Email.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseEmail(pTmpStart,pTmpSeparator,pTmpEnd,dest);
			case BasicType_Calendar:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Calendar.toInt()) != ParseFlag.ParseFlag_Calendar.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseCalendar(pTmpStart,pTmpSeparator,pTmpEnd,dest);
			case BasicType_Note:
				// Notes are gated by the calendar flag, matching the calendar content type that
				// ParseNote produces.
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Calendar.toInt()) != ParseFlag.ParseFlag_Calendar.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseNote(pTmpStart,pTmpSeparator,pTmpEnd,dest);
			case BasicType_JavaApp:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_JavaApp.toInt()) != ParseFlag.ParseFlag_JavaApp.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseJavaApp(pTmpStart,pTmpSeparator,pTmpEnd,dest);
			case BasicType_Visio:
				if ((PFlags.toInt() & ParseFlag.ParseFlag_Visio.toInt()) != ParseFlag.ParseFlag_Visio.toInt())
					return ParseResult.PResult_Unrecognized;
				return ParseVisio(pTmpStart,pTmpSeparator,pTmpEnd,dest);
			default:
				return ParseResult.PResult_Unrecognized;
						
		}
	}
	
	/**
	 * Holder filled by ParseDateTime and read by CheckTime and CopyDateTime.
	 */
	public static class Time {
		public int Hour;
		public int Minute;
	}

	/**
	 * Year, month and day as plain numbers; after parsing, Year holds the full four-digit value.
	 */
	public static class DateParser {
		public int Year;
		public int Month;
		public int Day;
	}

	/**
	 * Ordinals index PTypesNote; PropertiesCount is the loop bound, not a property.
	 */
	enum PropertyNote {
		Property_SUMMARY,
		Property_DESCRIPTION,
		Property_DTSTART,
		PropertiesCount;

		public int toInt() {
			return this.ordinal();
		}
		
	}

	/**
	 * Ordinals index pTypesContact; the ordinal of Property_BDAY selects the date-parsing branch.
	 */
	enum PropertyContact {
		Property_FN,
		Property_TELCELL,
		Property_TEL,
		Property_EMAIL1,
		Property_EMAIL2,
		Property_ADR,
		Property_ORG,
		Property_BDAY,
		PropertiesCount;
	
		public int toInt() {
			return this.ordinal();
		}
	}
	
	/**
	 * Ordinals index PTypesCalendar; the DTSTART and DTEND ordinals select the date-time branch.
	 */
	enum PropertyCalendar {
	    Property_SUMMARY,
	    Property_DTSTART,
	    Property_DTEND,
	    Property_LOCATION,
	    Property_ATTENDEE,
	    PropertiesCount;

	    public int toInt() {
	        return this.ordinal();
	    }
	}
}
