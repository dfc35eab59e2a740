package jeus.xml.binding.jeusDD;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "security-managerType", propOrder = {
    "securityDomains",
    "useNio",
    "connectRetries"
})
public class SecurityManagerType extends JeusBinding {

    @XmlElement(name = "security-domains")
    protected SecurityDomainsType securityDomains;

    @XmlElement(name = "use-nio")
    protected Boolean useNio;

    @XmlElement(name = "connect-retries")
    protected Integer connectRetries;

    public SecurityDomainsType getSecurityDomains() {
        return securityDomains;
    }

    public void setSecurityDomains(SecurityDomainsType value) {
        this.securityDomains = value;
    }

    public boolean isSetSecurityDomains() {
        return (this.securityDomains != null);
    }

    public boolean isUseNio() {
        return (useNio == null) ? true : useNio;
    }

    public void setUseNio(boolean value) {
        this.useNio = value;
    }

    public boolean isSetUseNio() {
        return (this.useNio != null);
    }

    public void unsetUseNio() {
        this.useNio = null;
    }

    public boolean getDefaultUseNio() {
        return true;
    }

    public int getConnectRetries() {
        return (connectRetries == null) ? 0 : connectRetries;
    }

    public void setConnectRetries(int value) {
        this.connectRetries = value;
    }

    public boolean isSetConnectRetries() {
        return (this.connectRetries != null);
    }

    public void unsetConnectRetries() {
        this.connectRetries = null;
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        if (useNio == null) {
            useNio = true;
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if ((useNio != null) && useNio.equals(true)) {
            useNio = null;
        }
    }
}
