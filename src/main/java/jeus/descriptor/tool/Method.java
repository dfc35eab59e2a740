/*
 * Names one bean method: bean name, interface kind, method name and parameter types, plus a
 * description. It can parse a signature string into those parts and build two text forms from
 * them. toString gives a readable label. getMethodFullName gives a compact key in which a short
 * suffix marks the interface.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Method implements Serializable {
    private String description = null;
    private String ejbName = null;
    private String methodIntf = null;
    private String methodName = null;
    private String[] methodParams = null;

    public Method() {
    }

    /**
     * Splits methodFullName at the first "(" and the last ")". "find(int,String)" gives the name
     * "find" and the params ["int","String"]. "find()" gives an empty array. A string with no "("
     * becomes the name with params left null. methodFullName must not be null. Spaces are kept, so
     * "a, b" gives "a" and " b".
     */
    public Method(String ejbName, String methodIntf, String methodFullName) {
        this.ejbName = ejbName;
        this.methodIntf = methodIntf;
        int startIndex = methodFullName.indexOf("(");
        if (startIndex < 0) {
            this.methodName = methodFullName;
        } else {
            this.methodName = methodFullName.substring(0, startIndex);
            String params = methodFullName.substring(methodFullName.indexOf("(") + 1, methodFullName.lastIndexOf(")"));
            StringTokenizer strTok = new StringTokenizer(params, ",");
            this.methodParams = new String[strTok.countTokens()];

            // The loop has no body: the update part stores each token and moves the index, filling
            // the array sized by countTokens.
            for (int index = 0; strTok.hasMoreTokens(); this.methodParams[index++] = strTok.nextToken()) {
            }

        }
    }

    public void setDescription(String paramDescription) {
        this.description = paramDescription;
    }

    public void setEJBName(String paramEJBName) {
        this.ejbName = paramEJBName;
    }

    public void setMethodIntf(String paramMethodIntf) {
        this.methodIntf = paramMethodIntf;
    }

    public void setMethodName(String paramMethodName) {
        this.methodName = paramMethodName;
    }

    public void setMethodParams(String[] paramMethodParams) {
        this.methodParams = paramMethodParams;
    }

    public String getDescription() {
        return this.description;
    }

    public String getEJBName() {
        return this.ejbName;
    }

    public String getMethodIntf() {
        return this.methodIntf;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public String[] getMethodParams() {
        return this.methodParams;
    }

    /**
     * Builds "ejb(intf):name(params)". For example, "Acct", "Remote", "get" and ["int","String"]
     * give "Acct(Remote):get(int,String)". If ejbName is null or empty, everything before the
     * method name is dropped, interface included. A null or empty params array adds no
     * parentheses.
     */
    public String toString() {
        String toString = this.ejbName;
        if (this.methodIntf != null && !this.methodIntf.equals("")) {
            toString = toString + "(" + this.methodIntf + ")";
        }

        if (this.ejbName != null && !this.ejbName.equals("")) {
            toString = toString + ":" + this.methodName;
        } else {
            toString = "";
            toString = toString + this.methodName;
        }

        if (this.methodParams != null) {
            for (int i = 0; i < this.methodParams.length; ++i) {
                if (i == 0) {
                    toString = toString + "(";
                }

                toString = toString + this.methodParams[i] + ",";
            }

            // Replaces the trailing comma from the loop with the closing parenthesis. With an
            // empty array no comma is added, so nothing changes unless a comma already sits in the
            // name.
            int index = toString.lastIndexOf(',');
            if (index >= 0) {
                toString = toString.substring(0, toString.lastIndexOf(',')) + ")";
            }
        }

        return toString;
    }

    /**
     * Builds name plus params plus an interface suffix. Home adds "RH", Remote "R", LocalHome "LH"
     * and Local "L", matched without regard to case; any other interface adds nothing. For
     * example, "find", ["int"] and "home" give "find(int)RH". Null params give "find()", but a
     * name holding "*" stays bare. An empty, non-null array adds no parentheses, so a Method
     * parsed from "get()" with Remote yields "getR".
     */
    public String getMethodFullName() {
        String methodFullName = this.methodName;
        if (this.methodParams != null) {
            for (int i = 0; i < this.methodParams.length; ++i) {
                if (i == 0) {
                    methodFullName = methodFullName + "(";
                }

                methodFullName = methodFullName + this.methodParams[i] + ",";
            }

            int index = methodFullName.lastIndexOf(',');
            if (index >= 0) {
                methodFullName = methodFullName.substring(0, methodFullName.lastIndexOf(',')) + ")";
            }
        } else if (this.methodParams == null && methodFullName.indexOf("*") == -1) {
            methodFullName = methodFullName + "()";
        }

        if (this.methodIntf != null) {
            if (this.methodIntf.compareToIgnoreCase("Home") == 0) {
                methodFullName = methodFullName + "RH";
            } else if (this.methodIntf.compareToIgnoreCase("Remote") == 0) {
                methodFullName = methodFullName + "R";
            } else if (this.methodIntf.compareToIgnoreCase("LocalHome") == 0) {
                methodFullName = methodFullName + "LH";
            } else if (this.methodIntf.compareToIgnoreCase("Local") == 0) {
                methodFullName = methodFullName + "L";
            }
        }

        return methodFullName;
    }
}
