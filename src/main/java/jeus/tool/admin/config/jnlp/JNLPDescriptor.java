/*
 * Models the top-level settings of a JNLP document: spec, version, codebase and href strings,
 * lists of information and resource entries, and security flags. It also holds the values that
 * depend on the application type, such as arguments, applet parameters, main class and applet
 * size. The constructor gives every String an empty string and every Vector an empty Vector, and
 * sets the type to TYPE_APPLICATION, so no field starts null. String setters go through
 * checkString and Vector setters reject null, so a setter call never replaces a value with null or
 * blank text. Only a direct write to a public field can do that.
 */
package jeus.tool.admin.config.jnlp;

import java.io.Serializable;
import java.util.Vector;

public class JNLPDescriptor implements Serializable {
    /**
     * These four constants are the values appType is meant to hold, but setAppType does not
     * compare against them, so any non-blank text is stored.
     */
    public static final String TYPE_APPLICATION = "application";
    public static final String TYPE_APPLET = "applet";
    public static final String TYPE_COMPONENT = "component";
    public static final String TYPE_INSTALLER = "installer";

    public String spec;
    public String version;
    public String codebase;
    public String href;
    /**
     * Holds whatever objects the caller puts in, and no element type is checked here.
     */
    public Vector informationVector;
    /**
     * The three security flags are independent booleans, each false by default and set
     * unconditionally by its setter.
     */
    public boolean useSecurity;
    public boolean isAllPermission;
    public boolean isJ2eePermission;
    public Vector resourceVector;

    //Type Attribute
    public String appType; //application || applet || component || installer
    //is application
    public Vector argVector;
    //is applet
    public Vector paramVector;
    /**
     * mainClass and the fields after it start as empty strings and use the same blank-rejecting
     * setters.
     */
    public String mainClass;
    public String docBase;
    public String appName;
    public String appWidth;
    public String appHeight;

    public JNLPDescriptor() {
        this.spec = new String();
        this.version = new String();
        this.codebase = new String();
        this.href = new String();
        this.informationVector = new Vector();
        this.useSecurity = false;
        this.isAllPermission = false;
        this.isJ2eePermission = false;
        this.resourceVector = new Vector();
        this.appType = TYPE_APPLICATION;
        this.argVector = new Vector();
        this.paramVector = new Vector();
        this.mainClass = new String();
        this.docBase = new String();
        this.appName = new String();
        this.appWidth = new String();
        this.appHeight = new String();
    }

    public void setSpec(String val) {
        if (!this.checkString(val))
            return;
        this.spec = val;
    }

    public void setVersion(String val) {
        if (!this.checkString(val))
            return;
        this.version = val;
    }

    public void setCodebase(String val) {
        if (!this.checkString(val))
            return;
        this.codebase = val;
    }

    public void setHref(String val) {
        if (!this.checkString(val))
            return;
        this.href = val;
    }

    /**
     * An empty Vector is accepted. Only null is ignored, which leaves the previous list in place.
     */
    public void setInformationVector(Vector val) {
        if (val == null)
            return;
        this.informationVector = val;
    }

    public void setUseSecurity(boolean val) {
        this.useSecurity = val;
    }

    public void setIsAllPermission(boolean val) {
        this.isAllPermission = val;
    }

    public void setIsJ2eePermission(boolean val) {
        this.isJ2eePermission = val;
    }

    public void setResourceVector(Vector val) {
        if (val == null)
            return;
        this.resourceVector = val;
    }

    public void setAppType(String val) {
        if (!this.checkString(val))
            return;
        this.appType = val;
    }

    public void setArgVector(Vector val) {
        if (val == null)
            return;
        this.argVector = val;
    }

    public void setParamVector(Vector val) {
        if (val == null)
            return;
        this.paramVector = val;
    }

    public void setMainClass(String val) {
        if (!this.checkString(val))
            return;
        this.mainClass = val;
    }

    public void setDocBase(String val) {
        if (!this.checkString(val))
            return;
        this.docBase = val;
    }

    public void setAppName(String val) {
        if (!this.checkString(val))
            return;
        this.appName = val;
    }

    public void setAppWidth(String val) {
        if (!this.checkString(val))
            return;
        this.appWidth = val;
    }

    public void setAppHeight(String val) {
        if (!this.checkString(val))
            return;
        this.appHeight = val;
    }

    /**
     * Returns false for null or whitespace-only text such as "" or "  ", and true otherwise.
     * Callers skip the assignment on false, so setSpec("  ") leaves spec unchanged.
     */
    private boolean checkString(String val) {
        if (val == null)
            return false;
        if (val.trim().equals(""))
            return false;
        return true;
    }
}
