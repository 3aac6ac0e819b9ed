/*
 * Adapts the shared binary matrix reader to QR codes: init configures it with the values 7 and 50,
 * prepare attaches the caller's module array before delegating, and dispose drops that array
 * reference.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.common.decoder.CodeSnapshot;
import com.garvofen.decoder.common.geometry.Point;
import com.garvofen.decoder.tools.BinaryMatrixReader;

class MatrixReader extends BinaryMatrixReader
{
	public void init()
	{
		super.init();
		configure(	7	,50	);
	}
	public void prepare(CodeSnapshot snapshot, int[] binaryMatrix, Point[] externalTrackedSpots, int sectorSize)
	{
		this.binaryMatrix = binaryMatrix;
		super.prepare(snapshot, externalTrackedSpots, sectorSize);
	}
	protected void fillFixedModules()
	{
		super.fillFixedModules();
	}
	public void dispose()
	{
		// Only the reference is cleared; the array stays with the caller.
		binaryMatrix = null;
	}
}
