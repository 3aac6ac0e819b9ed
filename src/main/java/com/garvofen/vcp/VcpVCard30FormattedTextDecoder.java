/*
 * Turns vCard 3.0 "\n" escapes into CRLF in place on a copy of the text. Each two-byte escape
 * becomes the two bytes '\r' '\n', so the length never changes and nothing has to shift. Because
 * FindSequence ignores case, "\N" is replaced as well. Decoding stops at the first escape that is
 * preceded by a backslash.
 */
package com.garvofen.vcp;

class VcpVCard30FormattedTextDecoder {

	public static Databyte DecodeVCard30FormattedTextA(Databyte formattedText,
			int strSize) {

		StringContainer stringContainer = new StringContainer();
		stringContainer.StrPtr = VcpStringUtils.StrCpyA(formattedText, strSize);
		stringContainer.Size = strSize;

		int nextValueCharPos = 0;

		while (nextValueCharPos < (stringContainer.Size)) {
			Databyte escCodeOne = new Databyte("\\n");
			int escCasePos = VcpStringUtils.FindSequence(stringContainer,
					escCodeOne, nextValueCharPos);

			if (escCasePos == VcpStringUtils.InvalidPos
					|| VcpStringUtils.ChAt(stringContainer, escCasePos - 1) == '\\') {
				break;
			}

			stringContainer.StrPtr.setAt(escCasePos, (byte) '\r');
			stringContainer.StrPtr.setAt(escCasePos + 1, (byte) '\n');

			nextValueCharPos = escCasePos + 2;
		}

		return stringContainer.StrPtr;
	}

};
