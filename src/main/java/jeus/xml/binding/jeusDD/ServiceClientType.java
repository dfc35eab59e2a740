/*
 * Models one service-clientType entry: a service reference name, its service QName, an optional
 * WSDL override string and any number of port-info children. JAXB fills the fields directly and
 * writes them in propOrder sequence. The port-info list has no setter; callers edit it through the
 * live list that getPortInfo creates on demand.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-clientType", propOrder = {
    "portInfo",
    "serviceRefName",
    "serviceQname",
    "wsdlOverride"
})
public class ServiceClientType extends JeusBinding {

    @XmlElement(name = "port-info")
    protected List<PortInfoType> portInfo;

    @XmlElement(name = "service-ref-name")
    protected String serviceRefName;

    // Held as a javax.xml.namespace.QName, so JAXB reads the element text as a prefixed name
    // resolved against the namespaces in scope.
    @XmlElement(name = "service-qname")
    protected QName serviceQname;

    @XmlElement(name = "wsdl-override")
    protected String wsdlOverride;

    public List<PortInfoType> getPortInfo() {
        if (portInfo == null) {
            portInfo = new ArrayList<PortInfoType>();
        }
        return this.portInfo;
    }

    // Both null and empty count as unset, so calling getPortInfo alone does not make this true.
    public boolean isSetPortInfo() {
        return ((this.portInfo != null) && (!this.portInfo.isEmpty()));
    }

    public void unsetPortInfo() {
        this.portInfo = null;
    }

    public String getServiceRefName() {
        return serviceRefName;
    }

    public void setServiceRefName(String value) {
        this.serviceRefName = value;
    }

    public boolean isSetServiceRefName() {
        return (this.serviceRefName != null);
    }

    public QName getServiceQname() {
        return serviceQname;
    }

    public void setServiceQname(QName value) {
        this.serviceQname = value;
    }

    public boolean isSetServiceQname() {
        return (this.serviceQname != null);
    }

    public String getWsdlOverride() {
        return wsdlOverride;
    }

    public void setWsdlOverride(String value) {
        this.wsdlOverride = value;
    }

    public boolean isSetWsdlOverride() {
        return (this.wsdlOverride != null);
    }
}
