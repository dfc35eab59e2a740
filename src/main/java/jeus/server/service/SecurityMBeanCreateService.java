/*
 * Singleton JEUSService whose createMBean ignores the server name and passes only the parent
 * ObjectName to SecurityInstaller.registerMBean; destroyMBean does nothing, and initPermissionName
 * returns null.
 */
package jeus.server.service;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.security.spi.SecurityInstaller;

public class SecurityMBeanCreateService extends JEUSService {
    private final static SecurityMBeanCreateService instance = new SecurityMBeanCreateService();

    public String initPermissionName() {
        return null;
    }

    public static SecurityMBeanCreateService getInstance() {
        return instance;
    }

    public void createMBean(String srvName, ObjectName parent) throws InstanceAlreadyExistsException {
        SecurityInstaller.registerMBean(parent);
    }

    public void destroyMBean() {
    }
}
