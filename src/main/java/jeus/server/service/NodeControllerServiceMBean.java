/*
 * Management interface adding nothing beyond the inherited JEUS service operations.
 */
package jeus.server.service;

public interface NodeControllerServiceMBean extends JEUSServiceMBean {
}
