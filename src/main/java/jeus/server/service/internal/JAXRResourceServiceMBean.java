package jeus.server.service.internal;

import jeus.server.service.JEUSServiceMBean;

/**
 * The service of this server that binds the JAXR connection factories of the domain.
 */
public interface JAXRResourceServiceMBean extends JEUSServiceMBean {
}
