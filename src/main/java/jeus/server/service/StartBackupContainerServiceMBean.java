/*
 * Management interface adding nothing to the base JEUS service operations.
 */
package jeus.server.service;

public interface StartBackupContainerServiceMBean extends JEUSServiceMBean {
}
