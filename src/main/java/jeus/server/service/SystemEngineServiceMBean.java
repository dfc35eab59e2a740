package jeus.server.service;

import jeus.server.JeusServerException;

/**
 * SystemEngine managed object interface It provides operation for
 * SystemEngine,
 */
public interface SystemEngineServiceMBean extends JEUSServiceMBean {
    /** Accepts connections to WebAdmin again. */
    void startAdminHttpListener() throws JeusServerException;

    /** Stops accepting connections to WebAdmin; the system engine goes on. */
    void stopAdminHttpListener() throws JeusServerException;

}
