package jeus.ejb.util;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;

/**
 * Turns methods into the names the EJB descriptors and generated code use: "name(type,type)"
 * with the fully qualified (Class.getName) parameter types.
 */
public final class MethodConvertor {
    private MethodConvertor() {
    }

    public static String getName(Method m) {
        StringBuilder sb = new StringBuilder(m.getName()).append('(');
        Class[] params = m.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(params[i].getName());
        }
        return sb.append(')').toString();
    }

    /**
     * The names of the methods a bean interface declares, leaving out those of the EJB base
     * interfaces (EJBObject, EJBHome and their local forms).
     */
    public static Vector getMethodTable(Class intf) {
        Vector names = new Vector();
        if (intf == null)
            return names;
        Method[] methods = intf.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class decl = methods[i].getDeclaringClass();
            if (decl == EJBObject.class || decl == EJBHome.class || decl == EJBLocalObject.class
                    || decl == EJBLocalHome.class || decl == Object.class)
                continue;
            String name = getName(methods[i]);
            if (!names.contains(name))
                names.add(name);
        }
        return names;
    }

    /** Drops the '/' characters of a name (bean names may hold them). */
    public static String removeSlash(String s) {
        return s == null ? null : s.replace("/", "");
    }

    /** Makes a name usable in a Java identifier: '-' and '.' become '_'. */
    public static String replaceHyphenAndDotToUnderBar(String s) {
        return s == null ? null : s.replace('-', '_').replace('.', '_');
    }
}
