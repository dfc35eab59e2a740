package jeus.security.util;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set helpers.
 */
public class SetUtil {
    /** The members of the set that are instances of the class. */
    public static Set getMembers(Class c, Set set) {
        Set result = new LinkedHashSet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            Object o = iter.next();
            if (c.isInstance(o)) {
                result.add(o);
            }
        }
        return result;
    }
}
