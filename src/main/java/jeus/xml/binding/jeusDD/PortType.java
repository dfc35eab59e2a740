/*
 * Binds a port element that links a port component name to an EJB endpoint URL, held as two
 * optional strings. Each is null until set, and the isSet methods are plain null tests. Neither
 * value is checked or parsed here, so malformed text passes through unchanged.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portType", propOrder = {
    "portComponentName",
    "ejbEndpointUrl"
})
public class PortType extends JeusBinding {

    @XmlElement(name = "port-component-name")
    protected String portComponentName;

    @XmlElement(name = "ejb-endpoint-url")
    protected String ejbEndpointUrl;

    public String getPortComponentName() {
        return portComponentName;
    }

    public void setPortComponentName(String value) {
        this.portComponentName = value;
    }

    public boolean isSetPortComponentName() {
        return (this.portComponentName != null);
    }

    // Returns the text exactly as bound; it is never turned into a URL object here.
    public String getEjbEndpointUrl() {
        return ejbEndpointUrl;
    }

    public void setEjbEndpointUrl(String value) {
        this.ejbEndpointUrl = value;
    }

    public boolean isSetEjbEndpointUrl() {
        return (this.ejbEndpointUrl != null);
    }
}
