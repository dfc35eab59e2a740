/*
 * Describes the session-cluster-configType block: a flag for whether session clustering is used,
 * the set of session clusters, and a common configuration of type SessionRouterConfigType. The
 * flag is stored as a nullable Boolean but read through a primitive getter. The two child blocks
 * are plain nullable references that are null when absent.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "session-cluster-configType", propOrder = {
    "usingSessionCluster",
    "sessionClusters",
    "commonClusterConfig"
})
public class SessionClusterConfigType extends JeusBinding {

    @XmlElement(name = "using-session-cluster")
    protected Boolean usingSessionCluster;

    @XmlElement(name = "session-clusters")
    protected SessionClustersType sessionClusters;

    @XmlElement(name = "common-cluster-config")
    protected SessionRouterConfigType commonClusterConfig;

    // Returns false both when the element is absent and when it holds false.
    // isSetUsingSessionCluster separates the two cases.
    public boolean isUsingSessionCluster() {
        return (usingSessionCluster == null) ? false : usingSessionCluster;
    }

    public void setUsingSessionCluster(boolean value) {
        this.usingSessionCluster = value;
    }

    public boolean isSetUsingSessionCluster() {
        return (this.usingSessionCluster != null);
    }

    public void unsetUsingSessionCluster() {
        this.usingSessionCluster = null;
    }

    public SessionClustersType getSessionClusters() {
        return sessionClusters;
    }

    public void setSessionClusters(SessionClustersType value) {
        this.sessionClusters = value;
    }

    public boolean isSetSessionClusters() {
        return (this.sessionClusters != null);
    }

    // Shares SessionRouterConfigType with the per-cluster cluster-config in SessionClusterType,
    // and is null when absent.
    public SessionRouterConfigType getCommonClusterConfig() {
        return commonClusterConfig;
    }

    public void setCommonClusterConfig(SessionRouterConfigType value) {
        this.commonClusterConfig = value;
    }

    public boolean isSetCommonClusterConfig() {
        return (this.commonClusterConfig != null);
    }
}
