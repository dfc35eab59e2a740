/*
 * Holds one information block: locale, title, vendor and homepage strings, an offline flag, and
 * Vectors of description and icon entries. All Strings and Vectors start empty. String setters
 * ignore null or blank input and Vector setters ignore null, so a value, once set, can be
 * overwritten only by non-blank text or a non-null Vector.
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;
import java.util.Vector;

public class JNLPInformationDesc implements Serializable {
    public String locale;
    public String title;
    public String vendor;
    public String homepage;
    public boolean offline;
    public Vector descriptionVector;
    public Vector iconVector;

    public JNLPInformationDesc() {
        this.locale = new String();
        this.title = new String();
        this.vendor = new String();
        this.homepage = new String();
        this.offline = false;
        this.descriptionVector = new Vector();
        this.iconVector = new Vector();
    }

    public void setOffline(boolean val) {
        this.offline = val;
    }

    public void setLocale(String val) {
        if (!this.checkString(val))
            return;
        this.locale = val;
    }

    public void setTitle(String val) {
        if (!this.checkString(val))
            return;
        this.title = val;
    }

    public void setVendor(String val) {
        if (!this.checkString(val))
            return;
        this.vendor = val;
    }

    public void setHomepage(String val) {
        if (!this.checkString(val))
            return;
        this.homepage = val;
    }

    public void setDescriptionVector(Vector val) {
        if (val == null)
            return;
        this.descriptionVector = val;
    }

    public void setIconVector(Vector val) {
        if (val == null)
            return;
        this.iconVector = val;
    }

    /**
     * Builds a label. A non-empty homepage is used alone. Otherwise each non-empty locale, title
     * and vendor is appended with a trailing space, so locale "en", title "T" and no vendor give
     * "en T ".
     */
    public String toString() {
        String tmp = "";
        if (this.homepage == null || this.homepage.equals("")) {
            if (this.locale != null && !this.locale.equals("")) {
                tmp += this.locale;
                tmp += " ";
            }
            if (this.title != null && !this.title.equals("")) {
                tmp += this.title;
                tmp += " ";
            }
            if (this.vendor != null && !this.vendor.equals("")) {
                tmp += this.vendor;
                tmp += " ";
            }
            // When none of the three was added the label would be empty, so "--" is returned
            // instead to keep it visible.
            if (tmp == null || tmp.trim().equals(""))
                tmp += "--";
        } else {
            tmp += this.homepage;
        }

        return tmp;

    }

    private boolean checkString(String val) {
        if (val == null)
            return false;
        if (val.trim().equals(""))
            return false;
        return true;
    }
}
