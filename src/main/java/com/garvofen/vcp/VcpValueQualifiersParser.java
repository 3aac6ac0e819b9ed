/*
 * Turns the qualifiers written on a vCard property line into a set of qualifier flag bits.
 * ParseVcpValueQualifiers finds each TYPE parameter between the property's begin and end.
 * ParseQualifiersList then matches each comma-separated item of that parameter's value against the
 * table that GetSupportedQualifiers picks for the property type. For vCard 2.1 a second pass,
 * ParseAloneQualifiers, tries the same match at the start and at each following parameter, with no
 * TYPE keyword needed. Matched table entries become bits through AddQualifier, and property types
 * without a table yield no bits.
 */
package com.garvofen.vcp;

class VcpValueQualifiersParser {
	/**
	 * Qualifiers accepted for Tel properties. MatchQualifiers tries entries in this order and
	 * stops at the first match, so the order decides which entry wins when more than one could
	 * match.
	 */
	static final VcpParser.VcpQualifierType[] TelQualifiers = {
			VcpParser.VcpQualifierType.VcpQualifierTypePref,
			VcpParser.VcpQualifierType.VcpQualifierTypeWork,
			VcpParser.VcpQualifierType.VcpQualifierTypeHome,
			VcpParser.VcpQualifierType.VcpQualifierTypeVoice,
			VcpParser.VcpQualifierType.VcpQualifierTypeFax,
			VcpParser.VcpQualifierType.VcpQualifierTypeMsg,
			VcpParser.VcpQualifierType.VcpQualifierTypeCell,
			VcpParser.VcpQualifierType.VcpQualifierTypePager,
			VcpParser.VcpQualifierType.VcpQualifierTypeBbs,
			VcpParser.VcpQualifierType.VcpQualifierTypeModem,
			VcpParser.VcpQualifierType.VcpQualifierTypeCar,
			VcpParser.VcpQualifierType.VcpQualifierTypeIsdn,
			VcpParser.VcpQualifierType.VcpQualifierTypeVideo};
	/**
	 * Table lengths are cached here and handed out with each table by GetSupportedQualifiers; this
	 * one is 13.
	 */
	static final int _telQualifiersCount = TelQualifiers.length;

	static final VcpParser.VcpQualifierType[] EmailQualifiers = {
			VcpParser.VcpQualifierType.VcpQualifierTypeInternet,
			VcpParser.VcpQualifierType.VcpQualifierTypeX400,
			VcpParser.VcpQualifierType.VcpQualifierTypePref,
			VcpParser.VcpQualifierType.VcpQualifierTypeHome,
			VcpParser.VcpQualifierType.VcpQualifierTypeWork};
	static final int _emailQualifiersCount = EmailQualifiers.length;

	/**
	 * Shared by Adr and Label properties.
	 */
	static final VcpParser.VcpQualifierType[] AdrQualifiers = {
			VcpParser.VcpQualifierType.VcpQualifierTypeDom,
			VcpParser.VcpQualifierType.VcpQualifierTypeIntl,
			VcpParser.VcpQualifierType.VcpQualifierTypePostal,
			VcpParser.VcpQualifierType.VcpQualifierTypeParcel,
			VcpParser.VcpQualifierType.VcpQualifierTypeHome,
			VcpParser.VcpQualifierType.VcpQualifierTypeWork,
			VcpParser.VcpQualifierType.VcpQualifierTypePref};
	static final int _adrQualifiersCount = AdrQualifiers.length;

	static final VcpParser.VcpQualifierType[] UrlQualifiers = {
			VcpParser.VcpQualifierType.VcpQualifierTypeWork,
			VcpParser.VcpQualifierType.VcpQualifierTypeHome,
			VcpParser.VcpQualifierType.VcpQualifierTypePref};
	static final int _urlQualifiersCount = UrlQualifiers.length;

	/**
	 * Shared by Photo and Logo properties.
	 */
	static final VcpParser.VcpQualifierType[] ImageFormatQualifiers = {
			VcpParser.VcpQualifierType.VcpQualifierTypeBmp,
			VcpParser.VcpQualifierType.VcpQualifierTypeGif,
			VcpParser.VcpQualifierType.VcpQualifierTypeJpeg,
			VcpParser.VcpQualifierType.VcpQualifierTypePng,
			VcpParser.VcpQualifierType.VcpQualifierTypeTiff};
	static final int _imageFormatQualifiersCount = ImageFormatQualifiers.length;

	/**
	 * Returns the qualifier table for a property type and writes its length into count[0], a
	 * one-slot array used as an out parameter. Other types get null and 0. With a count of 0,
	 * MatchQualifiers never reads the null table and returns -1, so such properties end with no
	 * flags.
	 */
	private static VcpParser.VcpQualifierType[] GetSupportedQualifiers(
			VcpParser.VcpPropertyType propertyType, int[] count) {
		VcpParser.VcpQualifierType[] qualifiers = null;
		count[0] = 0; // output
		switch (propertyType) {
		case VcpPropertyTypeTel:
			qualifiers = TelQualifiers;
			count[0] = _telQualifiersCount; // output
			break;
		case VcpPropertyTypeEmail:
			qualifiers = EmailQualifiers;
			count[0] = _emailQualifiersCount; // output
			break;
		case VcpPropertyTypeAdr:
		case VcpPropertyTypeLabel:
			qualifiers = AdrQualifiers;
			count[0] = _adrQualifiersCount; // output
			break;
		case VcpPropertyTypeUrl:
			qualifiers = UrlQualifiers;
			count[0] = _urlQualifiersCount; // output
			break;
		case VcpPropertyTypePhoto:
		case VcpPropertyTypeLogo:
			qualifiers = ImageFormatQualifiers;
			count[0] = _imageFormatQualifiersCount; // output
			break;
		default:
			qualifiers = null;
			count[0] = 0; // output
			break;
		}

		return qualifiers;
	}

	/**
	 * Scans forward from start and returns the index just past the next ',', or -1 once ':' or ';'
	 * comes first. The character at start is checked too, so a position already on ';' ends the
	 * list at once. For "HOME,WORK:" it returns 5 from 0, then -1 from 5.
	 */
	private static int MoveToNextQualifier(int start,
			StringContainer propertyStr) {
		for (byte ch = VcpStringUtils.ChAt(propertyStr, start);; ch = VcpStringUtils.ChAt(propertyStr, start)) {
			// ';' or ':' ends the qualifiers list
			if (ch == ':' || ch == ';') {
				return -1;
			}

			++start;

			// the next qualifier follows the ','
			if (ch == ',') {
				return start;
			}
		}
	}

	/**
	 * Returns true when any of the three MoveToPrintableAfterDelimiter calls, for ';', ':' and
	 * ',', gives a result other than -1.
	 */
	private static boolean DelimiterExists2(int pos,
			StringContainer propertyStr) {
		boolean ret = false;

		int posAfterSemicolon = VcpParserImpl.MoveToPrintableAfterDelimiter(pos, propertyStr,
				(byte) ';');
		int posAfterColon = VcpParserImpl.MoveToPrintableAfterDelimiter(pos,
				propertyStr, (byte) ':');
		int posAfterComma = VcpParserImpl.MoveToPrintableAfterDelimiter(pos, propertyStr,
				(byte) ',');

		ret = (posAfterSemicolon != -1 || posAfterColon != -1 || posAfterComma != -1);

		return ret;
	}

	private static void AddQualifier(VcpParser.VcpQualifierType[] qualifiers,
			int matchedQualifierIndex, VcpParser.VcpQualifierFlag qualifierFlag) {
		if (matchedQualifierIndex != -1) {
			// Each qualifier sets bit 1 << its int value, so a qualifier whose toInt is 3 adds 8.
			// An index of -1 means nothing matched and leaves the flags unchanged.
			qualifierFlag.addFlags(1 << qualifiers[matchedQualifierIndex]
					.toInt());
		}
	}

	private static int MatchQualifiers(int pos, StringContainer propertyStr,
			VcpParser.VcpQualifierType[] qualifiers, int qualifiersCount) {
		int matchedQualifierIndex = -1;
		boolean matched = false;

		for (int i = 0; i < qualifiersCount; i++) {
			// Qualifier names are looked up in _qualifiersG by the enum's int value, so that array
			// must be indexed the same way as the enum.
			Databyte qualifier = VcpVCardAttributes._qualifiersG[qualifiers[i]
					.toInt()];
			matched = VcpStringUtils.CheckSubstringAtPos(pos, propertyStr, qualifier);
			int posAfterAttribute = pos + VcpStringUtils.StrSize(qualifier);
			// A match needs both conditions: the name must appear at pos, and DelimiterExists2
			// must hold at the index just past the name.
			matched = matched && DelimiterExists2(posAfterAttribute, propertyStr);

			if (matched) {
				matchedQualifierIndex = i;
				break;
			}
		}

		return matchedQualifierIndex;
	}

	private static VcpParser.VcpQualifierFlag ParseQualifiersList(
			VcpParser.VcpPropertyType propertyType, int pos,
			StringContainer propertyStr) {
		int[] qualifiersCount = new int[1];
		VcpParser.VcpQualifierType[] qualifiers = GetSupportedQualifiers(propertyType, qualifiersCount);
		VcpParser.VcpQualifierFlag ret = VcpParser.VcpQualifierFlag.fromInt(0);

		// pos starts at the TYPE value and moves item by item until MoveToNextQualifier returns
		// -1. Items that match no table entry are skipped.
		while (pos != -1) {
			int matchedQualifierIndex = MatchQualifiers(pos, propertyStr,
					qualifiers, qualifiersCount[0]);
			AddQualifier(qualifiers, matchedQualifierIndex, ret);
			pos = MoveToNextQualifier(pos, propertyStr);
		}
		return ret;
	}

	private static VcpParser.VcpQualifierFlag ParseAloneQualifiers(VcpParser.VcpPropertyType propertyType,
			int pos, int propertyEnd, StringContainer propertyStr) {
		int[] qualifiersCount = new int[1];
		VcpParser.VcpQualifierType[] qualifiers = GetSupportedQualifiers(propertyType, qualifiersCount);
		VcpParser.VcpQualifierFlag ret = VcpParser.VcpQualifierFlag.fromInt(0);

		while (pos != -1) {
			int matchedQualifierIndex = MatchQualifiers(pos, propertyStr,
					qualifiers, qualifiersCount[0]);
			AddQualifier(qualifiers, matchedQualifierIndex, ret);
			// Unlike ParseQualifiersList, this loop steps by whole parameters up to propertyEnd,
			// so each parameter start is tested as a bare qualifier name.
			pos = VcpParametersParser.MoveToNextParameter(pos, propertyEnd, propertyStr);
		}
		return ret;
	}

	public static VcpParser.VcpQualifierFlag ParseVcpValueQualifiers(VcpParser.VcpPropertyType propertyType,
			int propertyBegin, int propertyEnd, StringContainer propertyStr,
			VcpParser.VcpVCardVersion version) {
		VcpParser.VcpQualifierFlag ret = VcpParser.VcpQualifierFlag.fromInt(0);

		for (int pos = propertyBegin; pos != -1;) {
			// Searches from pos to propertyEnd for a TYPE parameter. Each one found is parsed, and
			// the search then resumes from the parameter after it.
			int posAfterTypeAttribute = VcpParametersParser.FindKeyword(pos, propertyEnd,
					VcpVCardAttributesPrivate.ParameterTypes.ParamTypeType, propertyStr);
			// if there's no TYPE parameter we can stop seeking for qualifiers
			if (posAfterTypeAttribute == -1)
				break;

			// Skips to the start of the TYPE value so that matching begins at the first listed
			// qualifier.
			posAfterTypeAttribute = VcpParametersParser.MoveToParameterValue(
					posAfterTypeAttribute,
					VcpVCardAttributesPrivate.ParameterTypes.ParamTypeType, propertyStr);
			ret.addFlags(ParseQualifiersList(propertyType,
					posAfterTypeAttribute, propertyStr).toInt());

			// A result of -1 ends the loop when no further parameter follows.
			pos = VcpParametersParser.MoveToNextParameter(posAfterTypeAttribute, propertyEnd,
					propertyStr);
		}

		// Only vCard 2.1 gets the second pass, which starts again at propertyBegin and merges its
		// flags into ret.
		if (version == VcpParser.VcpVCardVersion.VcpVCardVersion21) {
			// try to get alone qualifiers
			ret.addFlags(ParseAloneQualifiers(propertyType, propertyBegin,
					propertyEnd, propertyStr).toInt());
		}

		return ret;
	}

}
