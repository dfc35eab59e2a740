/*
 * Describes a JAR resource element by href, version, download mode, size and part strings plus a
 * main flag. Each string setter assigns only when the inherited checkString accepts the value.
 */
package jeus.tool.admin.config.jnlp;

public class JNLPResourceJarDesc extends JNLPResourceElementDesc {
    public String href;
    public String version;
    public String download;
    public String size;
    public String part;
    /**
     * Defaults to false and is set unconditionally by setMain.
     */
    public boolean main;

    public void setVersion(String val) {
        if (!this.checkString(val))
            return;
        this.version = val;
    }

    public void setHref(String val) {
        if (!this.checkString(val))
            return;
        this.href = val;
    }

    public void setDownload(String val) {
        if (!this.checkString(val))
            return;
        this.download = val;
    }

    public void setSize(String val) {
        if (!this.checkString(val))
            return;
        this.size = val;
    }

    public void setPart(String val) {
        if (!this.checkString(val))
            return;
        this.part = val;
    }

    public void setMain(boolean val) {
        this.main = val;
    }

    /**
     * Shows the href after a "(JAR) " prefix, which gives "(JAR) null" before href is set.
     */
    public String toString() {
        return "(JAR) " + this.href;
    }
}
