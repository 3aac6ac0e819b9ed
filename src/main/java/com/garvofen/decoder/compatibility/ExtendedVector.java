/*
 * Sorts the vector in place with a bubble sort driven by the given Comparator, shrinking each pass
 * and stopping once a pass makes no swap.
 */
package com.garvofen.decoder.compatibility;

import java.util.Vector;

public class ExtendedVector extends Vector {
private static final long serialVersionUID = 3458912467829596747L;

	public void sort(Comparator b) {
		Object t2,t1;
		boolean did;
		int d=elementCount;
		do {
			did=false;
			d--;
			for(int c=0;c<d;c++){
				t1 = elementAt(c);
				t2 = elementAt(c+1);
				if( b.compare(t1, t2) > 0 ) {
					setElementAt(t2, c);
					setElementAt(t1, c+1);
					did=true;
				}
			}
		} while (did==true);
	}
}
