package jeus.server.service.internal;

import javax.management.ObjectName;

import jeus.server.service.JEUSServiceMBean;
import jeus.xml.binding.jeusDD.JmxManagerType;

/**
 * The service of this server that exports its MBean server (JMX connectors, SNMP adaptor).
 */
public interface JMXExportServiceMBean extends JEUSServiceMBean {
    /**
     * Registered under the J2EEServer MBean.
     */
    String[] parentKeyMap = {"J2EEServer"};

    ObjectName startSNMPAdaptor(JmxManagerType jmxManagerType);

    void stopSNMPAdaptor();
}
