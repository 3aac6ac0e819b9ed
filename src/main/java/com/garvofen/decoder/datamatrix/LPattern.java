/*
 * Holds three integer points and a float, all set together through set.
 */
package com.garvofen.decoder.datamatrix;

class LPattern {
	
	protected void set(int p1x, int p1y, int p2x, int p2y, int p3x, int p3y, float square) {
		this.p1x = p1x;
		this.p1y = p1y;

		this.p2x = p2x;
		this.p2y = p2y;

		this.p3x = p3x;
		this.p3y = p3y;
		
		this.square = square;
	}
	
	@Override
	public boolean equals(Object object) {
		if( object instanceof LPattern) {
			LPattern in = (LPattern) object;
			if(	p1x == in.p1x && p1y == in.p1y &&
				p2x == in.p2x && p2y == in.p2y &&
				p3x == in.p3x && p3y == in.p3y	)
					return true;
		}
		return false;
	}

	protected int p1x;
	protected int p1y;
	
	protected int p2x;
	protected int p2y;
	
	protected int p3x;
	protected int p3y;
	
	protected float square;

}
