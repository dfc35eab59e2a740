package jeus.ejb.management;

import jeus.management.j2ee.ejb.EJBEngineMoMBean;

/**
 * The EJB engine as the console sees it: its engine MBean (registered under the EJBEngine name),
 * with the threads that serve remote (RMI) calls.
 */
public interface EJBEngineInternalMBean extends EJBEngineMoMBean {
}
