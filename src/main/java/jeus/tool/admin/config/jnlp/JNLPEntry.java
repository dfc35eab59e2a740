/*
 * Holds the attributes of one resource entry as public strings, and its string form is just the
 * resource name.
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;

public class JNLPEntry implements Serializable {
    public String rscname;
    public String os;
    public String arch;
    public String locale;
    public String version;
    public String rscpath;

    /**
     * Starts every field as an empty string, so readers see null only when the other constructor
     * is given null.
     */
    public JNLPEntry() {
        this.rscname = new String("");
        this.os = new String("");
        this.arch = new String("");
        this.locale = new String("");
        this.version = new String("");
        this.rscpath = new String("");
    }

    /**
     * Stores the arguments as given, null included.
     */
    public JNLPEntry(String rscname, String os, String arch, String locale, String version, String rscpath) {
        this.rscname = rscname;
        this.os = os;
        this.arch = arch;
        this.locale = locale;
        this.version = version;
        this.rscpath = rscpath;
    }

    public String toString() {
        return this.rscname;
    }
}
