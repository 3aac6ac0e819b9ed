/*
 * Offers static e, w, d, i and v methods, each with and without a Throwable. Each one passes a
 * level code and its arguments to one of two private Log methods, so every call currently has no
 * effect.
 */
package com.garvofen.flashcode.utils;

public class DebugLog {

	/**
	 * The level codes handed to Log, from E = 0 to V = 4.
	 */
	static final private int E = 0;
	static final private int W = 1;
	static final private int D = 2;
	static final private int I = 3;
	static final private int V = 4;

	public static void e(String tag, String msg) {
		Log(E, tag, msg);
	}

	public static void e(String tag, String msg, Throwable e) {
		Log(E, tag, msg, e);
	}

	public static void w(String tag, String msg) {
		Log(W, tag, msg);
	}

	public static void w(String tag, String msg, Throwable e) {
		Log(W, tag, msg, e);
	}

	public static void d(String tag, String msg) {
		Log(D, tag, msg);
	}

	public static void d(String tag, String msg, Throwable e) {
		Log(D, tag, msg, e);
	}

	public static void i(String tag, String msg) {
		Log(I, tag, msg);
	}

	public static void i(String tag, String msg, Throwable e) {
		Log(I, tag, msg, e);
	}

	public static void v(String tag, String msg) {
		Log(V, tag, msg);
	}

	public static void v(String tag, String msg, Throwable e) {
		Log(V, tag, msg, e);
	}

	// Logging is disabled: both variants do nothing
	private static void Log(int kind, String tag, String msg, Throwable e) {
	}

	private static void Log(int kind, String tag, String msg) {
	}
}
