package jeus.server.service.internal;

import jeus.server.service.JEUSServiceMBean;

/**
 * The service of this server that binds the external resources (JMS sources) of the domain.
 */
public interface ExternalResourceServiceMBean extends JEUSServiceMBean {
}
