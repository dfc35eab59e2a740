// Stand-in for the GJ compiler's interned identifier (gjc.v6.util.Name).
package gjc.v6.util;

public class Name {

    private static final java.util.HashMap table = new java.util.HashMap();

    private final String s;
    /** Length of the name in characters. */
    public final int len;

    private Name(String s) {
        this.s = s;
        this.len = s.length();
    }

    public static synchronized Name fromString(String s) {
        Name n = (Name) table.get(s);
        if (n == null) {
            n = new Name(s);
            table.put(s, n);
        }
        return n;
    }

    public Name append(Name n) {
        return fromString(s + n.s);
    }

    public String toString() {
        return s;
    }
}
