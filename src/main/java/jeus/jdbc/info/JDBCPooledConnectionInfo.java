package jeus.jdbc.info;

/**
 * A physical connection of a JDBC connection pool with the SQL it runs now.
 */
public class JDBCPooledConnectionInfo extends PooledConnectionInfo {
    private SQLTraceInfo currentSQLTraceInfo;

    public SQLTraceInfo getCurrentSQLTraceInfo() {
        return currentSQLTraceInfo;
    }

    public void setCurrentSQLTraceInfo(SQLTraceInfo currentSQLTraceInfo) {
        this.currentSQLTraceInfo = currentSQLTraceInfo;
    }
}
