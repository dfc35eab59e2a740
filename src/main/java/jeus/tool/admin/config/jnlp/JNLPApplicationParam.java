/*
 * Holds one name/value parameter in public fields. The setters ignore null, so an existing value
 * is kept.
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;

public class JNLPApplicationParam implements Serializable {
    public JNLPApplicationParam() {
    }

    public JNLPApplicationParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;

    /**
     * Formats as name(value), so "a" and "b" give "a(b)". After the no-arg constructor, with no
     * setter called, it yields "null(null)".
     */
    public String toString() {
        return this.name + "(" + this.value + ")";
    }

    public void setName(String val) {
        if (val == null)
            return;
        this.name = val;
    }

    public void setValue(String val) {
        if (val == null)
            return;
        this.value = val;
    }

}
