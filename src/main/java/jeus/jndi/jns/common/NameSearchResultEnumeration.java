/*
 * Same cursor-over-Vector NamingEnumeration, but each element is cast to SearchResult as it is
 * returned. A Vector holding other types therefore fails with ClassCastException only when that
 * element is reached. A null input means empty, and close skips the cursor to the end.
 */
package jeus.jndi.jns.common;

import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

public class NameSearchResultEnumeration implements NamingEnumeration {

    private Vector nameList = null;
    private int nextName;

    public NameSearchResultEnumeration(Vector v) {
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

    public Object next() throws NamingException {
        if (!hasMore()) {
            throw new NoSuchElementException();
        }
        SearchResult searchResult = (SearchResult) nameList.elementAt(nextName++);
        return searchResult;
    }

    /**
     * Adapts next for plain Enumeration callers by converting a NamingException into
     * NoSuchElementException.
     */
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
