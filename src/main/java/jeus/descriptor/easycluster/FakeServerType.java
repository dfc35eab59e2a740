package jeus.descriptor.easycluster;

import java.util.ArrayList;
import java.util.List;

import jeus.util.XmlUtils;
import jeus.xml.binding.ObjectFactoryHelper;
import jeus.xml.binding.jeusDD.ActionOnResourceLeakType;
import jeus.xml.binding.jeusDD.DataSourcesType;
import jeus.xml.binding.jeusDD.EjbEngineType;
import jeus.xml.binding.jeusDD.EnableInteropType;
import jeus.xml.binding.jeusDD.ExternalResourceType;
import jeus.xml.binding.jeusDD.HttpListenerType;
import jeus.xml.binding.jeusDD.JmsResourceType;
import jeus.xml.binding.jeusDD.JmsServerType;
import jeus.xml.binding.jeusDD.JmxManagerType;
import jeus.xml.binding.jeusDD.JvmConfigType;
import jeus.xml.binding.jeusDD.LifecycleInvocationType;
import jeus.xml.binding.jeusDD.ListenerType;
import jeus.xml.binding.jeusDD.ListenersType;
import jeus.xml.binding.jeusDD.NamingServerType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.ResRefType;
import jeus.xml.binding.jeusDD.ResourceRefsType;
import jeus.xml.binding.jeusDD.SchedulerType;
import jeus.xml.binding.jeusDD.ServerTemplateType;
import jeus.xml.binding.jeusDD.ServerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.SystemThreadPoolType;
import jeus.xml.binding.jeusDD.ThreadPoolType;
import jeus.xml.binding.jeusDD.TmConfigType;
import jeus.xml.binding.jeusDD.UserInterceptorType;
import jeus.xml.binding.jeusDD.WebConnectionsType;
import jeus.xml.binding.jeusDD.WebContainerType;

/**
 * Identity data and listeners live in this object; all remaining configuration is read from and
 * written to the template, which is the only state shared with other objects.
 */
public class FakeServerType extends ServerType {

  /**
   * Target of every delegating getter and setter; it is final, so one instance stays bound to one
   * template. Passing null makes each delegating method throw NullPointerException, and so does
   * the constructor when any tuning value is positive, because it then reads the web engine
   * through the template.
   */
  private final ServerTemplateType serverTemplateType;

  /**
   * Returned by getName; isSetName reports true only when this is non-null, and setName never
   * changes it.
   */
  private final String serverName;

  /**
   * Null when the two-argument constructor is used, which makes isSetNodeName false.
   */
  private final String nodeName;

  /**
   * Built in the constructor and never reassigned, so isSetListeners always returns true.
   */
  private final ListenersType listenersType;

  /**
   * Builds the listeners with a null address and port 0 for both, and leaves the web engine
   * untouched, because all three tuning values are 0.
   */
  public FakeServerType(ServerTemplateType serverTemplateType, String serverName) {
    this(serverTemplateType, serverName, null, null, 0, 0);
  }

  /**
   * Passes 0 for thread min, thread max and output buffer size, so only the listeners are built
   * and the template's web engine is not read or modified.
   */
  public FakeServerType(ServerTemplateType serverTemplateType, String serverName, String nodeName,
                        String listenAddress, int basePort, int httpPort) {
    this(serverTemplateType, serverName, nodeName, listenAddress, basePort, httpPort, 0, 0, 0);
  }

  /**
   * Listeners are owned by this object, but the HTTP tuning is written into the template's web
   * engine. Two instances built on the same template therefore share one SERVER-HTTP listener, and
   * the last positive value applied wins.
   */
  public FakeServerType(ServerTemplateType serverTemplateType, String serverName, String nodeName,
                        String listenAddress, int basePort, int httpPort, int httpThreadMin, int httpThreadMax,
                        int outBufferSize) {
    this.serverTemplateType = serverTemplateType;
    this.serverName = serverName;
    this.nodeName = nodeName;

    listenersType = new ListenersType();

    // The name "base" must match the value passed to setBase below; renaming one without the other
    // leaves the base reference pointing at nothing.
    ListenerType base = new ListenerType();
    base.setName("base");
    base.setListenAddress(listenAddress);
    base.setListenPort(basePort);

    // This name is the value setHttpConnection stores as the server listener reference of
    // SERVER-HTTP, so the two strings must stay in step. It uses the same address as the base
    // listener.
    ListenerType http = new ListenerType();
    http.setName("http-server");
    http.setListenAddress(listenAddress);
    http.setListenPort(httpPort);

    // Stays null when no tuning is requested.
    HttpListenerType httpConnection = null;
    // Tuning is skipped only when none of the three values is positive. For example (0, 0, 0)
    // skips it, while (0, 0, 8192) enters the branch and sets only the output buffer size.
    if (httpThreadMin <= 0 && httpThreadMax <= 0 && outBufferSize <= 0) {
    } else {
      ObjectFactory factory = ObjectFactoryHelper.getJeusDDObjectFactory();

      // Reads through the delegating getWebEngine, so a web engine created here is stored on the
      // template by setWebEngine, not on this object.
      WebContainerType webEngine = getWebEngine();
      if (webEngine == null) {
        webEngine = factory.createWebContainerType();
        // Defaults are filled before the element is attached, so later reads never see a
        // half-empty web engine.
        XmlUtils.fillDefault(webEngine);
        setWebEngine(webEngine);
      }

      // Same create-if-missing pattern one level down: the connections element is filled with
      // defaults and attached to the web engine only when absent.
      WebConnectionsType webConnections = webEngine.getWebConnections();
      if (webConnections == null) {
        webConnections = factory.createWebConnectionsType();
        XmlUtils.fillDefault(webConnections);
        webEngine.setWebConnections(webConnections);
      }

      List<HttpListenerType> httpListeners = webConnections.getHttpListener();
      // With no list yet, a new list and a new listener are created. The new list reaches the
      // connections element only through the setHttpListener call after setHttpConnection.
      if (httpListeners == null) {
        httpListeners = new ArrayList<HttpListenerType>();
        httpConnection = factory.createHttpListenerType();
      } else {
        // Reuses an existing SERVER-HTTP entry, so building several instances on the same template
        // keeps a single such listener instead of adding one each time.
        for (HttpListenerType listenerType : httpListeners) {
          if (listenerType.getName().equals("SERVER-HTTP")) {
            httpConnection = listenerType;
            break;
          }
        }
        // The list exists but holds no SERVER-HTTP entry, so a fresh listener is created;
        // setHttpConnection appends it.
        if (httpConnection == null) {
          httpConnection = factory.createHttpListenerType();
        }
      }
      // setHttpConnection applies defaults, sets the name and reference, and appends the listener
      // to httpListeners unless it is already there. That list is then stored back on the
      // connections element.
      setHttpConnection(httpListeners, httpConnection);
      webConnections.setHttpListener(httpListeners);

      // The pool must exist before the min and max steps below, because they call getThreadPool()
      // and dereference the result directly.
      ThreadPoolType threadPool = httpConnection.getThreadPool();
      if (threadPool == null) {
        threadPool = factory.createThreadPoolType();
        XmlUtils.fillDefault(threadPool);
        httpConnection.setThreadPool(threadPool);
      }

      // Only positive values override the pool. For example min 10 and max 0 set the minimum to 10
      // and leave the maximum at its filled default or earlier value.
      if (httpThreadMin > 0) {
        httpConnection.getThreadPool().setMin(httpThreadMin);
      }
      if (httpThreadMax > 0) {
        httpConnection.getThreadPool().setMax(httpThreadMax);
      }
      // Zero or negative leaves the listener's output buffer size as it was after fillDefault.
      if (outBufferSize > 0) {
        httpConnection.setOutputBufferSize(outBufferSize);
      }
    }

    // Base comes first and HTTP second; this fresh list replaces whatever the listeners element
    // held, which is nothing, since it was just created.
    List<ListenerType> listeners = new ArrayList<ListenerType>();
    listeners.add(base);
    listeners.add(http);

    this.listenersType.setListener(listeners);
    this.listenersType.setBase("base");

    // Uses the inherited setter, so this flag is stored on this object and not forwarded to the
    // template.
    setAutoGenerated(true);
  }

  /**
   * Applies defaults first, then the fixed name and listener reference, so those two values always
   * override what fillDefault set. A listener found by its SERVER-HTTP name is renamed to the same
   * value.
   */
  private void setHttpConnection(List<HttpListenerType> httpListeners, HttpListenerType httpConnection) {
    XmlUtils.fillDefault(httpConnection);
    httpConnection.setServerListenerRef("http-server");
    httpConnection.setName("SERVER-HTTP");
    // Membership is checked with contains, so a listener taken from the list is not added a second
    // time, while a newly created one is appended.
    if (!httpListeners.contains(httpConnection)) {
      httpListeners.add(httpConnection);
    }
  }

  @Override
  public String getName() {
    return serverName;
  }

  /**
   * Ignores its argument; the name can only be chosen through a constructor.
   */
  public void setName(String value) {
  }

  @Override
  public boolean isSetName() {
    // False only when the constructor received a null server name.
    return serverName != null;
  }

  @Override
  public String getNodeName() {
    return nodeName;
  }

  /**
   * Ignores its argument, like setName; the node name is fixed at construction.
   */
  public void setNodeName(String value) {
  }

  @Override
  public boolean isSetNodeName() {
    return nodeName != null;
  }

  @Override
  public ListenersType getListeners() {
    return listenersType;
  }

  /**
   * Ignores its argument, so the generated base and HTTP listeners cannot be replaced through this
   * object.
   */
  @Override
  public void setListeners(ListenersType value) {
  }

  @Override
  public boolean isSetListeners() {
    return listenersType != null;
  }

  /**
   * From here on each property is forwarded to the template. Its value is whatever the template
   * currently holds, including changes made by other users of the same template.
   */
  @Override
  public String getLogHome() {
    return serverTemplateType.getLogHome();
  }

  /**
   * Writes to the template, so the new log home also applies to every other object built on it.
   */
  public void setLogHome(String value) {
    serverTemplateType.setLogHome(value);
  }

  public boolean isSetLogHome() {
    return serverTemplateType.isSetLogHome();
  }

  @Override
  public String getGroup() {
    return serverTemplateType.getGroup();
  }

  @Override
  public void setGroup(String value) {
    serverTemplateType.setGroup(value);
  }

  public boolean isSetGroup() {
    return serverTemplateType.isSetGroup();
  }

  @Override
  public JvmConfigType getJvmConfig() {
    return serverTemplateType.getJvmConfig();
  }

  public void setJvmConfig(JvmConfigType value) {
    serverTemplateType.setJvmConfig(value);
  }

  @Override
  public boolean isSetJvmConfig() {
    return serverTemplateType.isSetJvmConfig();
  }

  @Override
  public UserInterceptorType getUserInterceptor() {
    return serverTemplateType.getUserInterceptor();
  }

  public void setUserInterceptor(UserInterceptorType value) {
    serverTemplateType.setUserInterceptor(value);
  }

  @Override
  public boolean isSetUserInterceptor() {
    return serverTemplateType.isSetUserInterceptor();
  }

  @Override
  public SystemLoggingType getUserLogging() {
    return serverTemplateType.getUserLogging();
  }

  @Override
  public void setUserLogging(SystemLoggingType value) {
    serverTemplateType.setUserLogging(value);
  }

  @Override
  public boolean isSetUserLogging() {
    return serverTemplateType.isSetUserLogging();
  }

  @Override
  public List<SystemLoggingType> getSystemLogging() {
    return serverTemplateType.getSystemLogging();
  }

  @Override
  public boolean isSetSystemLogging() {
    return serverTemplateType.isSetSystemLogging();
  }

  /**
   * Clears the setting on the template itself, not a copy held by this object.
   */
  public void unsetSystemLogging() {
    serverTemplateType.unsetSystemLogging();
  }

  @Override
  public Boolean getLogStdoutToRawFormat() {
    return serverTemplateType.getLogStdoutToRawFormat();
  }

  @Override
  public void setLogStdoutToRawFormat(Boolean value) {
    serverTemplateType.setLogStdoutToRawFormat(value);
  }

  @Override
  public boolean isSetLogStdoutToRawFormat() {
    return serverTemplateType.isSetLogStdoutToRawFormat();
  }

  @Override
  public ActionOnResourceLeakType getActionOnResourceLeak() {
    return serverTemplateType.getActionOnResourceLeak();
  }

  @Override
  public void setActionOnResourceLeak(ActionOnResourceLeakType value) {
    serverTemplateType.setActionOnResourceLeak(value);
  }

  @Override
  public boolean isSetActionOnResourceLeak() {
    return serverTemplateType.isSetActionOnResourceLeak();
  }

  @Override
  public TmConfigType getTmConfig() {
    return serverTemplateType.getTmConfig();
  }

  @Override
  public void setTmConfig(TmConfigType value) {
    serverTemplateType.setTmConfig(value);
  }

  @Override
  public boolean isSetTmConfig() {
    return serverTemplateType.isSetTmConfig();
  }
  

  @Override
  public List<ExternalResourceType> getExternalResource() {
    return serverTemplateType.getExternalResource();
  }

  @Override
  public boolean isSetExternalResource() {
    return serverTemplateType.isSetExternalResource();
  }

  public void unsetExternalResource() {
    serverTemplateType.unsetExternalResource();
  }
  
  /**
   * Like the other list properties, this returns what the template returns. This object keeps no
   * list of its own for these services.
   */
  public List<String> getManagedExecutorService() {
    return serverTemplateType.getManagedExecutorService();
  }

  public boolean isSetManagedExecutorService() {
    return serverTemplateType.isSetManagedExecutorService();
  }

  public void unsetManagedExecutorService() {
    serverTemplateType.unsetManagedExecutorService();
  }

  public List<String> getManagedScheduledExecutorService() {
    return serverTemplateType.getManagedScheduledExecutorService();
  }

  public boolean isSetManagedScheduledExecutorService() {
    return serverTemplateType.isSetManagedScheduledExecutorService();
  }

  public void unsetManagedScheduledExecutorService() {
    serverTemplateType.unsetManagedScheduledExecutorService();
  }

  public List<String> getContextService() {
    return serverTemplateType.getContextService();
  }

  public boolean isSetContextService() {
    return serverTemplateType.isSetContextService();
  } 

  public void unsetContextService() {
    serverTemplateType.unsetContextService();
  }
  
  public List<String> getManagedThreadFactory() {
    return serverTemplateType.getManagedThreadFactory();
  }

  public boolean isSetManagedThreadFactory() {
    return serverTemplateType.isSetManagedThreadFactory();
  } 
  /**
   * Forwards the unset to the template, matching the other managed-service unset methods above.
   */
  public void unsetManagedThreadFactory() {
    serverTemplateType.unsetManagedThreadFactory();
  }
  @Override
  public SchedulerType getScheduler() {
    return serverTemplateType.getScheduler();
  }

  @Override
  public void setScheduler(SchedulerType value) {
    serverTemplateType.setScheduler(value);
  }

  @Override
  public boolean isSetScheduler() {
    return serverTemplateType.isSetScheduler();
  }

  @Override
  public NamingServerType getNamingServer() {
    return serverTemplateType.getNamingServer();
  }

  @Override
  public void setNamingServer(NamingServerType value) {
    serverTemplateType.setNamingServer(value);
  }

  @Override
  public boolean isSetNamingServer() {
    return serverTemplateType.isSetNamingServer();
  }

  @Override
  public JmxManagerType getJmxManager() {
    return serverTemplateType.getJmxManager();
  }

  public void setJmxManager(JmxManagerType value) {
    serverTemplateType.setJmxManager(value);
  }

  public boolean isSetJmxManager() {
    return serverTemplateType.isSetJmxManager();
  }

  @Override
  public SystemThreadPoolType getSystemThreadPool() {
    return serverTemplateType.getSystemThreadPool();
  }

  @Override
  public void setSystemThreadPool(SystemThreadPoolType value) {
    serverTemplateType.setSystemThreadPool(value);
  }

  @Override
  public boolean isSetSystemThreadPool() {
    return serverTemplateType.isSetSystemThreadPool();
  }

  @Override
  public Boolean getDataSourceRemoteLookup() {
    return serverTemplateType.getDataSourceRemoteLookup();
  }

  public void setDataSourceRemoteLookup(Boolean value) {
    serverTemplateType.setDataSourceRemoteLookup(value);
  }

  @Override
  public boolean isSetDataSourceRemoteLookup() {
    return serverTemplateType.isSetDataSourceRemoteLookup();
  }

  @Override
  public Boolean getEngineInitOnStartup() {
    return serverTemplateType.getEngineInitOnStartup();
  }

  @Override
  public void setEngineInitOnStartup(Boolean value) {
    serverTemplateType.setEngineInitOnStartup(value);
  }

  @Override
  public boolean isSetEngineInitOnStartup() {
    return serverTemplateType.isSetEngineInitOnStartup();
  }

  @Override
  public Boolean getUseWebEngine() {
    return serverTemplateType.getUseWebEngine();
  }

  @Override
  public void setUseWebEngine(Boolean value) {
    serverTemplateType.setUseWebEngine(value);
  }

  @Override
  public boolean isSetUseWebEngine() {
    return serverTemplateType.isSetUseWebEngine();
  }

  @Override
  public Boolean getUseEjbEngine() {
    return serverTemplateType.getUseEjbEngine();
  }

  @Override
  public void setUseEjbEngine(Boolean value) {
    serverTemplateType.setUseEjbEngine(value);
  }

  @Override
  public boolean isSetUseEjbEngine() {
    return serverTemplateType.isSetUseEjbEngine();
  }

  @Override
  public Boolean getUseJmsEngine() {
    return serverTemplateType.getUseJmsEngine();
  }

  @Override
  public void setUseJmsEngine(Boolean value) {
    serverTemplateType.setUseJmsEngine(value);
  }

  @Override
  public boolean isSetUseJmsEngine() {
    return serverTemplateType.isSetUseJmsEngine();
  }

  /**
   * The constructor reads the web engine through this method, which is why the HTTP tuning ends up
   * on the template.
   */
  @Override
  public WebContainerType getWebEngine() {
    return serverTemplateType.getWebEngine();
  }

  /**
   * Called by the constructor when the template has no web engine, so the default one it creates
   * is stored on the template.
   */
  @Override
  public void setWebEngine(WebContainerType value) {
    serverTemplateType.setWebEngine(value);
  }

  @Override
  public boolean isSetWebEngine() {
    return serverTemplateType.isSetWebEngine();
  }

  @Override
  public EjbEngineType getEjbEngine() {
    return serverTemplateType.getEjbEngine();
  }

  @Override
  public void setEjbEngine(EjbEngineType value) {
    serverTemplateType.setEjbEngine(value);
  }

  @Override
  public boolean isSetEjbEngine() {
    return serverTemplateType.isSetEjbEngine();
  }

  @Override
  public JmsServerType getJmsEngine() {
    return serverTemplateType.getJmsEngine();
  }

  @Override
  public void setJmsEngine(JmsServerType value) {
    serverTemplateType.setJmsEngine(value);
  }

  @Override
  public boolean isSetJmsEngine() {
    return serverTemplateType.isSetJmsEngine();
  }

  @Override
  public Boolean getUseMEJB() {
    return serverTemplateType.getUseMEJB();
  }

  @Override
  public void setUseMEJB(Boolean value) {
    serverTemplateType.setUseMEJB(value);
  }

  @Override
  public boolean isSetUseMEJB() {
    return serverTemplateType.isSetUseMEJB();
  }

  @Override
  public Boolean getClassFtp() {
    return serverTemplateType.getClassFtp();
  }

  @Override
  public void setClassFtp(Boolean value) {
    serverTemplateType.setClassFtp(value);
  }

  @Override
  public boolean isSetClassFtp() {
    return serverTemplateType.isSetClassFtp();
  }

  @Override
  public EnableInteropType getEnableInterop() {
    return serverTemplateType.getEnableInterop();
  }

  public void setEnableInterop(EnableInteropType value) {
    serverTemplateType.setEnableInterop(value);
  }

  @Override
  public boolean isSetEnableInterop() {
    return serverTemplateType.isSetEnableInterop();
  }

  @Override
  public List<LifecycleInvocationType> getLifecycleInvocation() {
    return serverTemplateType.getLifecycleInvocation();
  }

  @Override
  public boolean isSetLifecycleInvocation() {
    return serverTemplateType.isSetLifecycleInvocation();
  }

  public void unsetLifecycleInvocation() {
    serverTemplateType.unsetLifecycleInvocation();
  }

  @Override
  public ResRefType getResRef() {
    return serverTemplateType.getResRef();
  }

  public void setResRef(ResRefType value) {
    serverTemplateType.setResRef(value);
  }

  @Override
  public boolean isSetResRef() {
    return serverTemplateType.isSetResRef();
  }

  @Override
  public JmsResourceType getJmsResource() {
    return serverTemplateType.getJmsResource();
  }

  public void setJmsResource(JmsResourceType value) {
    serverTemplateType.setJmsResource(value);
  }

  @Override
  public boolean isSetJmsResource() {
    return serverTemplateType.isSetJmsResource();
  }

  @Override
  public DataSourcesType getDataSources() {
    return serverTemplateType.getDataSources();
  }

  @Override
  public void setDataSources(DataSourcesType value) {
    serverTemplateType.setDataSources(value);
  }

  @Override
  public boolean isSetDataSources() {
    return serverTemplateType.isSetDataSources();
  }

  @Override
  public ResourceRefsType getCustomResourceRefs() {
    return serverTemplateType.getCustomResourceRefs();
  }

  @Override
  public void setCustomResourceRefs(ResourceRefsType value) {
    serverTemplateType.setCustomResourceRefs(value);
  }

  public boolean isSetCustomResourceRefs() {
    return serverTemplateType.isSetCustomResourceRefs();
  }

  @Override
  public ResourceRefsType getExternalResourceRefs() {
    return serverTemplateType.getExternalResourceRefs();
  }

  @Override
  public void setExternalResourceRefs(ResourceRefsType value) {
    serverTemplateType.setExternalResourceRefs(value);
  }

  public boolean isSetExternalResourceRefs() {
    return serverTemplateType.isSetExternalResourceRefs();
  }

  /**
   * The list setters in this block replace the template's lists wholesale and are not overrides of
   * ServerType setters.
   */
  public void setSystemLogging(List<SystemLoggingType> value) {
    serverTemplateType.setSystemLogging(value);
  }
  
  public void setExternalResource(List<ExternalResourceType> value) {
    serverTemplateType.setExternalResource(value);
  }
  
  public void setManagedExecutorService(List<String> value) {
    serverTemplateType.setManagedExecutorService(value);
  }
  
  public void setManagedScheduledExecutorService(List<String> value) {
    serverTemplateType.setManagedScheduledExecutorService(value);
  }
  
  public void setContextService(List<String> value) {
    serverTemplateType.setContextService(value);
  }
  
  public void setManagedThreadFactory(List<String> value) {
    serverTemplateType.setManagedThreadFactory(value);
  }

  /**
   * Replaces the template's lifecycle invocation list, which getLifecycleInvocation then returns
   * through the template.
   */
  public void setLifecycleInvocation(List<LifecycleInvocationType> value) {
    serverTemplateType.setLifecycleInvocation(value);
  }

}
