package com.garvofen.decoder.compatibility;

/**
 * Array helpers that take explicit lengths. No bounds checks beyond the array access itself.
 */
public class Arrays {

	public static int max(int[] a) {
		int b = Integer.MIN_VALUE; 
		for(int c=0;c<a.length;c++) {
			if(a[c] > b) b = a[c];
		}
		return b;
	}

	public static int max(int[] a,int nrOfElements) {
		int b = Integer.MIN_VALUE; 
		for(int c=0;c<nrOfElements;c++) {
			if(a[c] > b) b = a[c];
		}
		return b;
	}
	
	/**
	 * Byte elements are signed, so 0xFF counts as -1. An empty array returns Integer.MIN_VALUE
	 * here, but the counted version below returns -128.
	 */
	public static int max(byte[] a) {
		int b = Integer.MIN_VALUE; 
		for(int c=0;c<a.length;c++) {
			if(a[c] > b) b = a[c];
		}
		return b;
	}

	public static int max(byte[] a,int nrOfElements) {
		int b = Byte.MIN_VALUE; 
		for(int c=0;c<nrOfElements;c++) {
			if(a[c] > b) b = a[c];
		}
		return b;
	}

	/**
	 * nr is an exclusive end index, not a count: fill(a, 2, 5, v) sets a[2], a[3] and a[4].
	 */
	public static void fill(int[] array,int offset,int nr, int value) {
		 for (int c = offset; c < nr; ++c) {
	         array[c] = value;
		 }
	}

	public static void fill(int[] array,int value) {
		 for (int c = 0; c < array.length; ++c) {
	         array[c] = value;
		 }
	}

	/**
	 * The value comes before the count here, the reverse of the four-argument form.
	 */
	public static void fill(int[] array,int value, int nr) {
		 for (int c = 0; c < nr; ++c) {
	         array[c] = value;
		 }
	}
	
	public static void fill(float[] array,int value) {
		 for (int c = 0; c < array.length; ++c) {
	         array[c] = value;
		 }
	}
	
	public static float summ(float[] array,int nr) {
		float summ=0;
		 for (int c = 0; c < nr; c++) {
			 summ+=array[c];
		}
		 return summ;
	}
	
	/**
	 * Simple find closest values inspite of closest under or higher
	 * @param a
	 * @param lenArray
	 * @param value
	 * @return index in Array a with closest value to param value
	 * @exception throws IllegalArgumentException if lenArray is 0 or less
	 */
	public static int getClosestValueIndex(int[] a,int lenArray,int value) {
		if(lenArray<=0) throw new IllegalArgumentException("Size should be positive value great than zero");
		int index=0,b,distance;
		// Ties go to the later index because of the <= below. For example, {3, 7} with value 5
		// returns index 1.
		distance = (b = (a[0]-value)) >= 0 ? b : -b;
		for(int c=1;c<lenArray;c++) {
			int b1 = (b = (a[c]-value)) >= 0 ? b : -b;
			if(b1<=distance){
				index=c;
				distance=b1;
			}
		}
		return index;
	}
	/**
	 * Simple find closest values inspite of closest under or higher
	 * @param a
	 * @param lenArray
	 * @param value
	 * @return closest value to param value in Array a with
	 * @exception throws IllegalArgumentException if lenArray is 0 or less
	 */
	public static int getClosestValue(int[] a,int lenArray,int value) {
		return a[getClosestValueIndex(a,lenArray,value)];
	}

	public static boolean contains(int[] a,int len,int nr) {
		for(int c=0;c<len;c++) {
			if(a[c]==nr) return true;
		}
		return false;
	}

	public static int indexOf(int[] a,int nr,int len) {
		for(int c=0;c<len;c++) {
			if(a[c]==nr) return c;
		}
		return -1;
	}

	public static int indexOf(int[] a,int nr) {
		return indexOf(a,nr,a.length);
	}

	/**
	 * The outer loop runs over rows y0..y1-1 and the inner loop over columns x0..x1-1, in
	 * row-major order with step as the row width. With step 10, x0 = 2 and y0 = 1, filling starts
	 * at a[12].
	 */
	public static void fillArea(int[] a,int x0,int y0,int x1,int y1,int step,int value) {
		for(int x=y0;x<y1;x++){
			int pos=(x*step)+x0;for(int y=x0;y<x1;y++,pos++){a[pos]=value;}
		}
	}

}
