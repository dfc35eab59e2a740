package jeus.jms.server;

import javax.jms.JMSException;
import javax.management.ObjectName;

import jeus.jms.common.util.JMSExceptionFactory;
import jeus.jms.common.util.ServerFlag;
import jeus.jms.server.mbean.JMSEngineMo;
import jeus.jms.server.mbean.JMSResource;
import jeus.security.spi.LoginService;
import jeus.security.spi.SecurityInstaller;
import jeus.server.enginecontainer.EngineContainer;
import jeus.util.Runner;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_JMS;

public final class JMSServer {

	private static final String STANDALONE_PROPERTY_NAME = "jeus.jms.server.standalone";
	
	private static boolean STANDALONE;

	private SynchronizedBoolean shutdown = new SynchronizedBoolean(false, this);
	private JMSResource resource;
	private JMSEngineMo engine;

	public static  boolean isStandalone() {
		return STANDALONE;
	}
	
	private JMSServer(String optionString) throws JMSException {

		try {
			if (isStandalone())
				SecurityInstaller.disableSecurity();

			LoginService.loginCodeSubject();

			resource = new JMSResource(optionString, parentName());			
			engine = JMSEngineMo.createMBean(optionString, parentName(), this);
				
			resource.start();
		} catch (Exception ex) {
			// Startup failure releases whatever was created and rethrows. ON_VM then stays unset.
			shutdown();
			throw JMSExceptionFactory.createJMSException("failed to start JMS server", ex);
		} finally {
			// Logout always runs, and any error from it is dropped so it cannot replace the
			// startup result.
			try{
			LoginService.logout();
			} catch(Exception e) {
			}
		}

		ServerFlag.ON_VM = true;
	}

	private ObjectName parentName() {
		if (isStandalone())
			return null;
		else
			return EngineContainer.serverMBean.getObjectName();
	}

	public static void main(String[] args) throws JMSException {
		
		// Standalone mode needs both the system property set to "true" and the developer check.
		STANDALONE = Boolean.getBoolean(STANDALONE_PROPERTY_NAME) && Runner.check(Runner.DEVELOPER);

		if (!(Runner.check(Runner.STANDARD)
				|| Runner.check(Runner.DEVELOPER)
				|| Runner.check(Runner.ACADEMIC))) {
			throw JMSExceptionFactory.createJMSException(JeusMessage_JMS._4006);
		}

		JeusLogger parent = (JeusLogger) JeusLogger.getLogger("jeus.jms");
		parent.setUseParentHandlers(false);

		// args[0] is the option string, so calling with no arguments throws
		// ArrayIndexOutOfBoundsException.
		new JMSServer(args[0]);
	}	

	public synchronized void shutdown() {

		// Only the first call flips the flag and proceeds, including the call from a failed
		// constructor.
		if (!shutdown.commit(false, true)) return;

		// These null checks cover a failure that happened before resource or engine was created.
		if (resource != null) {
			resource.shutdown();
		}

		if (engine != null) {
			engine.destroyMBean();
		}
	}
}
