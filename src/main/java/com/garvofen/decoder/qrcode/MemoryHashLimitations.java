/*
 * Fixed sizes that agree: 16 points per session times 8 sessions gives 128 points.
 */
package com.garvofen.decoder.qrcode;

interface MemoryHashLimitations
{
	public static final int pointsCount = 128;
	public static final int pointsPerSession = 16;
	public static final int sessionsCount = 8;
}
