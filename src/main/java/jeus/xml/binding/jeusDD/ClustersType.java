/*
 * Binds the list of cluster definitions, one ClusterType per repeated cluster element.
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
@XmlType(name = "clustersType", propOrder = {
    "cluster"
})
public class ClustersType extends JeusBinding {

    @XmlElement(name = "cluster")
    protected List<ClusterType> cluster;

    // Creates the list on first use and returns it live, so clusters are added and removed through
    // it. An empty list makes isSetCluster false.
    public List<ClusterType> getCluster() {
        if (cluster == null) {
            cluster = new ArrayList<ClusterType>();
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
