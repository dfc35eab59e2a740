/*
 * As a root element class, a JAXB context built for it can read and write a whole jeus-client-dd
 * document. Every field is optional and stays null when its element is missing. The ejb, resource
 * and resource environment references share JndiRefType, while service references use the web
 * services client type that JeusBeanType also uses.
 */
package jeus.xml.binding.jeusDD;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * jeus-client-dd.xml: the settings of an application client module for the client container: the
 * module and its main class, the logging, the security server it logs in to, whether it runs a
 * scheduler, and the JNDI names its references are bound to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-client-ddType", propOrder = {
    "moduleInfo",
    "systemLogging",
    "securityInfo",
    "scheduler",
    "ejbRef",
    "resRef",
    "resEnvRef",
    "serviceRef"
})
@XmlRootElement(name = "jeus-client-dd")
public class JeusClientDd extends JeusBinding {

    @XmlElement(name = "module-info")
    protected ModuleInfoType moduleInfo;

    @XmlElement(name = "system-logging")
    protected SystemLoggingType systemLogging;

    @XmlElement(name = "security-info")
    protected SecurityInfoType securityInfo;

    // The field is a Boolean, so absent and false are distinct here but not through isScheduler.
    @XmlElement(name = "scheduler")
    protected Boolean scheduler;

    // Each of the three JndiRefType fields is a single element, not a list.
    @XmlElement(name = "ejb-ref")
    protected JndiRefType ejbRef;

    @XmlElement(name = "res-ref")
    protected JndiRefType resRef;

    @XmlElement(name = "res-env-ref")
    protected JndiRefType resEnvRef;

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

    // Returns the stored object or null; callers must check for null, since nothing creates one on
    // demand.
    public SystemLoggingType getSystemLogging() {
        return systemLogging;
    }

    public void setSystemLogging(SystemLoggingType value) {
        this.systemLogging = value;
    }

    public SecurityInfoType getSecurityInfo() {
        return securityInfo;
    }

    public void setSecurityInfo(SecurityInfoType value) {
        this.securityInfo = value;
    }

    // Null and false both read as false, so a missing scheduler element means no scheduler. For
    // example, setScheduler(null) and setScheduler(Boolean.FALSE) both make this return false.
    public boolean isScheduler() {
        return scheduler != null && scheduler.booleanValue();
    }

    // Takes the wrapper, so null is accepted and drops the element on output.
    public void setScheduler(Boolean value) {
        this.scheduler = value;
    }

    public JndiRefType getEjbRef() {
        return ejbRef;
    }

    public void setEjbRef(JndiRefType value) {
        this.ejbRef = value;
    }

    public JndiRefType getResRef() {
        return resRef;
    }

    public void setResRef(JndiRefType value) {
        this.resRef = value;
    }

    public JndiRefType getResEnvRef() {
        return resEnvRef;
    }

    public void setResEnvRef(JndiRefType value) {
        this.resEnvRef = value;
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
