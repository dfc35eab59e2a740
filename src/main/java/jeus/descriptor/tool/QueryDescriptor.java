/*
 * Holds one query: its method name and parameter types, its EJB QL, a result type mapping and a
 * description. Static helpers turn a name and parameter list into a signature string and pull the
 * parameter list back out of one. EntityDescriptor uses getFindMethod, getEJBQL and
 * getResultTypeBoolean to build its per-query lists.
 */
package jeus.descriptor.tool;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryDescriptor implements Serializable {
    private String description = null;
    private String methodName = null;
    private String[] methodParams = null;
    private String ejbQL = null;
    private String resultTypeMapping = null;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setQueryMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setQueryMethodParams(String[] methodParams) {
        this.methodParams = methodParams;
    }

    public void setEJBQL(String ejbQL) {
        this.ejbQL = ejbQL;
    }

    public void setResultTypeMapping(String mapping) {
        this.resultTypeMapping = mapping;
    }

    public String getDescription() {
        return this.description;
    }

    public String getQueryMethodName() {
        return this.methodName;
    }

    public String[] getQueryMethodParams() {
        return this.methodParams;
    }

    public String getEJBQL() {
        return this.ejbQL;
    }

    public String getResultTypeMapping() {
        return this.resultTypeMapping;
    }

    public String toString() {
        return this.methodName + " : " + this.ejbQL;
    }

    /**
     * Delegates to getMethodFullString with this query's name and params.
     */
    public String getFindMethod() {
        return getMethodFullString(this.methodName, this.methodParams);
    }

    /**
     * ("findByName", ["String","int"]) gives "findByName(String,int)". Null or empty params give
     * "findByName()". A null name shows as "null".
     */
    public static String getMethodFullString(String methodName, String[] methodParams) {
        if (methodParams != null && methodParams.length != 0) {
            StringBuffer stBuffer = new StringBuffer(methodName);
            stBuffer.append("(");

            for(int i = 0; i < methodParams.length; ++i) {
                if (i != 0) {
                    stBuffer.append(",");
                }

                stBuffer.append(methodParams[i]);
            }

            stBuffer.append(")");
            return stBuffer.toString();
        } else {
            return methodName + "()";
        }
    }

    /**
     * "find(String,int)" gives ["String","int"], and any string holding "()" gives an empty list,
     * as do null and blank input. Parameters are taken between the first "(" and the first ")" and
     * are not trimmed, so "a, b" gives "a" and " b". A non-blank string with no "(" or no ")"
     * makes substring throw.
     */
    public static ArrayList getMethodParams(String fullMethod) {
        ArrayList param = new ArrayList();
        if (fullMethod != null && !fullMethod.trim().equals("")) {
            if (fullMethod.indexOf("()") >= 0) {
                return param;
            } else {
                String paramString = fullMethod.substring(fullMethod.indexOf("(") + 1, fullMethod.indexOf(")"));

                // Cuts one parameter per pass off the front; a trailing comma leaves an empty
                // rest, which ends the loop without adding an empty entry.
                while(paramString.length() != 0) {
                    int nextIndex = paramString.indexOf(",");
                    if (nextIndex == -1) {
                        param.add(paramString);
                        paramString = "";
                    } else {
                        param.add(paramString.substring(0, nextIndex));
                        paramString = paramString.substring(nextIndex + 1);
                    }
                }

                return param;
            }
        } else {
            return param;
        }
    }

    /**
     * True only for the exact, case-sensitive text "Remote"; null or any other mapping gives
     * false.
     */
    public boolean getResultTypeBoolean() {
        return this.resultTypeMapping != null && this.resultTypeMapping.equals("Remote");
    }
}
