package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service-clientType", propOrder = {
    "portInfo",
    "serviceRefName"
})
public class ServiceClientType extends JeusBinding {

    @XmlElement(name = "port-info")
    protected List<PortInfoType> portInfo;

    @XmlElement(name = "service-ref-name")
    protected String serviceRefName;

    public List<PortInfoType> getPortInfo() {
        if (portInfo == null) {
            portInfo = new ArrayList<PortInfoType>();
        }
        return this.portInfo;
    }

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
}
