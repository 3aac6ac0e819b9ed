/*
 * Wraps a byte array with a start offset so code can walk a buffer like a pointer. getAt and setAt
 * address bytes relative to the offset. add makes a second view that shares the same array at a
 * further offset. The string methods read from the array start up to the first zero byte.
 */
package com.garvofen.vcp;

import java.io.Serializable;

public class Databyte implements Serializable {

	private static final long serialVersionUID = -3757845578012031710L;
	private int _index=0;
	private byte _data[];

	public Databyte() {
		_data=null;
	}
	
	public Databyte(String s) {
		_data = s.getBytes();
	}
	
	public Databyte(int size) {
		_data = new byte[size];
	}
	
	public Databyte(byte b[]) {
		_data = b;
	}
	
	/**
	 * Copies the first min(size, current length) bytes into a fresh array, so shrinking truncates
	 * and growing pads with zeros; views made earlier by add keep the old array.
	 */
	public void Realloc(int size) {
		byte b[] = new byte[size];
		int msize = size;
		if (msize>_data.length) msize=_data.length;
		for (int i=0;i<msize;i++) b[i]=_data[i];
		_data=b;
	}
	
	public byte getAt(int ix) {
		return _data[_index+ix];
	}
	
	public void setAt(int ix,byte v) {
		_data[_index+ix]=v;
	}
	
	public Databyte add(int ix) {
		Databyte d = new Databyte(_data);
		d._index = this._index + ix;
		return d;
	}
	
    public int length() { return(_data.length - _index); }
	
	public int getIndex() { return(_index); }
	
	public void setIndex(int ix) { _index=ix; }
	
	public void addIndex(int v) { _index+=v; }
	
	public byte[] getBytes() {
		// Copies the whole array from position zero, ignoring the offset.
		byte b[] = new byte[_data.length];
		for (int i=0; i<_data.length; i++) b[i]=_data[i];
		return b;
	}
	
	public byte[] getStringBytes() {
		int p=0;
		while ((p<_data.length) && _data[p]!=0) p++;
		byte b[]=new byte[p];
		for (int i=0;i<p;i++) b[i]=_data[i];
		return b;
	}
	
	public String toString() {
		String s = "*** Error converting Databyte to String";
		try {
			int p=0;
			while ((p<_data.length) && _data[p]!=0) p++;
			s = new String(_data,0,p);
		}
		catch (Throwable e) {
		}
		return s;
	}
	
	public String toString(String charsetName) {
		String s = "*** Error converting Databyte to String";
		try {
			int p=0;
			while ((p<_data.length) && _data[p]!=0) p++;
			s = new String(_data,0,p,charsetName);
		}
		catch (Throwable e) {
		}
		return s;
	}
	
}
