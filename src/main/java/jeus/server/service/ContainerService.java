package jeus.server.service;

/**
 * ContainerService that is used for service interface.<br>
 *
 */
public abstract class ContainerService extends JEUSService implements ContainerServiceMBean {
	/**
	 * the J2EE-Server's MBeanName key map
	 */
	protected static String[] parentKeyMap = {
	    "JeusManager", "J2EEServer"
	};
}
