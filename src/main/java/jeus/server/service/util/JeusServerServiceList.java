/*
 * Follows the same getter and setter pattern as the other service lists, but the default array is
 * empty.
 */
package jeus.server.service.util;

public class JeusServerServiceList extends JeusServiceList {
    public String[] services = new String[0];

    public String[] getServices() {
        return services;
    }

    public void setServices(String[] strings) {
        services = strings;
    }
}
