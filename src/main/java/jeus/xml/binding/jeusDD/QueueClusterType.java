/*
 * Binds a queue-cluster element made of a cluster name, a repeated list of target strings, a
 * distribution setting kept as text, and an integer local preference. The target list is created
 * on demand and handed out live. Local preference follows the primitive-getter pattern, where an
 * absent value reads as zero.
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
@XmlType(name = "queue-clusterType", propOrder = {
    "queueClusterName",
    "target",
    "clusterDistribute",
    "localPreference"
})
public class QueueClusterType extends JeusBinding {

    @XmlElement(name = "queue-cluster-name")
    protected String queueClusterName;

    @XmlElement(name = "target")
    protected List<String> target;

    @XmlElement(name = "cluster-distribute")
    protected String clusterDistribute;

    @XmlElement(name = "local-preference")
    protected Integer localPreference;

    public String getQueueClusterName() {
        return queueClusterName;
    }

    public void setQueueClusterName(String value) {
        this.queueClusterName = value;
    }

    public boolean isSetQueueClusterName() {
        return (this.queueClusterName != null);
    }

    // There is no setter: callers fill targets by adding to the returned list, and duplicates are
    // kept as given.
    public List<String> getTarget() {
        if (target == null) {
            target = new ArrayList<String>();
        }
        return this.target;
    }

    // A list that has been emptied reports false here even though the field itself is not null.
    public boolean isSetTarget() {
        return ((this.target != null) && (!this.target.isEmpty()));
    }

    public void unsetTarget() {
        this.target = null;
    }

    // Stored as free text; no allowed values are enforced here.
    public String getClusterDistribute() {
        return clusterDistribute;
    }

    public void setClusterDistribute(String value) {
        this.clusterDistribute = value;
    }

    public boolean isSetClusterDistribute() {
        return (this.clusterDistribute != null);
    }

    // An absent value reads as 0 and can only be told apart from an explicit 0 through
    // isSetLocalPreference. unsetLocalPreference puts the field back to null.
    public int getLocalPreference() {
        return (localPreference == null) ? 0 : localPreference;
    }

    public void setLocalPreference(int value) {
        this.localPreference = value;
    }

    public boolean isSetLocalPreference() {
        return (this.localPreference != null);
    }

    public void unsetLocalPreference() {
        this.localPreference = null;
    }
}
