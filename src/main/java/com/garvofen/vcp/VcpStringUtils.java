/*
 * Byte-string helpers that work on a StringContainer, whose StrPtr buffer holds Size content bytes
 * followed by a 0 terminator inside AllocatedSize bytes. StrCpyA and InitStringContainerA build
 * buffers, and ReallocStringContainerA grows them. Append, insert and shift operations grow the
 * content through ReallocStringContainerA, while RemovebytesAt shrinks it in place. Search,
 * line-boundary and decimal-conversion helpers read bytes through ChAt, which yields 0 outside
 * 0..Size-1, so probes one byte before or after the content are harmless.
 */
package com.garvofen.vcp;

class VcpStringUtils {
	public static final int InvalidPos = -1;

	/**
	 * Counts bytes up to the first 0 or the end of the Databyte, whichever comes first; null
	 * counts as 0.
	 */
	public static int StrSize(Databyte string) {
		int size = 0;
		if (string != null) {
			while (string.length() > size && string.getAt(size) != 0) {
				++size;
			}
		}

		return size;
	}

	/**
	 * A size of -1 means the length is measured with StrSize. AllocatedSize counts the terminator
	 * that StrCpy writes. For an empty string CreateStringA gives null, and a later
	 * ReallocStringContainerA allocates a new buffer in that case.
	 */
	public static void InitStringContainerA(Databyte string, int size,
			StringContainer stringContainer) {

		stringContainer.Size = (size == -1) ? StrSize(string) : size;
		stringContainer.StrPtr = StrCpyA(string, size);
		stringContainer.AllocatedSize = stringContainer.Size + 1;

	}

	/**
	 * Only ASCII a–z are folded, by subtracting 32, so 'q' (113) becomes 'Q' (81); every other
	 * byte is returned unchanged.
	 */
	public static byte ToUpper(byte ch) {
		return (IsLower(ch)) ? (byte) (ch - (byte) 32) : ch;
	}

	public static boolean CaseInsensitiveCompare(byte ch1, byte ch2) {
		return ToUpper(ch1) == ToUpper(ch2);
	}

	/**
	 * Linear scan from startPos to Size-1, returning the first matching index or InvalidPos. A
	 * startPos at or past Size finds nothing.
	 */
	public static int VcpFindbyte(StringContainer stringContainer, byte ch,
			int startPos, boolean fCaseSensitive) {

		for (int iByte = startPos; iByte < stringContainer.Size; ++iByte) {
			byte byteFound = ChAt(stringContainer, iByte);
			if (!(fCaseSensitive ? (byteFound == ch) : CaseInsensitiveCompare(
					byteFound, ch))) {
				continue;
			}

			return iByte;
		}

		return InvalidPos;

	}

	/**
	 * Returns true only when every byte of substring matches, ignoring case, and the match fits
	 * before Size. An empty substring leaves fRet false.
	 */
	public static boolean CheckSubstringAtPos(int startPos,
			StringContainer stringContainer, Databyte substring) {

		boolean fRet = false;
		int iByte;
		int substringSize = StrSize(substring);
		Databyte ptrStr = stringContainer.StrPtr.add(startPos);

		if (startPos != InvalidPos
				&& startPos + substringSize <= stringContainer.Size) {
			for (iByte = 0; iByte < substringSize; iByte++) {
				if (!(fRet = CaseInsensitiveCompare(ptrStr.getAt(iByte),
						substring.getAt(iByte)))) {
					break;
				}

			}
		}

		return fRet;

	}

	/**
	 * Jumps to each candidate that starts with substring's first byte, then verifies the whole
	 * match. Example: in "xABab", searching for "ab" finds 'A' at 1, and "AB" matches ignoring
	 * case, so 1 is returned. An empty substring makes maxPosToCheck InvalidPos, so the loop never
	 * runs.
	 */
	public static int FindSequence(StringContainer stringContainer,
			Databyte substring, int startPos) {

		int substringSize = StrSize(substring);
		int maxPosToCheck = (substringSize > 0) ? stringContainer.Size
				- substringSize : InvalidPos;

		int retVal = InvalidPos;

		boolean fFound = false;
		int nextPos;
		int posFound = InvalidPos;

		if (startPos < 0 || (startPos + substringSize) > stringContainer.Size) {
			return retVal;
		}

		// The loop stops as soon as fFound is set, so posFound still holds the matching position
		// afterwards.
		for (nextPos = startPos; nextPos <= maxPosToCheck && !fFound; nextPos++) {

			posFound = VcpFindbyte(stringContainer, substring.getAt(0),
					nextPos, false);
			if (posFound != InvalidPos) {
				fFound = CheckSubstringAtPos(posFound, stringContainer,
						substring);
			}

		}

		if (fFound) {
			retVal = posFound;
		}
		return retVal;
	}

	/**
	 * A negative size means copy up to src's terminator. dst must have room for size+1 bytes
	 * because a 0 is always written after the copied bytes.
	 */
	public static void StrCpy(Databyte dst, Databyte src, int size) {
		int iByte;
		if (size < 0) {
			size = StrSize(src);
		}

		if (dst == null || src == null) {
			return;
		}

		for (iByte = 0; iByte < size; ++iByte) {
			dst.setAt(iByte, src.getAt(iByte));
		}

		dst.setAt(iByte, (byte) 0);

	}

	/**
	 * The extra byte leaves room for the terminator; a size of 0 or less yields null.
	 */
	public static Databyte CreateStringA(int size) {
		return size > 0 ? new Databyte(size + 1) : null;
	}

	public static Databyte StrCpyA(Databyte string, int size) {
		Databyte newStringPtr;

		if (size == -1) {
			size = StrSize(string);
		}

		newStringPtr = CreateStringA(size);

		StrCpy(newStringPtr, string, size);

		return newStringPtr;
	}

	/**
	 * removeCount is clipped to the content end. The loop copies through the new Size inclusive so
	 * the terminator moves too. Example: "abcde" with startPos 1 and count 2 gives Size 3, and
	 * indices 1..3 take 'd', 'e', 0, leaving "ade".
	 */
	public static void RemovebytesAt(int startPos, int removeCount,
			StringContainer stringContainer) {

		Databyte textS = stringContainer.StrPtr;

		int endOfSubstring = startPos + removeCount;

		if (stringContainer.Size < endOfSubstring) {
			removeCount -= (endOfSubstring - stringContainer.Size);
		}

		if (startPos < 0 || removeCount <= 0) {
			return;
		}

		stringContainer.Size -= removeCount;

		int iByte;

		for (iByte = startPos; iByte <= stringContainer.Size; ++iByte) {
			textS.setAt(iByte, textS.getAt(iByte + removeCount));
		}

	}

	public static byte ChAt(StringContainer stringContainer, int pos) {
		return (pos >= 0 && pos < stringContainer.Size) ? stringContainer.StrPtr
				.getAt(pos) : (byte) 0;
	}

	/**
	 * Returns the index of the line terminator at or after pos, pointing at the '\r' of a "\r\n"
	 * pair, or Size for the last line. Example: in "ab\r\ncd" with pos 0 the '\n' is at 3, so 2 is
	 * returned.
	 */
	public static int FindEndOfLine(int pos, StringContainer stringContainer) {
		int newPos;
		newPos = VcpStringUtils.VcpFindbyte(stringContainer, (byte) '\n', pos,
				false);

		if (newPos != InvalidPos) {
			if (VcpStringUtils.ChAt(stringContainer, newPos - 1) == '\r') {
				newPos -= 1;
			}

		} else {
			newPos = stringContainer.Size;
		}

		return newPos;

	}

	/**
	 * Stepping back off a '\n' makes a position on a terminator resolve to its own line. When no
	 * earlier '\n' exists, the loop runs past index 0 and -1 is returned.
	 */
	public static int FindBeginOfLine(int pos, StringContainer stringContainer) {
		if (VcpStringUtils.ChAt(stringContainer, pos) == '\n') {
			pos -= 1;
		}

		while (pos >= 0) {
			if (VcpStringUtils.ChAt(stringContainer, pos) == '\n') {
				pos += 1;
				break;

			}
			pos -= 1;
		}

		return pos;

	}

	public static boolean IsLineBreak(StringContainer stringContainer, int pos) {
		boolean isLineBreak;
		byte byte1 = VcpStringUtils.ChAt(stringContainer, pos);
		byte byte2 = VcpStringUtils.ChAt(stringContainer, pos + 1);

		isLineBreak = (byte1 == '\n' || (byte1 == '\r' && byte2 == '\n'));

		return isLineBreak;

	}

	/**
	 * Only grows the buffer, adding slackSize beyond the need. Example: AllocatedSize 10, newSize
	 * 15 and slack 20 give an addition of 25, for 35 bytes in total.
	 */
	public static void ReallocStringContainerA(int newSize, int slackSize,
			StringContainer stringContainer) {

		if (stringContainer.AllocatedSize < newSize) {
			int addSize = (newSize - stringContainer.AllocatedSize) + slackSize;
			int newAllocatedSize = stringContainer.AllocatedSize + addSize;

			if (stringContainer.StrPtr == null) {
				stringContainer.StrPtr = new Databyte(newAllocatedSize);

			} else {
				stringContainer.StrPtr.Realloc(newAllocatedSize);
			}

			stringContainer.AllocatedSize = newAllocatedSize;
		}
	}

	public static void AppendStringA(Databyte appendStr,
			StringContainer stringContainer) {

		if (stringContainer != null) {
			int appendStrLen = StrSize(appendStr);
			// The +1 reserves room for the terminator that StrCpy writes.
			int maxAppendSize = (stringContainer.Size + appendStrLen + 1) * (1);
			int slackSize = 20;
			ReallocStringContainerA(maxAppendSize, slackSize, stringContainer);

			// StrPtr's index is advanced by Size so that StrCpy writes after the current content.
			// It is restored afterwards so that StrPtr addresses the start again.
			stringContainer.StrPtr.setIndex(stringContainer.StrPtr.getIndex()
					+ stringContainer.Size);
			StrCpy(stringContainer.StrPtr, appendStr, appendStrLen);
			stringContainer.StrPtr.setIndex(stringContainer.StrPtr.getIndex()
					- stringContainer.Size);

			stringContainer.Size += appendStrLen;
		}

	}

	public static void AppendbyteA(byte b,
			StringContainer stringContainer) {

		if (stringContainer != null) {
			Databyte bufData = new Databyte(2);
			bufData.setAt(0, b);
			bufData.setAt(1, (byte) 0);
			AppendStringA(bufData, stringContainer);
		}
	}

	/**
	 * Opens a gap of shiftRange bytes at startPos. The copy runs from the terminator at Size
	 * backwards so that overlapping bytes are read before they are overwritten. The gap keeps
	 * stale bytes, which the caller overwrites.
	 */
	public static void ShiftSubstringA(int startPos, int shiftRange,
			StringContainer stringContainer) {

		int maxSize = stringContainer.Size + (shiftRange + 1);
		int slackSize = 6;
		ReallocStringContainerA(maxSize, slackSize, stringContainer);

		int iByte = stringContainer.Size;

		while (startPos <= iByte) {
			stringContainer.StrPtr.setAt(iByte + shiftRange, stringContainer.StrPtr.getAt(iByte));
			--iByte;
		}

		stringContainer.Size += shiftRange;
		stringContainer.StrPtr.setAt(stringContainer.Size, (byte) 0);
	}

	public static void InsertbyteA(int pos, byte insertByte,
			StringContainer stringContainer) {

		if (stringContainer != null && pos >= 0 && pos <= stringContainer.Size) {
			ShiftSubstringA(pos, 1, stringContainer);
			stringContainer.StrPtr.setAt(pos, insertByte);
		}
	}

	public static void InsertSubstringA(int pos, Databyte insertStr,
			StringContainer stringContainer) {

		boolean fRet = false;

		if (stringContainer != null && insertStr != null && pos >= 0
				&& pos <= stringContainer.Size) {
			fRet = true;
		}

		if (fRet) {
			int insertStrSize = StrSize(insertStr);

			ShiftSubstringA(pos, insertStrSize, stringContainer);
			for (int iByte = 0; iByte < insertStrSize; ++iByte) {
				stringContainer.StrPtr.setAt(pos + iByte, insertStr.getAt(iByte));
			}
		}
	}

	public static boolean NbrHasSign(StringContainer stringContainer, int pos) {
		boolean hasSign;
		byte firstByte;
		byte nextByte;

		firstByte = VcpStringUtils.ChAt(stringContainer, pos);
		nextByte = VcpStringUtils.ChAt(stringContainer, pos + 1);

		hasSign = (firstByte == '-' || firstByte == '+')
				&& VcpStringUtils.IsNumber(nextByte);

		return hasSign;
	}

	public static boolean NbrIsNegative(StringContainer stringContainer, int pos) {
		boolean isNegative;

		isNegative = NbrHasSign(stringContainer, pos)
				&& VcpStringUtils.ChAt(stringContainer, pos) == '-';

		return isNegative;
	}

	/**
	 * Parses the bytes in [firstPos, onePosAfterLast) and writes the value into outIntBin[0]. It
	 * fails unless every byte after an optional sign is a digit. Example: "-42" with fHasSign
	 * skips the '-', builds 4 and then 42, reaches the end, and negates to -42. Without fHasSign
	 * the '-' stops the loop at once and false is returned.
	 */
	public static boolean DecStrToInt(StringContainer stringContainer,
			boolean fHasSign, int firstPos, int onePosAfterLast,
			int[] outIntBin) {

		boolean fRet = false;

		if (stringContainer != null && firstPos >= 0
				&& firstPos < onePosAfterLast
				&& onePosAfterLast <= stringContainer.Size) {
			fRet = true;
		}

		if (fRet) {
			int iByte;
			int bin = 0;
			int readCharPos = firstPos;
			int readSign = firstPos;

			if (fHasSign && NbrHasSign(stringContainer, firstPos)) {
				readSign = firstPos;
				readCharPos++;
			}

			iByte = readCharPos;
			while (iByte < onePosAfterLast) {
				int ch = VcpStringUtils.ChAt(stringContainer, iByte);

				if (!VcpStringUtils.IsNumber((byte) ch)) {
					break;
				}

				ch -= '0';
				bin = bin * 10 + ch;
				++iByte;
			}

			if (iByte == onePosAfterLast) {
				if (NbrIsNegative(stringContainer, readSign)) {
					bin = -bin;
				}

				outIntBin[0] = bin;
			} else {
				fRet = false;
			}
		}

		return fRet;
	}

	/**
	 * Every digit is inserted at index 0, least significant first, so the number ends up in normal
	 * order in front of the existing content. Example: 305 inserts '5', then '0', then '3', giving
	 * "305". A value of 0 still produces "0" because of the do-while.
	 */
	public static void UIntToDecStrA(int intBin, StringContainer stringContainer) {
		int iDigit = 0;
		Databyte decDigits = new Databyte("0123456789");

		do {
			InsertbyteA(iDigit, decDigits.getAt(intBin % 10), stringContainer);
			intBin = intBin / 10;
		} while (intBin > 0);

	}

	public static boolean IsLower(byte ch) {
		return 'a' <= ch && ch <= 'z';
	}

	public static boolean IsNumber(byte ch) {
		return '0' <= ch && ch <= '9';
	}

	/**
	 * Space, control bytes and 127 are excluded, and bytes 128 and above are negative as Java
	 * bytes, so they fail the test as well.
	 */
	public static boolean IsPrintable(byte ch) {
		return (' ' < ch) && (ch < 127);
	}

	public static boolean IsSpaceOrTab(byte ch) {
		return (ch == 9) || (ch == ' ');
	}

};
