/*
 * Encodes a buffer in place as quoted-printable. It keeps printable bytes and spaces, and replaces
 * every other byte, '=' included, with '=' and two uppercase hex digits from the decoder's table.
 */
package com.garvofen.vcp;

class VcpQuotedPrintableEncoder {
  private static void Encodebyte(byte b, Databyte encodedByte) {
    Databyte VCP_HEX_SYMBOLS = VcpQuotedPrintableDecoder.VCP_HEX_SYMBOLS;
    encodedByte.setAt(0, (byte) '=');
    encodedByte.setAt(1, VCP_HEX_SYMBOLS.getAt((byte) ((b & 0xFF) >>> 4)));
    // Shifting left by 4 and casting to byte keeps only the low nibble in the top bits; masking
    // and shifting back right gives it, so 0xC3 becomes "=C3".
    encodedByte.setAt(2, VCP_HEX_SYMBOLS.getAt((byte) ((((byte) (b << 4)) & 0xFF) >>> 4)));
    encodedByte.setAt(3, (byte) 0);
  }

  private static void ReplaceToEncodedbyteA(int index, StringContainer c) {
    Databyte encodedByte = new Databyte("=\0\0\0");
    byte b = VcpStringUtils.ChAt(c, index);
    Encodebyte(b, encodedByte);
    VcpStringUtils.RemovebytesAt(index, 1, c);
    VcpStringUtils.InsertSubstringA(index, encodedByte, c);
  }

  public static void EncodeToQuotedPrintableA(StringContainer c) {
    byte b;
    int i = 0;
    while (i < c.Size) {
      b = VcpStringUtils.ChAt(c, i);
      // '=' is always escaped so that decoding the result gives back the original bytes.
      if ((VcpStringUtils.IsPrintable(b) || (b == ' ')) && (b != '=')) {
        i++;
      } else {
        ReplaceToEncodedbyteA(i, c);
        // Skipping the three inserted bytes keeps the new '=' from being encoded again.
        i += 3;
      }
    }
  }
}
