/*
 * JMX attributes of a single data source service: export name, type name, vendor and descriptor.
 */
package jeus.server.service;

import jeus.jdbc.datasource.DBDSBindInfo;
import jeus.management.j2ee.J2EEManagedObjectMBean;

public interface JDBCDataSourceServiceMBean extends J2EEManagedObjectMBean {
    String getExportName();
    String getDataSourceType();
    String getVendor();
    DBDSBindInfo getDataSourceDescriptor();
}
