/*
 * Read-only JMX attributes of a cluster data source service: export name, data source list and
 * pre-connection flag.
 */
package jeus.server.service;

import java.util.List;

import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface JDBCClusterDataSourceServiceMBean extends J2EEManagedObjectMBean {
    String getExportName();
    List getDataSourceList();
    String getStringTypeDataSourceList();
    boolean isPreConnection();
}
