/*
 * Holds one kind/description pair, which toString shows as kind(description).
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;

public class JNLPInformationDescriptionDesc implements Serializable {
    public String kind;
    public String description;

    public JNLPInformationDescriptionDesc() {
    }

    public JNLPInformationDescriptionDesc(String kind, String description) {
        this.kind = kind;
        this.description = description;
    }

    public String toString() {
        return this.kind + "(" + this.description + ")";
    }

    /**
     * Only null is ignored here, so an empty string is stored, unlike with the blank-checking
     * setters in the other classes.
     */
    public void setKind(String val) {
        if (val == null) return;
        this.kind = val;
    }

    public void setDescription(String desc) {
        if (desc == null) return;
        this.description = desc;
    }
}
