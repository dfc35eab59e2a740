/*
 * Describes a virtual host: its name, an optional properties element and a list of host-list
 * strings, written in that order. The name and properties are optional fields checked against
 * null. hostList is built lazily and counts as unset when empty.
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
@XmlType(name = "virtual-hostType", propOrder = {
    "virtualHostName",
    "properties",
    "hostList"
})
public class VirtualHostType extends JeusBinding {

    @XmlElement(name = "virtual-host-name")
    protected String virtualHostName;

    @XmlElement(name = "properties")
    protected PropertiesType properties;

    @XmlElement(name = "host-list")
    protected List<String> hostList;

    public String getVirtualHostName() {
        return virtualHostName;
    }

    public void setVirtualHostName(String value) {
        this.virtualHostName = value;
    }

    public boolean isSetVirtualHostName() {
        return (this.virtualHostName != null);
    }

    // Returns null when no properties element was given. Otherwise it returns the nested object
    // itself, so edits made through it change this host.
    public PropertiesType getProperties() {
        return properties;
    }

    public void setProperties(PropertiesType value) {
        this.properties = value;
    }

    public boolean isSetProperties() {
        return (this.properties != null);
    }

    // Never returns null; the list is made on the first call, and callers add host names to it
    // directly.
    public List<String> getHostList() {
        if (hostList == null) {
            hostList = new ArrayList<String>();
        }
        return this.hostList;
    }

    public boolean isSetHostList() {
        return ((this.hostList != null) && (!this.hostList.isEmpty()));
    }

    // After this, isSetHostList is false and the next getHostList call starts a new empty list.
    public void unsetHostList() {
        this.hostList = null;
    }
}
