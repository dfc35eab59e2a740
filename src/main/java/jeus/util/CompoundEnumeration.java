/*
 * Chains an array of enumerations into one. A single shared index moves past null or drained
 * entries, and both public methods position it before reading.
 */
package jeus.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The elements of several enumerations, one after the other (null ones are skipped).
 */
public class CompoundEnumeration implements Enumeration {
	private final Enumeration[] enums;
	private int index = 0;

	public CompoundEnumeration(Enumeration[] enums) {
		this.enums = enums;
	}

	/**
	 * Leaves index on the first entry with elements, or at enums.length. For example {null, empty,
	 * [a]} settles on 2, and a later call returns false.
	 */
	private boolean next() {
		while (index < enums.length) {
			if (enums[index] != null && enums[index].hasMoreElements())
				return true;
			index++;
		}
		return false;
	}

	public boolean hasMoreElements() {
		return next();
	}

	public Object nextElement() {
		if (!next())
			throw new NoSuchElementException();
		return enums[index].nextElement();
	}
}
