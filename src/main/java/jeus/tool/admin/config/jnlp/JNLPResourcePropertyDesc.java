/*
 * Holds one name/value property resource element. Setters assign only values the inherited
 * checkString accepts, and toString shows only the name, e.g. "(Property) n".
 */
package jeus.tool.admin.config.jnlp;

public class JNLPResourcePropertyDesc extends JNLPResourceElementDesc {
    public String name;
    public String value;

    public void setName(String val) {
        if (!this.checkString(val))
            return;
        this.name = val;
    }

    public void setValue(String val) {
        if (!this.checkString(val))
            return;
        this.value = val;
    }

    public String toString() {
        return "(Property) " + this.name;
    }
}
