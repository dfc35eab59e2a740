/*
 * Binds an snmp-adaptorType element: the adaptor port, SNMP version, maximum packet size, a
 * security flag and a repeatable list of trap-demon entries. Port and packet size read as 0 and
 * security as false when unset, while the version getter returns the boxed Integer itself and may
 * return null. The trap-demon list is created on demand and handed out live.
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
@XmlType(name = "snmp-adaptorType", propOrder = {
    "snmpAdaptorPort",
    "snmpVersion",
    "snmpMaxPacketSize",
    "snmpSecurity",
    "trapDemon"
})
public class SnmpAdaptorType extends JeusBinding {

    @XmlElement(name = "snmp-adaptor-port")
    protected Integer snmpAdaptorPort;

    @XmlElement(name = "snmp-version")
    protected Integer snmpVersion;

    @XmlElement(name = "snmp-max-packet-size")
    protected Integer snmpMaxPacketSize;

    @XmlElement(name = "snmp-security")
    protected Boolean snmpSecurity;

    @XmlElement(name = "trap-demon")
    protected List<TrapDemonType> trapDemon;

    public int getSnmpAdaptorPort() {
        return (snmpAdaptorPort == null) ? 0 : snmpAdaptorPort;
    }

    public void setSnmpAdaptorPort(int value) {
        this.snmpAdaptorPort = value;
    }

    public boolean isSetSnmpAdaptorPort() {
        return (this.snmpAdaptorPort != null);
    }

    public void unsetSnmpAdaptorPort() {
        this.snmpAdaptorPort = null;
    }

    // Unlike the other numbers, this has no fallback to 0, so unboxing the result throws
    // NullPointerException when snmp-version is absent. There is no unset method;
    // setSnmpVersion(null) clears the value.
    public Integer getSnmpVersion() {
        return snmpVersion;
    }

    public void setSnmpVersion(Integer value) {
        this.snmpVersion = value;
    }

    public boolean isSetSnmpVersion() {
        return (this.snmpVersion != null);
    }

    public int getSnmpMaxPacketSize() {
        return (snmpMaxPacketSize == null) ? 0 : snmpMaxPacketSize;
    }

    public void setSnmpMaxPacketSize(int value) {
        this.snmpMaxPacketSize = value;
    }

    public boolean isSetSnmpMaxPacketSize() {
        return (this.snmpMaxPacketSize != null);
    }

    public void unsetSnmpMaxPacketSize() {
        this.snmpMaxPacketSize = null;
    }

    // Named get rather than is, yet returns a primitive boolean that is false when snmp-security
    // is absent.
    public boolean getSnmpSecurity() {
        return (snmpSecurity == null) ? false : snmpSecurity;
    }

    public void setSnmpSecurity(boolean value) {
        this.snmpSecurity = value;
    }

    public boolean isSetSnmpSecurity() {
        return (this.snmpSecurity != null);
    }

    public void unsetSnmpSecurity() {
        this.snmpSecurity = null;
    }

    // The returned list is the field itself, so TrapDemonType entries added to it are marshalled
    // as trap-demon elements in list order.
    public List<TrapDemonType> getTrapDemon() {
        if (trapDemon == null) {
            trapDemon = new ArrayList<TrapDemonType>();
        }
        return this.trapDemon;
    }

    public boolean isSetTrapDemon() {
        return ((this.trapDemon != null) && (!this.trapDemon.isEmpty()));
    }

    public void unsetTrapDemon() {
        this.trapDemon = null;
    }
}
