package jeus.server.service;

/**
 * ContainerMonitorServiceMBean
 *
 *
 */
public interface ContainerMonitorServiceMBean extends JEUSServiceMBean {
}
