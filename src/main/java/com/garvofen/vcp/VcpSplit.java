/*
 * Splits a byte string on one delimiter into an array of copied fields. It writes the field count
 * to counter[0] and returns null when no field is produced. Flags choose whether blank fields are
 * dropped or kept, and whether a delimiter after an odd run of backslashes counts as escaped. The
 * source's index is moved forward while each field is copied and moved back afterwards.
 */
package com.garvofen.vcp;

class VcpSplit {
	public static class SplitBehaviorFlags {
	  /**
	   * Bit flags that can be combined: the first drops blank interior fields, the second forces a
	   * trailing field even when it is empty, and the third honours backslash escapes.
	   */
	  public static final int SplitterSkipEmptyParts = 1;
	  public static final int SplitterKeepEmptyParts = 2;
	  public static final int SplitterCheckBackslash = 4;
	}

	private static int CountBackslashes(int startIndex, Databyte str) {
    int bslashCount = 0;
    startIndex--;
    // Counts the unbroken run of backslashes just before startIndex.
    while ((startIndex >= 0) && (str.getAt(startIndex) == '\\')) {
      bslashCount++;
      startIndex--;
    }
    return bslashCount;
  }

  private static boolean CheckDelimiter(int i, Databyte str, int flags) {
    if ((flags & SplitBehaviorFlags.SplitterCheckBackslash) == SplitBehaviorFlags.SplitterCheckBackslash) {
      int bslashCount = CountBackslashes(i, str);
      // An odd count means the delimiter is escaped: "a\;b" does not split, while "a\\;b" splits
      // because the backslash itself is escaped.
      if ((bslashCount != 0) && (bslashCount % 2 != 0))
        return false;
    }
    return true;
  }

  private static Databyte[] AddFieldA(Databyte fieldA, int size, int[] counter, Databyte[] list) {
    int index = counter[0];
    // The array grows by exactly one slot per field, copying the earlier references, and
    // counter[0] is then incremented to match.
    int capacity = counter[0] + 1;
    Databyte field = VcpStringUtils.StrCpyA(fieldA, size);
    Databyte[] newList;
    if (list != null) {
      newList = new Databyte[capacity];
      for (int i = 0; i < list.length; ++i) {
        newList[i] = list[i];
      }
    } else {
      newList = new Databyte[capacity];
    }
    newList[index] = field;
    counter[0]++;
    return newList;
  }

  private static boolean IsFieldEmpty(int i, int fieldSize, Databyte str) {
    int end = fieldSize + i;
    // A field counts as empty when its size is 0 or when none of its bytes is printable.
    if (0 != fieldSize) {
      for (; i < end; ++i) {
        if (VcpStringUtils.IsPrintable(str.getAt(i))) {
          return false;
        }
      }
    }
    return true;
  }

  public static Databyte[] SplitA(Databyte str, byte delimiter, int flags, int[] counter) {
    counter[0] = 0;
    int start = 0, i = 0;
    Databyte[] list = (Databyte[]) null;
    int size = VcpStringUtils.StrSize(str);
    while (i < size) {
      if (str.getAt(i) == delimiter) {
        if (CheckDelimiter(i, str, flags)) {
          int fieldSize = i - start;
          // For "a;;b" with no flags the fields are "a", "" and "b"; with SplitterSkipEmptyParts
          // the empty middle field is dropped, giving "a" and "b".
          if (!IsFieldEmpty(start, fieldSize, str) || (flags & SplitBehaviorFlags.SplitterSkipEmptyParts) != SplitBehaviorFlags.SplitterSkipEmptyParts) {
            Databyte field = str;
            // The field aliases str, so the index shift must be undone after the copy, or later
            // fields would be read from the wrong offset.
            field.setIndex(field.getIndex() + (start));
            list = AddFieldA(field, fieldSize, counter, list);
            field.setIndex(field.getIndex() - (start));

          } else {
            start = i + 1;
            // Jumps straight past the dropped field; continue skips the shared increment.
            i = start;
            continue;
          }
          start = i + 1;
        }
      }
      i++;
    }

    // The tail after the last delimiter is added when it is not empty or when
    // SplitterKeepEmptyParts is set: "a;" gives just "a", or "a" and "" with the flag.
    if ((start < size) || ((flags & SplitBehaviorFlags.SplitterKeepEmptyParts) == SplitBehaviorFlags.SplitterKeepEmptyParts)) {
      Databyte field = str;
      field.setIndex(field.getIndex() + (start));
      list = AddFieldA(field, size - start, counter, list);
      field.setIndex(field.getIndex() - (start));
    }

    return list;
  }


}
