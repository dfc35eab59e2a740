package jeus.management.j2ee;

/**
 * The JDBC driver of a data source (JSR-77 JDBCDriver).
 */
public interface JDBCDriverMBean extends J2EEManagedObjectMBean {

}
