package jeus.jdbc.info;

/**
 * An SQL statement a connection runs and when it started (milliseconds since the epoch).
 */
public class SQLTraceInfo implements java.io.Serializable {
    private String sql;
    private long startingTime;

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public long getStartingTime() {
        return startingTime;
    }

    public void setStartingTime(long startingTime) {
        this.startingTime = startingTime;
    }
}
