package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-client-ddType", propOrder = {
    "moduleInfo",
    "serviceRef"
})
@XmlRootElement(name = "jeus-client-dd")
public class JeusClientDd extends JeusBinding {

    @XmlElement(name = "module-info")
    protected ModuleInfoType moduleInfo;

    @XmlElement(name = "service-ref")
    protected JeusWebservicesClientDdType serviceRef;

    public ModuleInfoType getModuleInfo() {
        return moduleInfo;
    }

    public void setModuleInfo(ModuleInfoType value) {
        this.moduleInfo = value;
    }

    public boolean isSetModuleInfo() {
        return (this.moduleInfo != null);
    }

    public JeusWebservicesClientDdType getServiceRef() {
        return serviceRef;
    }

    public void setServiceRef(JeusWebservicesClientDdType value) {
        this.serviceRef = value;
    }

    public boolean isSetServiceRef() {
        return (this.serviceRef != null);
    }
}
