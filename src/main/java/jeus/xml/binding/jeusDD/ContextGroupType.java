/*
 * Holds one context group: a group name, nested elements such as session clustering, logging,
 * session config, properties, webserver connection, encoding, JSP engine and response header, plus
 * a repeating virtual-host list and a print-error flag. All are JAXB-bound fields written in
 * propOrder order. Default handling reaches only the logging child: fillDefault and cleanDefault
 * each pass the call to it when present and leave every other child, the virtual hosts and the
 * flag untouched.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "context-groupType", propOrder = {
    "sessionCluster",
    "groupName",
    "logging",
    "sessionConfig",
    "printErrorToBrowser",
    "properties",
    "webserverConnection",
    "virtualHost",
    "encoding",
    "jspEngine",
    "responseHeader"
})
public class ContextGroupType extends JeusBinding {

    @XmlElement(name = "session-cluster")
    protected SessionClusterType sessionCluster;

    @XmlElement(name = "group-name")
    protected String groupName;

    @XmlElement(name = "logging")
    protected LoggingType logging;

    @XmlElement(name = "session-config")
    protected SessionConfigType sessionConfig;

    // Boxed so an absent element is kept apart from false; the is-getter turns absence into false.
    @XmlElement(name = "print-error-to-browser")
    protected Boolean printErrorToBrowser;

    @XmlElement(name = "properties")
    protected PropertiesType properties;

    @XmlElement(name = "webserver-connection")
    protected WebserverConnectionType webserverConnection;

    // Null until getVirtualHost creates it; virtual hosts are not visited by fillDefault or
    // cleanDefault.
    @XmlElement(name = "virtual-host")
    protected List<VirtualHostType> virtualHost;

    @XmlElement(name = "encoding")
    protected EncodingType encoding;

    @XmlElement(name = "jsp-engine")
    protected JspEngineType jspEngine;

    @XmlElement(name = "response-header")
    protected ResponseHeaderType responseHeader;

    public SessionClusterType getSessionCluster() {
        return sessionCluster;
    }

    public void setSessionCluster(SessionClusterType value) {
        this.sessionCluster = value;
    }

    public boolean isSetSessionCluster() {
        return (this.sessionCluster != null);
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String value) {
        this.groupName = value;
    }

    public boolean isSetGroupName() {
        return (this.groupName != null);
    }

    public LoggingType getLogging() {
        return logging;
    }

    public void setLogging(LoggingType value) {
        this.logging = value;
    }

    public boolean isSetLogging() {
        return (this.logging != null);
    }

    public SessionConfigType getSessionConfig() {
        return sessionConfig;
    }

    public void setSessionConfig(SessionConfigType value) {
        this.sessionConfig = value;
    }

    public boolean isSetSessionConfig() {
        return (this.sessionConfig != null);
    }

    // Absent and explicit false both read as false; isSetPrintErrorToBrowser separates them.
    public boolean isPrintErrorToBrowser() {
        return (printErrorToBrowser == null) ? false : printErrorToBrowser;
    }

    public void setPrintErrorToBrowser(boolean value) {
        this.printErrorToBrowser = value;
    }

    public boolean isSetPrintErrorToBrowser() {
        return (this.printErrorToBrowser != null);
    }

    // Returns the flag to absent, so it is omitted on writing and isPrintErrorToBrowser reads
    // false.
    public void unsetPrintErrorToBrowser() {
        this.printErrorToBrowser = null;
    }

    public PropertiesType getProperties() {
        return properties;
    }

    public void setProperties(PropertiesType value) {
        this.properties = value;
    }

    public boolean isSetProperties() {
        return (this.properties != null);
    }

    public WebserverConnectionType getWebserverConnection() {
        return webserverConnection;
    }

    public void setWebserverConnection(WebserverConnectionType value) {
        this.webserverConnection = value;
    }

    public boolean isSetWebserverConnection() {
        return (this.webserverConnection != null);
    }

    // Live list created on the first call; virtual hosts are added through the returned list and
    // keep document order.
    public List<VirtualHostType> getVirtualHost() {
        if (virtualHost == null) {
            virtualHost = new ArrayList<VirtualHostType>();
        }
        return this.virtualHost;
    }

    // An empty list reads as unset, so calling getVirtualHost alone never makes this true.
    public boolean isSetVirtualHost() {
        return ((this.virtualHost != null) && (!this.virtualHost.isEmpty()));
    }

    // Detaches the list; one already obtained from getVirtualHost no longer reaches this group.
    public void unsetVirtualHost() {
        this.virtualHost = null;
    }

    public EncodingType getEncoding() {
        return encoding;
    }

    public void setEncoding(EncodingType value) {
        this.encoding = value;
    }

    public boolean isSetEncoding() {
        return (this.encoding != null);
    }

    public JspEngineType getJspEngine() {
        return jspEngine;
    }

    public void setJspEngine(JspEngineType value) {
        this.jspEngine = value;
    }

    public boolean isSetJspEngine() {
        return (this.jspEngine != null);
    }

    public ResponseHeaderType getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(ResponseHeaderType value) {
        this.responseHeader = value;
    }

    public boolean isSetResponseHeader() {
        return (this.responseHeader != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Logging is visited only when present; a group without a logging element gets none from
        // this call.
        if (logging != null) {
            logging.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Mirrors fillDefault: the logging child is cleaned in place and the reference kept, so
        // the logging element itself is still written.
        if (logging != null) {
            logging.cleanDefault();
        }
    }
}
