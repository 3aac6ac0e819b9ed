/*
 * Extracts a vCard 2.1 AGENT property value, which may itself be a whole nested vCard.
 * ParseVCard21AgentValueA finds the start of the property's line and asks FindAgentPropertyEnd
 * where the property ends. That method walks line by line, counting nested vCard begin and end
 * borders. The value text is copied out, and the whole property is then removed from the shared
 * container.
 */
package com.garvofen.vcp;

class VcpVCard21AgentValueParser {

	private static boolean IsAgent(int pos, StringContainer stringContainer) {
		boolean isAgent = false;

		int newPos = VcpParserImpl.SkipGroup(pos, stringContainer);

		if (newPos != VcpStringUtils.InvalidPos) {
			VcpParser.VcpPropertyType propType;

			propType = VcpParserImpl.GetPropType(newPos, stringContainer);

			isAgent = (propType == VcpParser.VcpPropertyType.VcpPropertyTypeAgent);
		}

		return isAgent;

	}

	private static int MoveToFirstPrintable(int pos,
			StringContainer stringContainer) {

		while ((pos < stringContainer.Size)
				&& (!VcpStringUtils.IsPrintable(VcpStringUtils.ChAt(
						stringContainer, pos)))) {

			++pos;
		}

		return pos;
	}

	/**
	 * Skips the group and moves to the property value, then skips non-printable bytes. It then
	 * checks whether the value opens a vCard.
	 */
	private static boolean IsNestedVCard(int pos,
			StringContainer stringContainer) {
		int newPos;

		newPos = VcpParserImpl.SkipGroup(pos, stringContainer);
		newPos = VcpValuesParser.MoveToPropertyValue(newPos, stringContainer);
		newPos = MoveToFirstPrintable(newPos, stringContainer);

		return VcpParserImpl.IsVCardBorder(stringContainer, newPos,
				VcpVCardAttributesPrivate.Content.ContentBegining);

	}

	/**
	 * Nesting rises on an AGENT line whose value begins a vCard and falls on a vCard end border.
	 * The property ends on the line where the count returns to 0. A plain AGENT value with no
	 * nested card leaves the count at 0 on the first line, so that line's end is returned. If the
	 * count never balances, Size is returned.
	 */
	private static int FindAgentPropertyEnd(int pos,
			StringContainer stringContainer) {

		boolean fRet = false;

		int nestedLevel = 0;

		int retValue = stringContainer.Size;

		do {
			if (IsAgent(pos, stringContainer)
					&& IsNestedVCard(pos, stringContainer)) {
				nestedLevel++;

			} else if (VcpParserImpl.IsVCardBorder(stringContainer, pos,
					VcpVCardAttributesPrivate.Content.ContentEnding)) {
				nestedLevel--;
			}

			if (nestedLevel == 0) {
				retValue = VcpStringUtils.FindEndOfLine(pos, stringContainer);
				fRet = true;
				break;
			}

			pos = VcpParserImpl.MoveToNewLine(pos, stringContainer);

		} while (VcpParserImpl.IsValidPos(stringContainer, pos));

		if (!fRet) {
			retValue = stringContainer.Size;
		}

		return retValue;
	}

	public static void ParseVCard21AgentValueA(int pos,
			StringContainer stringContainer, VcpParser.VcpValue value) {

		int curLineBegin;
		int endOfPropertyAgent;

		curLineBegin = VcpStringUtils.FindBeginOfLine(pos, stringContainer);

		endOfPropertyAgent = FindAgentPropertyEnd(curLineBegin,
				stringContainer);

		// The copied value runs from pos, the value start, to the end of the property, so it
		// includes any nested card.
		value.setSingleText(VcpStringUtils.StrCpyA(stringContainer.StrPtr.add(pos),
				endOfPropertyAgent - pos));

		// Removing from curLineBegin deletes the entire AGENT property, including its name, so the
		// nested card's lines are not parsed again as properties of the outer card.
		VcpStringUtils.RemovebytesAt(curLineBegin, endOfPropertyAgent
				- curLineBegin, stringContainer);

	}

};
