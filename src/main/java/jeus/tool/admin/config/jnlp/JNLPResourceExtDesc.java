/*
 * Holds one extension download entry of three strings. Each stays null until its setter gets
 * non-blank text.
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;

public class JNLPResourceExtDesc implements Serializable {
    public String extPart;
    public String download;
    public String part;

    /**
     * Returns extPart, or null if it was never set, since no constructor initialises the fields.
     */
    public String toString() {
        return this.extPart;
    }

    public void setExtPart(String val) {
        if (!this.checkString(val))
            return;
        this.extPart = val;
    }

    public void setDownload(String val) {
        if (!this.checkString(val))
            return;
        this.download = val;
    }

    public void setPart(String val) {
        if (!this.checkString(val))
            return;
        this.part = val;
    }


    private boolean checkString(String val) {
        if (val == null)
            return false;
        if (val.trim().equals(""))
            return false;
        return true;
    }
}
