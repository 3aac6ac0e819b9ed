/*
 * Reads the parameters of one vCard property line held in a StringContainer and turns them into an
 * encoding, a value location or a copied string value. A caller first gets the start of the
 * parameter list from MoveToParamsListBegin, then passes that position and an end bound to
 * GetValueEncoding, GetValueLocation or GetParameterValueA. Each of these finds a keyword preceded
 * by ';', steps past its '=' to the value, and either matches the value against the static name
 * tables or copies it. Positions are byte indices into the vCard, and -1 means "not found"
 * throughout; the only state is the static tables, which no method writes.
 */
package com.garvofen.vcp;

class VcpParametersParser
{
    /**
     * Index i here must name the same location as ordinal i of the Location enum, because
     * GetValueLocation uses the loop index as an ordinal.
     */
    private static final Databyte[] _locations = {
        new Databyte("INLINE"),
        new Databyte("URL"),
        new Databyte("URI"),
        new Databyte("CID"),
        new Databyte("CONTENT-ID")
    };

    /**
     * Sizes the loops over both encoding-name tables, so each table must hold exactly this many
     * entries.
     */
    private static final int EncNamesCount = 2;

    /**
     * For vCard 3.0, both names map to base64 in IndexToValueEncoding.
     */
    private static final Databyte[] _vCard30EncNames = {
        new Databyte("BASE64"),
        new Databyte("b")
    };

    /**
     * For versions other than 3.0, index 0 maps to quoted-printable and index 1 to base64, so the
     * order here is significant.
     */
    private static final Databyte[] _vCard21EncNames = {
        new Databyte("QUOTED-PRINTABLE"),
        new Databyte("BASE64")
    };

    /**
     * A name counts as a whole token only when the text after it leads to ';' or ':'; true when
     * either helper call gives a position other than -1.
     */
    private static boolean DelimiterExists1(int pos, StringContainer vCard)
    {
        int semicolonPos = VcpParserImpl.MoveToPrintableAfterDelimiter(pos, vCard, (byte) ';');
        int commaPos = VcpParserImpl.MoveToPrintableAfterDelimiter(pos, vCard, (byte) ':');

        return (semicolonPos != -1 || commaPos != -1);
    }

    /**
     * An index equal to EncNamesCount is the "no name matched" result from EncodingNameToEnum and
     * yields EncodingUnknown for every version.
     */
    private static VcpVCardAttributesPrivate.ValueEncoding IndexToValueEncoding(int encIdx, VcpParser.VcpVCardVersion version)
    {
        VcpVCardAttributesPrivate.ValueEncoding result = VcpVCardAttributesPrivate.ValueEncoding.EncodingUnknown;

        if (version == VcpParser.VcpVCardVersion.VcpVCardVersion30)
        {
            if (encIdx >= 0 && encIdx < EncNamesCount)
            {
                result = VcpVCardAttributesPrivate.ValueEncoding.EncodingB64;
            }
        }
        else
        {
            switch (encIdx)
            {
                case 0:
                    result = VcpVCardAttributesPrivate.ValueEncoding.EncodingQp;
                    break;
                case 1:
                    result = VcpVCardAttributesPrivate.ValueEncoding.EncodingB64;
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Tries each table entry at startPos and stops at the first one followed by a delimiter; if
     * none matches, i ends at EncNamesCount, which maps to EncodingUnknown. For example, "BASE64;"
     * in a 2.1 card stops at i = 1, giving base64.
     */
    private static VcpVCardAttributesPrivate.ValueEncoding EncodingNameToEnum(int startPos, StringContainer vCard, VcpParser.VcpVCardVersion version)
    {
        Databyte[] encNames = version == VcpParser.VcpVCardVersion.VcpVCardVersion30 ? _vCard30EncNames : _vCard21EncNames;

        int i = 0;
        for (; i < EncNamesCount; ++i)
        {
            if (VcpStringUtils.CheckSubstringAtPos(startPos, vCard, encNames[i]))
            {
                if (DelimiterExists1(startPos + VcpStringUtils.StrSize(encNames[i]), vCard))
                {
                    break;
                }
            }
        }
        return IndexToValueEncoding(i, version);
    }

    /**
     * Skips the keyword's length, then moves to the first printable byte after '='. If that byte
     * is ';' or ':', the value is empty, so -1 is returned.
     */
    public static int MoveToParameterValue(int begin, VcpVCardAttributesPrivate.ParameterTypes type, StringContainer vCard)
    {
        int pos = VcpParserImpl.MoveToPrintableAfterDelimiter(begin+VcpStringUtils.StrSize(VcpVCardAttributes._paramsTypesG[type.toInt()]), vCard, (byte) '=');

        byte ch = VcpStringUtils.ChAt(vCard, pos);
        if (ch == ';' || ch == ':')
        {
            pos = -1;
        }

        return pos;
    }

    /**
     * Returns the index just after the next unescaped ';' before endPos, or -1 if there is none. A
     * -1 start is passed straight through, so calls can be chained.
     */
    public static int MoveToNextParameter(int startPos, int endPos, StringContainer vCard)
    {
        if (startPos == -1)
        {
            return -1;
        }

        boolean semicolonFound = false;
        int pos = startPos;
        for (; (pos < endPos); ++pos)
        {
            // an escaped semicolon does not separate parameters
            if (VcpStringUtils.ChAt(vCard, pos) == ';' && VcpStringUtils.ChAt(vCard, pos - 1) != '\\')
            {
                semicolonFound = true;
                break;
            }
        }

        int res = -1;
        if (semicolonFound)
        {
            res = pos+1;
        }
        return res;
    }

    /**
     * Handles bare encoding names without an "ENCODING=" keyword by testing the start of each
     * parameter in turn. It returns clear text when the walk reaches endPos or -1 without a match.
     */
    private static VcpVCardAttributesPrivate.ValueEncoding LookUpEncodingNameThroughAllList(int startPos, int endPos, StringContainer vCard,
            VcpParser.VcpVCardVersion version)
    {
        VcpVCardAttributesPrivate.ValueEncoding encoding = VcpVCardAttributesPrivate.ValueEncoding.EncodingClearText;
        int currentPos = startPos;
        currentPos = VcpParserImpl.SkipWhitespace(vCard, currentPos);
        while (currentPos < endPos && currentPos != -1)
        {
            VcpVCardAttributesPrivate.ValueEncoding found = EncodingNameToEnum(currentPos, vCard, version);
            if (found != VcpVCardAttributesPrivate.ValueEncoding.EncodingUnknown)
            {
                encoding = found;
                break;
            }

            currentPos = MoveToNextParameter(currentPos, endPos, vCard);
            currentPos = VcpParserImpl.SkipWhitespace(vCard, currentPos);
        }
        return encoding;
    }

    /**
     * Walks backward over spaces only and returns true only if the first other byte is ';'. This
     * is how a keyword is told apart from the same letters inside another parameter's value.
     */
    private static boolean CheckPreviousDelimiter(int suspectPos, StringContainer vCard)
    {
        boolean res = false;
        for (int pos = suspectPos-1; ; pos--)
        {
            byte ch = VcpStringUtils.ChAt(vCard, pos);
            if (ch == ';')
            {
                res = true;
                break;
            }
            switch (ch)
            {
                case ' ':
                    continue;
                default:
                    break;
            }
            break;
        }
        return res;
    }

    /**
     * Only the first occurrence of the keyword at or after startPos is examined. It is accepted
     * only if it starts before endPos, is preceded by ';' (spaces allowed), and is followed by a
     * space or '='; otherwise the result is -1.
     */
    public static int FindKeyword(int startPos, int endPos, VcpVCardAttributesPrivate.ParameterTypes type, StringContainer vCard)
    {
        int pos = VcpStringUtils.FindSequence(vCard, VcpVCardAttributes._paramsTypesG[type.toInt()], startPos);
        if (pos != -1 && pos < endPos && CheckPreviousDelimiter(pos, vCard))
        {
            byte ch = VcpStringUtils.ChAt(vCard, pos + VcpStringUtils.StrSize(VcpVCardAttributes._paramsTypesG[type.toInt()]));
            if (ch != ' ' && ch != '=')
            {
                pos = -1;
            }
        }
        else
        {
            pos = -1;
        }
        return pos;
    }

    private static int FindParameterValue(int startPos, int endPos, VcpVCardAttributesPrivate.ParameterTypes type, StringContainer vCard)
    {
        int pos = -1;
        int keywordPos = FindKeyword(startPos, endPos, type, vCard);
        if (keywordPos != -1)
        {
            pos = MoveToParameterValue(keywordPos, type, vCard);
        }
        return pos;
    }

    /**
     * With an explicit "ENCODING=", its value decides the result, and an unrecognised value stays
     * EncodingUnknown. Without one, only 2.1 cards search for bare names. With no parameters,
     * parametersPos is -1 and the result is clear text.
     */
    public static VcpVCardAttributesPrivate.ValueEncoding GetValueEncoding(int parametersPos, int endPos, StringContainer vCard, VcpParser.VcpVCardVersion version)
    {
        VcpVCardAttributesPrivate.ValueEncoding res = VcpVCardAttributesPrivate.ValueEncoding.EncodingClearText;
        if (parametersPos != -1)
        {
            int encodingValue = FindParameterValue(parametersPos, endPos, VcpVCardAttributesPrivate.ParameterTypes.ParamTypeEncoding, vCard);
            if (encodingValue != -1)
            {
                res = EncodingNameToEnum(encodingValue, vCard, version);
            }
            else if (version == VcpParser.VcpVCardVersion.VcpVCardVersion21)
            {
                res = LookUpEncodingNameThroughAllList(parametersPos, endPos, vCard, version);
            }
        }
        // Clear text in a 3.0 card, including the case of no parameters, is reported as 3.0
        // formatted text instead.
        if (res == VcpVCardAttributesPrivate.ValueEncoding.EncodingClearText && version == VcpParser.VcpVCardVersion.VcpVCardVersion30)
        {
            res = VcpVCardAttributesPrivate.ValueEncoding.EncodingVCard30FormattedText;
        }
        return res;
    }

    /**
     * Returns the index just after a ';' that directly follows the property name, or -1 when the
     * name has no parameters. For example, with "TEL;TYPE=HOME" at position 0, the name is 3 bytes
     * long, ';' sits at 3 and the result is 4.
     */
    public static int MoveToParamsListBegin(VcpParser.VcpPropertyType propertyType, int currentPos, StringContainer vCard)
    {
        int propertyValuePos = -1;

        int propertyNamePos = currentPos;
        int afterNamePos = propertyNamePos + VcpStringUtils.StrSize(VcpVCardAttributes._vCardPropertiesG[propertyType.toInt()]);

        byte ch = VcpStringUtils.ChAt(vCard, afterNamePos);
        if (ch == ';')
        {
            propertyValuePos = afterNamePos + 1;
        }

        return propertyValuePos;
    }

    /**
     * Needs both the name at pos and a following delimiter, so a value that only begins with a
     * location name does not match.
     */
    private static boolean HasValueLocation(Databyte valueLocation, int pos, StringContainer vCard)
    {
        boolean res = false;
        if (VcpStringUtils.CheckSubstringAtPos(pos, vCard, valueLocation))
        {
            res = DelimiterExists1(pos + VcpStringUtils.StrSize(valueLocation), vCard);
        }
        return res;
    }

    /**
     * Several names share one result: URL and URI give remote, CID and CONTENT-ID give content,
     * and End, meaning no match, falls back to inline.
     */
    private static VcpVCardAttributesPrivate.ValueLocation ValIdxToLocation(Location loc)
    {
        VcpVCardAttributesPrivate.ValueLocation result = VcpVCardAttributesPrivate.ValueLocation.LocationInline;

        switch (loc)
        {
            case Inline:
                result = VcpVCardAttributesPrivate.ValueLocation.LocationInline;
                break;
            case Url:
                result = VcpVCardAttributesPrivate.ValueLocation.LocationRemote;
                break;
            case Uri:
                result = VcpVCardAttributesPrivate.ValueLocation.LocationRemote;
                break;
            case CID:
                result = VcpVCardAttributesPrivate.ValueLocation.LocationContent;
                break;
            case ContentId:
                result = VcpVCardAttributesPrivate.ValueLocation.LocationContent;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * If no VALUE-type parameter is found, the result stays inline.
     */
    public static VcpVCardAttributesPrivate.ValueLocation GetValueLocation(int parametersPos, int endPos, StringContainer vCard)
    {
        VcpVCardAttributesPrivate.ValueLocation res = VcpVCardAttributesPrivate.ValueLocation.LocationInline;

        int valuePos = FindParameterValue(parametersPos, endPos, VcpVCardAttributesPrivate.ParameterTypes.ParamTypeValueLocation, vCard);
        if (valuePos != -1)
        {
            int val;
            // If no name matches, val stops at End's ordinal (5); fromInt accepts it and the
            // mapping falls back to inline.
            for (val = 0; val < Location.End.toInt(); ++val)
            {
                if (HasValueLocation(_locations[val], valuePos, vCard))
                {
                    break;
                }
            }
            res = ValIdxToLocation(Location.fromInt(val));
        }
        return res;
    }

    /**
     * Has no lower bound, so it relies on a printable byte existing at or before currentPos.
     */
    private static int MoveBackToFirstPrintable(int currentPos, StringContainer vCard)
    {
        int res = currentPos;
        byte ch = VcpStringUtils.ChAt(vCard, res);
        while (!VcpStringUtils.IsPrintable(ch))
        {
            --res;
            ch = VcpStringUtils.ChAt(vCard, res);
        }
        return res;
    }

    /**
     * Takes whichever of ':' or ';' comes first after startPos; for example, ';' at 12 and ':' at
     * 20 give 12. The result is then adjusted backward from that delimiter by
     * MoveBackToFirstPrintable.
     */
    private static int FindParameterStringValueEnd(int startPos, StringContainer vCard)
    {
        int tmp = VcpStringUtils.VcpFindbyte(vCard, (byte) ':', startPos, false);
        int end = VcpStringUtils.VcpFindbyte(vCard, (byte) ';', startPos, false);
        if (end != -1)
        {
            end = Min(tmp, end);
        }
        else
        {
            end = tmp;
        }

        //end is pointing on the delimiter after the parameter value, must go backward to the first printable character
        return MoveBackToFirstPrintable(end, vCard);
    }

    /**
     * Compares by subtraction and returns a when it is less than or equal to b.
     */
    private static int Min(int a, int b)
    {
        return (a-b)<=0 ? a : b;
    }

    /**
     * Returns null when the parameter is absent or its value is empty. Otherwise it copies
     * stringValueEnd minus valuePos bytes, starting at the value, into a new Databyte.
     */
    public static Databyte GetParameterValueA(int parametersPos, int endPos, VcpVCardAttributesPrivate.ParameterTypes type,
            StringContainer vCard)
    {
        Databyte res = null;

        int valuePos = FindParameterValue(parametersPos, endPos, type, vCard);
        if (valuePos != -1)
        {
            int stringValueEnd = FindParameterStringValueEnd(valuePos, vCard);
            int valueLen = stringValueEnd - valuePos;
            res = VcpStringUtils.StrCpyA(vCard.StrPtr.add(valuePos), valueLen);
        }
        return res;
    }

    /**
     * The ordinals index _locations, and End serves as the count of real locations as well as the
     * "not found" result.
     */
    private enum Location
    {
        Inline,
        Url,
        Uri,
        CID,
        ContentId,
        End;

        public int toInt()
        {
            return ordinal();
        }

        /**
         * Rejects only values at or above the number of constants (6 with End), so End itself is
         * accepted.
         */
        public static Location fromInt(int val)
        {
            Location[] enumVals = Location.values();
            if (val >= enumVals.length)
            {
                throw new RuntimeException("Unknown Location: " + val);
            }
            return enumVals[val];
        }
    }
}
