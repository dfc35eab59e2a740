/*
 * Postpones JMS connection setup for message-driven containers. register queues a container in a
 * static set, guarded by synchronizing on that set, only when the server uses the JMS engine and
 * the installed checker asks for lazy connecting. connect later initializes each queued connection
 * and empties the set, so setChecker must run before register for any queuing to happen.
 */
package jeus.ejb.container3;

import java.util.HashSet;
import java.util.Set;

import jeus.management.j2ee.J2EEServer;
import jeus.util.logging.JeusLogger;
import jeus.util.message.JeusMessage_EJB5;

public class MDBLazyConnector {
	private static JeusLogger logger =(JeusLogger) JeusLogger.getLogger(MDBLazyConnector.class);
	
	private static final Set<MessageDrivenContainer> containers = new HashSet<MessageDrivenContainer>();
	protected static MDBLazyConnectChecker checker;
	
	public static void setChecker(MDBLazyConnectChecker newChecker) {
		checker = newChecker;
	}
	
	/**
	 * A false return means the container was not queued, which is always the case when no checker
	 * is set.
	 */
	public static boolean register(MessageDrivenContainer container){
		if(J2EEServer.useJMSEngine() && checker != null && checker.needLazyConnect()){
			synchronized (containers) {
				logger.log(JeusMessage_EJB5._3969_LEVEL, JeusMessage_EJB5._3969, container.getModuleId());
				containers.add(container);
			}
			return true;
		}
		return false;
	}
	
	public static void unregister(MessageDrivenContainer container){
		if(checker != null){
			synchronized (containers) {
				logger.log(JeusMessage_EJB5._3970_LEVEL, JeusMessage_EJB5._3970, container.getModuleId());
				containers.remove(container);
			}
		}
	}
	
	public static void connect(){
		synchronized (containers) {
			for(MessageDrivenContainer container : containers){
				try {
					container.initializeConnection();
					logger.log(JeusMessage_EJB5._3971_LEVEL, JeusMessage_EJB5._3971, container.getModuleId());
				} catch (Exception e) {
					logger.log(JeusMessage_EJB5._3962_LEVEL, JeusMessage_EJB5._3962, container.getModuleId());
				}
			}
			containers.clear();
		}
	}
}
