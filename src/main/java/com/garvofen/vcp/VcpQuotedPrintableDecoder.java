/*
 * Decodes quoted-printable text, where each "=XY" pair of uppercase hex digits becomes one byte.
 * DecodeQuotedPrintableA first checks that the input is all printable bytes or spaces. It then
 * works on a copy and replaces each '=' sequence in place. It returns null when any escape is
 * malformed.
 */
package com.garvofen.vcp;

class VcpQuotedPrintableDecoder {
  public static final Databyte VCP_HEX_SYMBOLS = new Databyte("0123456789ABCDEF");
  public static final StringContainer _hexSymbols;

  static {
    int length = VCP_HEX_SYMBOLS.length();
    // Wraps the hex digit table so a digit's index in it is its value.
    _hexSymbols = new StringContainer(VCP_HEX_SYMBOLS, length);
  }

  private static boolean HexCodeTobyte(StringContainer c, int index, byte[] result) {
    if ((index + 1) < (c.Size)) {
      byte b1 = VcpStringUtils.ChAt(c, index);
      byte b2 = VcpStringUtils.ChAt(c, index + 1);
      int b1Id = VcpStringUtils.VcpFindbyte(_hexSymbols, b1, 0, true);
      int b2Id = VcpStringUtils.VcpFindbyte(_hexSymbols, b2, 0, true);
      if ((b1Id == -1) || (b2Id == -1)) {
        return false;
      }
      // For "4A", '4' is at index 4 and 'A' at index 10, giving 16*4+10 = 74.
      result[0] = (byte) (16 * b1Id + b2Id);
      return true;
    }
    return false;
  }

  private static boolean Decode(StringContainer c) {
    int pos = 0;
    while ((pos < c.Size) && (pos != -1)) {
      pos = VcpStringUtils.VcpFindbyte(c, (byte) '=', pos, false);
      if (pos == -1)
        continue;
      byte[] byteCode = new byte[1];
      if (!(HexCodeTobyte(c, pos + 1, byteCode)))
        return false;
      // The decoded byte overwrites the '=' and the two hex digits are removed; the scan then
      // resumes after it, so a decoded '=' byte is not decoded again.
      c.StrPtr.setAt(pos, byteCode[0]);
      VcpStringUtils.RemovebytesAt(pos + 1, 2, c);
      pos++;
    }
    return true;
  }

  private static boolean AllbytesPrintable(Databyte str, int Size) {
    for (int i = 0; i < Size; ++i) {
      byte symbol = (byte) str.getAt(i);
      if (!(VcpStringUtils.IsPrintable(symbol) || (symbol == ' ')))
        return false;
    }
    return true;
  }

  public static Databyte DecodeQuotedPrintableA(Databyte str, int Size) {
    StringContainer c = new StringContainer();
    // Any byte that is neither printable nor a space means no decoding is done.
    if (AllbytesPrintable(str, Size)) {
      c.StrPtr = VcpStringUtils.StrCpyA(str, Size);
      c.Size = Size;
      if (!Decode(c)) {
        c.StrPtr = null;
      }
    }
    return c.StrPtr;
  }
}
