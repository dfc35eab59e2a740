/*
 * Describes a package resource element by name and part, with a recursive flag that defaults to
 * false and is set unconditionally.
 */
package jeus.tool.admin.config.jnlp;

public class JNLPResourcePackageDesc extends JNLPResourceElementDesc {
    public String name;
    public String part;
    public boolean recursive;

    public void setName(String val) {
        if (!this.checkString(val))
            return;
        this.name = val;
    }

    public void setPart(String val) {
        if (!this.checkString(val))
            return;
        this.part = val;
    }

    public void setRecursive(boolean val) {
        this.recursive = val;
    }

    /**
     * Shows the name after "(Package) ", which gives "(Package) null" before name is set.
     */
    public String toString() {
        return "(Package) " + this.name;
    }
}
