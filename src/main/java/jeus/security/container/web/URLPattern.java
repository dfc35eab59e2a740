package jeus.security.container.web;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * A URL pattern of a web application's security constraints, and its JACC qualified form: the
 * pattern followed by the other patterns of the application it matches, ":" separated (JACC 1.4,
 * 3.1.3.1).
 */
public class URLPattern {
    private static final int DEFAULT = 0;
    private static final int EXTENSION = 1;
    private static final int PATH_PREFIX = 2;
    private static final int EXACT = 3;

    private final String pattern;

    private final int type;

    public URLPattern(String pattern) {
        this.pattern = pattern;
        if (pattern.equals("/")) {
            type = DEFAULT;
        } else if (pattern.startsWith("*.")) {
            type = EXTENSION;
        } else if (pattern.startsWith("/") && pattern.endsWith("/*")) {
            type = PATH_PREFIX;
        } else {
            type = EXACT;
        }
    }

    public String getPattern() {
        return pattern;
    }

    /** Whether this pattern matches the other (different) pattern. */
    private boolean matches(URLPattern other) {
        if (other.pattern.equals(pattern)) {
            return false;
        }
        switch (type) {
            case DEFAULT:
                return true;
            case PATH_PREFIX: {
                String prefix = pattern.substring(0, pattern.length() - 2);
                if (other.type == PATH_PREFIX || other.type == EXACT) {
                    String p = other.pattern;
                    return p.equals(prefix) || p.startsWith(prefix + "/") || prefix.length() == 0;
                }
                return false;
            }
            case EXTENSION:
                // "*.jsp" is qualified by every path prefix and by exact patterns ending in
                // ".jsp", such as "/x/y.jsp".
                if (other.type == PATH_PREFIX) {
                    return true;
                }
                return other.type == EXACT && other.pattern.endsWith(pattern.substring(1));
            default:
                return false;
        }
    }

    /**
     * The qualified pattern: this pattern and every pattern of the iterator it matches, in the
     * form "pattern:qualifier1:qualifier2".
     */
    public String getQualifiedPattern(Iterator allPatterns) {
        TreeSet qualifiers = new TreeSet();
        while (allPatterns.hasNext()) {
            URLPattern other = (URLPattern) allPatterns.next();
            if (type == DEFAULT ? other.type != DEFAULT && !other.equals(this) : matches(other)) {
                qualifiers.add(other.pattern);
            }
        }
        StringBuffer buf = new StringBuffer(pattern);
        for (Iterator iter = qualifiers.iterator(); iter.hasNext();) {
            buf.append(':').append(iter.next());
        }
        return buf.toString();
    }

    public boolean equals(Object o) {
        return o instanceof URLPattern && ((URLPattern) o).pattern.equals(pattern);
    }

    public int hashCode() {
        return pattern.hashCode();
    }

    public String toString() {
        return pattern;
    }
}
