/*
 * Attaches one transaction attribute to an array of methods, along with a description. The public
 * constants name the attribute strings that callers can pass. setTransAttribute stores any string
 * without comparing it to them.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class ContainerTransaction implements Serializable {
    public final static String NotSupported = "NotSupported";
    public final static String Supports = "Supports";
    public final static String Required = "Required";
    public final static String RequiresNew = "RequiresNew";
    public final static String Mandatory = "Mandatory";
    public final static String Never = "Never";
    private String description = null;
    private Method[] methods = null;
    private String transAttribute = null;

    public ContainerTransaction() {
    }

    public void setDescription(String paramDescription) {
        description = paramDescription;
    }

    public void setMethods(Method[] paramMethods) {
        methods = paramMethods;
    }

    public void setTransAttribute(String paramTransAttr) {
        transAttribute = paramTransAttr;
    }

    public String getDescription() {
        return description;
    }

    public Method[] getMethods() {
        return methods;
    }

    public String getTransAttribute() {
        return transAttribute;
    }

    /**
     * Builds text such as Required(3) for three methods. It reads methods.length, so it throws
     * NullPointerException when setMethods has not been given an array.
     */
    public String toString() {
        return transAttribute + "(" + methods.length + ")";
    }
}
