package jeus.jdbc.info;

/**
 * A physical connection of a JDBC connection pool, as a console shows it.
 */
public class PooledConnectionInfo extends jeus.connector.pool.PhysicalConnectionInfo {

}
