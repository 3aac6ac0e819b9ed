/*
 * Pairs a Databyte buffer with a used size and an allocated size.
 */
package com.garvofen.vcp;

class StringContainer {
	public Databyte StrPtr;
	public int Size;
	public int AllocatedSize;

	public StringContainer() {
	}
	
	public StringContainer(Databyte s, int n) {
		StrPtr = s;
		Size   = n;
	}
	
}
