package jeus.server.service;

/**
 * ClusterServiceMBean
 *
 *
 */
public interface ClusterServiceMBean extends JEUSServiceMBean {
}
