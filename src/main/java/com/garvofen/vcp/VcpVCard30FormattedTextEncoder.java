/*
 * Encodes line breaks for vCard 3.0 formatted text. Each '\n', together with a preceding '\r', is
 * removed and replaced by the two characters backslash and 'n'. The next search restarts at the
 * replaced position, and the inserted text contains no '\n' byte, so the loop ends. Example:
 * "a\r\nb" becomes a, backslash, n, b.
 */
package com.garvofen.vcp;

class VcpVCard30FormattedTextEncoder {
	private static void ReplaceLineBreakA(int pos,
			StringContainer stringContainer) {

		int bytesCount = 1;

		if (VcpStringUtils.ChAt(stringContainer, pos - 1) == '\r') {
			--pos;
			bytesCount = 2;
		}

		VcpStringUtils.RemovebytesAt(pos, bytesCount, stringContainer);

		Databyte bufData = new Databyte("\\n");
		VcpStringUtils.InsertSubstringA(pos, bufData, stringContainer);

	}

	public static void EncodeToVCard30FormattedTextA(
			StringContainer stringContainer) {

		int startPos;
		int posOfLineBreak = 0;

		while (true) {
			startPos = posOfLineBreak;

			posOfLineBreak = VcpStringUtils.VcpFindbyte(stringContainer, (byte)'\n',
					startPos, false);
			if (posOfLineBreak == VcpStringUtils.InvalidPos) {
				break;
			}

			ReplaceLineBreakA(posOfLineBreak, stringContainer);
		}

	}

};
