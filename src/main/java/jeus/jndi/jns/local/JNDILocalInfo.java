package jeus.jndi.jns.local;

import java.io.Serializable;
import java.util.Vector;

/**
 * A node of a listing of the naming tree as the JNDI service reports it: a name, the class of
 * what is bound to it, and, for a context, the nodes under it.
 */
public class JNDILocalInfo implements Serializable {
    private static final long serialVersionUID = -2178046387826145117L;

    private final String name;
    private final String className;
    private final Vector subInfos;

    public JNDILocalInfo(String name, String className) {
        this(name, className, null);
    }

    public JNDILocalInfo(String name, String className, Vector subInfos) {
        this.name = name;
        this.className = className;
        this.subInfos = subInfos;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }


    /**
     * @return the nodes under a context (JNDILocalInfo), or null for a binding
     */
    public Vector getSubInfos() {
        return subInfos;
    }

    public String toString() {
        return name + " (" + className + ")" + (subInfos == null ? "" : " " + subInfos);
    }
}
