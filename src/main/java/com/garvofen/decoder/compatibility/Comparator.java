package com.garvofen.decoder.compatibility;

/**
 * ExtendedVector.sort only checks whether compare returns a value above zero.
 */
public interface Comparator {
	/**
	 * See Comparator in java.util package
	 * @param a
	 * @param b
	 * @return	compare a to b, 0="a and b have comparable values", -1="b is 'higher' than a", 1="a is 'higher' than b"
	 */
	public int compare(Object a, Object b);

	/**
	 * see Comparator in java.util package
	 */
	public boolean equals(Object a);
}
