package jeus.jndi.jns.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.naming.NamingEnumeration;

/**
 * The result of a JNS list: the entries of a context, or, when the listed name is bound to an
 * object and not to a context, the one entry that describes that object ({@link #isContext()}
 * tells the two apart).
 */
public class NameEnumerationImpl implements NamingEnumeration, Serializable {
    private static final long serialVersionUID = 2541868005402226217L;

    private List list;
    private boolean context;
    private int next;

    public NameEnumerationImpl(List list, boolean context) {
        this.list = (list == null) ? new ArrayList() : list;
        this.context = context;
    }

    public List getList() {
        return list;
    }

    public boolean isContext() {
        return context;
    }

    public boolean hasMore() {
        return next < list.size();
    }

    public boolean hasMoreElements() {
        return hasMore();
    }

    public Object next() {
        if (!hasMore()) {
            throw new NoSuchElementException();
        }
        return list.get(next++);
    }

    public Object nextElement() {
        return next();
    }

    public void close() {
        next = list.size();
    }
}
