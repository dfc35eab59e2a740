/*
 * Binds a port-info element that pairs a service endpoint interface name with a WSDL port. Both
 * are optional values that stay null until set. The port is kept as a QName, so its namespace and
 * local part travel together through JAXB.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "port-infoType", propOrder = {
    "serviceEndpointInterface",
    "wsdlPort"
})
public class PortInfoType extends JeusBinding {

    @XmlElement(name = "service-endpoint-interface")
    protected String serviceEndpointInterface;

    @XmlElement(name = "wsdl-port")
    protected QName wsdlPort;

    public String getServiceEndpointInterface() {
        return serviceEndpointInterface;
    }

    public void setServiceEndpointInterface(String value) {
        this.serviceEndpointInterface = value;
    }

    public boolean isSetServiceEndpointInterface() {
        return (this.serviceEndpointInterface != null);
    }

    // QName.equals compares the namespace URI and the local part but ignores the prefix. Two ports
    // with the same local part in different namespaces are therefore different values.
    public QName getWsdlPort() {
        return wsdlPort;
    }

    public void setWsdlPort(QName value) {
        this.wsdlPort = value;
    }

    public boolean isSetWsdlPort() {
        return (this.wsdlPort != null);
    }
}
