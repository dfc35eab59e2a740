/*
 * Holds a set of HTTP method names, built from a permission's comma-separated action string, a
 * single name or another instance. The set can be merged, combined with another set, rendered as
 * comma-joined text, and complemented against the seven standard methods. Equality and hash code
 * depend only on the set's contents, so insertion order never matters.
 */
package jeus.security.container.web;

import java.security.Permission;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class HTTPMethod {
    /**
     * Raw set of name strings, so duplicates collapse, and the iteration order is unspecified, so
     * the order of names in getHTTPMethods output may vary.
     */
    private HashSet methods = new HashSet();

    public static final String GET_METHOD = "GET";
    public static final String POST_METHOD = "POST";
    public static final String PUT_METHOD = "PUT";
    public static final String DELETE_METHOD = "DELETE";
    public static final String HEAD_METHOD = "HEAD";
    public static final String OPTIONS_METHOD = "OPTIONS";
    public static final String TRACE_METHOD = "TRACE";
    public static final String PROPFIND_METHOD = "PROPFIND";

    public HTTPMethod() {
    }

    public HTTPMethod(Permission perm) {
        this();

        // Tokens are split on commas without trimming, so "GET, POST" stores " POST" with a
        // leading space; a null action string leaves the set empty.
        String methods = perm.getActions();

        if (methods != null) {
            StringTokenizer st = new StringTokenizer(methods, ",");
            while (st.hasMoreTokens()) {
                addMethod(st.nextToken());
            }
        }
    }

    public HTTPMethod(String method) {
        this();
        addMethod(method);
    }

    public HTTPMethod(HTTPMethod method) {
        this();
        merge(method);
    }

    public String getHTTPMethods() {

        // An empty set yields null rather than an empty string.
        if (methods.size() == 0)
            return null;

        StringBuffer buf = new StringBuffer();
        Iterator iter = methods.iterator();
        buf.append((String) iter.next()); // We know there must be something
        while (iter.hasNext()) {
            String s = (String) iter.next();
            buf.append(",");
            buf.append(s);
        }

        return buf.toString();
    }

    /**
     * PROPFIND is absent here, so getInverseHTTPMethod never adds it.
     */
    public static final String[] ALL_METHODS =
            {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"};

    /**
     * Returns the inverse HTTPMethod if exist, null otherwise.
     * This method returns null when the methods size is 0 or 8,
     * or when no method of ALL_METHODS is missing.
     *
     * @return the inverse HTTPMethod
     */
    public HTTPMethod getInverseHTTPMethod() {
        // 8 = the seven standard methods plus PROPFIND
        if (methods.size() == 0 || methods.size() == 8) {
            // A size of 8 returns null even when the names are not the standard ones, for example
            // eight custom names.
            return null;
        }

        HTTPMethod inverseHTTPMethod = new HTTPMethod();

        // Example: the set {GET, POST} gives the inverse {PUT, DELETE, HEAD, OPTIONS, TRACE}.
        for (int i = 0; i < ALL_METHODS.length; i++) {
            String methodToCheck = ALL_METHODS[i];
            if (!methods.contains(methodToCheck)) {
                inverseHTTPMethod.addMethod(methodToCheck);
            }
        }

        // Reached when all seven standard methods are present, for example exactly those seven, or
        // those plus two other names.
        if (inverseHTTPMethod.size() == 0) {
            return null;
        }

        return inverseHTTPMethod;
    }

    public void addMethod(String method) {
        methods.add(method);
    }

    public HTTPMethod merge(HTTPMethod otherHTTPMethod) {
        // A null argument counts as empty and still returns this for chaining.
        if (otherHTTPMethod == null)
            return this;

        Iterator iter = otherHTTPMethod.methods.iterator();
        while (iter.hasNext()) {
            String method = (String) iter.next();
            addMethod(method);
        }

        return this;
    }

    public boolean equals(Object anotherObject) {
        if (anotherObject == this)
            return true;

        if (anotherObject == null)
            return false;

        if (anotherObject instanceof HTTPMethod) {
            HTTPMethod method = (HTTPMethod) anotherObject;
            return methods.equals(method.methods);
        }

        return false;
    }

    public int hashCode() {
        return methods.hashCode();
    }

    /**
     * Either argument may be null; the result is a new instance, and both inputs are left
     * unchanged.
     */
    public static HTTPMethod union(HTTPMethod method1, HTTPMethod method2) {
        HTTPMethod method = new HTTPMethod();
        method.merge(method1);
        method.merge(method2);
        return method;
    }

    public int size() {
        return methods.size();
    }

    public String toString() {
        return methods.toString();
    }
}
