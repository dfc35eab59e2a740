/*
 * Binds one cluster: its name, member servers, session-router configuration, JMS resource,
 * external and custom resource references, and cluster-wide timer service, written in that order.
 * Every property is a nullable reference with a getter, a setter and an isSet check that only
 * tests for null. None has an unset method and none is created on demand. Callers must therefore
 * null-check before descending, for example checking getServers() before calling getServerName()
 * on it.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clusterType", propOrder = {
    "name",
    "servers",
    "sessionRouterConfig",
    "jmsResource",
    "externalResourceRefs",
    "customResourceRefs",
    "clusterWideTimerService"
})
public class ClusterType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "servers")
    protected ClusterServersType servers;

    @XmlElement(name = "session-router-config")
    protected SessionRouterConfigType sessionRouterConfig;

    @XmlElement(name = "jms-resource")
    protected JmsResourceType jmsResource;

    // External and custom resource references share ResourceRefsType, and only the field and
    // element name tell them apart. Calling the wrong setter writes a list under the other
    // element's name.
    @XmlElement(name = "external-resource-refs")
    protected ResourceRefsType externalResourceRefs;

    @XmlElement(name = "custom-resource-refs")
    protected ResourceRefsType customResourceRefs;

    @XmlElement(name = "cluster-wide-timer-service")
    protected ClusterWideTimerServiceType clusterWideTimerService;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    // Returns the stored ClusterServersType itself, with no copy. Server names added to its list
    // belong to this cluster.
    public ClusterServersType getServers() {
        return servers;
    }

    public void setServers(ClusterServersType value) {
        this.servers = value;
    }

    public boolean isSetServers() {
        return (this.servers != null);
    }

    public SessionRouterConfigType getSessionRouterConfig() {
        return sessionRouterConfig;
    }

    public void setSessionRouterConfig(SessionRouterConfigType value) {
        this.sessionRouterConfig = value;
    }

    public boolean isSetSessionRouterConfig() {
        return (this.sessionRouterConfig != null);
    }

    public JmsResourceType getJmsResource() {
        return jmsResource;
    }

    public void setJmsResource(JmsResourceType value) {
        this.jmsResource = value;
    }

    public boolean isSetJmsResource() {
        return (this.jmsResource != null);
    }

    public ResourceRefsType getExternalResourceRefs() {
        return externalResourceRefs;
    }

    public void setExternalResourceRefs(ResourceRefsType value) {
        this.externalResourceRefs = value;
    }

    public boolean isSetExternalResourceRefs() {
        return (this.externalResourceRefs != null);
    }

    public ResourceRefsType getCustomResourceRefs() {
        return customResourceRefs;
    }

    public void setCustomResourceRefs(ResourceRefsType value) {
        this.customResourceRefs = value;
    }

    public boolean isSetCustomResourceRefs() {
        return (this.customResourceRefs != null);
    }

    // Stays null unless the XML had a cluster-wide-timer-service element. Setting it to null drops
    // the element on the next write.
    public ClusterWideTimerServiceType getClusterWideTimerService() {
        return clusterWideTimerService;
    }

    public void setClusterWideTimerService(ClusterWideTimerServiceType value) {
        this.clusterWideTimerService = value;
    }

    public boolean isSetClusterWideTimerService() {
        return (this.clusterWideTimerService != null);
    }
}
