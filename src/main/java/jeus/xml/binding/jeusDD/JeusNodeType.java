/*
 * Binds one node's configuration: its name, session-router-config, remote-webtob-list, logging,
 * listener, engine containers, backup node, four boolean switches, scheduler, web admin, JMX
 * manager and session server settings. Single children are plain fields returned as stored and
 * null when absent. Engine containers form a lazily created list, and the boolean switches are
 * nullable but read as false when unset. fillDefault and cleanDefault apply no defaults to this
 * node's own fields. Instead they pass the call down to the logging, engine container and
 * scheduler children, and they visit no other children.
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

/**
 * The fifteen propOrder names must match the fields exactly. They set the element order, so the
 * engine-container entries are written together right after listener.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jeus-nodeType", propOrder = {
    "name",
    "sessionRouterConfig",
    "remoteWebtobList",
    "systemLogging",
    "listener",
    "engineContainer",
    "backupNode",
    "classFtp",
    "sequentialStart",
    "scheduler",
    "enableJnlp",
    "enableWebadmin",
    "webadminConfig",
    "jmxManager",
    "sessionServer"
})
public class JeusNodeType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "session-router-config")
    protected SessionRouterConfigType sessionRouterConfig;

    @XmlElement(name = "remote-webtob-list")
    protected RemoteWebtobListType remoteWebtobList;

    @XmlElement(name = "system-logging")
    protected SystemLoggingType systemLogging;

    @XmlElement(name = "listener")
    protected ListenerType listener;

    // Holds the repeated engine-container elements, kept in the list in file order.
    @XmlElement(name = "engine-container")
    protected List<EngineContainerType> engineContainer;

    @XmlElement(name = "backup-node")
    protected String backupNode;

    @XmlElement(name = "class-ftp")
    protected Boolean classFtp;

    @XmlElement(name = "sequential-start")
    protected Boolean sequentialStart;

    // A nested SchedulerType, unlike the Boolean scheduler flag of JeusClientDd; fillDefault and
    // cleanDefault reach into it.
    @XmlElement(name = "scheduler")
    protected SchedulerType scheduler;

    @XmlElement(name = "enable-jnlp")
    protected Boolean enableJnlp;

    @XmlElement(name = "enable-webadmin")
    protected Boolean enableWebadmin;

    @XmlElement(name = "webadmin-config")
    protected WebadminConfigType webadminConfig;

    @XmlElement(name = "jmx-manager")
    protected JmxManagerType jmxManager;

    @XmlElement(name = "session-server")
    protected SessionServerType sessionServer;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public SessionRouterConfigType getSessionRouterConfig() {
        return sessionRouterConfig;
    }

    public void setSessionRouterConfig(SessionRouterConfigType value) {
        this.sessionRouterConfig = value;
    }

    public boolean isSetSessionRouterConfig() {
        return (this.sessionRouterConfig != null);
    }

    public RemoteWebtobListType getRemoteWebtobList() {
        return remoteWebtobList;
    }

    public void setRemoteWebtobList(RemoteWebtobListType value) {
        this.remoteWebtobList = value;
    }

    public boolean isSetRemoteWebtobList() {
        return (this.remoteWebtobList != null);
    }

    public SystemLoggingType getSystemLogging() {
        return systemLogging;
    }

    public void setSystemLogging(SystemLoggingType value) {
        this.systemLogging = value;
    }

    public boolean isSetSystemLogging() {
        return (this.systemLogging != null);
    }

    public ListenerType getListener() {
        return listener;
    }

    public void setListener(ListenerType value) {
        this.listener = value;
    }

    public boolean isSetListener() {
        return (this.listener != null);
    }

    // The first call on a null field creates and stores an empty list, so later calls and JAXB see
    // the same list.
    public List<EngineContainerType> getEngineContainer() {
        if (engineContainer == null) {
            engineContainer = new ArrayList<EngineContainerType>();
        }
        return this.engineContainer;
    }

    // An empty list counts as unset, so after a call to getEngineContainer with nothing added this
    // still returns false.
    public boolean isSetEngineContainer() {
        return ((this.engineContainer != null) && (!this.engineContainer.isEmpty()));
    }

    public void unsetEngineContainer() {
        this.engineContainer = null;
    }

    public String getBackupNode() {
        return backupNode;
    }

    public void setBackupNode(String value) {
        this.backupNode = value;
    }

    public boolean isSetBackupNode() {
        return (this.backupNode != null);
    }

    // Null reads as false, as with the other three boolean switches; isSetClassFtp tells an absent
    // element from an explicit false.
    public boolean isClassFtp() {
        return (classFtp == null) ? false : classFtp;
    }

    public void setClassFtp(boolean value) {
        this.classFtp = value;
    }

    public boolean isSetClassFtp() {
        return (this.classFtp != null);
    }

    // This is needed because setClassFtp takes a primitive and cannot clear the field.
    public void unsetClassFtp() {
        this.classFtp = null;
    }

    public boolean isSequentialStart() {
        return (sequentialStart == null) ? false : sequentialStart;
    }

    public void setSequentialStart(boolean value) {
        this.sequentialStart = value;
    }

    public boolean isSetSequentialStart() {
        return (this.sequentialStart != null);
    }

    public void unsetSequentialStart() {
        this.sequentialStart = null;
    }

    public SchedulerType getScheduler() {
        return scheduler;
    }

    public void setScheduler(SchedulerType value) {
        this.scheduler = value;
    }

    public boolean isSetScheduler() {
        return (this.scheduler != null);
    }

    // enable-jnlp and enable-webadmin read false when absent. Setting webadminConfig does not
    // change the enable-webadmin flag in this class.
    public boolean isEnableJnlp() {
        return (enableJnlp == null) ? false : enableJnlp;
    }

    public void setEnableJnlp(boolean value) {
        this.enableJnlp = value;
    }

    public boolean isSetEnableJnlp() {
        return (this.enableJnlp != null);
    }

    public void unsetEnableJnlp() {
        this.enableJnlp = null;
    }

    public boolean isEnableWebadmin() {
        return (enableWebadmin == null) ? false : enableWebadmin;
    }

    public void setEnableWebadmin(boolean value) {
        this.enableWebadmin = value;
    }

    public boolean isSetEnableWebadmin() {
        return (this.enableWebadmin != null);
    }

    public void unsetEnableWebadmin() {
        this.enableWebadmin = null;
    }

    public WebadminConfigType getWebadminConfig() {
        return webadminConfig;
    }

    public void setWebadminConfig(WebadminConfigType value) {
        this.webadminConfig = value;
    }

    public boolean isSetWebadminConfig() {
        return (this.webadminConfig != null);
    }

    public JmxManagerType getJmxManager() {
        return jmxManager;
    }

    public void setJmxManager(JmxManagerType value) {
        this.jmxManager = value;
    }

    public boolean isSetJmxManager() {
        return (this.jmxManager != null);
    }

    public SessionServerType getSessionServer() {
        return sessionServer;
    }

    public void setSessionServer(SessionServerType value) {
        this.sessionServer = value;
    }

    public boolean isSetSessionServer() {
        return (this.sessionServer != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Each child is filled only if present, and absent children stay null rather than being
        // created with defaults. A JAXBException from any child propagates at once, leaving the
        // children after it in this order unfilled.
        if (systemLogging != null) {
            systemLogging.fillDefault();
        }
        // Reads the field, not getEngineContainer, so this call does not turn a null list into an
        // empty one.
        if (engineContainer != null) {
            // Every entry must be non-null, because a null entry throws NullPointerException and
            // stops the walk.
            for (EngineContainerType item : engineContainer) {
                item.fillDefault();
            }
        }
        if (scheduler != null) {
            scheduler.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Visits the same three children in the same order as fillDefault. This node's own
        // booleans are never nulled here, so an explicit false for class-ftp stays in the output.
        if (systemLogging != null) {
            systemLogging.cleanDefault();
        }
        if (engineContainer != null) {
            // Each container cleans its own subtree, while the list and its entries stay in place
            // and only their contents change.
            for (EngineContainerType item : engineContainer) {
                item.cleanDefault();
            }
        }
        if (scheduler != null) {
            scheduler.cleanDefault();
        }
    }
}
