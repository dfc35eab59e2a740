/*
 * Carries the four text values of a durable-subscriber element (name, destination name, client id
 * and message selector) between XML and Java through JAXB. Each value is an independent String
 * with a plain getter and setter. Its isSet check is true only for a non-null value, so an empty
 * string still counts as set.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "durable-subscriberType", propOrder = {
    "name",
    "destinationName",
    "clientId",
    "messageSelector"
})
public class DurableSubscriberType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "destination-name")
    protected String destinationName;

    @XmlElement(name = "client-id")
    protected String clientId;

    @XmlElement(name = "message-selector")
    protected String messageSelector;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    // Null marks the element as absent; with no unset method here, setName(null) is the way to
    // clear it.
    public boolean isSetName() {
        return (this.name != null);
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String value) {
        this.destinationName = value;
    }

    public boolean isSetDestinationName() {
        return (this.destinationName != null);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String value) {
        this.clientId = value;
    }

    public boolean isSetClientId() {
        return (this.clientId != null);
    }

    public String getMessageSelector() {
        return messageSelector;
    }

    public void setMessageSelector(String value) {
        this.messageSelector = value;
    }

    public boolean isSetMessageSelector() {
        return (this.messageSelector != null);
    }
}
