/*
 * Binds a serviceType as a list of port children followed by the webservice-description-name
 * string, in that propOrder. The port list has no setter; getPort creates it on first use and
 * returns the live list for callers to fill.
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
@XmlType(name = "serviceType", propOrder = {
    "port",
    "webserviceDescriptionName"
})
public class ServiceType extends JeusBinding {

    @XmlElement(name = "port")
    protected List<PortType> port;

    @XmlElement(name = "webservice-description-name")
    protected String webserviceDescriptionName;

    public List<PortType> getPort() {
        if (port == null) {
            port = new ArrayList<PortType>();
        }
        return this.port;
    }

    // Returns true only when at least one port is present. An empty list created by getPort counts
    // as unset.
    public boolean isSetPort() {
        return ((this.port != null) && (!this.port.isEmpty()));
    }

    public void unsetPort() {
        this.port = null;
    }

    public String getWebserviceDescriptionName() {
        return webserviceDescriptionName;
    }

    public void setWebserviceDescriptionName(String value) {
        this.webserviceDescriptionName = value;
    }

    public boolean isSetWebserviceDescriptionName() {
        return (this.webserviceDescriptionName != null);
    }
}
