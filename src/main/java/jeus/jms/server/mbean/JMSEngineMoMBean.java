package jeus.jms.server.mbean;

import jeus.management.j2ee.manager.EngineMoMBean;

/**
 * Engine MBean that exposes the name given at creation.
 */
public interface JMSEngineMoMBean extends EngineMoMBean {
    /**
     * Returns engine name.
     *
     * @return engine name.
     */
    public String getEngineName();
}
