package jeus.management.j2ee;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.enterprise.deploy.shared.ModuleType;

import jeus.management.Description;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.annotation.Published;
import jeus.management.JeusManagementException;
import jeus.net.SocketID;
import jeus.server.JeusServerException;
import jeus.server.enginecontainer.EngineContainerException;
import jeus.server.service.JEUSServiceMBean;
import jeus.transport.unification.UnifiedTransportServerInfo;
import jeus.util.ArrayUtil;
import jeus.util.ThreadPoolInfo;

/**
 * This is the Management Bean for the Server. 
 */
@Description("서버에 대한 정보 및 제어 기능을 제공한다." +
    "이 MBean은 서버의 동작에 따라 발생하는 이벤트들을 정의하고 있으며, 버전, 벤더, JVM 정보를 제공한다.")
public interface J2EEServerMBean extends JEUSServiceMBean, EventProvider {
	/**
	 * 해당 MBean의 j2eeType attribute
	 */
	public static final String J2EE_TYPE = "J2EEServer";
	
	// 이벤트 관련 상수 (JEUS server event)
    /** jeus.enginecontainer.boot */
    public static final String EVENT_CONTAINER_BOOT = "jeus.enginecontainer.boot";

    /** jeus engine pre-validation event */
    public static final String EVENT_ENGINE_PRE_VALIDATE = "jeus.engine.prevalidate";
    /** jeus engine post-validation success event */
    public static final String EVENT_ENGINE_POST_VALIDATE_SUCCESS = "jeus.engine.postvalidate.success";
    /** jeus engine post-validation fail event */
    public static final String EVENT_ENGINE_POST_VALIDATE_FAIL = "jeus.engine.postvalidate.fail";

    /** jeus engine pre-boot event */
    public static final String EVENT_ENGINE_PRE_BOOT = "jeus.engine.preboot";
    /** jeus engine post-boot success event */
    public static final String EVENT_ENGINE_POST_BOOT_SUCCESS = "jeus.engine.postboot.success";
    /** jeus engine post-boot fail event */
    public static final String EVENT_ENGINE_POST_BOOT_FAIL = "jeus.engine.postboot.fail";

    /** jeus enginecontainer down event */
    public static final String EVENT_CONTAINER_DOWN = "jeus.container.down";
    /** jeus engine pre-down event */
    public static final String EVENT_ENGINE_PRE_DOWN = "jeus.engine.predown";
    /** jeus engine post-down success event */
    public static final String EVENT_ENGINE_POST_DOWN_SUCCESS = "jeus.engine.postdown.success";
    /** jeus engine post-down fail event */
    public static final String EVENT_ENGINE_POST_DOWN_FAIL = "jeus.engine.postdown.fail";

    /** jeus deploy pre-deploy event */
    public static final String EVENT_PREDEPLOY = "jeus.deploy.predeploy";
    /** jeus deploy post-deploy success event */
    public static final String EVENT_POSTDEPLOY = "jeus.deploy.postdeploy";
    /** jeus deploy pre-undeploy event */
    public static final String EVENT_PREUNDEPLOY = "jeus.deploy.preundeploy";
    /** jeus deploy post-undeploy success event */
    public static final String EVENT_POSTUNDEPLOY = "jeus.deploy.postundeploy";

    /** jeus enginecontainer pre-start event */
    public static final String EVENT_CONTAINER_PRE_START = "jeus.enginecontainer.prestart";
    /** jeus enginecontainer post-start event */
    public static final String EVENT_CONTAINER_POST_START = "jeus.enginecontainer.poststart";
    /** jeus enginecontainer pre-stop event */
    public static final String EVENT_CONTAINER_PRE_STOP = "jeus.enginecontainer.prestop";
    /** jeus enginecontainer post-stop event */
    public static final String EVENT_CONTAINER_POST_STOP = "jeus.enginecontainer.poststop";
    
    /** jeus engine pre-start event */
    public static final String EVENT_ENGINE_PRE_START = "jeus.enginecontainer.engine.prestart";
    /** jeus engine post-start event */
    public static final String EVENT_ENGINE_POST_START = "jeus.enginecontainer.engine.poststart";
    /** jeus engine pre-stop event */
    public static final String EVENT_ENGINE_PRE_STOP = "jeus.enginecontainer.engine.prestop";
    /** jeus engine post-stop event */
    public static final String EVENT_ENGINE_POST_STOP = "jeus.enginecontainer.engine.poststop";
    
    /** jeus deploy event type */
    public static final String[] deployEventType = {EVENT_PREDEPLOY, EVENT_POSTDEPLOY, EVENT_PREUNDEPLOY, EVENT_POSTUNDEPLOY};
    /** jeus container control event type */
    public static final String[] containerEventType = {EVENT_CONTAINER_PRE_START, EVENT_CONTAINER_POST_START, EVENT_CONTAINER_PRE_STOP, EVENT_CONTAINER_POST_STOP};
    /** jeus engine control event type */
    public static final String[] engineEventType = {EVENT_ENGINE_PRE_START, EVENT_ENGINE_POST_START, EVENT_ENGINE_PRE_STOP, EVENT_ENGINE_POST_STOP};
    /** jeus user event type */
    public static final String[] eventType = (String[]) ArrayUtil.concatArrays(new String[][]{deployEventType, containerEventType, engineEventType});

    /** mbean notification info */
    public static final MBeanNotificationInfo[] eventNotificationInfo = { //
            new MBeanNotificationInfo(deployEventType, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME, "Notify deployment events"), //
            new MBeanNotificationInfo(containerEventType, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
                    "Notify container control events"), //
            new MBeanNotificationInfo(engineEventType, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
                    "Notify engine control events") };
	
    /**
     * A String constant used by getActionOnResourceLeak and setActionOnResourceLeak to indicate what to do when it is detected that a Stateless Component (EJB, Servlet/JSP, MDB) has not been properly released.
     */
    public static final String RESOURCE_LEAK_NO_ACTION = "NoAction"; 

    /**
     * A String constant used by getActionOnResourceLeak and setActionOnResourceLeak to indicate what to do when it is detected that a Stateless Component (EJB, Servlet/JSP, MDB) has not been properly released.
     */
    public static final String RESOURCE_LEAK_WARNING = "Warning"; 

    /**
     * A String constant used by getActionOnResourceLeak and setActionOnResourceLeak to indicate what to do when it is detected that a Stateless Component (EJB, Servlet/JSP, MDB) has not been properly released.
     */
    public static final String RESOURCE_LEAK_AUTO_CLOSE = "AutoClose"; 

    /**
     * Standard MBean introspection names this attribute "ServerName", with an upper-case first
     * letter, unlike the lower-case attributes declared below it.
     */
    @Published
    @Description("JEUS 서버 이름")
    String getServerName();

    /**
     * The lower-case letter after "get" is deliberate. Introspection exposes this as attribute
     * "serverVersion", the JSR-77 name. Renaming it to getServerVersion would change the attribute
     * name that clients query.
     */
    @Description("JEUS 버전")
    String getserverVersion();

    /**
     * Exposed as attribute "serverVendor". Keep the lower-case spelling so the JSR-77 attribute
     * name stays the same.
     */
    @Description("이 서버의 벤더")
    String getserverVendor();

    /**
     * Exposed as attribute "javaVMs". Each element is an ObjectName in String form, not an
     * ObjectName instance.
     */
    @Description("이 서버에 대한 JVM의 ObjectName String")
    String[] getjavaVMs();

    /**
     * Exposed as attribute "deployedObjects". Each element is an ObjectName String.
     */
    @Description("이 서버에 디플로이 되어있는 어플리케이션의 ObjectName String")
    String[] getdeployedObjects();

    /**
     * Exposed as attribute "resources". Each element is an ObjectName String.
     */
    @Description("이 서버에서 사용하는 리소스의 ObjectName String")
    String[] getresources();

    /**
     * Exposed as attribute "jeusServices". It follows the same lower-case naming as the JSR-77
     * attributes above.
     */
    @Description("이 서버에서 제공하는 JEUS 서비스의 ObjectName String")
    String[] getjeusServices();

    /**
     * The name does not start with "get" or "is", so this is exposed as an operation, not an
     * attribute.
     */
    public boolean startOnStandby(boolean automatically);

    public boolean resume();

    /**
     * Exposed as an operation with a long timeout argument.
     */
    public boolean suspend(long timeout);

    /**
     * Returns a boolean result and may also throw JeusServerException, so callers must handle both
     * outcomes.
     */
    @Description("이 서버를 다운(프로세스 종료)한다.이 오퍼레이션은 JEUS 시스템을 위한 것으로 권한이 없는 사용자가 호출하면 SecurityException이 발생한다.")
    public boolean down(long timeout) throws JeusServerException;

    /**
     * Unlike the String arrays above, this returns real ObjectName instances.
     */
    @Description("이 서버에서 현재 운영중인 엔진의 ObjectName")
    public ObjectName[] getEngines();

    @Description("현재 이 서버의 JVM이 제대로 동작하는지 확인하는 더미(dummy) 오퍼레이션이다.")
    public void checkAlive();

    @Description("이 서버에 대한 JVM의 쓰레드 스택을 알려준다. 쓰레드 스택 정보는 이 서버가 연결된 터미널의 콘솔로 출력한다.")
    public void dumpThread();

    /**
     * Together with setActionOnResourceLeak, this forms the read-write attribute
     * "ActionOnResourceLeak". The values documented for it are the RESOURCE_LEAK_* constants.
     */
    @Description("컴포넌트(주로 Stateless 컴포넌트 - Servlet/JSP, Stateless 세션빈, MDB)가 사용한 커넥션 등의 리소스가 해제되지 않았을 때 서버가 취할 액션")
    public String getActionOnResourceLeak(); 

    /**
     * Takes a plain String. The expected values are RESOURCE_LEAK_NO_ACTION, RESOURCE_LEAK_WARNING
     * or RESOURCE_LEAK_AUTO_CLOSE.
     */
    @Description("컴포넌트(주로 Stateless 컴포넌트 - Servlet/JSP, Stateless 세션빈, MDB)가 사용한 커넥션 등의 리소스가 해제되지 않았을 때 서버가 취할 액션")
    public void setActionOnResourceLeak( //
            @Description("서버가 취할 액션 종류") String action);

    /**
     * Exposed as attribute "CurrentStatus" with type JeusServerState, so remote clients need that
     * class to read it.
     */
    @Description("Server의 현재 상태")
    public JeusServerState getCurrentStatus();

    /**
     * @return the time this server was started, as a String.
     */
    public String getStartedTime(); 

    @Description("이 서버가 속한 클러스터 이름")
    public String getClusterName();

    /**
     * The PID is returned as a long, not an int.
     */
    @Description("Server 프로세스의 PID")
    public long getPID();
    
    /**
     * The args array is passed on as appcompiler options. This is exposed as an operation.
     */
    @Description("실행중인 노드에서 어플리케이션을 컴파일한다.")
    public String ejbCompiler(@Description("appcompiler 옵션") String[] args) throws JeusServerException;
    
    /**
     * A getter that takes a parameter is not an MBean attribute, so this is exposed as an
     * operation invoked with a cluster name.
     */
    @Description("클러스터에 속한 서버 이름 리스트.")
    public List<String> getServerNameListFromClusterName(@Description("클러스터 이름") String clusterName);

    /**
     * The names of all servers configured in this domain.	
     * @return the names of all servers
     */    
    @Description("도메인에 설정되어 있는 서버 이름")
    @Published
    public List<String> getAllServerNames();
    
    /**
     * The names of servers in the cluster that this manager belongs to.
     * @return the names of normal  servers in the cluster
     */    
    @Description("이 매니저가 속한 클러스터에서 현재 정상적으로 실행중인 서버 이름")
    public List<String> getAliveServerNames();
    
    /**
     * This name is overloaded three times, so each overload is an operation. JMX callers must pass
     * the exact signature array to pick between SocketID, InetSocketAddress and String.
     */
    public UnifiedTransportServerInfo getNetworkListenerInfo(SocketID name);
    
    public UnifiedTransportServerInfo getNetworkListenerInfo(InetSocketAddress name);
    
    public UnifiedTransportServerInfo getNetworkListenerInfo(String name);
    
    /**
     * Exposed as attribute "AllNetworkListenerInfo". It returns every listener, not just one
     * looked up by name.
     */
    public Collection<UnifiedTransportServerInfo> getAllNetworkListenerInfo();

    /**
     * Returns the last lines of a server log file.
     *
     * @param logFile  file name of a log (like, jeus.log, jeus_err.log, jeus_std.log)
     * @param n_lines the number of lines
     */
    public String getServerLog(String logFile, int n_lines); 

    /**
     * Deletes a temporary log snapshot file in the server.
     * @param name File name
     * @return true if the file is successfully deleted, otherwise false.
     */
    public Boolean removeTempServerLog(String name);

    /**
     * Returns server startup information.
     */
    public Object[] getServerInfo() throws IOException;
    
    /**
     * Returns all server threadPool informations.
     * 
     * If detailed true Then
     * 
     *   Returns each threadpool's threadInfo.
     *   
     * If detailed false Then
     * 
     *   Returns each threadpool status.
     *   
     * @param detailed boolean value
     * @return List&lt;ThreadPoolInfo&gt;
     */
    public List<ThreadPoolInfo> getThreadPoolInfo(boolean detailed);
    
    @Published
    @Description("DomainAdminServer 이름")
    public String getDomainAdminServerName();
    
    /**
     * Declared to throw JeusManagementException, so callers must handle failure to obtain the
     * connection.
     */
    @Published
    @Description("DomainAdminServer mbean server connection")
    public MBeanServerConnection getDASMBeanServerConnection() throws JeusManagementException;

    @Description("JEUS_HOME 디렉토리")
    @Published
    public String getJeusHome();

    @Description("DOMAIN_HOME 디렉토리")
    @Published
    public String getDomainHome();
    
    @Description("SERVER_HOME 디렉토리")
    @Published
    public String getServerHome();
    
    @Description("listen address")
    @Published
    public String getListenAddress();
    
    /**
     * Port is returned as an int.
     */
    @Description("listen port")
    @Published
    public int getListenPort();

    @Description("디플로이 되어있는 어플리케이션의 ObjectName String")
    public String[] getDeployedObjects();

    @Description("어플리케이션 홈 디렉토리의 경로")
    public List getAppPaths() throws IOException;

    @Description("어플리케이션 홈 디렉토리들")
    public ArrayList getAppArchives();

    @Description("어플리케이션 홈에 있는 모듈의 파일 이름")
    public String getRealModuleName(String moduleName) throws IOException;

    @Description("어플리케이션 홈에 있는 모듈의 절대 경로")
    public String getRealModulePath(String moduleName) throws IOException;

    @Description("모듈의 종류")
    public ModuleType getModuleType(String path, String moduleName) throws IOException;

    @Description("모듈의 디스크립터 내용")
    public String getModuleDescriptor(String path, String entry) throws IOException;

    @Description("모듈의 디스크립터를 저장한다.")
    public void setModuleDescriptor(String path, String entry, String text) throws IOException;

    @Description("엔진을 시작한다.")
    public void startEngine(String engineName) throws EngineContainerException;

    @Description("엔진을 다운한다.")
    public void downEngine(String engineName) throws EngineContainerException;

    public void setContainerManagerServiceName(ObjectName name);

    /** The description of what is bound to the name in the naming server of this server. */
    public String getJndiInfo(String jndiName) throws javax.naming.NamingException;

    /** The list of the bindings of the context of the name in the naming server of this server. */
    public String getJndiListInfo(String jndiName) throws javax.naming.NamingException;

    /** Deploys the application (an EAR or one module) the settings describe; it is left stopped. */
    public javax.enterprise.deploy.spi.TargetModuleID deploy(jeus.xml.binding.jeusDD.ApplicationType appType) throws Exception;

    /** Deploys the application from the module (srcPath, "abs:" and an absolute path) a leading server on the node deployed. */
    public javax.enterprise.deploy.spi.TargetModuleID deploy(String node, String srcPath, jeus.xml.binding.jeusDD.ApplicationType appType) throws Exception;

    /** The absolute path of the module file (name with extension) under the application homes, or null. */
    public String getModulePath(String moduleName) throws IOException;
}
