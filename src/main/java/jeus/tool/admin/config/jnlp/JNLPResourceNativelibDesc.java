/*
 * Describes a native library resource element with the same string attributes as a JAR entry but
 * no main flag. Each setter assigns only when the inherited checkString accepts the value.
 */
package jeus.tool.admin.config.jnlp;

public class JNLPResourceNativelibDesc extends JNLPResourceElementDesc {
    public String href;
    public String version;
    public String download;
    public String size;
    public String part;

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

    /**
     * Unlike the JAR label there is no space after the prefix, so href "h" shows as
     * "(NativeLib)h".
     */
    public String toString() {
        return "(NativeLib)" + this.href;
    }
}
