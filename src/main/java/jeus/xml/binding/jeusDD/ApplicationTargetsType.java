/*
 * Binds where an application is deployed: an optional all-target plus lists of server targets and
 * cluster targets. Both lists use ServerTargetType and are created lazily and returned live. Each
 * isSet method treats an empty list as absent. Each unset method drops its list, so the next
 * getter call starts a fresh empty one.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "application-targetsType", propOrder = {
    "allTarget",
    "server",
    "cluster"
})
public class ApplicationTargetsType extends JeusBinding {

    @XmlElement(name = "all-target")
    protected AllTargetType allTarget;

    @XmlElement(name = "server")
    protected List<ServerTargetType> server;

    // Cluster entries share the ServerTargetType shape with server entries; only the element name
    // tells them apart.
    @XmlElement(name = "cluster")
    protected List<ServerTargetType> cluster;

    public AllTargetType getAllTarget() {
        return allTarget;
    }

    public void setAllTarget(AllTargetType value) {
        this.allTarget = value;
    }

    public boolean isSetAllTarget() {
        return (this.allTarget != null);
    }

    public List<ServerTargetType> getServer() {
        // Later calls return the same list instance, so callers see one another's additions until
        // unsetServer replaces it with null.
        if (server == null) {
            server = new ArrayList<ServerTargetType>();
        }
        return this.server;
    }

    public boolean isSetServer() {
        return ((this.server != null) && (!this.server.isEmpty()));
    }

    public void unsetServer() {
        this.server = null;
    }

    public List<ServerTargetType> getCluster() {
        if (cluster == null) {
            cluster = new ArrayList<ServerTargetType>();
        }
        return this.cluster;
    }

    public boolean isSetCluster() {
        return ((this.cluster != null) && (!this.cluster.isEmpty()));
    }

    public void unsetCluster() {
        this.cluster = null;
    }
}
