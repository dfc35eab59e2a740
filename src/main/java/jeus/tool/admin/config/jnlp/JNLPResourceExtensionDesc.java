/*
 * Describes an extension resource element by href, version, name and a Vector of download entries.
 * Each string setter assigns only when the inherited checkString accepts the value.
 */
package jeus.tool.admin.config.jnlp;

import java.util.Vector;

public class JNLPResourceExtensionDesc extends JNLPResourceElementDesc {
    public String href;
    public String version;
    public String name;
    public Vector extDownload;

    public void setHref(String val) {
        if (!this.checkString(val))
            return;
        this.href = val;
    }

    public void setVersion(String val) {
        if (!this.checkString(val))
            return;
        this.version = val;
    }

    public void setName(String val) {
        if (!this.checkString(val))
            return;
        this.name = val;
    }

    /**
     * extDownload starts null, and only a non-null Vector replaces it.
     */
    public void setExtDownload(Vector val) {
        if (val == null) return;
        this.extDownload = val;
    }

    /**
     * Puts a prefix before the href, which gives "(Extension) null" before href is set.
     */
    public String toString() {
        return "(Extension) " + this.href;
    }
}
