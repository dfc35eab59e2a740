/*
 * Binds the web-container element: on/off switches and a shutdown timeout held as nullable
 * wrappers, child elements held as object references, and a list of context groups. A null wrapper
 * means the element was absent; its getter then reports false or 0, and isSet tells the two cases
 * apart. fillDefault and cleanDefault walk down only into logging and each context group, leaving
 * the other children untouched.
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
@XmlType(name = "web-containerType", propOrder = {
    "monitoring",
    "redirectStdout",
    "redirectStderr",
    "shutdownTimeout",
    "securitySwitch",
    "logging",
    "sessionCluster",
    "contextGroup",
    "webConnections",
    "properties"
})
public class WebContainerType extends JeusBinding {

    @XmlElement(name = "monitoring")
    protected MonitoringType monitoring;

    // Wrapper types rather than primitives let absence be recorded: null means no redirect-stdout
    // element was read or will be written.
    @XmlElement(name = "redirect-stdout")
    protected Boolean redirectStdout;

    @XmlElement(name = "redirect-stderr")
    protected Boolean redirectStderr;

    @XmlElement(name = "shutdown-timeout")
    protected Long shutdownTimeout;

    @XmlElement(name = "security-switch")
    protected Boolean securitySwitch;

    @XmlElement(name = "logging")
    protected LoggingType logging;

    @XmlElement(name = "session-cluster")
    protected SessionClusterType sessionCluster;

    // Each entry is one context-group element, kept in document order.
    @XmlElement(name = "context-group")
    protected List<ContextGroupType> contextGroup;

    @XmlElement(name = "web-connections")
    protected WebConnectionsType webConnections;

    @XmlElement(name = "properties")
    protected PropertiesType properties;

    public MonitoringType getMonitoring() {
        return monitoring;
    }

    public void setMonitoring(MonitoringType value) {
        this.monitoring = value;
    }

    public boolean isSetMonitoring() {
        return (this.monitoring != null);
    }

    // An absent value reads as false, so isRedirectStdout alone cannot tell an explicit false from
    // a missing element; use isSetRedirectStdout for that.
    public boolean isRedirectStdout() {
        return (redirectStdout == null) ? false : redirectStdout;
    }

    // Boxes the primitive, so after this call isSetRedirectStdout is true even when the value is
    // false, and the element is written.
    public void setRedirectStdout(boolean value) {
        this.redirectStdout = value;
    }

    public boolean isSetRedirectStdout() {
        return (this.redirectStdout != null);
    }

    public void unsetRedirectStdout() {
        this.redirectStdout = null;
    }

    public boolean isRedirectStderr() {
        return (redirectStderr == null) ? false : redirectStderr;
    }

    public void setRedirectStderr(boolean value) {
        this.redirectStderr = value;
    }

    public boolean isSetRedirectStderr() {
        return (this.redirectStderr != null);
    }

    public void unsetRedirectStderr() {
        this.redirectStderr = null;
    }

    // Returns 0 when the element is absent; an explicit 0 can be told apart only by
    // isSetShutdownTimeout.
    public long getShutdownTimeout() {
        return (shutdownTimeout == null) ? 0L : shutdownTimeout;
    }

    public void setShutdownTimeout(long value) {
        this.shutdownTimeout = value;
    }

    public boolean isSetShutdownTimeout() {
        return (this.shutdownTimeout != null);
    }

    public void unsetShutdownTimeout() {
        this.shutdownTimeout = null;
    }

    public boolean isSecuritySwitch() {
        return (securitySwitch == null) ? false : securitySwitch;
    }

    public void setSecuritySwitch(boolean value) {
        this.securitySwitch = value;
    }

    public boolean isSetSecuritySwitch() {
        return (this.securitySwitch != null);
    }

    public void unsetSecuritySwitch() {
        this.securitySwitch = null;
    }

    public LoggingType getLogging() {
        return logging;
    }

    // Object-typed children have no unset method; setting null removes the element.
    public void setLogging(LoggingType value) {
        this.logging = value;
    }

    public boolean isSetLogging() {
        return (this.logging != null);
    }

    public SessionClusterType getSessionCluster() {
        return sessionCluster;
    }

    public void setSessionCluster(SessionClusterType value) {
        this.sessionCluster = value;
    }

    public boolean isSetSessionCluster() {
        return (this.sessionCluster != null);
    }

    // Creates and stores an empty list on first call, so this never returns null and changes made
    // to the returned list are the bound data; afterwards isSetContextGroup stays false until an
    // entry is added.
    public List<ContextGroupType> getContextGroup() {
        if (contextGroup == null) {
            contextGroup = new ArrayList<ContextGroupType>();
        }
        return this.contextGroup;
    }

    public boolean isSetContextGroup() {
        return ((this.contextGroup != null) && (!this.contextGroup.isEmpty()));
    }

    public void unsetContextGroup() {
        this.contextGroup = null;
    }

    public WebConnectionsType getWebConnections() {
        return webConnections;
    }

    public void setWebConnections(WebConnectionsType value) {
        this.webConnections = value;
    }

    public boolean isSetWebConnections() {
        return (this.webConnections != null);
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

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Reads the fields directly instead of through the getters so that a default pass does not
        // create an empty context-group list as a side effect.
        if (logging != null) {
            logging.fillDefault();
        }
        if (contextGroup != null) {
            // Each group fills its own defaults in list order; an exception from any group stops
            // the pass there, leaving earlier groups already filled.
            for (ContextGroupType item : contextGroup) {
                item.fillDefault();
            }
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        if (logging != null) {
            logging.cleanDefault();
        }
        // Same traversal as fillDefault, in the same order: logging first, then each context
        // group.
        if (contextGroup != null) {
            for (ContextGroupType item : contextGroup) {
                item.cleanDefault();
            }
        }
    }
}
