/*
 * Parses one vCard from a byte buffer into a linked list of properties. VcpParseVCard first finds
 * a valid BEGIN border and moves to the line after it. It then scans those lines once for the
 * version, and scans them again to parse each property. The version pass must come first, because
 * the property pass reads the stored version to choose value encodings. Both passes walk line by
 * line through MoveToNextProperty, which stops at the buffer end or at an END or BEGIN border. The
 * remaining static helpers null out the values held by a parsed card's properties.
 */
package com.garvofen.vcp;

class VcpParserImpl {

  /**
   * Collects the parsed properties and the detected version; the same instance is both read as
   * _vcpDataManagement and passed as the vCard argument during property parsing.
   */
  private VcpDataManagement _vcpDataManagement = new VcpDataManagement();

  private static boolean IsGroupCharacter(byte ch) {
    // Group names may contain any printable byte except the separators ':', '.', '=', ',', '[',
    // ']' and ';'.
    return (VcpStringUtils.IsPrintable(ch) &&
        ((ch != ':') && (ch != '.') && (ch != '=') && (ch != ',') &&
            (ch != ']') && (ch != '[') && (ch != ';')));
  }

  // Check whether string contains vcard desired border
  public static boolean IsVCardBorder(StringContainer s, int index, VcpVCardAttributesPrivate.Content delimiter) {
    // Matches the delimiter word, then ':' with optional spaces or tabs around it, then the
    // ContentVCard word, which must be followed by a 0 byte, a line break, a space or a tab so
    // that a longer word does not match.
    if (VcpStringUtils.CheckSubstringAtPos(index, s, VcpVCardAttributes._contentG[delimiter.toInt()])) {
      index = MoveToPrintableAfterDelimiter(index + VcpStringUtils.StrSize(VcpVCardAttributes._contentG[delimiter.toInt()]), s, (byte) ':');
      if ((index != -1) && VcpStringUtils.CheckSubstringAtPos(index, s, VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVCard.toInt()])) {
        index += VcpStringUtils.StrSize(VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVCard.toInt()]);
        byte end = VcpStringUtils.ChAt(s, index);
        if ((end == 0) || VcpStringUtils.IsLineBreak(s, index) || VcpStringUtils.IsSpaceOrTab(end))
          return true;
      }
    }
    return false;
  }

  public static boolean IsValidPos(StringContainer c, int index) {
    return (index >= 0) && (index < c.Size);
  }

  public static int MoveToNewLine(int index, StringContainer c) {
    // Returns the index just past the next '\n'; -1 when there is none or when that newline is the
    // last byte, so callers never get an index equal to Size.
    index = VcpStringUtils.VcpFindbyte(c, (byte) '\n', index, false);
    if (index != -1)
      index++;
    if (index == c.Size)
      index = -1;
    return index;
  }


  public static int SkipWhitespace(StringContainer c, int index) {
    // Also reports -1 when the whitespace runs to the buffer end, so callers can treat that the
    // same as a missing value.
    while (index < c.Size && VcpStringUtils.IsSpaceOrTab(VcpStringUtils.ChAt(c, index))) {
      index++;
    }

    if (!IsValidPos(c, index))
      index = -1;
    return index;
  }

  public static int MoveToPrintableAfterDelimiter(int index, StringContainer c, byte delimiter) {
    // Requires the delimiter after optional whitespace; on success the result points at the first
    // non-blank byte after it, otherwise -1.
    index = SkipWhitespace(c, index);
    if (VcpStringUtils.ChAt(c, index) == delimiter) {
      index++;
      index = SkipWhitespace(c, index);
    } else {
      index = -1;
    }
    return index;
  }

  // Returns the position after a "group." prefix, the start itself when there is no group, or -1
  public static int SkipGroup(int i, StringContainer c) {
    int pos = i;
    // For "item1.TEL:..." the scan stops at '.' and returns the index of 'T'; for "TEL;..." it
    // reaches ';' and returns i unchanged; a separator such as '=' before any '.', ';' or ':'
    // gives -1.
    while (pos < c.Size) {
      byte ch = VcpStringUtils.ChAt(c, pos);
      if (IsGroupCharacter(ch)) {
        pos++;
      } else if (ch == '.') {
        return pos + 1;
      } else if ((ch == ';') || (ch == ':')) {
        return i;
      } else {
        return -1;
      }
    }
    return -1;
  }

  public static VcpParser.VcpPropertyType GetPropType(int startPos, StringContainer c) {
    int propType = 0;
    // Linear search over the property name table; a name only matches when the next byte is ';' or
    // ':', so a prefix of a longer name is rejected, and no match leaves propType equal to
    // VcpPropertyTypesCount.
    for (; propType < VcpParser.VcpPropertyType.VcpPropertyTypesCount.toInt(); ++propType) {
      if (VcpStringUtils.CheckSubstringAtPos(startPos, c, VcpVCardAttributes._vCardPropertiesG[propType])) {
        byte ch = VcpStringUtils.ChAt(c, startPos + VcpStringUtils.StrSize(VcpVCardAttributes._vCardPropertiesG[propType]));
        if ((ch == ';') || (ch == ':')) {
          break;
        }
      }
    }
    return VcpParser.VcpPropertyType.fromInt(propType);
  }

  private int MoveToNextProperty(int from, StringContainer c) {
    // Returns -1 on an END or BEGIN border as well as at the buffer end, which ends both the
    // version scan and the property scan at the close of the card or at a nested card.
    int to = MoveToNewLine(from, c);
    if (!(IsValidPos(c, to)
        && (!((IsVCardBorder(c, to, VcpVCardAttributesPrivate.Content.ContentEnding)) ||
        (IsVCardBorder(c, to, VcpVCardAttributesPrivate.Content.ContentBegining))))))
      to = -1;
    return to;
  }

  //
  // vCard begining check
  //
  private int ParseVCardHeader(StringContainer c) {
    // Only the first occurrence of the begin marker is tried; if it is not a valid border the
    // whole parse fails, and otherwise the end of that line is returned.
    int checkedPos = VcpStringUtils.FindSequence(c,
        VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentBegining.toInt()], 0);
    if ((checkedPos == -1) || !(IsVCardBorder(c, checkedPos, VcpVCardAttributesPrivate.Content.ContentBegining)))
      return -1;
    return VcpStringUtils.FindEndOfLine(checkedPos, c);
  }

  //
  // VCard versions implementations
  //
  private boolean Version30OrGreater(int i, StringContainer c) {
    // "2.1" gives '2' below 3 and a non-digit next, so false; "3.0" gives true; "10" gives true
    // because the second digit shows two digits; a non-digit start gives false.
    byte ch = VcpStringUtils.ChAt(c, i);
    if (VcpStringUtils.IsNumber(ch)) {
      byte next = VcpStringUtils.ChAt(c, i + 1);
      boolean isVer3 = (ch - '0' < 3);
      return !(isVer3 && !VcpStringUtils.IsNumber(next));
    }
    return false;
  }

  private void ParseVCardVersion(int i, StringContainer c) {
    // Stays 2.1 when no version line exists or every version line lacks a ':' value.
    VcpParser.VcpVCardVersion vCardVersion = VcpParser.VcpVCardVersion.VcpVCardVersion21;
    while (i != -1) {
      if (VcpStringUtils.CheckSubstringAtPos(i, c, VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVersion.toInt()])) {
        int valuePos = MoveToPrintableAfterDelimiter(i + VcpStringUtils.StrSize(VcpVCardAttributes._contentG[VcpVCardAttributesPrivate.Content.ContentVersion.toInt()]), c, (byte) ':');
        if (valuePos != -1) {
          vCardVersion = (
              (Version30OrGreater(valuePos, c)) ?
                  VcpParser.VcpVCardVersion.VcpVCardVersion30 :
                  VcpParser.VcpVCardVersion.VcpVCardVersion21);
          break;
        }
      }
      i = MoveToNextProperty(i, c);
    }
    _vcpDataManagement.SetVcpVCardVersion(vCardVersion);
  }

  //
  // Properties parser implementation
  //
  private void ParsePropertyA(int propPos, StringContainer c, VcpDataManagement vCard) {
    // Any failed step returns early, so a malformed property is skipped while the rest of the card
    // still parses.
    VcpParser.VcpPropertyType propType = GetPropType(propPos, c);

    if (!_vcpDataManagement.PropertyCanBeAddedToList(propType))
      return;

    int colPos = VcpValuesParser.MoveToPropertyValue(propPos, c);

    if (colPos == -1)
      return;

    int paramsPos = VcpParametersParser.MoveToParamsListBegin(propType, propPos, c);
    // The parameters are taken to end one byte before the value position found by
    // MoveToPropertyValue.
    int paramsEnd = colPos - 1;

    VcpVCardAttributesPrivate.ValueLocation location = VcpParametersParser.GetValueLocation(paramsPos, paramsEnd, c);
    if (!VcpDataManagement.IsValueLocationCorrect(propType, location))
      return;

    // The encoding can differ by vCard version, which is why the version pass runs before this
    // one.
    VcpVCardAttributesPrivate.ValueEncoding encoding = VcpParametersParser.GetValueEncoding(paramsPos, paramsEnd, c, vCard.GetVCardVersion());
    VcpParser.VcpValue value = new VcpParser.VcpValue();

    VcpParser.VcpValueType valueType = VcpValuesParser.ParseValueA(propType, encoding, location, colPos, c, value, vCard.GetVCardVersion());

    Databyte charSet = VcpParametersParser.GetParameterValueA(paramsPos, paramsEnd, VcpVCardAttributesPrivate.ParameterTypes.ParamTypeByteset, c);
    Databyte lang = VcpParametersParser.GetParameterValueA(paramsPos, paramsEnd, VcpVCardAttributesPrivate.ParameterTypes.ParamTypeLanguage, c);
    VcpParser.VcpQualifierFlag property = VcpValueQualifiersParser.ParseVcpValueQualifiers(propType, paramsPos, paramsEnd, c, vCard.GetVCardVersion());
    vCard.VerifyAndAppendToPropertiesListA(propType, property, valueType, value, charSet, lang);
  }

  //
  // Properties Parser implementation
  //
  private void ParsePropertiesA(int i, StringContainer c, VcpDataManagement vCard) {
    while (i != -1) {
      // A line whose group prefix is invalid is skipped; the next line is still found from i, the
      // start of the line, and not from the property position.
      int propPos = SkipGroup(i, c);
      if (propPos != -1) {
        ParsePropertyA(propPos, c, vCard);
      }
      i = MoveToNextProperty(i, c);
    }
  }


  public static VcpParser.VcpVCard VcpInitVCard(VcpParser.VcpVCard vCard) {
    // With null a new card is allocated; either way its list and stamp are reset.
    if (vCard == null)
      vCard = new VcpParser.VcpVCard();
    vCard.FirstProperty = null;
    vCard.Stamp = 0;
    return vCard;
  }

  public Object[] VcpParseVCard(Databyte Str, int Size) {
    // The result array holds the VcpResult at index 0 and the card at index 1.
    VcpParser.VcpResult res = VcpParser.VcpResult.VcpResultFailed;
    StringContainer c = new StringContainer();
    Object[] result = new Object[2];

    VcpParser.VcpVCard vCard = VcpInitVCard(null);
    // Reset on every call so the properties and version of an earlier parse on this instance do
    // not carry over; 2.1 stays when no version line is found.
    _vcpDataManagement = new VcpDataManagement();

    // A null buffer or negative Size gives VcpResultInvArg with an empty card.
    if ((Str != null) && (Size > -1)) {
      int pos;
      VcpStringUtils.InitStringContainerA(Str, Size, c);
      pos = ParseVCardHeader(c);
      if (pos != -1) {
        // Parsing starts on the line after BEGIN; if that line is past the buffer end, pos is -1
        // and both passes do nothing.
        pos = MoveToNewLine(pos, c);
        ParseVCardVersion(pos, c);
        ParsePropertiesA(pos, c, _vcpDataManagement);
        // The stamp goes from 0 to 1 only when a header was found.
        vCard.Stamp++;
        res = VcpParser.VcpResult.VcpResultSuccess;
      }
      // Assigned even when no header was found, giving a card with whatever list the fresh manager
      // returns.
      vCard.FirstProperty = _vcpDataManagement.GetFirstProperty();
    } else {
      res = VcpParser.VcpResult.VcpResultInvArg;
    }

    result[0] = res;
    result[1] = vCard;
    return result;
  }

//
// Clear Property and vCard
//

  private static void FreeCompoundText(VcpParser.VcpCompoundText compoundText) {
    compoundText.Fields = null;
  }

  private static void FreeMultipleText(VcpParser.VcpMultipleText multipleText) {
    // Only the first PartsCount entries are cleared before the array is dropped.
    for (int i = 0; i < multipleText.PartsCount; ++i) {
      FreeCompoundText(multipleText.Parts[i]);
    }
    multipleText.Parts = null;
  }

  public static void ClearValue(VcpParser.VcpValueType valueType, VcpParser.VcpValue value) {
    // Selects which value field to clear from the stored value type; the other types hold nothing
    // that needs clearing.
    switch (valueType) {
      case VcpValueTypeSingleText:
        value.setSingleText(null);
        break;
      case VcpValueTypeUrl:
        value.setUrl(null);
        break;
      case VcpValueTypeCompoundText:
        FreeCompoundText(value.CompoundText);
        break;
      case VcpValueTypeMultipleText:
        FreeMultipleText(value.MultipleText);
        break;
      case VcpValueTypeBinary:
        if (value.Binary != null)
          value.Binary.Data = null;
        break;
      default:
        break; /* Nothing to free in other cases */
    }
  }

  public static void VcpFreeProperty(VcpParser.VcpProperty property) {
    if (property != null) {
      // Only the value, charset and language are cleared; NextProp is left in place.
      ClearValue(property.ValueType, property.Value);
      property.CharSet = null;
      property.Language = null;
    }
  }

  void VcpClearVCard(VcpParser.VcpVCard vCard) {
    if (vCard == null) {
      return;
    }

    // Walks the list through NextProp, then empties the card and resets its stamp to 0.
    VcpParser.VcpProperty property = vCard.FirstProperty;
    while (property != null) {
      VcpParser.VcpProperty next = property.NextProp;
      VcpFreeProperty(property);
      property = next;
    }

    vCard.FirstProperty = null;
    vCard.Stamp = 0;
  }

//
// VCP strings processing
//

  public Databyte VcpCreateString(Databyte str, int length) {
    // With null this returns a new string of the given length; otherwise it copies length bytes of
    // str.
    if (str == null)
      return VcpStringUtils.CreateStringA(length);

    return VcpStringUtils.StrCpyA(str, length);
  }

  public void VcpFreeString(Databyte str) {
    // GC not required
  }

  public Databyte VcpCreateBuffer(Databyte buffer, int size) {
    // The new buffer always has size bytes; when a source is given exactly size bytes are copied,
    // so the source must hold at least that many.
    Databyte newBuff = new Databyte(size);
    if (buffer != null) {
      for (int i = 0; i < size; ++i) {
        newBuff.setAt(i, (byte) buffer.getAt(i));
      }
      return newBuff;
    }
    return newBuff;
  }

  public static int VcpRevision() {
    // Fixed revision number, 1.
    return 1;
  }
}
