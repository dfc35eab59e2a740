/*
 * Represents one session-clusterType entry: a name, two flags, an optional session-server block
 * and a cluster-config block of type SessionRouterConfigType. Each flag is a nullable Boolean that
 * keeps absence, and its primitive getter reports absence as false. Its unset method puts the null
 * back. JAXB fills the fields directly and writes them in propOrder sequence.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-clusterType", propOrder = {
    "name",
    "sessionRouting",
    "shared",
    "sessionServer",
    "clusterConfig"
})
public class SessionClusterType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    // Null when session-routing is missing, in which case isSessionRouting returns false.
    @XmlElement(name = "session-routing")
    protected Boolean sessionRouting;

    @XmlElement(name = "shared")
    protected Boolean shared;

    @XmlElement(name = "session-server")
    protected SessionServerType sessionServer;

    @XmlElement(name = "cluster-config")
    protected SessionRouterConfigType clusterConfig;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public boolean isSessionRouting() {
        return (sessionRouting == null) ? false : sessionRouting;
    }

    // Boxes the value, so even setSessionRouting(false) makes isSetSessionRouting true and causes
    // the element to be written.
    public void setSessionRouting(boolean value) {
        this.sessionRouting = value;
    }

    public boolean isSetSessionRouting() {
        return (this.sessionRouting != null);
    }

    public void unsetSessionRouting() {
        this.sessionRouting = null;
    }

    public boolean isShared() {
        return (shared == null) ? false : shared;
    }

    public void setShared(boolean value) {
        this.shared = value;
    }

    public boolean isSetShared() {
        return (this.shared != null);
    }

    // Returns the flag to absent, so isShared reads false again and the element is left out of the
    // output.
    public void unsetShared() {
        this.shared = null;
    }

    public SessionServerType getSessionServer() {
        return sessionServer;
    }

    public void setSessionServer(SessionServerType value) {
        this.sessionServer = value;
    }

    public boolean isSetSessionServer() {
        return (this.sessionServer != null);
    }

    // Holds per-cluster settings of the same type as the common config in
    // SessionClusterConfigType. Returns null when absent; this getter does not fall back to that
    // common block.
    public SessionRouterConfigType getClusterConfig() {
        return clusterConfig;
    }

    public void setClusterConfig(SessionRouterConfigType value) {
        this.clusterConfig = value;
    }

    public boolean isSetClusterConfig() {
        return (this.clusterConfig != null);
    }
}
