/*
 * Binds the jms-server-cluster element: an optional cluster-service string followed by a list of
 * JMS server info entries. The string uses null for absent and has no unset method; the list is
 * created lazily, edited through the live list that getJmsServerInfo returns, and counts as unset
 * while empty.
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
@XmlType(name = "jms-server-clusterType", propOrder = {
    "clusterService",
    "jmsServerInfo"
})
public class JmsServerClusterType extends JeusBinding {

    @XmlElement(name = "cluster-service")
    protected String clusterService;

    @XmlElement(name = "jms-server-info")
    protected List<JmsServerInfoType> jmsServerInfo;

    public String getClusterService() {
        return clusterService;
    }

    public void setClusterService(String value) {
        this.clusterService = value;
    }

    public boolean isSetClusterService() {
        return (this.clusterService != null);
    }

    // Each call returns the same list until unsetJmsServerInfo drops it to null.
    public List<JmsServerInfoType> getJmsServerInfo() {
        if (jmsServerInfo == null) {
            jmsServerInfo = new ArrayList<JmsServerInfoType>();
        }
        return this.jmsServerInfo;
    }

    public boolean isSetJmsServerInfo() {
        return ((this.jmsServerInfo != null) && (!this.jmsServerInfo.isEmpty()));
    }

    public void unsetJmsServerInfo() {
        this.jmsServerInfo = null;
    }
}
