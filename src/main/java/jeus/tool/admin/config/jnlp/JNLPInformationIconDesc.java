/*
 * Holds an icon's attributes as public strings. Width, height, depth and size stay text and are
 * not parsed here. The no-arg constructor leaves every field null, while the full constructor
 * stores its arguments as given.
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;

public class JNLPInformationIconDesc implements Serializable {
    public String href;
    public String version;
    public String width;
    public String height;
    public String kind;
    public String depth;
    public String size;

    public JNLPInformationIconDesc() {
    }

    public JNLPInformationIconDesc(String href, String version, String width, String height, String kind, String depth, String size) {
        this.href = href;
        this.version = version;
        this.width = width;
        this.height = height;
        this.kind = kind;
        this.depth = depth;
        this.size = size;
    }

    /**
     * Shows the icon by its href, which is null until set.
     */
    public String toString() {
        return this.href;
    }

    public void setHref(String val) {
        if (!checkString(val)) return;
        this.href = val;
    }

    public void setVersion(String val) {
        if (!checkString(val)) return;
        this.version = val;
    }

    public void setWidth(String val) {
        if (!checkString(val)) return;
        this.width = val;
    }

    public void setHeight(String val) {
        if (!checkString(val)) return;
        this.height = val;
    }

    public void setKind(String val) {
        if (!checkString(val)) return;
        this.kind = val;
    }

    public void setDepth(String val) {
        if (!checkString(val)) return;
        this.depth = val;
    }

    public void setSize(String val) {
        if (!checkString(val)) return;
        this.size = val;
    }

    /**
     * Rejects null and whitespace-only text, so every setter keeps the old value for such input;
     * setWidth(" ") leaves width unchanged.
     */
    private boolean checkString(String val) {
        if (val == null) return false;
        if (val.trim().equals("")) return false;
        return true;
    }
}
