/*
 * JMX operations to start and stop the SNMP adaptor.
 */
package jeus.server.service;

import javax.management.ObjectName;

import jeus.xml.binding.jeusDD.JmxManagerType;

public interface JMXExportServiceMBean extends ContainerServiceMBean {
    ObjectName startSNMPAdaptor(JmxManagerType jmxManagerType);
    void stopSNMPAdaptor();
}
