package jeus.connector.pool;

/**
 * The kind of connections a pool holds.
 */
public enum ConnectionPoolType {
    /** JDBC connections from a ConnectionPoolDataSource. */
    CONNECTION_POOL_DATA_SOURCE,
    /** JDBC XA connections from an XADataSource. */
    XA_DATA_SOURCE,
    /** JDBC connections whose local transactions take part in global transactions. */
    LOCAL_XA_DATA_SOURCE,
    /** Managed connections of a resource adapter. */
    CONNECTOR
}
