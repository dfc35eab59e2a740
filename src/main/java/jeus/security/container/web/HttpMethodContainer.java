/*
 * Holds the HTTP methods a web security constraint covers, as a sorted set of names plus a flag
 * that turns it into every method except those names. An empty set means all methods, whatever the
 * flag. merge, getInverseHTTPMethod and getHTTPMethods keep to that rule: a merge that leaves an
 * inverted set empty clears the flag, and both getters return null for all methods. getHTTPMethods
 * writes the set in JACC action form, the names in sorted order after an optional "!".
 */
package jeus.security.container.web;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set of HTTP methods, or its inverse (every method but the listed ones, written "!GET,POST"
 * as JACC 1.4 allows). An empty container stands for all methods.
 */
public class HttpMethodContainer {
    /**
     * isLegitimate compares against these names exactly and case-sensitively, so "get" or null is
     * not legitimate.
     */
    private static final String[] LEGITIMATE = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE",
            "CONNECT", "PATCH", "PROPFIND", "PROPPATCH", "MKCOL", "COPY", "MOVE", "LOCK", "UNLOCK"};

    private final Set methods = new TreeSet();

    private boolean inverse = false;

    public HttpMethodContainer() {
    }

    public HttpMethodContainer(String method) {
        addMethod(method);
    }

    /**
     * A null source gives an empty container, which covers all methods.
     */
    public HttpMethodContainer(HttpMethodContainer other) {
        if (other != null) {
            methods.addAll(other.methods);
            inverse = other.inverse;
        }
    }

    public static boolean isLegitimate(String method) {
        for (int i = 0; i < LEGITIMATE.length; i++) {
            if (LEGITIMATE[i].equals(method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null is ignored, duplicates collapse in the set, and the inverse flag is left as it is.
     */
    public void addMethod(String method) {
        if (method != null) {
            methods.add(method);
        }
    }

    /** Adds the methods of the other container; the result covers what either covers. */
    public HttpMethodContainer merge(HttpMethodContainer other) {
        if (other == null) {
            return this;
        }
        // If either side covers all methods, so does the union. A plain side and an inverted side
        // give all methods except the inverted side's names that the plain side lacks: {GET,POST}
        // merged with "!POST,PUT" leaves "!PUT".
        if (methods.isEmpty() || other.methods.isEmpty()) {
            methods.clear();
            inverse = false;
        } else if (!inverse && !other.inverse) {
            methods.addAll(other.methods);
        } else if (inverse && other.inverse) {
            // Two inverted sides exclude only the names both of them exclude.
            methods.retainAll(other.methods);
        } else {
            Set excluded = new TreeSet(inverse ? methods : other.methods);
            excluded.removeAll(inverse ? other.methods : methods);
            methods.clear();
            methods.addAll(excluded);
            inverse = true;
        }
        if (inverse && methods.isEmpty()) {
            inverse = false;
        }
        return this;
    }

    /** The JACC actions of the methods, null for all methods. */
    public String getHTTPMethods() {
        if (methods.isEmpty()) {
            return null;
        }
        StringBuffer buf = new StringBuffer(inverse ? "!" : "");
        for (Iterator iter = methods.iterator(); iter.hasNext();) {
            buf.append(iter.next());
            if (iter.hasNext()) {
                buf.append(',');
            }
        }
        return buf.toString();
    }

    /** The methods this container does not cover; null when it covers all. */
    public HttpMethodContainer getInverseHTTPMethod() {
        if (methods.isEmpty()) {
            return null;
        }
        HttpMethodContainer result = new HttpMethodContainer(this);
        result.inverse = !inverse;
        return result;
    }

    public String getInverseHTTPMethods() {
        HttpMethodContainer inv = getInverseHTTPMethod();
        return inv == null ? null : inv.getHTTPMethods();
    }

    public boolean equals(Object o) {
        return o instanceof HttpMethodContainer && ((HttpMethodContainer) o).inverse == inverse
                && ((HttpMethodContainer) o).methods.equals(methods);
    }

    public int hashCode() {
        return methods.hashCode() + (inverse ? 1 : 0);
    }

    public String toString() {
        String s = getHTTPMethods();
        return s == null ? "(all methods)" : s;
    }
}
