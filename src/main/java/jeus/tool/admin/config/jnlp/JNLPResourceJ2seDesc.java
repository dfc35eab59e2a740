/*
 * Describes a J2SE resource element whose version, href and heap sizes are kept as text. Each is
 * assigned only when the inherited checkString accepts it.
 */
package jeus.tool.admin.config.jnlp;

public class JNLPResourceJ2seDesc extends JNLPResourceElementDesc {
    public String version;
    public String href;
    public String initHeapSize;
    public String maxHeapSize;

    /**
     * No space follows the prefix, so version "v" shows as "(J2SE)v", and "(J2SE)null" appears
     * before version is set.
     */
    public String toString() {
        return "(J2SE)" + this.version;
    }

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

    public void setInitHeapSize(String val) {
        if (!this.checkString(val))
            return;
        this.initHeapSize = val;
    }

    public void setMaxHeapSize(String val) {
        if (!this.checkString(val))
            return;
        this.maxHeapSize = val;
    }
}
