/*
 * Binds a jmx-manager element with an optional connector, an HTML adaptor port, a repeatable mlet
 * URL and an SNMP adaptor. Object children use null for absent, the port is boxed and read back as
 * 0 when absent, and the URL list is created on its first get.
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
@XmlType(name = "jmx-managerType", propOrder = {
    "jmxConnector",
    "htmlAdaptorPort",
    "mletUrl",
    "snmpAdaptor"
})
public class JmxManagerType extends JeusBinding {

    @XmlElement(name = "jmx-connector")
    protected JmxConnectorType jmxConnector;

    @XmlElement(name = "html-adaptor-port")
    protected Integer htmlAdaptorPort;

    @XmlElement(name = "mlet-url")
    protected List<String> mletUrl;

    @XmlElement(name = "snmp-adaptor")
    protected SnmpAdaptorType snmpAdaptor;

    // Because the connector type has no content, isSetJmxConnector is the only way to learn
    // whether the element was present.
    public JmxConnectorType getJmxConnector() {
        return jmxConnector;
    }

    public void setJmxConnector(JmxConnectorType value) {
        this.jmxConnector = value;
    }

    public boolean isSetJmxConnector() {
        return (this.jmxConnector != null);
    }

    // An absent port reads as 0; callers should check isSetHtmlAdaptorPort before using the value
    // as a port.
    public int getHtmlAdaptorPort() {
        return (htmlAdaptorPort == null) ? 0 : htmlAdaptorPort;
    }

    public void setHtmlAdaptorPort(int value) {
        this.htmlAdaptorPort = value;
    }

    public boolean isSetHtmlAdaptorPort() {
        return (this.htmlAdaptorPort != null);
    }

    public void unsetHtmlAdaptorPort() {
        this.htmlAdaptorPort = null;
    }

    // The returned list is the stored one, so URLs are added directly to it; there is no setter
    // for the whole list.
    public List<String> getMletUrl() {
        if (mletUrl == null) {
            mletUrl = new ArrayList<String>();
        }
        return this.mletUrl;
    }

    // An empty URL list counts as unset, which JAXB also writes as no mlet-url elements at all.
    public boolean isSetMletUrl() {
        return ((this.mletUrl != null) && (!this.mletUrl.isEmpty()));
    }

    public void unsetMletUrl() {
        this.mletUrl = null;
    }

    public SnmpAdaptorType getSnmpAdaptor() {
        return snmpAdaptor;
    }

    public void setSnmpAdaptor(SnmpAdaptorType value) {
        this.snmpAdaptor = value;
    }

    public boolean isSetSnmpAdaptor() {
        return (this.snmpAdaptor != null);
    }
}
