package jeus.ejb.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept per method, by name and parameter types; an entry added with null parameter types
 * stands for every method of that name.
 */
public class MethodTable {
    private final Map entries = new HashMap();

    private static String key(String name, Class[] params) {
        if (params == null)
            return name;
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < params.length; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(params[i].getName());
        }
        return sb.append(')').toString();
    }

    public void add(String name, Class[] params, Object value) {
        entries.put(key(name, params), value);
    }

    /** The value of the method, or of all methods of its name, or null. */
    public Object get(String name, Class[] params) {
        Object v = entries.get(key(name, params));
        return v != null ? v : entries.get(name);
    }

    public boolean contains(String name, Class[] params) {
        return get(name, params) != null;
    }

    /** Whether the method named by MethodConvertor.getName is in the table. */
    public boolean contains(String methodName) {
        if (entries.containsKey(methodName))
            return true;
        int paren = methodName.indexOf('(');
        return paren > 0 && entries.containsKey(methodName.substring(0, paren));
    }

    public int size() {
        return entries.size();
    }
}
