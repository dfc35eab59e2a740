/*
 * Session server MBean interface: service lifecycle, statistics and the handler names.
 */
package jeus.server.service;

import java.util.List;

import jeus.management.j2ee.StatisticsProvider;

public interface SessionServerServiceMBean extends JEUSServiceMBean,
		StatisticsProvider {

	public List getHandlerNames();
}
