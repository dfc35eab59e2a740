package jeus.jms.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Enumeration over a snapshot of a collection, such as the key set of a property map. Later
 * changes to the collection are not seen.
 */
public class EnumerationSet implements Enumeration {
	private final Iterator it;

	public EnumerationSet(Collection values) {
		it = new ArrayList(values).iterator();
	}

	public boolean hasMoreElements() {
		return it.hasNext();
	}

	public Object nextElement() {
		if (!it.hasNext())
			throw new NoSuchElementException();
		return it.next();
	}
}
