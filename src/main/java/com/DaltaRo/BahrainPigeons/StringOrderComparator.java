/*
 * An untyped comparator that casts both arguments to String and orders them with case-sensitive
 * String.compareTo.
 */
package com.DaltaRo.BahrainPigeons;

import java.util.Comparator;

public final class StringOrderComparator implements Comparator
{
	public final int compare(Object o1, Object o2) {
		return((String)o1).compareTo((String)o2);
	}
}
