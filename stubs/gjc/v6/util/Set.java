// Stand-in for the GJ compiler's set (gjc.v6.util.Set).
package gjc.v6.util;

public class Set {

    private final java.util.HashSet elems = new java.util.HashSet();

    public void put(Object x) {
        elems.add(x);
    }

    public boolean contains(Object x) {
        return elems.contains(x);
    }
}
