/*
 * Recognizes barcode text that starts with "WIFI:" and splits the rest into a title, an SSID and a
 * password, which it stores on the tag. ParseWifi checks the caller's Wifi parse flag and the
 * prefix, then passes the text after the first colon to ParseWifiAccount. ParseWifiAccount cuts
 * that text at the next two colons and sets the tag's content type, fields and title.
 * PResult_Unrecognized means the input is not a Wifi payload, and PResult_Failed means the prefix
 * matched but a required colon is missing.
 */
package com.ralvenia.sdk.premium.parser;

public class CustomDataWifiParser {

	CustomDataWifiParser(){
	}

	public static CustomDataParser.ParseResult ParseWifiAccount(CustomDataString start, CustomDataString end, CustomDataParser.Tag tag) {
		// Each one-slot array is a holder that CreateCopy fills with a copied segment; if the
		// password segment is never copied, password[0] stays null.
		CustomDataString title[] = {null}, ssid[] = {null}, password[] = {null};
		CustomDataParseImpl.FieldsAccountant fieldsAccountant = new CustomDataParseImpl.FieldsAccountant();
		
		CustomDataString colonChar = CustomDataParseImpl.FindChar(start, end, ':');
		if (colonChar.Pointer > end.Pointer)
			return CustomDataParser.ParseResult.PResult_Failed;

		CustomDataParseImpl.CreateCopy(start, colonChar, title);

		start = colonChar.add(1);

		if (start.Pointer > end.Pointer)
			return CustomDataParser.ParseResult.PResult_Failed;

		colonChar = CustomDataParseImpl.FindChar(start, end, ':');
		if (colonChar.Pointer > end.Pointer)
			return CustomDataParser.ParseResult.PResult_Failed;

		if (start == colonChar)
			return CustomDataParser.ParseResult.PResult_Failed;

		CustomDataParseImpl.CreateCopy(start, colonChar, ssid);

		// After the second colon, start moves one step forward only while that position is still
		// within end; otherwise it stays on the colon itself.
		start = colonChar;
		if (start.add(1).Pointer <= end.Pointer)
			start = start.add(1);

		if (start.Pointer <= end.Pointer)
			CustomDataParseImpl.CreateCopy(start, end, password);

		tag.contentType = CustomDataParser.ContentType.ContentType_Wifi;
		CustomDataParseImpl.BookField(ssid[0], fieldsAccountant);
		CustomDataParseImpl.BookField(password[0], fieldsAccountant);
		CustomDataParseImpl.CreateFields(tag, fieldsAccountant);
		CustomDataParseImpl.AppendField(tag, com.ralvenia.sdk.decoder.Tag.Field.FieldType.FieldType_Wifi_SSID, ssid[0], fieldsAccountant);
		
		CustomDataParseImpl.AppendField(tag, com.ralvenia.sdk.decoder.Tag.Field.FieldType.FieldType_Password, password[0], fieldsAccountant);
		CustomDataParseImpl.AppendTitle(tag, title[0]);

		return CustomDataParser.ParseResult.PResult_Success;
	}

	public static CustomDataParser.ParseResult ParseWifi(CustomDataParser.BarcodeTypeInternal barcodeType, CustomDataString data, int dataLength, CustomDataParser.Tag tag, CustomDataParser.ParseFlag parseFlags) {
		CustomDataString start = data;
		CustomDataString end = data.add(dataLength);

		CustomDataString colonChar = CustomDataParseImpl.FindChar(start, end, ':');
		colonChar = colonChar.add(1);

		// When the Wifi bit is clear in parseFlags, the method returns before the prefix is tested
		// or the account text is parsed.
		if ((parseFlags.toInt() & CustomDataParser.ParseFlag.ParseFlag_Wifi.toInt()) == 0)
			return CustomDataParser.ParseResult.PResult_Unrecognized;

		// Only the span from data to just past the first colon is compared, so "URL:..." or text
		// with no early "WIFI:" gives PResult_Unrecognized.
		if (!CustomDataParseImpl.IsPrefixed(data, colonChar, new CustomDataString("WIFI:")))
			return CustomDataParser.ParseResult.PResult_Unrecognized;

		// For "WIFI:Home:net1:secret" the account text is "Home:net1:secret", which gives title
		// Home, SSID net1 and password secret.
		return ParseWifiAccount(colonChar, end, tag);
	}
}
