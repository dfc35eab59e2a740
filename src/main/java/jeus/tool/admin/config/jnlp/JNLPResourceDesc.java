/*
 * Groups resource elements under an os, arch and locale qualifier. All three start as empty
 * strings and the element Vector starts empty.
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;
import java.util.Vector;

public class JNLPResourceDesc implements Serializable {
    public String os;
    public String arch;
    public String locale;
    public Vector resourceElementVector;

    public JNLPResourceDesc() {
        this.os = new String();
        this.arch = new String();
        this.locale = new String();
        this.resourceElementVector = new Vector();
    }

    /**
     * If all three qualifiers are blank, the label is the element list as formatted by
     * Vector.toString, e.g. "[a, b]" from each element's toString. Otherwise the qualifiers are
     * joined with no separator, so os "X", arch "Y" and an empty locale give "XY". The qualifiers
     * must be non-null for trim to work, which holds while only the constructor and the
     * blank-rejecting setters write them.
     */
    public String toString() {
        if (this.os.trim().equals("") &&
                this.arch.trim().equals("") &&
                this.locale.trim().equals("")) {
            return this.resourceElementVector.toString();
        }
        return this.os + this.arch + this.locale;
    }

    public void setOs(String val) {
        if (!this.checkString(val))
            return;
        this.os = val;
    }

    public void setArch(String val) {
        if (!this.checkString(val))
            return;
        this.arch = val;
    }

    public void setLocale(String val) {
        if (!this.checkString(val))
            return;
        this.locale = val;
    }

    public void setResourceElementVector(Vector val) {
        if (val == null) return;
        this.resourceElementVector = val;
    }

    private boolean checkString(String val) {
        if (val == null) return false;
        if (val.trim().equals("")) return false;
        return true;
    }
}
