/*
 * Numbers corner levels within a pattern from internal 0 to external 2, and pattern sides left,
 * up, right, down as 0 to 3.
 */
package com.garvofen.decoder.qrcode;

interface PatternAccess extends CornersEnumeration
{
	public static final int _CORNER_LEVEL_IN_PATTERN_INTERNAL = 0;
	public static final int _CORNER_LEVEL_IN_PATTERN_MIDDLE = 1;
	public static final int _CORNER_LEVEL_IN_PATTERN_EXTERNAL = 2;
	public static final int _SIDE_IN_PATTERN_LEFT = 0;
	public static final int _SIDE_IN_PATTERN_UP = 1;
	public static final int _SIDE_IN_PATTERN_RIGHT = 2;
	public static final int _SIDE_IN_PATTERN_DOWN = 3;
}
