package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.compatibility.Comparator;

/**
 * Orders code scanners by their priority.
 */
public class ScannersComparator implements Comparator
{
	/**
	 * Constructs an instance of this class.
	 */
	public ScannersComparator()
	{
	}

	public int compare(Object a, Object b) {
		// Negative when a has the lower priority, so an ascending sort runs lower values first.
		int result  = ((ICodeScanner)a).getPriority() - ((ICodeScanner)b).getPriority(); //may cause overflow
		return result;
	}

}
