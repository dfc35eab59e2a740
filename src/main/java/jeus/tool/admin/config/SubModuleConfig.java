/*
 * Describes one sub-module with a type that starts as "ejb", a name and URI that start null, and a
 * Vector of targets. It also keeps a Hashtable that maps container names to context group names.
 * setCtxGroupName adds or replaces one mapping and getCtxGroupName looks it up.
 */
package jeus.tool.admin.config;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class SubModuleConfig implements Serializable {
    String type;
    String name;
    Vector target;
    String uri;
    Hashtable ctxGroupNameMap;

    public SubModuleConfig() {
        this.type = "ejb";
        this.name = null;
        this.target = new Vector();
        this.uri = null;
        this.ctxGroupNameMap = new Hashtable();
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTarget(Vector list) {
        this.target = list;
    }

    public Vector getTarget() {
        return this.target;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return this.uri;
    }

    /**
     * Hashtable rejects null keys and values, so a null argument here throws NullPointerException.
     * A repeated containerName overwrites the earlier entry.
     */
    public void setCtxGroupName(String containerName, String ctxName) {
        this.ctxGroupNameMap.put(containerName, ctxName);
    }

    /**
     * Returns null when no mapping was set for containerName.
     */
    public String getCtxGroupName(String containerName) {
        String cgName = (String) this.ctxGroupNameMap.get(containerName);

        return cgName;
    }
}
