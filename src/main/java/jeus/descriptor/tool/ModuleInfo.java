/*
 * Describes one module of an application: its kind as an int code, its URI, an alternate
 * descriptor name and path, a web context root and a DeployUnit. Every constructor sets the kind,
 * and the wider ones also set the URI and alternate descriptor, plus the context root. The other
 * fields are filled through setters.
 */
package jeus.descriptor.tool;

import java.io.Serializable;

import jeus.tool.deployment.DeployUnit;

public class ModuleInfo implements Serializable {
    /**
     * Kind codes stored in type; setType accepts any int without checking it against these four.
     */
    public static final int EJB = 1;
    public static final int WEB = 2;
    public static final int JAVA = 3;
    public static final int CONNECTOR = 4;
    private int type = 1;
    private String uri = null;
    private String altDD = null;
    /**
     * Set by the four-argument constructor; the other constructors leave it null.
     */
    private String contextRoot = null;
    private DeployUnit deployUnit = null;
    private String altDDPath = null;

    public ModuleInfo(int type) {
        this.type = type;
    }

    public ModuleInfo(int type, String uri, String altDD) {
        this.type = type;
        this.uri = uri;
        this.altDD = altDD;
    }

    public ModuleInfo(int type, String uri, String altDD, String contextRoot) {
        this.type = type;
        this.uri = uri;
        this.altDD = altDD;
        this.contextRoot = contextRoot;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public String getURI() {
        return this.uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getAltDD() {
        return this.altDD;
    }

    public void setAltDD(String paramAltDD) {
        this.altDD = paramAltDD;
    }

    public String getContextRoot() {
        return this.contextRoot;
    }

    public void setContextRoot(String contextRoot) {
        this.contextRoot = contextRoot;
    }

    public void setDeployUnit(DeployUnit deployUnit) {
        this.deployUnit = deployUnit;
    }

    public DeployUnit getDeployUnit() {
        return this.deployUnit;
    }

    public String getAltDDPath() {
        return this.altDDPath;
    }

    public void setAltDDPath(String altDDPath) {
        this.altDDPath = altDDPath;
    }

    /**
     * Returns the URI after its last "/": "lib/app/ejb.jar" gives "ejb.jar", and a URI without "/"
     * is returned whole because lastIndexOf gives -1. uri must be set first, as the
     * single-argument constructor leaves it null.
     */
    public String toString() {
        return this.uri.substring(this.uri.lastIndexOf('/') + 1);
    }
}
