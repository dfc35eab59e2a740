/*
 * Holds a description and a set of methods, and labels itself by the first method and the count.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

public class ExcludeList implements Serializable {
    private String description = null;
    private Method[] methods = null;

    public ExcludeList() {
    }

    public void setDescription(String paramDescription) {
        this.description = paramDescription;
    }

    public void setMethods(Method[] paramMethods) {
        this.methods = paramMethods;
    }

    public String getDescription() {
        return this.description;
    }

    public Method[] getMethods() {
        return this.methods;
    }

    /**
     * With methods it shows the first Method's toString and the count, so three methods starting
     * with Acct:get(int) print "Acct:get(int)( 3 )". With null or no methods it falls back to the
     * description, which may itself be null.
     */
    public String toString() {
        return this.methods != null && this.methods.length > 0 ? this.methods[0] + "( " + this.methods.length + " )" : this.description;
    }
}
