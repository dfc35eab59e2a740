package jeus.server.service;

/**
 * SystemEngine managed object interface It provides operation for
 * SystemEngine,
 */
public interface SystemEngineServiceMBean extends JEUSServiceMBean {

}
