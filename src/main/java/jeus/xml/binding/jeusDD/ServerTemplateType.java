/*
 * Holds one server-templateType entry of the descriptor as a plain JAXB data object. Each child
 * element maps to one field, and JAXB fills and reads those fields directly. propOrder fixes the
 * order in which the elements are written. Single-valued children are nullable references where
 * null means absent, and the matching isSet method tests for that null. Repeated children are
 * lists that the getters create on first use and return live, so callers add entries to the
 * returned list. For a list, isSet is true only when it has entries, and unset drops the list
 * entirely.
 */
package jeus.xml.binding.jeusDD;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import jeus.xml.binding.util.JeusBinding;

/**
 * With field access, JAXB bypasses the getters and setters when it reads or writes a document, so
 * logic added to an accessor never runs for XML. A new field must also be named in propOrder,
 * because JAXB reports an error when propOrder and the mapped fields do not match.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "server-templateType", propOrder = {
    "name",
    "logHome",
    "group",
    "jvmConfig",
    "userInterceptor",
    "userLogging",
    "systemLogging",
    "logStdoutToRawFormat",
    "actionOnResourceLeak",
    "tmConfig",
    "externalResource",
    "managedExecutorService",
    "managedScheduledExecutorService",
    "contextService",
    "managedThreadFactory",
    "scheduler",
    "namingServer",
    "jmxManager",
    "systemThreadPool",
    "dataSourceRemoteLookup",
    "engineInitOnStartup",
    "useWebEngine",
    "useEjbEngine",
    "useJmsEngine",
    "webEngine",
    "ejbEngine",
    "jmsEngine",
    "useMEJB",
    "classFtp",
    "enableInterop",
    "lifecycleInvocation",
    "resRef",
    "jmsResource",
    "dataSources",
    "customResourceRefs",
    "externalResourceRefs"
})
public class ServerTemplateType extends JeusBinding {

    @XmlElement(name = "name")
    protected String name;

    @XmlElement(name = "log-home")
    protected String logHome;

    @XmlElement(name = "group")
    protected String group;

    @XmlElement(name = "jvm-config")
    protected JvmConfigType jvmConfig;

    @XmlElement(name = "user-interceptor")
    protected UserInterceptorType userInterceptor;

    // This is a single logging block, while systemLogging below repeats. Both use the
    // SystemLoggingType shape.
    @XmlElement(name = "user-logging")
    protected SystemLoggingType userLogging;

    // Stays null until getSystemLogging is called or JAXB meets a system-logging element. JAXB
    // adds one entry per element, in the order the elements appear in the document.
    @XmlElement(name = "system-logging")
    protected List<SystemLoggingType> systemLogging;

    // Kept as a Boolean rather than a boolean so that an absent element stays null. A null is
    // omitted on output rather than written as false.
    @XmlElement(name = "log-stdout-to-raw-format")
    protected Boolean logStdoutToRawFormat;

    @XmlElement(name = "action-on-resource-leak")
    protected ActionOnResourceLeakType actionOnResourceLeak;

    @XmlElement(name = "tm-config")
    protected TmConfigType tmConfig;

    @XmlElement(name = "external-resource")
    protected List<ExternalResourceType> externalResource;

    // Holds one string per managed-executor-service element. managedScheduledExecutorService,
    // contextService and managedThreadFactory below are string lists of the same kind.
    @XmlElement(name = "managed-executor-service")
    protected List<String> managedExecutorService;

    @XmlElement(name = "managed-scheduled-executor-service")
    protected List<String> managedScheduledExecutorService;

    @XmlElement(name = "context-service")
    protected List<String> contextService;

    @XmlElement(name = "managed-thread-factory")
    protected List<String> managedThreadFactory;

    @XmlElement(name = "scheduler")
    protected SchedulerType scheduler;

    @XmlElement(name = "naming-server")
    protected NamingServerType namingServer;

    @XmlElement(name = "jmx-manager")
    protected JmxManagerType jmxManager;

    @XmlElement(name = "system-thread-pool")
    protected SystemThreadPoolType systemThreadPool;

    // Like every Boolean field in this class, null records that the element was absent. The
    // getters return that null unchanged, and unboxing a null Boolean throws NullPointerException.
    @XmlElement(name = "data-source-remote-lookup")
    protected Boolean dataSourceRemoteLookup;

    @XmlElement(name = "engine-init-on-startup")
    protected Boolean engineInitOnStartup;

    // All three use-*-engine flags come before the three engine blocks in propOrder, so every flag
    // is written ahead of any engine configuration.
    @XmlElement(name = "use-web-engine")
    protected Boolean useWebEngine;

    @XmlElement(name = "use-ejb-engine")
    protected Boolean useEjbEngine;

    @XmlElement(name = "use-jms-engine")
    protected Boolean useJmsEngine;

    // The Java type is WebContainerType rather than a type named after the element. jmsEngine
    // likewise uses JmsServerType.
    @XmlElement(name = "web-engine")
    protected WebContainerType webEngine;

    @XmlElement(name = "ejb-engine")
    protected EjbEngineType ejbEngine;

    @XmlElement(name = "jms-engine")
    protected JmsServerType jmsEngine;

    @XmlElement(name = "use-MEJB")
    protected Boolean useMEJB;

    @XmlElement(name = "class-ftp")
    protected Boolean classFtp;

    @XmlElement(name = "enable-interop")
    protected EnableInteropType enableInterop;

    // JAXB adds one LifecycleInvocationType per lifecycle-invocation element, keeping the order in
    // which the elements appear.
    @XmlElement(name = "lifecycle-invocation")
    protected List<LifecycleInvocationType> lifecycleInvocation;

    @XmlElement(name = "res-ref")
    protected ResRefType resRef;

    @XmlElement(name = "jms-resource")
    protected JmsResourceType jmsResource;

    @XmlElement(name = "data-sources")
    protected DataSourcesType dataSources;

    // custom-resource-refs and external-resource-refs share ResourceRefsType, so only the element
    // name tells them apart in the document.
    @XmlElement(name = "custom-resource-refs")
    protected ResourceRefsType customResourceRefs;

    @XmlElement(name = "external-resource-refs")
    protected ResourceRefsType externalResourceRefs;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public boolean isSetName() {
        return (this.name != null);
    }

    public String getLogHome() {
        return logHome;
    }

    public void setLogHome(String value) {
        this.logHome = value;
    }

    public boolean isSetLogHome() {
        return (this.logHome != null);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        this.group = value;
    }

    public boolean isSetGroup() {
        return (this.group != null);
    }

    public JvmConfigType getJvmConfig() {
        return jvmConfig;
    }

    public void setJvmConfig(JvmConfigType value) {
        this.jvmConfig = value;
    }

    public boolean isSetJvmConfig() {
        return (this.jvmConfig != null);
    }

    public UserInterceptorType getUserInterceptor() {
        return userInterceptor;
    }

    public void setUserInterceptor(UserInterceptorType value) {
        this.userInterceptor = value;
    }

    public boolean isSetUserInterceptor() {
        return (this.userInterceptor != null);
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

    // On the first call this creates and stores an empty list, then returns the field itself
    // rather than a copy, so adding to the result changes this object. After that first call the
    // field is non-null, but isSetSystemLogging stays false until an entry is added.
    public List<SystemLoggingType> getSystemLogging() {
        if (systemLogging == null) {
            systemLogging = new ArrayList<SystemLoggingType>();
        }
        return this.systemLogging;
    }

    // Stores the caller's list reference as the field, so later changes the caller makes to that
    // list show up here. Passing null has the same effect as unsetSystemLogging.
    public void setSystemLogging(List<SystemLoggingType> value) {
        this.systemLogging = value;
    }

    // Returns true only when the list has at least one entry. On a fresh object,
    // getSystemLogging() creates the list, yet this method still returns false.
    public boolean isSetSystemLogging() {
        return ((this.systemLogging != null) && (!this.systemLogging.isEmpty()));
    }

    // Drops the list, so the next getSystemLogging call starts a new empty one.
    public void unsetSystemLogging() {
        this.systemLogging = null;
    }

    // Returns the stored Boolean, which is null when the element was absent; no false default is
    // supplied. Test isSetLogStdoutToRawFormat before unboxing.
    public Boolean getLogStdoutToRawFormat() {
        return logStdoutToRawFormat;
    }

    public void setLogStdoutToRawFormat(Boolean value) {
        this.logStdoutToRawFormat = value;
    }

    public boolean isSetLogStdoutToRawFormat() {
        return (this.logStdoutToRawFormat != null);
    }

    public ActionOnResourceLeakType getActionOnResourceLeak() {
        return actionOnResourceLeak;
    }

    public void setActionOnResourceLeak(ActionOnResourceLeakType value) {
        this.actionOnResourceLeak = value;
    }

    public boolean isSetActionOnResourceLeak() {
        return (this.actionOnResourceLeak != null);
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

    // Uses the same on-demand creation as getSystemLogging: the first call stores a new ArrayList,
    // and every call returns that same live list.
    public List<ExternalResourceType> getExternalResource() {
        if (externalResource == null) {
            externalResource = new ArrayList<ExternalResourceType>();
        }
        return this.externalResource;
    }

    // Replaces the list with the caller's own reference, so a later change to that list by the
    // caller also changes this object.
    public void setExternalResource(List<ExternalResourceType> value) {
        this.externalResource = value;
    }

    // An empty list counts as unset, so an emptied list and a missing one look the same here.
    public boolean isSetExternalResource() {
        return ((this.externalResource != null) && (!this.externalResource.isEmpty()));
    }

    public void unsetExternalResource() {
        this.externalResource = null;
    }

    // Created on demand like the other list getters. Strings added to the result are written as
    // managed-executor-service elements in list order.
    public List<String> getManagedExecutorService() {
        if (managedExecutorService == null) {
            managedExecutorService = new ArrayList<String>();
        }
        return this.managedExecutorService;
    }

    public void setManagedExecutorService(List<String> value) {
        this.managedExecutorService = value;
    }

    public boolean isSetManagedExecutorService() {
        return ((this.managedExecutorService != null) && (!this.managedExecutorService.isEmpty()));
    }

    // After this call, isSetManagedExecutorService is false and the next getter call creates a
    // fresh empty list.
    public void unsetManagedExecutorService() {
        this.managedExecutorService = null;
    }

    public List<String> getManagedScheduledExecutorService() {
        if (managedScheduledExecutorService == null) {
            managedScheduledExecutorService = new ArrayList<String>();
        }
        return this.managedScheduledExecutorService;
    }

    public void setManagedScheduledExecutorService(List<String> value) {
        this.managedScheduledExecutorService = value;
    }

    public boolean isSetManagedScheduledExecutorService() {
        return ((this.managedScheduledExecutorService != null) && (!this.managedScheduledExecutorService.isEmpty()));
    }

    public void unsetManagedScheduledExecutorService() {
        this.managedScheduledExecutorService = null;
    }

    // Uses the same on-demand list as above and returns the stored list, not a copy.
    public List<String> getContextService() {
        if (contextService == null) {
            contextService = new ArrayList<String>();
        }
        return this.contextService;
    }

    public void setContextService(List<String> value) {
        this.contextService = value;
    }

    public boolean isSetContextService() {
        return ((this.contextService != null) && (!this.contextService.isEmpty()));
    }

    public void unsetContextService() {
        this.contextService = null;
    }

    public List<String> getManagedThreadFactory() {
        if (managedThreadFactory == null) {
            managedThreadFactory = new ArrayList<String>();
        }
        return this.managedThreadFactory;
    }

    public void setManagedThreadFactory(List<String> value) {
        this.managedThreadFactory = value;
    }

    public boolean isSetManagedThreadFactory() {
        return ((this.managedThreadFactory != null) && (!this.managedThreadFactory.isEmpty()));
    }

    public void unsetManagedThreadFactory() {
        this.managedThreadFactory = null;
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

    public NamingServerType getNamingServer() {
        return namingServer;
    }

    public void setNamingServer(NamingServerType value) {
        this.namingServer = value;
    }

    public boolean isSetNamingServer() {
        return (this.namingServer != null);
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

    public SystemThreadPoolType getSystemThreadPool() {
        return systemThreadPool;
    }

    public void setSystemThreadPool(SystemThreadPoolType value) {
        this.systemThreadPool = value;
    }

    public boolean isSetSystemThreadPool() {
        return (this.systemThreadPool != null);
    }

    public Boolean getDataSourceRemoteLookup() {
        return dataSourceRemoteLookup;
    }

    public void setDataSourceRemoteLookup(Boolean value) {
        this.dataSourceRemoteLookup = value;
    }

    public boolean isSetDataSourceRemoteLookup() {
        return (this.dataSourceRemoteLookup != null);
    }

    // May return null. A caller writing if (getEngineInitOnStartup()) throws NullPointerException
    // when the element is missing, so check isSetEngineInitOnStartup first.
    public Boolean getEngineInitOnStartup() {
        return engineInitOnStartup;
    }

    public void setEngineInitOnStartup(Boolean value) {
        this.engineInitOnStartup = value;
    }

    public boolean isSetEngineInitOnStartup() {
        return (this.engineInitOnStartup != null);
    }

    // May also return null. All three use-*-engine getters return the stored Boolean with no
    // default.
    public Boolean getUseWebEngine() {
        return useWebEngine;
    }

    public void setUseWebEngine(Boolean value) {
        this.useWebEngine = value;
    }

    public boolean isSetUseWebEngine() {
        return (this.useWebEngine != null);
    }

    public Boolean getUseEjbEngine() {
        return useEjbEngine;
    }

    public void setUseEjbEngine(Boolean value) {
        this.useEjbEngine = value;
    }

    public boolean isSetUseEjbEngine() {
        return (this.useEjbEngine != null);
    }

    public Boolean getUseJmsEngine() {
        return useJmsEngine;
    }

    public void setUseJmsEngine(Boolean value) {
        this.useJmsEngine = value;
    }

    public boolean isSetUseJmsEngine() {
        return (this.useJmsEngine != null);
    }

    public WebContainerType getWebEngine() {
        return webEngine;
    }

    public void setWebEngine(WebContainerType value) {
        this.webEngine = value;
    }

    public boolean isSetWebEngine() {
        return (this.webEngine != null);
    }

    public EjbEngineType getEjbEngine() {
        return ejbEngine;
    }

    public void setEjbEngine(EjbEngineType value) {
        this.ejbEngine = value;
    }

    public boolean isSetEjbEngine() {
        return (this.ejbEngine != null);
    }

    public JmsServerType getJmsEngine() {
        return jmsEngine;
    }

    public void setJmsEngine(JmsServerType value) {
        this.jmsEngine = value;
    }

    public boolean isSetJmsEngine() {
        return (this.jmsEngine != null);
    }

    public Boolean getUseMEJB() {
        return useMEJB;
    }

    public void setUseMEJB(Boolean value) {
        this.useMEJB = value;
    }

    public boolean isSetUseMEJB() {
        return (this.useMEJB != null);
    }

    public Boolean getClassFtp() {
        return classFtp;
    }

    public void setClassFtp(Boolean value) {
        this.classFtp = value;
    }

    public boolean isSetClassFtp() {
        return (this.classFtp != null);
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

    // Returns the live list, created empty on first use. Its order is the order in which
    // lifecycle-invocation elements are written.
    public List<LifecycleInvocationType> getLifecycleInvocation() {
        if (lifecycleInvocation == null) {
            lifecycleInvocation = new ArrayList<LifecycleInvocationType>();
        }
        return this.lifecycleInvocation;
    }

    public void setLifecycleInvocation(List<LifecycleInvocationType> value) {
        this.lifecycleInvocation = value;
    }

    // Returns false for both a null list and an empty one.
    public boolean isSetLifecycleInvocation() {
        return ((this.lifecycleInvocation != null) && (!this.lifecycleInvocation.isEmpty()));
    }

    public void unsetLifecycleInvocation() {
        this.lifecycleInvocation = null;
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

    public JmsResourceType getJmsResource() {
        return jmsResource;
    }

    public void setJmsResource(JmsResourceType value) {
        this.jmsResource = value;
    }

    public boolean isSetJmsResource() {
        return (this.jmsResource != null);
    }

    // Returns the single data-sources block as stored, or null when the element was absent.
    public DataSourcesType getDataSources() {
        return dataSources;
    }

    public void setDataSources(DataSourcesType value) {
        this.dataSources = value;
    }

    public boolean isSetDataSources() {
        return (this.dataSources != null);
    }

    public ResourceRefsType getCustomResourceRefs() {
        return customResourceRefs;
    }

    public void setCustomResourceRefs(ResourceRefsType value) {
        this.customResourceRefs = value;
    }

    public boolean isSetCustomResourceRefs() {
        return (this.customResourceRefs != null);
    }

    public ResourceRefsType getExternalResourceRefs() {
        return externalResourceRefs;
    }

    public void setExternalResourceRefs(ResourceRefsType value) {
        this.externalResourceRefs = value;
    }

    public boolean isSetExternalResourceRefs() {
        return (this.externalResourceRefs != null);
    }
}
