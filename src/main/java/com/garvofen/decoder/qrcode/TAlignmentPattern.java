package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.TPoint;

/**
 * <code>struct TAlignmentPattern</code> class.
 * 
 */
class TAlignmentPattern {
	/** real and virtual aligment pattern coordinates */
	TPoint APCoord = new TPoint(), APCoordVirtual = new TPoint();

	/**
	 * Defaults to false for every new instance.
	 */
	boolean found;
}
