/*
 * Holds one server entry: an IP address and broker name as strings, and a port, broker id, weight
 * and connection interval as numbers. The numeric fields are wrappers so that null can mark an
 * element missing from the XML; their getters map null to 0, and isSet tells an absent value from
 * an explicit 0. Numeric properties have unset methods, while the strings are cleared by setting
 * null.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jms-server-infoType", propOrder = {
    "ipAddress",
    "jmsPort",
    "brokerId",
    "brokerName",
    "weight",
    "connectionInterval"
})
public class JmsServerInfoType extends JeusBinding {

    @XmlElement(name = "ip-address")
    protected String ipAddress;

    // Null stands for no jms-port element; getJmsPort then reports 0.
    @XmlElement(name = "jms-port")
    protected Integer jmsPort;

    @XmlElement(name = "broker-id")
    protected Short brokerId;

    @XmlElement(name = "broker-name")
    protected String brokerName;

    @XmlElement(name = "weight")
    protected Integer weight;

    @XmlElement(name = "connection-interval")
    protected Integer connectionInterval;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String value) {
        this.ipAddress = value;
    }

    public boolean isSetIpAddress() {
        return (this.ipAddress != null);
    }

    public int getJmsPort() {
        return (jmsPort == null) ? 0 : jmsPort;
    }

    public void setJmsPort(int value) {
        this.jmsPort = value;
    }

    public boolean isSetJmsPort() {
        return (this.jmsPort != null);
    }

    public void unsetJmsPort() {
        this.jmsPort = null;
    }

    // An unset broker id reads as 0, the same as an explicit 0; use isSetBrokerId to tell the two
    // apart.
    public short getBrokerId() {
        return (brokerId == null) ? (short) 0 : brokerId;
    }

    public void setBrokerId(short value) {
        this.brokerId = value;
    }

    public boolean isSetBrokerId() {
        return (this.brokerId != null);
    }

    public void unsetBrokerId() {
        this.brokerId = null;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String value) {
        this.brokerName = value;
    }

    public boolean isSetBrokerName() {
        return (this.brokerName != null);
    }

    public int getWeight() {
        return (weight == null) ? 0 : weight;
    }

    // Stored as given with no range check, so a zero or negative weight is kept as is.
    public void setWeight(int value) {
        this.weight = value;
    }

    public boolean isSetWeight() {
        return (this.weight != null);
    }

    public void unsetWeight() {
        this.weight = null;
    }

    // Null yields 0, so an absent interval and an explicit 0 read the same here.
    public int getConnectionInterval() {
        return (connectionInterval == null) ? 0 : connectionInterval;
    }

    public void setConnectionInterval(int value) {
        this.connectionInterval = value;
    }

    public boolean isSetConnectionInterval() {
        return (this.connectionInterval != null);
    }

    public void unsetConnectionInterval() {
        this.connectionInterval = null;
    }
}
