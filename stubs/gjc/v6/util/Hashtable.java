// Stand-in for the GJ compiler's option table (gjc.v6.util.Hashtable).
package gjc.v6.util;

public class Hashtable {

    private final java.util.HashMap map = new java.util.HashMap();

    public static Hashtable make() {
        return new Hashtable();
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }
}
