/*
 * Exposes a JMS server channel's name, its client MBean names and its settings, which start from
 * the channel's service configuration; each setter only replaces the value held by the
 * implementation.
 */
package jeus.jms.server.mbean;

import jeus.management.j2ee.J2EEManagedObjectMBean;

/**
 * A MBean interface for a JMS server channel.
 */
public interface JMSServerResourceMBean
        extends J2EEManagedObjectMBean
{
    String getName();

    /**
     * Lists the names of child MBeans of type JMSClientResource that have been registered as
     * children.
     */
    String[] getJMSClientResourceNames();

    int getKeepAliveTime();
    void setKeepAliveTime(int keepAliveTime);

    int getReadTimeout();
    void setReadTimeout(int readTimeout);

    boolean isCheckSecurity();
    void setCheckSecurity(boolean checkSecurity);

    int getReadBufferSize();
    void setReadBufferSize(int readBufferSize);

    int getWriteBufferSize();
    void setWriteBufferSize(int writeBufferSize);

    int getClientLimit();
    void setClientLimit(int connectionLimit);
}
