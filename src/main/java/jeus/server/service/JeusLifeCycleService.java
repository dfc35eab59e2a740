package jeus.server.service;

import jeus.util.JeusException;

/**
 * A service of a domain's server: the server takes each one of its service list by its static
 * getInstance(), starts those that start on boot, and stops them in reverse order.
 */
public interface JeusLifeCycleService {
	String getServiceName();

	void startService() throws JeusException;

	void stopService() throws JeusException;

	boolean isStartOnBoot();

	void setStartOnBoot(boolean start);
}
