/*
 * Holds the configuration of an engine container as read from or written to XML by JAXB. It covers
 * name and logging, auto deployment, engine commands, lifecycle invocations, resource references,
 * id and base port, paths, command options, and the manager, scheduler and transaction settings.
 * Scalar options are boxed so an absent element stays null, while the primitive getters read
 * absent as false or 0. The repeated elements live in lists that the getters create on first use.
 * fillDefault and cleanDefault walk the same nested objects in the same order and delegate to each
 * one.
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
@XmlType(name = "engine-containerType", propOrder = {
    "name",
    "systemLogging",
    "userLogging",
    "autoDeploy",
    "useMEJB",
    "engineCommand",
    "lifecycleInvocation",
    "enableInterop",
    "resRef",
    "id",
    "basePort",
    "applicationPath",
    "commandOption",
    "invocationManagerAction",
    "jmxManager",
    "scheduler",
    "sequentialStart",
    "tmConfig",
    "userClassPath"
})
public class EngineContainerType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    // System and user logging use the same SystemLoggingType class but are separate elements and
    // separate objects.
    @XmlElement(name = "system-logging")
    protected SystemLoggingType systemLogging;

    @XmlElement(name = "user-logging")
    protected SystemLoggingType userLogging;

    // Stored by reference like the other nested objects; null means the auto-deploy element is
    // absent.
    @XmlElement(name = "auto-deploy")
    protected ContainerAutoDeployType autoDeploy;

    // Boxed so that a missing use-MEJB element is null rather than false; sequentialStart works
    // the same way.
    @XmlElement(name = "use-MEJB")
    protected Boolean useMEJB;

    // Repeated engine-command elements in document order; null until created by getEngineCommand
    // or by unmarshalling.
    @XmlElement(name = "engine-command")
    protected List<EngineCommandType> engineCommand;

    @XmlElement(name = "lifecycle-invocation")
    protected List<LifecycleInvocationType> lifecycleInvocation;

    @XmlElement(name = "enable-interop")
    protected EnableInteropType enableInterop;

    @XmlElement(name = "res-ref")
    protected ResRefType resRef;

    // Unlike basePort, id has a boxed getter and setter, so callers see null when it is absent and
    // may set null.
    @XmlElement(name = "id")
    protected Integer id;

    @XmlElement(name = "base-port")
    protected Integer basePort;

    // Each application-path element becomes one String entry, kept in document order.
    @XmlElement(name = "application-path")
    protected List<String> applicationPath;

    @XmlElement(name = "command-option")
    protected String commandOption;

    @XmlElement(name = "invocation-manager-action")
    protected String invocationManagerAction;

    @XmlElement(name = "jmx-manager")
    protected JmxManagerType jmxManager;

    @XmlElement(name = "scheduler")
    protected SchedulerType scheduler;

    @XmlElement(name = "sequential-start")
    protected Boolean sequentialStart;

    @XmlElement(name = "tm-config")
    protected TmConfigType tmConfig;

    @XmlElement(name = "user-class-path")
    protected String userClassPath;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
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

    public SystemLoggingType getUserLogging() {
        return userLogging;
    }

    public void setUserLogging(SystemLoggingType value) {
        this.userLogging = value;
    }

    public boolean isSetUserLogging() {
        return (this.userLogging != null);
    }

    public ContainerAutoDeployType getAutoDeploy() {
        return autoDeploy;
    }

    public void setAutoDeploy(ContainerAutoDeployType value) {
        this.autoDeploy = value;
    }

    public boolean isSetAutoDeploy() {
        return (this.autoDeploy != null);
    }

    // An absent use-MEJB element reads as false; isSetUseMEJB tells it apart from an explicit
    // false.
    public boolean isUseMEJB() {
        return (useMEJB == null) ? false : useMEJB;
    }

    public void setUseMEJB(boolean value) {
        this.useMEJB = value;
    }

    public boolean isSetUseMEJB() {
        return (this.useMEJB != null);
    }

    public void unsetUseMEJB() {
        this.useMEJB = null;
    }

    // Creates the list on the first call and returns it live, so adding to it is how engine
    // commands are added; there is no setter.
    public List<EngineCommandType> getEngineCommand() {
        if (engineCommand == null) {
            engineCommand = new ArrayList<EngineCommandType>();
        }
        return this.engineCommand;
    }

    // A list that exists but is empty counts as unset, the same as null.
    public boolean isSetEngineCommand() {
        return ((this.engineCommand != null) && (!this.engineCommand.isEmpty()));
    }

    // Drops the whole list; a list obtained earlier from getEngineCommand is no longer linked to
    // this object.
    public void unsetEngineCommand() {
        this.engineCommand = null;
    }

    public List<LifecycleInvocationType> getLifecycleInvocation() {
        if (lifecycleInvocation == null) {
            lifecycleInvocation = new ArrayList<LifecycleInvocationType>();
        }
        return this.lifecycleInvocation;
    }

    public boolean isSetLifecycleInvocation() {
        return ((this.lifecycleInvocation != null) && (!this.lifecycleInvocation.isEmpty()));
    }

    public void unsetLifecycleInvocation() {
        this.lifecycleInvocation = null;
    }

    public EnableInteropType getEnableInterop() {
        return enableInterop;
    }

    public void setEnableInterop(EnableInteropType value) {
        this.enableInterop = value;
    }

    public boolean isSetEnableInterop() {
        return (this.enableInterop != null);
    }

    public ResRefType getResRef() {
        return resRef;
    }

    public void setResRef(ResRefType value) {
        this.resRef = value;
    }

    public boolean isSetResRef() {
        return (this.resRef != null);
    }

    // Returns the stored Integer as is, null when absent.
    public Integer getId() {
        return id;
    }

    // Passing null clears the id, and isSetId then returns false.
    public void setId(Integer value) {
        this.id = value;
    }

    public boolean isSetId() {
        return (this.id != null);
    }

    // Reads an absent base-port as 0, so a caller must use isSetBasePort to tell a missing port
    // from an explicit 0.
    public int getBasePort() {
        return (basePort == null) ? 0 : basePort;
    }

    // Boxing always stores a non-null Integer, so the port counts as set after this call;
    // unsetBasePort reverses it.
    public void setBasePort(int value) {
        this.basePort = value;
    }

    public boolean isSetBasePort() {
        return (this.basePort != null);
    }

    public void unsetBasePort() {
        this.basePort = null;
    }

    // Follows the same lazy, live-list pattern as getEngineCommand.
    public List<String> getApplicationPath() {
        if (applicationPath == null) {
            applicationPath = new ArrayList<String>();
        }
        return this.applicationPath;
    }

    public boolean isSetApplicationPath() {
        return ((this.applicationPath != null) && (!this.applicationPath.isEmpty()));
    }

    public void unsetApplicationPath() {
        this.applicationPath = null;
    }

    public String getCommandOption() {
        return commandOption;
    }

    public void setCommandOption(String value) {
        this.commandOption = value;
    }

    public boolean isSetCommandOption() {
        return (this.commandOption != null);
    }

    public String getInvocationManagerAction() {
        return invocationManagerAction;
    }

    public void setInvocationManagerAction(String value) {
        this.invocationManagerAction = value;
    }

    public boolean isSetInvocationManagerAction() {
        return (this.invocationManagerAction != null);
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

    public SchedulerType getScheduler() {
        return scheduler;
    }

    public void setScheduler(SchedulerType value) {
        this.scheduler = value;
    }

    public boolean isSetScheduler() {
        return (this.scheduler != null);
    }

    // An absent sequential-start element reads as false.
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

    public TmConfigType getTmConfig() {
        return tmConfig;
    }

    public void setTmConfig(TmConfigType value) {
        this.tmConfig = value;
    }

    public boolean isSetTmConfig() {
        return (this.tmConfig != null);
    }

    public String getUserClassPath() {
        return userClassPath;
    }

    public void setUserClassPath(String value) {
        this.userClassPath = value;
    }

    public boolean isSetUserClassPath() {
        return (this.userClassPath != null);
    }

    /**
     * Sets every unset property that has a schema default to that default, here and
     * in the elements below.
     */
    public void fillDefault() throws JAXBException {
        // Each nested object is visited only when present; absent ones stay null and are not
        // created.
        if (systemLogging != null) {
            systemLogging.fillDefault();
        }
        if (userLogging != null) {
            userLogging.fillDefault();
        }
        // With two commands, each item's fillDefault runs in list order, and each one then fills
        // its own system-logging child if it has one.
        if (engineCommand != null) {
            for (EngineCommandType item : engineCommand) {
                item.fillDefault();
            }
        }
        // A JAXBException from scheduler or any earlier child ends the method at once, so the
        // later tmConfig call is skipped.
        if (scheduler != null) {
            scheduler.fillDefault();
        }
        if (tmConfig != null) {
            tmConfig.fillDefault();
        }
    }

    /**
     * Unsets every property that holds its schema default, here and in the elements
     * below, so that a written file keeps only the values that differ.
     */
    public void cleanDefault() {
        // Visits the same children in the same order as fillDefault, but declares no checked
        // exception, so no JAXBException can come out of it.
        if (systemLogging != null) {
            systemLogging.cleanDefault();
        }
        if (userLogging != null) {
            userLogging.cleanDefault();
        }
        // Each engine command clears its own system-logging defaults in turn.
        if (engineCommand != null) {
            for (EngineCommandType item : engineCommand) {
                item.cleanDefault();
            }
        }
        // scheduler and tmConfig are handled after the engine commands, in the same order as in
        // fillDefault.
        if (scheduler != null) {
            scheduler.cleanDefault();
        }
        if (tmConfig != null) {
            tmConfig.cleanDefault();
        }
    }
}
