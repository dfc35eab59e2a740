package jeus.tool.monitorapi;

import java.util.Iterator;

import jeus.server.NodeControllerStub;
import jeus.tool.monitorapi.exceptions.MonitorException;
import jeus.tool.monitorapi.monitorinfo.ClusterMonitorInfo;
import jeus.tool.monitorapi.monitorinfo.NodeMonitorInfo;
import jeus.util.ErrorMsgManager;
import jeus.util.JeusBootstrapProperties;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Monitor;
import jeus.util.properties.JeusNetProperties;

/**
 * Factory for making the specific monitor objects 
 * according to the monitor type
 */ 
public class JeusMonitorFactory {
	/**
	 * Monitor type codes accepted by getMonitorManager. Any other value makes it throw
	 * MonitorException.
	 */
	public static final int NODE = 1;		
	public static final int GROUP = 2; 	
	public static final int CLUSTER = 3;
	public static final int ENGINE_CONTAINER = 4;
	public static final int EJB_ENGINE = 5;
	public static final int JMS_ENGINE = 6;
	public static final int SERVLET_ENGINE = 7;	

	/** The name of the node which contains the monitor target */
	private String nodeName;
	/** USERID is required for checking security */
	private String userid;
	/** Password is required for checking security */
	private String password;
	private NodeControllerStub controller = new NodeControllerStub();

	public static JeusLogger logger =
	(JeusLogger)JeusLogger.getLogger("jeus.tool.monitorapi");

	/**
	 * If JEUS_HOME is null or empty, or the base port text is empty, the constructor logs and
	 * returns early. nodeName, userid and password then stay null.
	 */
	public JeusMonitorFactory(String nodeName, String userid, String password){
		String jeusHome = JeusBootstrapProperties.JEUS_HOME;
		if(jeusHome == null || jeusHome.equals("")){
			// The isLoggable guard skips the log call when that level is off.
			if(logger.isLoggable(JeusMessage_Monitor._2_LEVEL)){
			   logger.log(JeusMessage_Monitor._2_LEVEL, JeusMessage_Monitor._2);
			}
	   		return;
		}
	
		String jeusPort = String.valueOf(JeusNetProperties.JEUS_BASE_PORT);
		if(jeusPort == null || jeusPort.equals("")){
		   if(logger.isLoggable(JeusMessage_Monitor._3_LEVEL)){
		      logger.log(JeusMessage_Monitor._3_LEVEL, JeusMessage_Monitor._3);
	   	   }
		    return;
		}

		this.nodeName = nodeName;
		this.userid = userid;
		this.password = password;
	}

	/**
	 * Checks for security
	 */	
	private void verifySecurity() throws MonitorException { }
	
	/**
	 * Gets node monitor info
	 */
	public NodeMonitorInfo getNodeMonitorInfo(){
		NodeMonitorInfo nodeMonitorInfo = new NodeMonitorInfo();
		return null;
	}
	
	/**
	 * Gets cluster monitor info
	 */
	public ClusterMonitorInfo getClusterMonitorInfo() throws MonitorException
	{
		return null;
	}
	/**
	  * Gets group monitor info from a group
	  */
	public Iterator getGroupMonitorInfo(){
		return null;
	}

	/**
	 * Creates a monitor manager object dealing with a specified container
	 */
	private MonitorManager getMonitorManager(int monitorType, String[] args)
		throws MonitorException
	{
		// NODE ignores args and CLUSTER takes none. GROUP, ENGINE_CONTAINER and the three engine
		// types read args[0] as the target name, so args must be non-empty for them.
		switch (monitorType) {
			case NODE :
				return new NodeMonitorManager(nodeName, args);
			case GROUP :
				return new GroupMonitorManager(nodeName, args);
			case CLUSTER :
				return new ClusterMonitorManager(nodeName);
			case ENGINE_CONTAINER :
				return new EngineContainerMonitorManager(nodeName, args);
			case EJB_ENGINE :
				return new EJBEngineMonitorManager(nodeName, args);
			case JMS_ENGINE :
				return new JMSEngineMonitorManager(nodeName, args);
			case SERVLET_ENGINE :
				return new ServletEngineMonitorManager(nodeName, args);
			default :
				// The unrecognized code is turned into text and placed into the localized message.
				throw new MonitorException(ErrorMsgManager.getLocalizedString(JeusMessage_Monitor._1, String.valueOf(monitorType)));
		}
	}	
}
