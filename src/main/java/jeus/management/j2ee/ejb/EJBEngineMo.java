/*
 * Registers the EJB engine as a JMX management object and exposes its runtime to administrators.
 * RMI thread listing, stack traces, interruption and blocked counts delegate to the static
 * EJBServer.activeManager. getStats gathers the statistics of each EJB MBean in the engine
 * container into one map, and ejbCompiler runs the application compiler in a separate JVM and
 * returns its output. A DataProvider reports the blocked-thread ratio to monitoring once
 * refreshMonitoring installs it.
 */
package jeus.management.j2ee.ejb;

import java.io.File;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.ejb.ejbserver.EJBServer;
import jeus.ejb.ejbserver.EJBServerException;
import jeus.ejb.util.StringUtil;
import jeus.management.JMXUtility;
import jeus.management.j2ee.EJBMBean;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.manager.EngineMo;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.security.util.PermissionMaker;
import jeus.server.enginecontainer.EngineContainer;
import jeus.server.enginecontainer.EngineContainerException;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusBootstrapProperties;
import jeus.util.JeusRuntimeException;

public class EJBEngineMo extends EngineMo implements EJBEngineMoMBean, jeus.ejb.management.EJBEngineInternalMBean 
{
	public static final String J2EE_TYPE = "JeusService";
	public static final String JEUS_TYPE="EJBEngine";

	protected static String[] parentKeyMap = { "JeusManager", "J2EEServer" };

	private EJBServer server;

	private Permission ejbCompilerPermission;

	/**
	 * Supplies the monitored value as a Float blocked-thread ratio; it reports no fatal cause, and
	 * its warning text includes the handler's observed value.
	 */
	private DataProvider activeManagementProvider = new DataProvider(){
		public Object getMonitorValue()
		{
			return new Float(EJBServer.activeManager.getBlockedThreadRatio());
		}

		public String getFatalCause( MonitorHandler handler )
		{
			return null;
		}

		public String getWarningCause(MonitorHandler handler)
		{
			return "The number of blocked threads in EJB Engine exceeds the warning ratio, blocked thread : "
			+ handler.getObservedValue();
		}
	};
	
	public EJBEngineMo( Object target ){
		// The target must be an EJBServer, or the cast throws ClassCastException.
		this.server = (EJBServer) target;
	}

	public static J2EEManagedObject createMBean( String srvName, ObjectName parent, Object target )
	throws InstanceAlreadyExistsException {
		EJBEngineMo mo = new EJBEngineMo(target);
		return mo.createMBean( srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	protected String initPermissionName() {
		J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs,
				parentObjectName, J2EEManagedObjectMBean.class, false);

		// The engine's permission name is the parent's plus ".ejb", and the compiler permission
		// below is built on it.
		return parent.getPermissionName() + ".ejb";
	}

	protected void makePermissions() {
		super.makePermissions();
		ejbCompilerPermission = PermissionMaker.makeResourcePermission(permissionName, "remote_ejb_compiler");
	}

	public ArrayList<jeus.ejb.ejbserver.EJBThreadInfo> getAllRMIThreadInfos() {
		return EJBServer.activeManager.getAllRMIThreadInfos();
	}

	public String getRMIThreadStackTrace(long threadId) {
		return EJBServer.activeManager.getThreadStackTrace(threadId);
	}

	public boolean interruptRMIThread(long threadId) {
		return EJBServer.activeManager.interruptThread(threadId);
	}

	public int getblockThreadCount() {
		return EJBServer.activeManager.getNumBlockedThread();
	}

	public Map getStats() throws IOException {
		Map map = new HashMap();
		ObjectName[] names;
		try {
			// An IllegalJeusSystemNameException from the query is rethrown unchecked; when no EJBs
			// match, the loop is skipped and an empty map is returned.
			names = JMXUtility.queryEJBs(mbs, EngineContainer.containerName, null, null);
		} catch (IllegalJeusSystemNameException e) {
			throw new JeusRuntimeException(e);
		}
		for (int i = 0; i < names.length; i++) {
			ObjectName name = names[i];
			EJBMBean mbean = JMXUtility.getProxy(mbs, name, EJBMBean.class, false);
			// Keys are the EJB ObjectNames; values are whatever each EJB's getstats returns
			// through its proxy.
			map.put(name, mbean.getstats());
		}
		return map;
	}

	public String ejbCompiler(String[] args)
	throws EJBServerException
	{
		// Checked before any process is started, so a caller without the compiler permission
		// launches nothing.
		LoginUtil.checkPermissionWithRuntimeException(ejbCompilerPermission);
		try{
			// Builds a separate JVM command: java from JDK_HOME, this server's module options and
			// class path (as the engine containers are started), system properties, the main
			// class, then the caller's arguments in their given order.
			List command = new ArrayList();
			command.add(JeusBootstrapProperties.JDK_HOME +
			File.separator + "bin" + File.separator + "java");
			// Copies only the current JVM's arguments that start with "--add-", so the child JVM
			// gets the same module options.
			for (Object arg : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments())
				if (((String) arg).startsWith("--add-"))
					command.add(arg);
			command.add("-classpath");
			command.add(System.getProperty("java.class.path"));
			// The server class path property is passed only when one is set.
			String path = JeusBootstrapProperties.SERVER_CLASSPATH;
			if (path != null) {
				command.add("-Djeus.server.classpath=" + path);
			}
			command.add("-Djeus.home=" + JeusBootstrapProperties.JEUS_HOME);
			command.add("-Djeus.ejb.engineName=" + EJBServer.engineName);
			command.add("jeus.tool.compiler.AppCompilerBootstrapper");
			for(int i=0;i<args.length;i++){
				String arg = args[i];
				command.add(arg);
			}
			Runtime process = Runtime.getRuntime();
			// Passing an array makes each argument a separate token, so arguments with spaces are
			// not split.
			Process p   =  process.exec((String[]) command.toArray(new String[command.size()]));
			// The child's output is read into a string and returned as the result.
			String result = StringUtil.getStringFromInputStream(p);
			return result;
		}catch (Throwable e){
			String msg = "fail to generate and compile with the argment ";
			for( int i = 0; i < args.length; i++ ){
				String arg = args[i];
				msg += arg + " ";
			}
			throw new EJBServerException(msg);
		}
	}

	public void down()
	throws EngineContainerException
	{
		// The caller's code subject is checked before the engine is shut down.
		LoginService.checkCodeSubject();
		EJBServer.down();
	}

	public void refreshMonitoring(){
		List monitorList = null;
		// Starts from a null list and registers the blocked-thread provider under the
		// "ejb-active-management-ratio" key.
		monitorList = addHandler(monitorList, "ejb-active-management-ratio", null, activeManagementProvider);
		setMonitorList(monitorList);
	}

	public static ObjectName makeObjectName( ObjectName objName,
			String name )
	throws MalformedObjectNameException{
		Hashtable t = getObjectNameKeyTable( objName, parentKeyMap, name,
				J2EE_TYPE, JEUS_TYPE );
		// Builds the key table from the parent name, the parent key list and both type constants,
		// under the "JEUS" domain.
		return new ObjectName( "JEUS", t );
	}
}
