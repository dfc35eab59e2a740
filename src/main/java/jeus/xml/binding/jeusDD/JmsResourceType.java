/*
 * Binds the jms-resource element to two independent lists, destinations and durable subscribers,
 * marshalled in that order. Each list is created on first get and edited in place, reports unset
 * when null or empty, and can be reset to null with its unset method, after which the next get
 * starts a new empty list.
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
@XmlType(name = "jms-resourceType", propOrder = {
    "destination",
    "durableSubscriber"
})
public class JmsResourceType extends JeusBinding {

    @XmlElement(name = "destination")
    protected List<DestinationType> destination;

    @XmlElement(name = "durable-subscriber")
    protected List<DurableSubscriberType> durableSubscriber;

    public List<DestinationType> getDestination() {
        if (destination == null) {
            destination = new ArrayList<DestinationType>();
        }
        return this.destination;
    }

    public boolean isSetDestination() {
        return ((this.destination != null) && (!this.destination.isEmpty()));
    }

    public void unsetDestination() {
        this.destination = null;
    }

    public List<DurableSubscriberType> getDurableSubscriber() {
        if (durableSubscriber == null) {
            durableSubscriber = new ArrayList<DurableSubscriberType>();
        }
        return this.durableSubscriber;
    }

    // Calling getDurableSubscriber and adding nothing leaves this false, since an empty list
    // counts as unset.
    public boolean isSetDurableSubscriber() {
        return ((this.durableSubscriber != null) && (!this.durableSubscriber.isEmpty()));
    }

    public void unsetDurableSubscriber() {
        this.durableSubscriber = null;
    }
}
