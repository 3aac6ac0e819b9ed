/*
 * Declares accessors through which an owner hands out its object, float and int buffers.
 */
package com.garvofen.decoder.qrcode;

interface PatternsOwner
{
	Object[] getObjectBuffer();
	float[] getFloatBuffer();
	int[] getIntBuffer();
}
