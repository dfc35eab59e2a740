/*
 * Forward-only NamingEnumeration over a caller-supplied Vector of entries, with a null Vector
 * treated as empty. A cursor index advances on each next, and close moves it to the end so hasMore
 * turns false.
 */
package jeus.jndi.jns.common;

import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

public class NameClassPairEnumeration implements NamingEnumeration {

    private Vector nameList = null;
    private int nextName;

    public NameClassPairEnumeration(Vector v) {
        // The Vector is held as given, so later changes to it by the caller change what size-based
        // checks see.
        nameList = v;
        if (nameList == null) {
            nameList = new Vector(0);
        }
        nextName = 0;
    }

    public boolean hasMore() {
        return nextName < nameList.size();
    }

    public boolean hasMoreElements() {
        return hasMore();
    }

    /**
     * Past the end this throws NoSuchElementException rather than a NamingException.
     */
    public Object next() throws NamingException {
        if (!hasMore()) {
            throw new NoSuchElementException();
        }
        return nameList.elementAt(nextName++);
    }

    public Object nextElement() {
        try {
            return next();
        } catch (NamingException e) {
            throw new NoSuchElementException("javax.naming.NamingException was thrown");
        }
    }

    public void close() {
        nextName = nameList.size();
    }
}
