/*
 * Shuts down one engine of the container on its own thread through the engine's management bean,
 * and signals completion on a caller-supplied monitor. The constructor refuses to down an ejb or
 * servlet engine alone when applications are deployed to the container. run sends pre-down and
 * post-down notifications and records success. It then sets down and notifies sync on every path,
 * after which a caller waiting on sync can read isDowned and isSuccessful.
 */
package jeus.server.enginecontainer;

import java.io.IOException;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEServer;
import jeus.management.j2ee.manager.EngineMoMBean;
import jeus.security.base.ServiceException;
import jeus.security.spi.LoginService;
import jeus.security.util.LoginUtil;
import jeus.util.IllegalJeusSystemNameException;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_Manager;

public class DownThread extends Thread {

	private String engineName;
    private Object sync;
    private boolean isSuccessful = false;
    private boolean down = false;
    private final static JeusLogger logger = (JeusLogger)JeusLogger.getLogger("jeus");
    private J2EEServer serverMBean;
    
	public DownThread(String engineName, Object sync, J2EEServer serverMBean) throws jeus.security.base.SecurityException, ServiceException, IOException{
		super("jeus.server.enginecontainer.DownThread");
		this.engineName = engineName;
		this.sync = sync;
		this.serverMBean = serverMBean;
		
		// indexOf > 0 means the substring appears after the first character; for example,
		// node1_servlet_engine matches at position 6.
		if (engineName.indexOf("ejb") > 0 || engineName.indexOf("servlet") > 0){
			LoginService.loginCodeSubject();
			try{
				// The login is held only for this query and is released in the finally block, even
				// when the exception below is thrown.
				if(JMXUtility.queryJ2EEApplications(JMXManager.getMbeanServer(), EngineContainer.containerName).length > 0){
					throw new JeusRuntimeException("Some EAR application is deployed to this container, so that you cannot down only one ejb or servlet engine. try to down container");
				}
			}catch (IllegalJeusSystemNameException e){
				throw new JeusRuntimeException(e);
			}finally{
				LoginService.logout();
			}
		}
	}
	
	public void run(){
        
		try{
			serverMBean.sendNotification("jeus.engine.predown", "try to down engine", engineName);
			
			LoginUtil.loginCodeSubjectWithRuntimeException();
	        
	        try{
				EngineMoMBean engineMo = JMXUtility.getProxy(JMXManager.getMbeanServer(),
						JMXUtility.queryEngineMo(JMXManager.getMbeanServer(), EngineContainer.containerName, engineName),
						EngineMoMBean.class, false);
				engineMo.down();
	        }finally{
	        	LoginUtil.logoutWithRuntimeException();
	        }
			
			// Reached only if engineMo.down() returned normally; any Throwable leaves isSuccessful
			// false and sends the fail notification instead.
			isSuccessful = true;
			if(logger.isLoggable(JeusMessage_Manager._91_LEVEL)) {
				logger.log(JeusMessage_Manager._91_LEVEL, JeusMessage_Manager._91, engineName);
			}
			
			serverMBean.sendNotification("jeus.engine.postdown.success", "engine is downed successfully", engineName);
		}catch(Throwable t){
			if(logger.isLoggable(JeusMessage_Manager._94_LEVEL)) {
				logger.log(JeusMessage_Manager._94_LEVEL, JeusMessage_Manager._94, engineName, t);
			}
			
			serverMBean.sendNotification("jeus.engine.postdown.fail", "engine down is failed", new Object[]{engineName, t});
		}finally{
			// down is set and the monitor notified while holding sync, so a waiter that checks
			// isDowned under the same lock before waiting cannot miss the signal.
			synchronized(sync) {
				down = true;
				sync.notify();
			}
		}
	}
	
	public boolean isDowned(){
		return down;
	}
	
	public boolean isSuccessful(){
		return isSuccessful;
	}
}
