/*
 * Holds one topic-cluster entry: a cluster name and a list of target strings. JAXB binds the
 * fields directly rather than through the accessors, and it writes the elements in propOrder
 * order.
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
@XmlType(name = "topic-clusterType", propOrder = {
    "topicClusterName",
    "target"
})
public class TopicClusterType extends JeusBinding {

    @XmlElement(name = "topic-cluster-name")
    protected String topicClusterName;

    @XmlElement(name = "target")
    protected List<String> target;

    public String getTopicClusterName() {
        return topicClusterName;
    }

    public void setTopicClusterName(String value) {
        this.topicClusterName = value;
    }

    public boolean isSetTopicClusterName() {
        return (this.topicClusterName != null);
    }

    // Never returns null, because it creates an empty list on the first call. It returns the
    // stored list itself, so callers add targets by changing it.
    public List<String> getTarget() {
        if (target == null) {
            target = new ArrayList<String>();
        }
        return this.target;
    }

    // An empty list counts as unset, the same as null.
    public boolean isSetTarget() {
        return ((this.target != null) && (!this.target.isEmpty()));
    }

    public void unsetTarget() {
        this.target = null;
    }
}
