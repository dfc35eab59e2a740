/*
 * Binds the session-clustersType XML element to an object holding a repeatable list of
 * session-cluster children, which JAXB reads and writes straight through the field.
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
@XmlType(name = "session-clustersType", propOrder = {
    "sessionCluster"
})
public class SessionClustersType extends JeusBinding {

    @XmlElement(name = "session-cluster")
    protected List<SessionClusterType> sessionCluster;

    // Creates the list on first call and returns the live list, so callers add or remove clusters
    // on it directly, since there is no setter.
    public List<SessionClusterType> getSessionCluster() {
        if (sessionCluster == null) {
            sessionCluster = new ArrayList<SessionClusterType>();
        }
        return this.sessionCluster;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetSessionCluster() {
        return ((this.sessionCluster != null) && (!this.sessionCluster.isEmpty()));
    }

    public void unsetSessionCluster() {
        this.sessionCluster = null;
    }
}
