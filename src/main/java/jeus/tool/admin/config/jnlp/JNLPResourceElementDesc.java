package jeus.tool.admin.config.jnlp;

import java.io.Serializable;

/**
 * One element of a JNLP resources section (j2se, jar, nativelib, extension, property, package).
 */
public class JNLPResourceElementDesc implements Serializable {

    /**
     * Whether a value may be set: null and text that is empty after trimming are rejected.
     */
    protected boolean checkString(String val) {
        return val != null && !val.trim().equals("");
    }
}
