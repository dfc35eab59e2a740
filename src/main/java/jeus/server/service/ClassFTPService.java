package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.ejb.webserver.ClassFTPServer;
import jeus.ejb.webserver.WebServer;
import jeus.ejb.webserver.WebServerException;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.server.JeusEnvironment;
import jeus.server.JeusServer;
import jeus.server.JeusServerException;
import jeus.util.logging.JeusLogger;
import jeus.util.VirtualDNS;
import jeus.util.message.JeusMessage_Server;
import jeus.xml.binding.jeusDD.JeusNodeType;

/**
 * FTP Server를 관리한다.
 */
public class ClassFTPService extends JEUSService implements JeusLifeCycleService, ClassFTPServiceMBean {
	public final static String J2EE_TYPE = "JeusService";
	public final static String JEUS_TYPE = "ClassFTPService";

	private boolean startOnBoot;
	private static boolean isClassFTPStarted = false;
	private ClassFTPServer ftpServer;
	/** A node's class FTP server, on its socket dispatcher. */
	private WebServer webServer;
	private static final ClassFTPService instance;
	private JeusLogger logger;

	static {
		instance = new ClassFTPService();
	}

	/**
	 * default constructor
	 */
	public ClassFTPService() {
		startOnBoot = true;
		logger = (JeusLogger) JeusLogger.getLogger("jeus.service");
	}

	/**
	 * get service's name
	 * @return the service name
	 */
	@Override
	public String getServiceName() {
		return ClassFTPService.class.getName();
	}

	/**
	 * Registers the service under a node's manager MBean (the node's service list names it).
	 */
	public static J2EEManagedObject createMBean(String srvName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
		return new ClassFTPService().createMBean(srvName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
	}

	/**
	 * A node's start: the FTP service runs when the node's class-ftp is set.
	 */
	public void startService(Object server) throws JeusServerException {
		if (JeusServer.readJeusMainDescriptor(VirtualDNS.LOCAL_VIRTUALNAME).getClassFTP())
			startService();
	}

	public void startService(JeusNodeType nodeType) throws JeusServerException {
		if (nodeType.isClassFtp())
			startService();
	}

	public String getJeusType() {
		return JEUS_TYPE;
	}

	/**
	 * get singleton instance
	 * @return instance
	 */
	public static ClassFTPService getInstance() {
		return instance;
	}

	@Override
	public void startService() throws JeusServerException {
		if (isClassFTPStarted)
			return;

		try {
			if (JeusEnvironment.isRunningInServer()) {
				ftpServer = new ClassFTPServer();
				ftpServer.export();
			} else {
				webServer = new WebServer(getObjectName());
				webServer.export();
			}
			isClassFTPStarted = true;

			if(logger.isLoggable(JeusMessage_Server._114_LEVEL)) {
				logger.log(JeusMessage_Server._114_LEVEL, JeusMessage_Server._114);
			}
		} catch(WebServerException re) {
			try{if (ftpServer != null) ftpServer.unexport();
				ftpServer = null;
			}catch ( Throwable e) {
				if(logger.isLoggable(JeusMessage_Server._115_LEVEL)) {
					logger.log(JeusMessage_Server._115_LEVEL, JeusMessage_Server._115, e);
				}
			}
			throw new JeusServerException(JeusMessage_Server._116, re);
		}
	}

	@Override
	public void stopService() throws JeusServerException {
		destroyMBean();
		if ( !isClassFTPStarted )
			return;

		try{
			if (ftpServer != null) {
				ftpServer.unexport();
				ftpServer = null;
			}
			if (webServer != null) {
				webServer.unexport();
				webServer = null;
			}
		}catch ( Throwable e) {
			if(logger.isLoggable(JeusMessage_Server._115_LEVEL)) {
				logger.log(JeusMessage_Server._115_LEVEL, JeusMessage_Server._115, e);
			}
		}finally {
			isClassFTPStarted = false;
		}
	}
	
	/**
	 * is this service auto started
	 * @return true if this service starts on boot, false otherwise.
	 */
	@Override
	public boolean isStartOnBoot() {
		return startOnBoot;
	}
	
	/**
	 * set the value of boolean indicating whether this service starts or not.
	 */
	@Override
	public void setStartOnBoot(boolean start) {
		this.startOnBoot = start;
	}

}
