/*
 * Holds a replaceable array of fully qualified service class names, by default a single entry.
 */
package jeus.server.service.util;

public class JeusBackupServiceList extends JeusServiceList {
    public String[] services = {"jeus.server.service.StartBackupContainerService"};

    public String[] getServices() {
        return services;
    }

    public void setServices(String[] strings) {
        services = strings;
    }
}
