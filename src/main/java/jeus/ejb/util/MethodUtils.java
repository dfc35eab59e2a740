package jeus.ejb.util;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Method signatures as strings, "name(type,type)", as the proxy handlers of the EJB 3 engine
 * dispatch on them.
 */
public final class MethodUtils {
    private MethodUtils() {
    }

    public static String getSignature(Method m) {
        return MethodConvertor.getName(m);
    }

    public static String getMethodName(String signature) {
        int paren = signature.indexOf('(');
        return paren < 0 ? signature : signature.substring(0, paren);
    }

    /** The parameter type names of a signature. */
    public static Vector getParameters(String signature) {
        Vector params = new Vector();
        int open = signature.indexOf('(');
        int close = signature.lastIndexOf(')');
        if (open < 0 || close <= open + 1)
            return params;
        StringTokenizer st = new StringTokenizer(signature.substring(open + 1, close), ",");
        while (st.hasMoreTokens())
            params.add(st.nextToken().trim());
        return params;
    }
}
