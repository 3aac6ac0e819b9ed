package com.garvofen.decoder.compatibility;

/**
 * Reports that no interruption is ever pending: interrupted() always returns false.
 */
public class Thread {

	public static boolean interrupted() {
		return false;
	}

}
